package com.baidu.mobads.remote.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.mobads.remote.AdManager;
import com.baidu.mobads.remote.CancelDLActivity;
import com.baidu.mobads.remote.DownloaderTask;
import com.baidu.mobads.remote.InstallReceiver;
import com.baidu.mobads.remote.util.ConfigHelper;
import com.baidu.mobads.remote.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Resumable APK downloads into externalStorage/bddownload, one thread each, with a progress
 * notification that opens the download-manager page. The state of each package is kept in the
 * __sdk_remote_dl prefs: dl 1 downloading, 2 stopped (cancelState "3" when the user cancelled,
 * else waiting), 3 done, 4 failed.
 */
public class DownloaderManager {
    /**
     * Loaders are keyed by url and guarded by this map's own monitor. A loader leaves the map only
     * when its thread ends.
     */
    private static final Map<String, Loader> loaders = new HashMap<String, Loader>();

    public static class StartDownloadInfo {
        public long contentLength;
        public String url;
        public String fileName;
        public String title;
        public String pkg;
        public int adid;
        public boolean autoOpen;
        public boolean ifPopNotif;
        public int dlWay;
        public int dlCnt;
        public boolean ifFromUnfinished;
        public boolean bdl;
        public int cancelState;
        public int canDelete;
    }

    /**
     * Starts (or resumes from the partial file) one download; with dlWay 1 it waits for Wi-Fi.
     */
    public static void startDownload(Context context, StartDownloadInfo info) {
        // Loaders outlive the caller, so the application context is kept when there is one.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (loaders) {
            // A stopped loader still holds its url until its thread ends, so restarting the same
            // url is ignored until then. Nothing is written to prefs in this case.
            if (loaders.containsKey(info.url) || isDownloading(info.pkg)) {
                return;
            }
            HashMap<String, Object> state = new HashMap<String, Object>();
            state.put("is", 0);
            state.put("adid", info.adid);
            state.put("dlTunnel", 3);
            state.put("name", info.fileName);
            state.put("title", info.title);
            state.put("contentLength", info.contentLength);
            state.put("url", info.url);
            // cancelState is stored as a string because the resume check compares it with "3";
            // optInt coerces it back when read.
            state.put("cancelState", String.valueOf(info.cancelState));
            state.put("dlCnt", info.dlCnt);
            state.put("dlWay", info.dlWay);
            state.put("autoOpen", info.autoOpen);
            state.put("popNotif", info.ifPopNotif);
            state.put("canDelete", info.canDelete);
            state.put("bdl", info.bdl);
            // In the waiting case, state is saved with dl 2 and no thread starts; the no-argument
            // startDownload retries it later.
            if (info.dlWay == 1 && !"wifi".equals(AdManager.getActiveType(app))) {
                Logger.log("DownloaderManager waits for wifi: " + info.pkg);
                state.put("dl", 2);
                DLPrefsHelper.saveAkey(app, info.pkg, state);
                return;
            }
            // dl 1 is saved before the thread starts, so the thread's later dl 3 or 4 overwrites
            // it rather than the reverse.
            state.put("dl", 1);
            DLPrefsHelper.saveAkey(app, info.pkg, state);
            Loader loader = new Loader(app, info);
            loaders.put(info.url, loader);
            new Thread(loader).start();
        }
    }

    /**
     * Resumes every package the prefs list as unfinished and not cancelled by the user.
     */
    public static void startDownload(Context context) {
        JSONObject all = DLPrefsHelper.getAllPkgPref(context);
        Iterator<String> it = all.keys();
        while (it.hasNext()) {
            String pkg = it.next();
            JSONObject saved = all.optJSONObject(pkg);
            // For example, {dl:2, cancelState:"3"} is skipped, {dl:2} with no cancelState resumes,
            // and {dl:4} and entries without a url are skipped.
            int dl = saved == null ? 0 : saved.optInt("dl", 0);
            if (saved == null || saved.optString("url", "").equals("")
                    || !(dl == 1 || (dl == 2 && !saved.optString("cancelState", "1").equals("3")))) {
                continue;
            }
            StartDownloadInfo info = new StartDownloadInfo();
            info.contentLength = saved.optLong("contentLength", -1);
            info.url = saved.optString("url");
            info.fileName = saved.optString("name");
            info.title = saved.optString("title");
            info.pkg = pkg;
            info.adid = saved.optInt("adid", -1);
            info.autoOpen = saved.optBoolean("autoOpen", false);
            // A missing popNotif means notifications are shown.
            info.ifPopNotif = saved.optBoolean("popNotif", true);
            info.dlWay = saved.optInt("dlWay", 0);
            info.dlCnt = saved.optInt("dlCnt", 0);
            info.ifFromUnfinished = true;
            info.bdl = saved.optBoolean("bdl", false);
            info.cancelState = saved.optInt("cancelState", 1);
            info.canDelete = saved.optInt("canDelete", 0);
            if (info.autoOpen) {
                InstallReceiver.getInstance(context).addPackMap(pkg);
            }
            Logger.log("DownloaderManager resumes " + pkg);
            // A resumed download goes through the same duplicate and Wi-Fi checks as a fresh
            // start.
            startDownload(context, info);
        }
    }

    public static Object getDownLoader(String url) {
        synchronized (loaders) {
            return loaders.get(url);
        }
    }

    /**
     * A stopped loader that has not ended yet no longer counts, so the page's refresh keeps a
     * cancelled row paused.
     */
    public static boolean isDownloading(String pkg) {
        synchronized (loaders) {
            for (Loader loader : loaders.values()) {
                if (!loader.stopped && loader.info.pkg != null && loader.info.pkg.equals(pkg)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Stops the package's download (its prefs are left to the caller) and removes its notification.
     */
    public static void stop(Context context, String pkg) {
        synchronized (loaders) {
            for (Loader loader : loaders.values()) {
                if (loader.info.pkg != null && loader.info.pkg.equals(pkg)) {
                    // This only sets a flag. The thread sees it before its next read, and the
                    // entry stays in loaders until the thread ends.
                    loader.stopped = true;
                }
            }
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifId(pkg));
    }

    /**
     * 0-100: the running download's progress, else the partial file against the content length.
     */
    public static int getProgress(Context context, DLObject dlObj) {
        synchronized (loaders) {
            // A stopped loader still in the map also answers here, with its last progress.
            for (Loader loader : loaders.values()) {
                if (loader.info.pkg != null && loader.info.pkg.equals(dlObj.getPkg())) {
                    return loader.progress;
                }
            }
        }
        File file = ConfigHelper.externalFile("bddownload/" + dlObj.getName());
        if (dlObj.getName() == null || dlObj.getContentLength() <= 0 || !file.exists()) {
            return 0;
        }
        // The multiply happens before the divide, in long: 3,000,000 bytes of 12,000,000 gives 25.
        // A file longer than contentLength is capped at 100.
        return (int) Math.min(100, file.length() * 100 / dlObj.getContentLength());
    }

    static int notifId(String pkg) {
        // The same package always gets the same id, so each update replaces the last. The id is
        // also the PendingIntent request code, which keeps one intent per package.
        return ("remote_dl:" + pkg).hashCode();
    }

    static void showNotification(Context context, StartDownloadInfo info, String text, int progress,
            boolean ongoing) {
        // With popNotif off nothing is posted, but stop and the thread's finally still cancel the
        // id.
        if (!info.ifPopNotif) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        Intent intent = new Intent();
        intent.setClassName(context, ConfigHelper.getProxyActivityName());
        intent.putExtra("remote_activity", CancelDLActivity.class.getName());
        intent.putExtra("from", "notif");
        intent.putExtra("dlPkg", info.pkg);
        intent.putExtra("canDelete", info.canDelete);
        intent.putExtra("appsid", AdManager.getAppId(context));
        intent.putExtra("appsec", AdManager.getAppSec(context));
        intent.putExtra("adList", ConfigHelper.adListJson == null ? "{}" : ConfigHelper.adListJson);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Running notifications show progress and cannot be swiped away; finished or failed ones
        // clear when tapped.
        builder.setSmallIcon(ongoing ? android.R.drawable.stat_sys_download
                : android.R.drawable.stat_sys_download_done)
                .setContentTitle(info.title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setContentIntent(PendingIntent.getActivity(context, notifId(info.pkg), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
        if (ongoing) {
            builder.setProgress(100, progress, false);
        }
        nm.notify(notifId(info.pkg), builder.build());
    }

    /**
     * One download: asks for the bytes after the partial file's length and appends them.
     */
    static class Loader implements Runnable {
        final Context context;
        final StartDownloadInfo info;
        volatile boolean stopped = false;
        volatile int progress = 0;

        Loader(Context context, StartDownloadInfo info) {
            this.context = context;
            this.info = info;
        }

        public void run() {
            File file = ConfigHelper.externalFile("bddownload/" + info.fileName);
            HashMap<String, Object> state = new HashMap<String, Object>();
            try {
                file.getParentFile().mkdirs();
                // A partial file from an earlier run is the resume point.
                long done = file.exists() ? file.length() : 0;
                progress = info.contentLength > 0 ? (int) Math.min(100, done * 100 / info.contentLength) : 0;
                showNotification(context, info, "\u6b63\u5728\u4e0b\u8f7d " + progress + "%", progress, true);
                HttpURLConnection conn = ConfigHelper.openConnection(context, info.url, 40000, 60000);
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                if (code == 416 && String.valueOf(conn.getHeaderField("Content-Range")).endsWith("/" + done)) {
                    Logger.log("DownloaderManager file already complete " + info.fileName);
                } else if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                    // A 200 means the server ignored Range. The count restarts and the file is
                    // overwritten, since append is only set for 206.
                    if (code == HttpURLConnection.HTTP_OK) {
                        done = 0;
                    }
                    long length = conn.getContentLength();
                    // An unknown length gives -1 and progress stays 0. For example, 4,000,000
                    // bytes on disk plus 6,000,000 sent gives a total of 10,000,000; after
                    // 1,000,000 more bytes progress is 50.
                    long total = length < 0 ? -1 : done + length;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, code == HttpURLConnection.HTTP_PARTIAL);
                    byte[] buf = new byte[8192];
                    int n;
                    // stopped is checked before each read, so a stop takes effect after at most
                    // one more 8 KB buffer.
                    while (!stopped && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        int now = total > 0 ? (int) (done * 100 / total) : 0;
                        // Posting only when the percentage changes keeps updates to about one
                        // hundred.
                        if (now != progress) {
                            progress = now;
                            showNotification(context, info, "\u6b63\u5728\u4e0b\u8f7d " + now + "%", now, true);
                        }
                    }
                    out.close();
                    in.close();
                } else {
                    throw new IOException("HTTP " + code + " for " + info.url);
                }
                conn.disconnect();
                // A stop leaves prefs to whoever stopped it; finally still removes the loader and
                // the notification.
                if (stopped) {
                    Logger.log("DownloaderManager stopped " + info.pkg);
                    return;
                }
                progress = 100;
                state.put("dl", 3);
                // The saved length becomes the bytes actually on disk.
                state.put("contentLength", done);
                DLPrefsHelper.saveAkey(context, info.pkg, state);
                showNotification(context, info, "\u4e0b\u8f7d\u5b8c\u6210", 100, false);
                AdManager.installApp(context, info.pkg, file, info.autoOpen);
            } catch (Exception e) {
                Logger.log("DownloaderManager failed " + info.url, e);
                // An exception after a stop is not recorded as a failure.
                if (stopped) {
                    return;
                }
                // The failure notification keeps the last progress.
                state.put("dl", 4);
                DLPrefsHelper.saveAkey(context, info.pkg, state);
                showNotification(context, info, DownloaderTask.DOWNLOAD_ERROR_DESC, progress, false);
            } finally {
                // Removing the loader in finally frees the url for a new start whatever the
                // outcome.
                synchronized (loaders) {
                    loaders.remove(info.url);
                }
                if (stopped) {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                            .cancel(notifId(info.pkg));
                }
            }
        }
    }
}
