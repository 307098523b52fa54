package com.obvinia.hxz.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap decoding, saving and media scanning.
 */
public class ImageUtils {

    /**
     * Longest side, in pixels, of a decoded bitmap.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Lets the media scanner add the file to the gallery.
     */
    public static void scanMediaFile(Context context, String path) {
        // The null MIME types and callback let the scanner infer the type, and completion is not
        // reported.
        MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
    }

    /**
     * Writes the bitmap as JPEG at the given quality, creating the parent folder if missing.
     * The context is not used.
     */
    public static void saveBitmap(Context context, String path, Bitmap bitmap, int quality)
            throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        // If the folder still cannot be made, opening the stream below throws
        // FileNotFoundException.
        if (dir != null && !dir.exists())
            dir.mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            // quality is passed straight to compress, which takes 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }

    public static Bitmap decodeFile(File file) throws IOException {
        return decodeFile(file.getPath());
    }

    /**
     * Decodes the image, halving its size until the longest side is at most MAX_SIDE.
     */
    public static Bitmap decodeFile(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the size; no pixels are allocated.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 4000x3000 image gives sample size 4, as 4000/2 = 2000 is still over 1280 but
        // 4000/4 = 1000 is not.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An unreadable file leaves the bounds at -1, so the loop is skipped and this null check
        // reports it.
        if (bitmap == null)
            throw new IOException("Cannot decode image: " + path);
        return bitmap;
    }
}
