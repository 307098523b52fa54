/*
 * Static helpers used across the ad component: MD5 hashing, external-storage paths and downloads,
 * install and download status, reading app-private files, image decoding and saving, and starting
 * intents or reflective calls. Shared state lives in static fields. setAdList builds a whole new
 * map and swaps it into rcmdPkgs, then sets adListState and rcmdFlag from it. getDownloadStatus
 * combines the __sdk_remote_dl prefs (read through DLPrefsHelper), an installed check and a map
 * the caller passes in. Most file, network and image helpers catch their exceptions, log them
 * through Logger and return false, null or "" instead of throwing. openConnection and md5 throw
 * instead.
 */
package com.baidu.mobads.remote.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.baidu.mobads.remote.AdView;
import com.baidu.mobads.remote.download.DLPrefsHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared helpers of the ad component: names, download state, network, embedded images.
 */
public class ConfigHelper {
    /**
     * File (in the app's files dir) holding the last recommended-ad list.
     */
    public static final String CMD_LIST_FILE = "rcmdList.txt";
    /**
     * Dialog currently shown by the component, dismissed when the ad view hides.
     */
    public static Dialog dialog;
    /**
     * Number of recommended packages the last ad list gave.
     */
    public static int adListState = 0;
    public static String adListJson;
    /**
     * Recommended ads of the last ad list by package name.
     */
    public static volatile Map<String, JSONObject> rcmdPkgs = new LinkedHashMap<String, JSONObject>();
    /**
     * Set when rcmdPkgs holds packages the manager page has not added yet.
     */
    public static AtomicBoolean rcmdFlag = new AtomicBoolean(false);

    /**
     * Gives the hex MD5 of the UTF-8 bytes of value, two lowercase digits per byte, so the result
     * is always 32 characters. A null value throws NullPointerException inside the try, which
     * comes out rewrapped as IllegalStateException.
     */
    public static String md5(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(value.getBytes("UTF-8"))) {
                // Masking with 0xff turns the signed byte into 0..255, so a byte of -1 prints as
                // ff and not as a sign-extended ffffffff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A path under the external storage directory.
     */
    public static File externalFile(String relPath) {
        return new File(Environment.getExternalStorageDirectory(), relPath);
    }

    /**
     * State of a package: DONE (installed and opened by us), INSTALLED, INSTALLED_BY_OTHER, DOWNLOADED,
     * DOWNLOADING, FAILED or NONE, from the __sdk_remote_dl prefs and the in-memory download list
     * (key → true when the file is complete, false while it downloads).
     */
    public static String getDownloadStatus(Context context, String pkg, String key, Map<String, ?> downloads) {
        boolean installed = isInstalled(context, pkg);
        JSONObject saved = DLPrefsHelper.getAllPkgPref(context).optJSONObject(pkg);
        Object listed = downloads == null ? null : downloads.get(key);
        // Without a saved record the state comes only from whether the package is installed and
        // whether the in-memory list holds the key.
        if (saved == null) {
            if (installed) {
                return "INSTALLED_BY_OTHER";
            }
            if (listed == null) {
                return "NONE";
            }
            // The entry is compared by its string form, so Boolean.TRUE and the string "true" both
            // count as complete, and any other value counts as still downloading.
            return "true".equals(String.valueOf(listed)) ? "DOWNLOADED" : "DOWNLOADING";
        }
        // With a saved record, installation wins over every download state. is == 1 gives DONE,
        // and any other value gives INSTALLED.
        if (installed) {
            return saved.optInt("is", 0) == 1 ? "DONE" : "INSTALLED";
        }
        int dl = saved.optInt("dl", 0);
        // dl 3 or a complete list entry counts as downloaded only while bddownload/<name> still
        // exists on external storage. For example, saved {dl:3, name:"a.apk"} with the file
        // deleted gives NONE.
        if (dl == 3 || "true".equals(String.valueOf(listed))) {
            return externalFile("bddownload/" + saved.optString("name")).exists() ? "DOWNLOADED" : "NONE";
        }
        // dl 1 or 2, or a list entry that is not complete, means the download is still running.
        if (dl == 1 || dl == 2 || listed != null) {
            return "DOWNLOADING";
        }
        // dl 4 gives FAILED. dl 0, or any code not handled above, gives NONE.
        return dl == 4 ? "FAILED" : "NONE";
    }

    static boolean isInstalled(Context context, String pkg) {
        // A null or empty name counts as not installed without asking PackageManager. An unknown
        // name is caught below and also gives false.
        if (pkg == null || pkg.equals("")) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String readFile(Context context, String name) {
        try {
            // Reads the whole file from the app's private files dir and decodes it as UTF-8. A
            // missing file gives "" silently, and other errors are logged and also give "", so
            // callers can't tell an empty file from a failure.
            InputStream in = context.openFileInput(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (FileNotFoundException e) {
            return "";
        } catch (Exception e) {
            Logger.log("ConfigHelper.readFile " + name, e);
            return "";
        }
    }

    /**
     * Takes the recommended ads (each with pk) of a new ad list.
     */
    public static void setAdList(JSONArray adList) {
        // A fresh map is filled and then assigned to the volatile rcmdPkgs, so readers see either
        // the old map or the complete new one.
        Map<String, JSONObject> pkgs = new LinkedHashMap<String, JSONObject>();
        for (int i = 0; adList != null && i < adList.length(); i++) {
            JSONObject ad = adList.optJSONObject(i);
            // Ads without a pk are dropped. A repeated pk keeps the later ad, but at the position
            // where that pk first appeared.
            if (ad != null && !ad.optString("pk", "").equals("")) {
                pkgs.put(ad.optString("pk"), ad);
            }
        }
        rcmdPkgs = pkgs;
        // For example, 5 ads with 4 distinct non-empty pk values give adListState 4 and rcmdFlag
        // true. A null or empty list gives 0 and false.
        adListState = pkgs.size();
        rcmdFlag.set(!pkgs.isEmpty());
    }

    public static HttpURLConnection openConnection(Context context, String url, int connectTimeout,
            int readTimeout) throws IOException {
        // Creates the connection without opening it, and the timeouts are in milliseconds. The
        // cast throws ClassCastException for a url whose scheme is not http or https.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }

    /**
     * Percent-encodes the characters a URL may not hold (spaces, non-ASCII), keeping its structure.
     */
    public static String encodeUrl(String url, int type) {
        // Uri.encode keeps letters, digits and every listed character as they are, so delimiters
        // and existing %xx escapes survive. For example, "a b/é" becomes "a%20b/%C3%A9".
        return Uri.encode(url, ":/?&=#%@+,;$!*'()[]~-._");
    }

    /**
     * Fetches url into externalStorage/relDir/fileName; an existing file is kept unless replace.
     */
    public static boolean downloadFile(boolean replace, Context context, URL url, String fileName,
            String relDir) {
        File dir = externalFile(relDir);
        dir.mkdirs();
        File file = new File(dir, fileName);
        // With replace false, an existing file counts as success without touching the network.
        if (file.exists() && !replace) {
            return true;
        }
        // Data is written to name.tmp and moved to the final name only after the stream ends, so a
        // failed transfer never leaves a partial file under that name. On failure the tmp file is
        // deleted.
        File tmp = new File(dir, fileName + ".tmp");
        try {
            // Allows 40 s to connect and 60 s between reads.
            HttpURLConnection conn = openConnection(context, url.toString(), 40000, 60000);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            conn.disconnect();
            // The old file is removed before the rename so the target name is free. The method
            // returns whether the rename succeeded.
            file.delete();
            return tmp.renameTo(file);
        } catch (Exception e) {
            Logger.log("ConfigHelper.downloadFile " + url, e);
            tmp.delete();
            return false;
        }
    }

    public static boolean saveImage(Context context, Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        try {
            OutputStream out = new FileOutputStream(path);
            // Quality 100 is the highest setting. A null bitmap, or any stream or compress error,
            // gives false.
            boolean ok = bitmap.compress(format, 100, out);
            out.close();
            return ok;
        } catch (Exception e) {
            Logger.log("ConfigHelper.saveImage " + path, e);
            return false;
        }
    }

    public static Bitmap getApkIcon(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo app = info.applicationInfo;
        // getPackageArchiveInfo only parses the APK. loadIcon finds the APK's resources through
        // these two source paths, so both must point at the file before loadIcon is called.
        app.sourceDir = apk.getAbsolutePath();
        app.publicSourceDir = apk.getAbsolutePath();
        Drawable icon = app.loadIcon(pm);
        if (icon == null) {
            return null;
        }
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // A drawable that is not a bitmap is drawn onto a new ARGB bitmap at its intrinsic size.
        // Math.max(1, …) turns a -1 size (no intrinsic size) into a 1×1 bitmap, so createBitmap
        // does not fail.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    /**
     * An embedded image: the classpath resource /res/name.
     */
    public static URL getResource(String name) {
        // The leading slash makes the path absolute on the classpath. When the image is absent the
        // result is null, and decodeBitmap then returns a null bitmap.
        return ConfigHelper.class.getResource("/res/" + name);
    }

    public static Bitmap decodeBitmap(URL url, boolean mutable) {
        if (url == null) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inMutable lets the caller draw on the decoded bitmap. A null url or a stream error
            // gives null, and so does data that decodeStream cannot decode.
            opts.inMutable = mutable;
            InputStream in = url.openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Logger.log("ConfigHelper.decodeBitmap " + url, e);
            return null;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also counts the permission as granted when the process
        // calling in over IPC holds it, not only this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start from a non-Activity context. If nothing handles the url,
        // startActivity throws ActivityNotFoundException, which is not caught here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The host's proxy Activity, which runs the component's page classes.
     */
    public static String getProxyActivityName() {
        return AdView.getProxyPackName() + ".AppActivity";
    }

    public static boolean canStartProxyActivity(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, getProxyActivityName());
        // resolveActivity returns null when the host manifest declares no such Activity, so
        // callers can check before starting it.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Calls cls.method(arg) by reflection; a missing class or method is skipped.
     */
    public static void invokeMethod(Context context, String cls, String method, String arg) {
        try {
            Class<?> c = Class.forName(cls, true, context.getClassLoader());
            // getMethod finds only a public method taking one String. A non-static method is
            // called on a new instance made with the public no-arg constructor, and anything the
            // call throws is logged by the last catch.
            Method m = c.getMethod(method, String.class);
            m.invoke(Modifier.isStatic(m.getModifiers()) ? null : c.newInstance(), arg);
        } catch (ClassNotFoundException e) {
            Logger.log("ConfigHelper.invokeMethod skipped, no " + cls);
        } catch (NoSuchMethodException e) {
            Logger.log("ConfigHelper.invokeMethod skipped, no " + cls + "." + method);
        } catch (Exception e) {
            Logger.log("ConfigHelper.invokeMethod " + cls + "." + method, e);
        }
    }
}
