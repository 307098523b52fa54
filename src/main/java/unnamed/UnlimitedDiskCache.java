/*
 * A BaseDiskCache with no size limit or eviction; its files stay until clear() deletes them.
 */
package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

public class UnlimitedDiskCache extends BaseDiskCache {

	public UnlimitedDiskCache(File cacheDir) {
		super(cacheDir);
	}

	public UnlimitedDiskCache(File cacheDir, File reserveCacheDir,
			FileNameGenerator fileNameGenerator) {
		super(cacheDir, reserveCacheDir, fileNameGenerator);
	}

}
