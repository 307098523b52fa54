/*
 * Downloads a file, an APK by default, that a hidden WebView discovers while loading an ad URL,
 * then opens the Android package installer for it. The constructor reads options from a JSON
 * string and checks a static map keyed by the MD5 of the URL to reject duplicates. It then loads
 * the URL into an off-screen WebView, whose download listener picks a route: DownloaderManager
 * when dlTunnel is 3, the system DownloadManager through reflection on API 9 and up, or the
 * in-process DownloadTask. Progress and outcome are kept in downloadCount, in the static
 * downloadList and in a per-package JSON record in shared preferences. Success ends in installApk
 * or in the task's onPostExecute, and failures go through toastFailMessage.
 */
package com.baidu.mobads.remote;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.mobads.remote.download.DownloaderManager;
import com.baidu.mobads.remote.util.ConfigHelper;
import com.baidu.mobads.remote.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance handles one download request; all work starts from the constructor, which must run
 * on a thread with a Looper because it creates a WebView, a Handler and toasts.
 */
public class DownloaderTask {

    /**
     * In-process download route, used when the system DownloadManager is not available or not
     * chosen. doInBackground fetches over HttpURLConnection on a worker thread and writes a
     * temporary .tmfile, returning one of the result codes. onPostExecute then runs on the UI
     * thread to rename the file and launch the installer, or to report the failure.
     */
    class DownloadTask extends AsyncTask<String, Integer, Integer> {
        /**
         * Copies the response in 2 KB chunks and returns true only if the loop reaches end of
         * stream without a FileNotFoundException or IOException. The notification uses the fields
         * prepared by startSelfDownload, so that method must run before the task is executed.
         */
        public boolean writeToFile(String path, InputStream input,
                long contentLength) {
            boolean isSuc = false;

            File file = new File(path);
            try (FileOutputStream output = new FileOutputStream(file)) {

                // 1 represents 1024 byte
                byte data[] = new byte[1024 * 2];
                // the total
                long total = 0;
                // the count of the current data
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    total += count;
                    // the progress will not be refreshed immediately,but the
                    // next time
                    int nowCnt = (int) ((total * 100) / contentLength);
                    // downloadCount grows by one per chunk while it is below the percentage, so it
                    // acts as a chunk counter that getDownloadCount exposes to callers.
                    if (nowCnt > downloadCount) {
                        downloadCount++;
                        notification.setLatestEventInfo(mContext, title,
                                DOWNLOAD_ING_DESC + nowCnt + "%", pendingIntent);
                        notificationManager.notify(notifId, notification);
                    }
                }
                output.flush();
                output.close();
                // Set only after the whole body has been written and flushed; any I/O error leaves
                // it false.
                isSuc = true;
            } catch (FileNotFoundException e) {
                Logger.log(DTAG, e);
            } catch (IOException e) {
                Logger.log(DTAG, e);
            }

            return isSuc;
        }

        @Override
        protected Integer doInBackground(String... urls) {

            // Only the first URL is used; the task is always executed with a single argument.
            String url = urls[0];
            // Starts optimistic; each failure branch below overwrites it with its own negative
            // code.
            int back = DOWNLOAD_COMPLETE;

            try {

                // When the listener found no usable extension in the URL, the MIME type decides
                // it, and an unknown MIME type yields an empty extension.
                if (fileExt == null || fileExt.equals("")) {
                    fileExt = changeMimeToExt(mimeType);
                }
                // The temporary name becomes <external storage>/bddownload/<md5><ext>.tmfile;
                // onPostExecute strips the .tmfile suffix once the download succeeds.
                filePath = md5FileName + fileExt;
                Logger.log(new Object[] { DTAG, "fileName=" + filePath });
                directory = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/bddownload";

                File dirFile = new File(directory);
                if (!dirFile.exists()) {
                    // mkdir creates only the last path level and its result is not checked; a
                    // failure shows up later as a write error.
                    dirFile.mkdir();
                }

                filePath = directory + "/" + filePath + ".tmfile";
                Logger.log(new Object[] { DTAG, "fileName=" + filePath });

                File file = new File(filePath);
                // A leftover partial file from an earlier attempt is removed so the write starts
                // from byte zero.
                if (file.exists()) {
                    file.delete();
                }

                // timeout 40s
                HttpURLConnection urlConnection = ConfigHelper
                        .openConnection(mContext, url, 40000, 0);
                urlConnection.connect();

                // InputStream
                InputStream input = urlConnection.getInputStream();

                // watch if the sdcard exists
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // get the file length
                    long contentLength = urlConnection.getContentLength();
                    Logger.log(new Object[] { DTAG, "the response contentlength is:"
                            + contentLength });
                    // A false return means the file could not be opened or written; the stream is
                    // still closed below.
                    if (!writeToFile(filePath, input, contentLength)) {
                        Logger.log(new Object[] { DTAG, "SD Card Error" });
                        back = FILE_SAVE_PROBLEM;
                    } else {
                        // The progress notification is removed as soon as the body is on disk;
                        // onPostExecute cancels it again on the UI thread.
                        notificationManager.cancel(notifId);
                    }
                } else {
                    Logger.log(new Object[] { DTAG, "SD Card Error" });
                    back = SDCARD_PROBLEM;
                }

                // close InputStream
                input.close();
                urlConnection.disconnect();
            } catch (Exception e) {
                Logger.log(DTAG, e);
                back = DOWNLOAD_ERROR;
            }
            return back;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Logger.log(DTAG, "onPostExecute, result=", result);
            // After the task ends, downloadCount holds the result code instead of the chunk
            // counter, e.g. 100 on completion or -3 on a network error.
            if (result != null)
                downloadCount = result;
            switch (result) {
            case DOWNLOAD_COMPLETE:
                try {

                    // Marking the entry true lets a later request for the same key take the
                    // "already finished" branch of the constructor; state 3 is stored in
                    // preferences.
                    putDownloadStatus(md5FileName, true);
                    saveDownloadStatus(3);
                    notificationManager.cancel(notifId);

                    // Example: ".../bddownload/ab12.apk.tmfile" becomes ".../bddownload/ab12.apk";
                    // filePath is updated even if the rename below fails.
                    if (filePath.endsWith(".tmfile")) {// 删除临时文件名，等检查完成后再修改名字
                        File tmFile = new File(filePath);
                        filePath = filePath.substring(0,
                                filePath.length() - ".tmfile".length());
                        File realFile = new File(filePath);
                        if (tmFile != null && tmFile.exists()) {

                            // A failed rename is only logged; the installer intent is still built
                            // for the final name.
                            if (tmFile.renameTo(realFile)) {
                                Logger.log(new Object[] { DTAG, "rename success" });
                            } else {
                                Logger.log(new Object[] { DTAG, "rename failed" });
                            }

                        } else {
                            Logger.log(new Object[] { DTAG, "tmFile not exists" });
                        }
                    }

                    Logger.log(DTAG, "fileFullname is:", filePath,
                            ";mimeType is:", mimeType);

                    File file = new File(filePath);
                    // The installer intent carries FLAG_ACTIVITY_NEW_TASK, which startActivity
                    // needs when mContext is not an Activity.
                    Intent intent = getFileIntent(file);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Logger.logError(DTAG, e);
                }
                break;
            case DOWNLOAD_ERROR:
                toastFailMessage(DOWNLOAD_ERROR_DESC);
                break;
            case SDCARD_PROBLEM:
                toastFailMessage(SDCARD_PROBLEM_DESC);
                // sdcard problem
                break;
            case FILE_SAVE_PROBLEM:
                toastFailMessage(FILE_SAVE_PROBLEM_DESC);
                // save file problem
                break;
            // Other codes, such as DUPLICATE_DOWNLOAD or DOWNLOAD_CANCEL, are never returned by
            // doInBackground, so nothing is done for them.
            default:
                break;
            }

        }
    }

    /**
     * These values match the platform DownloadManager ERROR_ reason codes; queryDownloadStatus
     * compares the cursor's reason column against them.
     */
    public static final int DownloadManager_ERROR_UNKNOWN = 1000;
    public static final int DownloadManager_ERROR_FILE_ERROR = 1001;
    public static final int DownloadManager_ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int DownloadManager_ERROR_HTTP_DATA_ERROR = 1004;
    public static final int DownloadManager_ERROR_TOO_MANY_REDIRECTS = 1005;

    public static final int DownloadManager_ERROR_INSUFFICIENT_SPACE = 1006;
    public static final int DownloadManager_ERROR_DEVICE_NOT_FOUND = 1007;
    public static final int DownloadManager_ERROR_CANNOT_RESUME = 1008;
    public static final int DownloadManager_ERROR_FILE_ALREADY_EXISTS = 1009;

    /**
     * Result codes stored in downloadCount. Failures are negative, so they can't be mistaken for
     * the chunk counter, which starts at 0 and rises while a self-download runs.
     */
    public static final int DOWNLOAD_ERROR = -3;
    public static final int SDCARD_PROBLEM = -2;
    public static final int FILE_SAVE_PROBLEM = -4;
    public static final int DUPLICATE_DOWNLOAD = -1;
    public static final int DOWNLOAD_COMPLETE = 100;

    public static final int DOWNLOAD_CANCEL = -5;
    /**
     * User-facing messages, shown as toasts and also returned as failure results from
     * queryDownloadStatus.
     */
    public static final String DOWNLOAD_ERROR_DESC = "下载失败";
    public static final String SDCARD_PROBLEM_DESC = "外存储卡不可读写";
    public static final String FILE_SAVE_PROBLEM_DESC = "外存储卡读写出错";
    public static final String DUPLICATE_DOWNLOAD_ING_DESC = "此应用正在下载";
    public static final String DUPLICATE_DOWNLOAD_OVER_DESC = "此应用已经下载";
    public static final String DOWNLOAD_CANCEL_DESC = "下载取消";

    public static final String DOWNLOAD_START_DESC = "开始下载 ";
    public static final String DOWNLOAD_ING_DESC = "正在下载  ";

    /**
     * Name of the preferences file and the key under which saveDownloadStatus stores a JSON object
     * keyed by package name.
     */
    public static final String PKGS_PREF_DOWNLOAD = "__sdk_remote_dl";
    public static final String PKGS_PREF_DOWNLOAD_KEY = "pkgs";

    public static final String PKGS_PREF_ACTIVATION = "__sdk_pasys_pkgs";

    public static final String DTAG = "DownloaderTask";
    /**
     * Shared by every instance in the process and keyed by md5FileName. A missing key means not
     * requested, false means in progress and true means finished. The synchronized static helpers
     * below read and write it.
     */
    public static Map<String, Boolean> downloadList = new HashMap<String, Boolean>();
    /**
     * Source of notification ids for the self-download and WebView paths; each registration takes
     * the current value and then increments it, starting from 0.
     */
    private static Integer notifIdCounter = new Integer(0);

    public static final String DownloadManager_ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";
    public static final String DownloadManager_ACTION_NOTIFICATION_CLICKED = "android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED";

    /**
     * Passed to getSystemService to obtain the DownloadManager instance used through reflection.
     */
    public static final String DOWNLOAD_SERVICE = "download";

    /**
     * Cursor column names read from the DownloadManager query result.
     */
    public static final String DownloadManager_COLUMN_STATUS = "status";
    public static final String DownloadManager_COLUMN_REASON = "reason";
    public static final String DownloadManager_COLUMN_LOCAL_URI = "local_uri";

    /**
     * Equal to the platform STATUS_FAILED (16) and STATUS_SUCCESSFUL (8) values; any other status
     * is treated as still running.
     */
    public static final int DownloadManager_STATUS_FAILED = (1 << 4);
    public static final int DownloadManager_STATUS_SUCCESSFUL = (1 << 3);
    public static final String DownloadManager_EXTRA_DOWNLOAD_ID = "extra_download_id";

    /**
     * Set to <external storage>/bddownload just before a download starts.
     */
    public String directory;
    private Notification notification = null;
    private NotificationManager notificationManager = null;
    private PendingIntent pendingIntent = null;
    /**
     * Stays -1 until a download is registered. It holds the notification id for self-downloads,
     * but startSystemDownload overwrites it with the enqueue id narrowed to int, which
     * queryDownloadStatus then filters by. cancel() only toasts when it is non-negative.
     */
    int notifId = -1;
    private String title = "";
    /**
     * MD5 of the request URL, or of originUrl when one is given. It is both the downloadList key
     * and the base of the file name.
     */
    protected String md5FileName = "";
    String originUrl = "";

    /**
     * Empty until a download route picks a file; the constructor's 60-second check uses that
     * emptiness to tell that no download started.
     */
    String filePath = "";
    /**
     * -1 before registration, 0 once registered, then the chunk counter during a self-download,
     * then a result code.
     */
    int downloadCount = -1;
    /**
     * Defaults to the APK type; the WebView listener replaces it with the server-reported MIME
     * type.
     */
    private String mimeType = "application/vnd.android.package-archive";
    protected String fileExt = "";
    String pkg = "";
    private boolean autoOpen = false;
    private boolean popNotif = false;
    private boolean canCancel = false;
    /**
     * Stored as the option value minus one when positive, e.g. 2 becomes 1 and 0 stays 0.
     */
    private int canDelete = 0;
    int retries = 0;

    protected Context mContext;
    /**
     * -1 means the option was missing; saveDownloadStatus writes nothing in that case.
     */
    private int adid = -1;
    /**
     * 3 selects DownloaderManager; 1 forces the in-process DownloadTask; any other value uses the
     * system DownloadManager on API 9 and up.
     */
    int dlTunnel = 0;
    private boolean isTooLarge = false;
    private int dlWay = 0;
    private boolean bdl = false;
    /**
     * Length reported by the WebView, -1 until the listener runs; it is written into the
     * preferences record.
     */
    long contentLength = -1;

    // services classes
    Class<?> downloadManagerClass = null;
    /**
     * Reflection handles, filled lazily by startSystemDownload or queryDownloadStatus and reused
     * on later polls.
     */
    Class<?> queryClass = null;
    Object downloadService = null;

    /**
     * Off-screen WebView used only to follow the URL until it turns into a download event.
     */
    WebView webView = null;
    /**
     * Non-null only after startSelfDownload has run; the constructor's delayed check and cancel()
     * test it.
     */
    private DownloadTask downloadTask = null;

    /**
     * Receives the download the WebView resolved and routes it. Storage is checked first. The
     * extension is then derived from the URL, and the download is handed to DownloaderManager, the
     * system DownloadManager or DownloadTask.
     */
    private class WebDownloadListener implements DownloadListener {
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            Logger.log("MyWebViewDownloadListener.threadid:" + Thread.currentThread());
            Logger.log(DTAG, "Come into onDownloadStart", url, userAgent,
                    mimetype, contentLength);

            // Recorded before any early return so every later saveDownloadStatus call stores the
            // reported length.
            DownloaderTask.this.contentLength = contentLength;

            try {
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    downloadCount = SDCARD_PROBLEM;
                    toastFailMessage(SDCARD_PROBLEM_DESC);
                    // sdcard problem
                    return;
                }

                // With dlTunnel 3 the constructor does not register the request, so an unknown
                // length (0 or -1) registers it here. dlTunnel then drops to 0 so the request
                // continues through the system or self route below. If bdl is set, processing
                // stops after registration.
                if (dlTunnel == 3 && contentLength <= 0) {
                    Logger.log(new Object[] { DTAG, " add to download list" });
                    downloadCount = 0;
                    putDownloadStatus(md5FileName, false);
                    synchronized (notifIdCounter) {
                        notifId = notifIdCounter++;
                    }
                    Logger.log(DTAG,
                            " add to download list,and notifId is:",
                            notifId);

                    Toast.makeText(
                            mContext,
                            DOWNLOAD_START_DESC,
                            Toast.LENGTH_SHORT).show();

                    Logger.log("change Downloader dlTunnel to 0");
                    dlTunnel = 0;

                    if (bdl)
                        return;
                }

                mimeType = mimetype;

                // the extension is taken from the url without its query part
                String trimmedUrl = url;
                int index = url.indexOf("?");
                if (index > 0) {
                    trimmedUrl = url.substring(0, index);
                    Logger.log(DTAG, "trunk url to:", trimmedUrl);
                }

                index = trimmedUrl.lastIndexOf(".");
                if (index > 0 && index < trimmedUrl.length() - 1) {
                    String ext = trimmedUrl.substring(index, trimmedUrl.length());
                    Logger.log(DTAG, "trunk url to:", ext);
                    if (!ext.contains("/") && !ext.contains("\\")
                            && ext.length() < 5) {
                        fileExt = ext;
                    }
                }

                if (dlTunnel == 3) { // use ResumeBroken
                    // downloader
                    Logger.log("use ResumeBroken Downloader");
                    // A downloader already registered for this URL means the request is a repeat,
                    // so only a toast is shown.
                    if (DownloaderManager.getDownLoader(url) != null) {
                        Toast.makeText(mContext, "应用正在下载~~",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Logger.log("DownloaderTask dlTunnel为3时，"
                                + AdManager.getActiveType(mContext) + " 下载url="
                                + url);
                        // On anything other than wifi, the URL handed to DownloaderManager is
                        // replaced by originUrl when originUrl is non-empty.
                        if (!AdManager.getActiveType(mContext).equals("wifi")) {
                            Logger.log("DownloaderTask dlTunnel=3时， downloadUrl="
                                    + originUrl);
                            if (!originUrl.equals(""))
                                url = originUrl;
                        }
                        DownloaderManager.StartDownloadInfo downloadInfo = new DownloaderManager.StartDownloadInfo();
                        downloadInfo.contentLength = contentLength;
                        downloadInfo.url = url;
                        // This route always names the file <md5>.apk, whatever extension was
                        // derived above.
                        downloadInfo.fileName = md5FileName + ".apk";
                        downloadInfo.title = title;
                        downloadInfo.pkg = pkg;
                        downloadInfo.adid = adid;
                        downloadInfo.autoOpen = autoOpen;
                        downloadInfo.ifPopNotif = popNotif;
                        downloadInfo.dlWay = dlWay;
                        downloadInfo.dlCnt = 0;
                        downloadInfo.ifFromUnfinished = false;
                        downloadInfo.bdl = bdl;
                        downloadInfo.cancelState = canCancel ? 1 : 0;
                        downloadInfo.canDelete = canDelete;
                        // With bdl set, the info is built but no download is started.
                        if (!bdl) {
                            DownloaderManager.startDownload(mContext,
                                    downloadInfo);
                        }
                    }
                } else {

                    // State 1 marks the hand-off to the system or self downloader in preferences.
                    saveDownloadStatus(1);

                    int osVersion = 0;
                    try {
                        // Build.VERSION.SDK is a string; if it fails to parse, osVersion stays 0
                        // and the self downloader is used.
                        osVersion = Integer.parseInt(Build.VERSION.SDK);
                    } catch (Exception e) {
                        Logger.log(DTAG, e);
                    }
                    // DownloadManager exists from GINGERBREAD (API 9); dlTunnel 1 forces the self
                    // downloader even on newer systems.
                    if (osVersion >= Build.VERSION_CODES.GINGERBREAD && 1 != dlTunnel) {
                        Logger.log("use system Downloader");
                        startSystemDownload(url, osVersion);
                    } else {
                        Logger.log("use myself Downloader");
                        startSelfDownload(url);
                    }

                }

            } catch (Exception e) {
                Logger.log(DTAG, e);
            }
        }
    }

    /**
     * A load failure is logged and swallowed so the constructor can continue.
     */
    private void loadUrl(WebView webView, String url) {
        if (webView != null) {
            try {
                webView.loadUrl(url);
            } catch (Exception e) {
                Logger.log(new Object[] { DTAG,
                        "DownloaderTask:error in loadUrl" });
            }
        }
    }

    /**
     * Parses the options, then either starts the dlTunnel-3 WebView flow or does its own duplicate
     * check and WebView flow. Every exception is caught and logged, so a bad request leaves the
     * object idle instead of throwing.
     */
    public DownloaderTask(Context context, String url, String title,
            String pkg, String ext) {
        try {

            mContext = context;

            this.title = title;

            Logger.log(DTAG, "the Url is:", url);
            // Defaulting to the URL's hash, then replacing it with originUrl's hash when present,
            // makes requests that share an originUrl share a key and a file name.
            md5FileName = ConfigHelper.md5(url);
            this.pkg = pkg;

            // adid, originUrl and dlTunnel are read with strict getters, so a missing one throws
            // and skips all later options, leaving them at their defaults.
            try {
                JSONObject extJson = new JSONObject(ext);
                adid = extJson.getInt("adid");

                originUrl = extJson.getString("originUrl");
                Logger.log("DownloaderTask originUrl:" + originUrl);
                if (originUrl != null && !originUrl.equals("")) {
                    md5FileName = ConfigHelper.md5(originUrl);
                }

                dlTunnel = extJson.getInt("dlTunnel");
                autoOpen = extJson.optBoolean("autoOpen", false);
                // With autoOpen set and a package name given, the package is registered with
                // InstallReceiver.
                if (autoOpen && this.pkg != null)
                    InstallReceiver.getInstance(context).addPackMap(this.pkg);
                popNotif = extJson.optBoolean("popNotif", false);

                isTooLarge = extJson.optBoolean("isTooLarge", false);
                Logger.log("DownloaderTask.DownloaderTask isTooLarge:" + isTooLarge);

                // isTooLarge is reduced to dlWay 1, which triggers the wifi message below and is
                // passed to DownloaderManager.
                if (isTooLarge) {
                    dlWay = 1;
                } else {
                    dlWay = 0;
                }

                bdl = extJson.optBoolean("bdl", false);

                canCancel = extJson.optBoolean("canCancel", false);
                canDelete = extJson.optInt("canDelete", 0);
                if (canDelete > 0) {
                    canDelete--;
                }

            } catch (Exception e) {
                Logger.log(DTAG, e);
            }

            // On this path the request is not added to downloadList here; only the listener's
            // unknown-length branch adds it.
            if (dlTunnel == 3) {

                // A known key or a package that DownloaderManager reports as downloading blocks a
                // second start; only a toast is shown.
                if (getDownloadStatus(md5FileName) != null) {
                    Toast.makeText(mContext, "应用正在下载", Toast.LENGTH_SHORT).show();
                } else if (DownloaderManager.isDownloading(this.pkg)) {
                    Toast.makeText(mContext, "应用正在下载~~", Toast.LENGTH_SHORT).show();
                } else {

                    if (!bdl) {
                        // dlWay 1 off wifi gets a message that the download will wait for wifi;
                        // otherwise a plain start message is shown. bdl suppresses both.
                        if ((dlWay == 1)
                                && (!AdManager.getActiveType(mContext)
                                        .equals("wifi"))) {
                            Toast.makeText(mContext, "为了节省您的流量，应用将会在wifi环境下开始下载！",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, "开始下载 ~~",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    webView = new WebView(mContext);
                    webView.getSettings().setJavaScriptEnabled(true);

                    // stopLoading halts the current page, and returning false lets the WebView
                    // load the new URL itself, so redirects are followed until the server answers
                    // with a download.
                    webView.setWebViewClient(new WebViewClient() {
                        public boolean shouldOverrideUrlLoading(
                                WebView view,
                                String url) {
                            Logger.log(new Object[] {
                                    "DownloaderTask shouldOverrideUrlLoading:",
                                    url });
                            webView.stopLoading();
                            return false;
                        }

                    });

                    webView.setDownloadListener(new WebDownloadListener());
                    loadUrl(webView, url);
                    Logger.log(new Object[] { "DownloaderTask loadUrl",
                            url });

                    // If after 60 seconds the key is still not in downloadList, the same URL is
                    // loaded once more into the same WebView.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (getDownloadStatus(md5FileName) == null) {
                                loadUrl(webView, url);
                            }
                        }
                    }, 60000);

                }
            } else {
                // null means this key has never been requested or its failed attempt was removed;
                // true or false means a duplicate.
                Boolean finished = getDownloadStatus(md5FileName);
                if (finished == null) {// 没在下载列表中
                    Logger.log("DownloaderTask getDownloadStatus	" + "=null");
                    Logger.log(new Object[] { "DownloaderTask",
                            " add to download list" });
                    downloadCount = 0;
                    // Registered as in progress before the WebView loads, so a second request for
                    // the same URL during the redirect chain is rejected.
                    putDownloadStatus(md5FileName, false);
                    synchronized (notifIdCounter) {
                        notifId = notifIdCounter++;
                    }
                    Logger.log("DownloaderTask", " add to download list,and notifId is:", notifId);

                    Toast.makeText(mContext, DOWNLOAD_START_DESC,
                            Toast.LENGTH_SHORT).show();
                    webView = new WebView(mContext);
                    webView.getSettings().setJavaScriptEnabled(true);

                    webView.setWebViewClient(new WebViewClient() {
                        public boolean shouldOverrideUrlLoading(
                                WebView view,
                                String url) {
                            Logger.log(new Object[] {
                                    "DownloaderTask shouldOverrideUrlLoading:",
                                    url });
                            webView.stopLoading();
                            return false;
                        }
                    });

                    webView.setDownloadListener(new WebDownloadListener());
                    loadUrl(webView, url);

                    // After 60 seconds, if neither the self downloader started nor any route set
                    // filePath, the request is treated as abandoned. Preferences get state 4 and
                    // the key is freed for a retry.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (downloadTask == null && "".equals(filePath)) {
                                saveDownloadStatus(4);
                                removeDownloadStatus(md5FileName);
                            }
                        }
                    }, 60000);
                } else {
                    Logger.log("DownloaderTask getDownloadStatus	" + "="
                            + finished);
                    downloadCount = DUPLICATE_DOWNLOAD;
                    Logger.log(new Object[] { "DownloaderTask",
                            " duplicate download" });
                    if (finished) {

                        // Only <md5>.apk is looked for, so a file saved with another extension
                        // leads to the "already downloaded" toast.
                        String fileName = Environment
                                .getExternalStorageDirectory()
                                .getAbsolutePath()
                                + "/bddownload/" + md5FileName + ".apk";
                        File file = new File(fileName);
                        if (file.exists() && !isPackageInstalled(this.pkg)) { // 如果文件不存在或者已安装应用，就不再调用系统installer安装
                            Intent intent = getFileIntent(file);
                            mContext.startActivity(intent);
                        } else {
                            Toast.makeText(mContext,
                                    DUPLICATE_DOWNLOAD_OVER_DESC,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, DUPLICATE_DOWNLOAD_ING_DESC,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(DTAG, e);
        }

    }

    /**
     * All three helpers synchronize on the class, so map access from the UI thread and from
     * AsyncTask callbacks is serialized.
     */
    static synchronized void putDownloadStatus(String key, Boolean value) {
        downloadList.put(key, value);
    }

    private static synchronized Boolean getDownloadStatus(String key) {
        return downloadList.get(key);
    }

    private static synchronized void removeDownloadStatus(String key) {
        downloadList.remove(key);
    }

    /**
     * Completion step of the system DownloadManager route, called from onPostExecute on the UI
     * thread. It marks the key finished, stores state 3 and opens the installer. Files from this
     * route have no .tmfile suffix, so the rename block does nothing for them.
     */
    final void installApk() {

        putDownloadStatus(md5FileName, true);
        saveDownloadStatus(3);

        if (filePath.endsWith(".tmfile")) {// 删除临时文件名，等检查完成后再修改名字
            File tmFile = new File(filePath);
            filePath = filePath.substring(0,
                    filePath.length() - ".tmfile".length());
            File realFile = new File(filePath);
            if (tmFile != null && tmFile.exists()) {

                if (tmFile.renameTo(realFile)) {
                    Logger.log(new Object[] { DTAG, "rename success" });
                } else {
                    Logger.log(new Object[] { DTAG, "rename failed" });
                }

            } else {
                Logger.log(new Object[] { DTAG, "tmFile not exists" });
            }
        }

        Logger.log(DTAG, "startToInstall fileFullname is:",
                filePath, ";mimeType is:", mimeType);

        File file = new File(filePath);
        Intent intent = getFileIntent(file);
        mContext.startActivity(intent);
    }

    /**
     * Runs on a background thread and polls queryDownloadStatus every 3 seconds until it returns a
     * non-empty string. The result is "ok" on success or an error message. An exception ends the
     * loop with an empty string, which the caller passes to toastFailMessage. The url argument is
     * not used.
     */
    final String waitForResult(String url) {

        String backValue = "";

        while (true) {
            try {
                backValue = queryDownloadStatus();
            } catch (Exception e) {
                Logger.log(DTAG, e);
                backValue = "";
                break;
            }

            Logger.log(DTAG, "checkStatus backValue:[", backValue, "]");

            if (backValue != null && !backValue.equals("")) {
                break;
            } else {
                // download is still running
                Logger.log(new Object[] { DTAG,
                        "download is still running" });
                try {
                    // An interrupt is logged and polling simply continues, so cancelling the
                    // polling task does not end the loop.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Logger.log(DTAG, e);
                }
                continue;
            }
        }

        if (backValue.equals("ok")) {
            backValue = "ok";
        }

        return backValue;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, which maps to false;
     * a null or empty name is false without a lookup.
     */
    boolean isPackageInstalled(String packageName) {
        boolean installed = false;
        if (packageName != null && !packageName.equals("")) {
            PackageManager pMgr = mContext.getPackageManager();
            ApplicationInfo aInfo = null;
            try {
                aInfo = pMgr.getApplicationInfo(packageName, 0);

                if (aInfo != null && packageName.equals(aInfo.packageName)) {
                    installed = true;
                }

            } catch (PackageManager.NameNotFoundException ee) {
                installed = false;
            }
        }
        return installed;
    }

    /**
     * Marks the request cancelled and interrupts a running DownloadTask. Only a registered request
     * (notifId 0 or more) gets the cancel toast, and toastFailMessage also stores state 4 and
     * frees the key.
     */
    public void cancel() {
        downloadCount = DOWNLOAD_CANCEL;

        if (downloadTask != null) {
            downloadTask.cancel(true);
        }

        if (notifId >= 0) {
            toastFailMessage(DOWNLOAD_CANCEL_DESC);
            if (webView != null) {
                webView.stopLoading();
            }
        }
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    /**
     * The MIME type is always the APK type, whatever type the server reported, so the file is
     * opened by the package installer.
     */
    public Intent getFileIntent(File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * Upserts this package's entry in the JSON stored in preferences. Values used in this class
     * are 1 on hand-off, 3 on completion and 4 on failure or abandonment. Example entry:
     * {"dl":3,"is":0,"adid":7,"dlTunnel":0,"name":"<md5>.apk","title":"...","contentLength":1234}.
     */
    public void saveDownloadStatus(int downloadState) {

        // Without a package name or an adid there is no key to file the record under, so nothing
        // is written.
        if (pkg == null || "".equals(pkg) || adid == -1) {
            return;
        }

        try {

            SharedPreferences sp = mContext.getSharedPreferences(
                    PKGS_PREF_DOWNLOAD, Context.MODE_PRIVATE);
            String pkgsStr = sp.getString(PKGS_PREF_DOWNLOAD_KEY, "{}");
            JSONObject jo = new JSONObject(pkgsStr);
            // An existing entry keeps any extra fields other code stored, but "is" is reset to 0
            // on every write.
            if (jo.has(pkg)) {
                JSONObject ao = jo.getJSONObject(pkg);
                ao.put("dl", downloadState);
                ao.put("is", 0);
                ao.put("adid", adid);
                ao.put("dlTunnel", dlTunnel);
                ao.put("name", md5FileName + ".apk");
                ao.put("title", title);
                ao.put("contentLength", contentLength);
            } else {
                JSONObject ao = new JSONObject();
                ao.put("dl", downloadState);
                ao.put("is", 0);
                ao.put("adid", adid);
                // Adding the object before filling it is fine because the outer JSONObject keeps
                // the reference, so the later puts are serialized too.
                jo.put(pkg, ao);
                ao.put("dlTunnel", dlTunnel);
                ao.put("name", md5FileName + ".apk");
                ao.put("title", title);
                ao.put("contentLength", contentLength);
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PKGS_PREF_DOWNLOAD_KEY, jo.toString());
            // commit writes synchronously on the calling thread, which here is usually the UI
            // thread.
            editor.commit();
        } catch (Exception e) {
            Logger.log(DTAG, e);
        }
    }

    /**
     * Builds <external storage>/bddownload/<md5 of requestUrl>.apk, the same path the constructor
     * checks for a finished download.
     */
    public static String getFileFullNameByUrl(String requestUrl) {

        StringBuilder sb = new StringBuilder();

        sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        sb.append("/bddownload");
        sb.append("/");
        sb.append(ConfigHelper.md5(requestUrl));
        sb.append(".apk");

        return sb.toString();
    }

    /**
     * Shared failure exit. It shows the message, clears the self-download notification if one was
     * created, stores state 4 and removes the key so the same URL can be requested again.
     */
    protected void toastFailMessage(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        if (notificationManager != null) {
            notificationManager.cancel(notifId);
        }
        saveDownloadStatus(4);
        removeDownloadStatus(md5FileName);
    }

    /**
     * Example: "image/png" gives ".png"; a MIME type unknown to MimeTypeMap gives "".
     */
    public static String changeMimeToExt(String mimeType) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                mimeType);
        if (ext == null)
            ext = "";
        else
            ext = "." + ext;

        return ext;
    }

    /**
     * Asks the system DownloadManager, through reflection, for the row whose id is notifId. It
     * returns "ok" on success, "" while pending, running or paused, and a message for a failure, a
     * missing row or any exception.
     */
    private String queryDownloadStatus() {
        Logger.log(new Object[] { DTAG,
                "come into check status" });
        String result = "";
        Cursor cursor = null;
        try {

            if (downloadManagerClass == null) {
                downloadManagerClass = Class
                        .forName("android.app.DownloadManager");
            }

            if (queryClass == null) {
                queryClass = Class
                        .forName("android.app.DownloadManager$Query");
            }

            Object query = queryClass.getConstructor().newInstance();

            queryClass.getDeclaredMethod("setFilterById", long[].class)
                    .invoke(query, new long[] { notifId });

            if (downloadService == null) {
                downloadService = mContext
                        .getSystemService(DownloaderTask.DOWNLOAD_SERVICE);
            }
            cursor = (Cursor) downloadManagerClass
                    .getDeclaredMethod("query", queryClass).invoke(
                            downloadService, new Object[] { query });

            // Only the first row is read; a filter by a single id yields at most one.
            if (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex(DownloaderTask.DownloadManager_COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);

                if (DownloaderTask.DownloadManager_STATUS_SUCCESSFUL == status) {
                    Logger.log(new Object[] { DTAG, "success!" });
                    result = "ok";
                } else if (DownloaderTask.DownloadManager_STATUS_FAILED == status) {
                    Logger.log(new Object[] { DTAG, "failed" });
                    columnIndex = cursor
                            .getColumnIndex(DownloaderTask.DownloadManager_COLUMN_REASON);
                    int error_code = cursor.getInt(columnIndex);
                    // A file-exists reason is logged separately but reported with the generic
                    // failure message.
                    if (DownloaderTask.DownloadManager_ERROR_FILE_ALREADY_EXISTS == error_code) {
                        Logger.log(new Object[] { DTAG,
                                "filename duplicate" });
                        result = DOWNLOAD_ERROR_DESC;
                    } else {
                        Logger.log(new Object[] {
                                DTAG,
                                "下载失败，原因代号："
                                        + error_code });

                        switch (error_code) {
                        case DownloaderTask.DownloadManager_ERROR_CANNOT_RESUME:
                            // Example: a CANNOT_RESUME reason gives DOWNLOAD_ERROR_DESC followed
                            // by ",1008".
                            result = DOWNLOAD_ERROR_DESC + "," + DownloaderTask.DownloadManager_ERROR_CANNOT_RESUME;
                            break;
                        case DownloaderTask.DownloadManager_ERROR_DEVICE_NOT_FOUND:
                            result = "下载失败，存储卡状态异常";
                            break;
                        case DownloaderTask.DownloadManager_ERROR_FILE_ERROR:
                            result = "下载文件有误";
                            break;
                        case DownloaderTask.DownloadManager_ERROR_HTTP_DATA_ERROR:
                            result = "下载失败，网络异常";
                            break;
                        case DownloaderTask.DownloadManager_ERROR_INSUFFICIENT_SPACE:
                            result = "下载失败，存储卡空间不足";
                            break;
                        case DownloaderTask.DownloadManager_ERROR_TOO_MANY_REDIRECTS:
                            result = DOWNLOAD_ERROR_DESC;
                            break;
                        case DownloaderTask.DownloadManager_ERROR_UNHANDLED_HTTP_CODE:
                            result = DOWNLOAD_ERROR_DESC;
                            break;
                        case DownloaderTask.DownloadManager_ERROR_UNKNOWN:
                            result = DOWNLOAD_ERROR_DESC;
                            break;
                        default:
                            result = DOWNLOAD_ERROR_DESC;
                        }
                    }
                } else {
                    // paused or something
                    Logger.log(new Object[] { DTAG,
                            "checkStatus:paused or something" });
                    // Empty means still in progress, so waitForResult keeps polling.
                    result = "";
                }
            } else {
                // No row for the id, e.g. a download removed from the system list, counts as a
                // failure and stops the polling.
                result = DOWNLOAD_ERROR_DESC;
            }
            cursor.close();
        } catch (Exception e) {
            Logger.log(DTAG, e);
            if (cursor != null) {
                cursor.close();
            }
            result = DOWNLOAD_ERROR_DESC;
        }
        Logger.log(new Object[] { DTAG, "check status over" });
        return result;
    }

    /**
     * Queues the download with the system DownloadManager, saving straight to
     * <bddownload>/<md5><ext> without a .tmfile suffix. It then starts an AsyncTask that polls
     * until a result and installs or reports. Any reflection or enqueue failure falls back to
     * startSelfDownload with the same URL.
     */
    private void startSystemDownload(final String url, final int osVersion) {

        if (fileExt == null || fileExt.equals("")) {
            fileExt = changeMimeToExt(mimeType);
        }

        directory = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/bddownload";

        File dirFile = new File(directory);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }

        try {

            if (downloadManagerClass == null) {
                downloadManagerClass = Class.forName("android.app.DownloadManager");
            }

            Class<?> requestClass = Class
                    .forName("android.app.DownloadManager$Request");

            if (downloadService == null) {
                downloadService = mContext
                        .getSystemService(DownloaderTask.DOWNLOAD_SERVICE);
            }

            filePath = directory + "/" + md5FileName + fileExt;
            Logger.log(new Object[] { DTAG, "fileName=" + filePath });

            File file = new File(filePath);
            // An old file at the destination is removed before the request is queued.
            if (file.exists()) {
                file.delete();
            }

            Uri uri = Uri.parse(url);
            Uri destinationUri = Uri.parse("file://" + filePath);
            // 生成Request对象
            Object request = requestClass.getConstructor(Uri.class).newInstance(
                    uri);
            requestClass.getDeclaredMethod("setTitle", CharSequence.class)
                    .invoke(request, title);
            // set visibility
            if (osVersion >= Build.VERSION_CODES.HONEYCOMB) {
                // setNotificationVisibility exists from HONEYCOMB (API 11); the chosen mode keeps
                // the system notification visible during and after the download.
                requestClass.getDeclaredMethod("setNotificationVisibility",
                        int.class).invoke(request, DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            requestClass.getDeclaredMethod("setDestinationUri", Uri.class)
                    .invoke(request, destinationUri);
            Logger.log(new Object[] { DTAG,
                    "invoke setDestinationUri ok" });
            requestClass.getDeclaredMethod("setMimeType", String.class).invoke(
                    request, "application/vnd.android.package-archive");
            Logger.log(new Object[] { DTAG,
                    "invoke setMimeType ok" });

            // 调用enqueue方法
            notifId = ((Long) downloadManagerClass.getMethod("enqueue",
                    requestClass).invoke(downloadService, request)).intValue();
            Logger.log(new Object[] { DTAG,
                    "invoke enqueue ok" });

            // polls the system download and installs the apk once it has finished
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return waitForResult(url);
                }

                @Override
                protected void onPostExecute(String result) {
                    // Any result other than "ok" is a failure message from queryDownloadStatus and
                    // is shown as the toast text.
                    if ("ok".equals(result)) {
                        installApk();
                    } else {
                        toastFailMessage(result);
                    }
                }
            }.execute();

        } catch (Exception e) {
            Logger.log(DTAG, "God! no class? e=", e);
            // Also reached when the DownloadManager classes are missing.
            startSelfDownload(url);
        }
    }

    /**
     * Creates the progress notification under notifId at 0% and then runs DownloadTask. The
     * notification fields must be set first because the task's writeToFile updates them.
     * Exceptions are logged and leave no task running.
     */
    private void startSelfDownload(String url) {
        try {
            notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification();
            Intent notificationIntent = new Intent();
            // The PendingIntent wraps an empty Intent with request code 0 and no flags.
            pendingIntent = PendingIntent.getActivity(mContext, 0,
                    notificationIntent, 0);
            notification.icon = android.R.drawable.stat_sys_download;
            notification.tickerText = title;
            notification.setLatestEventInfo(mContext, title, DOWNLOAD_ING_DESC + "0%",
                    pendingIntent);
            notificationManager.notify(notifId, notification);

            downloadTask = new DownloadTask();
            downloadTask.execute(url);
        } catch (Exception e) {
            Logger.log(DTAG, e);
        }
    }
}
