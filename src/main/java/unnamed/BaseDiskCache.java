/*
 * Stores image files on disk under names that a FileNameGenerator derives from each image URI.
 * Files go in cacheDir, or in reserveCacheDir when cacheDir cannot be created. Both save methods
 * write a sibling ".tmp" file, close it, and only then rename it to the final name, deleting the
 * temp file on any failure. buildFile picks the directory and name for every lookup and save.
 */
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.IoUtils.CopyListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseDiskCache implements ImageDiskCache {

	/**
	 * PNG is lossless, so Bitmap.compress ignores the quality value for it.
	 */
	public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static final int DEFAULT_COMPRESS_QUALITY = 100;
	private static final int DEFAULT_BUFFER_SIZE = 32 * 1024; // 32 Kb

	protected final File cacheDir;
	protected final File reserveCacheDir;
	protected final FileNameGenerator fileNameGenerator;

	/**
	 * Used both as the output buffer size and as the chunk size passed to IoUtils.copyStream.
	 */
	protected int bufferSize = DEFAULT_BUFFER_SIZE;

	protected Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
	protected int compressQuality = DEFAULT_COMPRESS_QUALITY;

	public BaseDiskCache(File cacheDir) {
		this(cacheDir, null);
	}

	public BaseDiskCache(File cacheDir, File reserveCacheDir) {
		this(cacheDir, reserveCacheDir, DefaultConfigurationFactory.createFileNameGenerator());
	}

	public BaseDiskCache(File cacheDir, File reserveCacheDir,
			FileNameGenerator fileNameGenerator) {
		if (cacheDir == null) {
			throw new IllegalArgumentException(
					"cacheDir argument must be not null");
		}
		if (fileNameGenerator == null) {
			throw new IllegalArgumentException(
					"fileNameGenerator argument must be not null");
		}

		this.cacheDir = cacheDir;
		this.reserveCacheDir = reserveCacheDir;
		this.fileNameGenerator = fileNameGenerator;
	}

	/**
	 * Returns the path whether or not the file exists, and may create the cache directory as a
	 * side effect of buildFile.
	 */
	@Override
	public File getFile(String imageUri) {
		return buildFile(imageUri);
	}

	/**
	 * Deletes only direct entries of cacheDir and leaves reserveCacheDir alone; listFiles gives
	 * null when cacheDir is missing.
	 */
	@Override
	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * Opening the stream happens before the try, so a FileNotFoundException there leaves no temp
	 * file behind. After a normal return the bitmap is recycled, even when saving failed.
	 */
	@Override
	public boolean save(String imageUri, Bitmap bitmap)
			throws FileNotFoundException {
		File imageFile = buildFile(imageUri);
		File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
		BufferedOutputStream os = new BufferedOutputStream(
				new FileOutputStream(tmpFile), bufferSize);
		boolean savedSuccessfully = false;
		try {
			savedSuccessfully = bitmap.compress(compressFormat, compressQuality,
					os);
		} finally {
			IoUtils.closeSilently(os);
			// Renaming only after close means buffered bytes are already written, and readers of
			// imageFile never see a partial file.
			if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
				savedSuccessfully = false;
			}
			if (!savedSuccessfully) {
				tmpFile.delete();
			}
		}
		bitmap.recycle();
		return savedSuccessfully;
	}

	@Override
	public boolean save(String imageUri, InputStream imageStream,
			CopyListener listener) throws IOException {
		File imageFile = buildFile(imageUri);
		File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
		boolean savedSuccessfully = false;
		try {
			BufferedOutputStream os = new BufferedOutputStream(
					new FileOutputStream(tmpFile), bufferSize);
			try {
				savedSuccessfully = IoUtils.copyStream(imageStream, os, listener,
						bufferSize);
			} finally {
				IoUtils.closeSilently(os);
			}
		} finally {
			// The input stream is closed in every case, including when the temp file cannot be
			// opened.
			IoUtils.closeSilently(imageStream);
			if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
				savedSuccessfully = false;
			}
			if (!savedSuccessfully) {
				tmpFile.delete();
			}
		}
		return savedSuccessfully;
	}

	protected File buildFile(String imageUri) {
		String fileName = fileNameGenerator.generate(imageUri);
		File dir = cacheDir;
		// If neither directory can be made, the returned file still points into cacheDir and the
		// later write fails.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			if (reserveCacheDir != null
					&& (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
				dir = reserveCacheDir;
			}
		}
		return new File(dir, fileName);
	}

}
