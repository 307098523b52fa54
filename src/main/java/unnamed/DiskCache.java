/*
 * Declares the cache contract that BaseDiskCache implements: look up a file by image URI, clear
 * the cache, and save a bitmap or a stream.
 */
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils.CopyListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@Deprecated
public interface DiskCache {
	File getFile(String imageUri);

	void clear();

	boolean save(String imageUri, Bitmap bitmap) throws IOException;

	boolean save(String imageUri, InputStream imageStream, CopyListener listener)
			throws IOException;
}
