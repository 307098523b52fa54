package com.obvinia.hxz.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for saving photos.
 */
public class FileUtils {

    /**
     * A new, uniquely named .jpg in the pictures folder of external storage, or of the app's
     * files when external storage is not mounted. The file and its folder are not created here.
     */
    public static File createImageFile(Context context) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        else
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        // Example: at 1700000000000 ms the name is IMG_1700000000000.jpg.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Copies in 8 KB chunks, creating or overwriting dest. Each stream is closed in its own
     * finally, so the input still closes when opening the output fails.
     */
    public static void copyFile(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
