package com.baidu.mobads.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.baidu.mobads.remote.download.DLPrefsHelper;
import com.baidu.mobads.remote.download.DownloaderManager;
import com.baidu.mobads.remote.util.ConfigHelper;
import com.obvinia.hxz.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.AdServer;

/** APK downloads: DownloaderTask's three routes and DownloaderManager's resume, with files served on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PausedExecutorService tasks = new PausedExecutorService();
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        DownloaderTask.downloadList.clear();
    }

    @After
    public void tearDown() {
        tasks.shutdownNow();
        server.stop();
    }

    /** Calls the task's hidden WebView's download listener with the served file's headers, as the WebView does. */
    static void drive(DownloaderTask task, String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("HEAD");
        shadowOf(task.webView).getDownloadListener().onDownloadStart(url, "Mozilla/5.0",
                c.getHeaderField("Content-Disposition"), c.getContentType(), c.getContentLengthLong());
        c.disconnect();
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static JSONObject pref(Context context, String pkg) {
        return DLPrefsHelper.getAllPkgPref(context).optJSONObject(pkg);
    }

    private Notification notification(String title) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private File apk(String url) {
        return ConfigHelper.externalFile("bddownload/" + ConfigHelper.md5(url) + ".apk");
    }

    private void assertInstallStarted(File file) {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void resumableRouteDownloadsNotifiesAndInstalls() throws Exception {
        String url = server.baseUrl() + "/file/40000.apk";
        DownloaderTask task = new DownloaderTask(app, url, "Three", "org.example.three",
                "{\"adid\":3,\"originUrl\":\"\",\"dlTunnel\":3,\"popNotif\":true}");
        assertEquals("开始下载 ~~", ShadowToast.getTextOfLatestToast());
        drive(task, url);
        assertTrue(TestSupport.idleUntil(() -> DownloaderManager.getDownLoader(url) == null));

        assertArrayEquals(fetch(url), Files.readAllBytes(apk(url).toPath()));
        JSONObject state = pref(app, "org.example.three");
        assertEquals(3, state.getInt("dl"));
        assertEquals(url, state.getString("url"));
        assertEquals(3, state.getInt("dlTunnel"));
        Notification done = notification("Three");
        assertEquals("下载完成", text(done));
        Intent page = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals("com.baidu.mobads.AppActivity", page.getComponent().getClassName());
        assertEquals(CancelDLActivity.class.getName(), page.getStringExtra("remote_activity"));
        assertEquals("notif", page.getStringExtra("from"));
        assertInstallStarted(apk(url));
    }

    @Test
    public void startDownloadResumesUnfinishedFromPartialFile() throws Exception {
        String url = server.baseUrl() + "/file/30000.apk";
        File part = ConfigHelper.externalFile("bddownload/r.apk");
        part.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(new byte[10000]);
        }
        app.getSharedPreferences(DownloaderTask.PKGS_PREF_DOWNLOAD, Context.MODE_PRIVATE).edit().putString("pkgs",
                "{\"org.example.r\":{\"dl\":1,\"url\":\"" + url + "\",\"name\":\"r.apk\",\"title\":\"R\",\"adid\":5,"
                + "\"contentLength\":30000},\"org.example.c\":{\"dl\":2,\"cancelState\":\"3\",\"url\":\"" + url
                + "?c\",\"name\":\"c.apk\",\"title\":\"C\",\"adid\":6}}").commit();

        DownloaderManager.startDownload(app);
        assertFalse(DownloaderManager.isDownloading("org.example.c"));
        assertTrue(TestSupport.idleUntil(() -> DownloaderManager.getDownLoader(url) == null));

        // the partial file's bytes stay and only the rest is fetched
        byte[] served = fetch(url);
        byte[] got = Files.readAllBytes(part.toPath());
        assertArrayEquals(new byte[10000], Arrays.copyOf(got, 10000));
        assertArrayEquals(Arrays.copyOfRange(served, 10000, 30000), Arrays.copyOfRange(got, 10000, got.length));
        assertEquals(3, pref(app, "org.example.r").getInt("dl"));
        assertEquals(2, pref(app, "org.example.c").getInt("dl"));
        assertFalse(ConfigHelper.externalFile("bddownload/c.apk").exists());
    }

    @Test
    public void ownRouteNotifiesWritesTmfileRenamesAndInstalls() throws Exception {
        String url = server.baseUrl() + "/file/one.apk";
        String ext = "{\"adid\":1,\"originUrl\":\"\",\"dlTunnel\":1}";
        DownloaderTask task = new DownloaderTask(app, url, "One", "org.example.one", ext);
        drive(task, url);
        assertEquals(1, pref(app, "org.example.one").getInt("dl"));
        assertEquals("正在下载  0%", text(notification("One")));

        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(fetch(url), Files.readAllBytes(apk(url).toPath()));
        assertFalse(new File(apk(url) + ".tmfile").exists());
        assertEquals(3, pref(app, "org.example.one").getInt("dl"));
        assertNull(notification("One"));
        assertInstallStarted(apk(url));

        // the same url again: the finished file is offered for install once more
        assertNull(new DownloaderTask(app, url, "One", "org.example.one", ext).webView);
        assertInstallStarted(apk(url));
    }

    @Test
    public void systemRouteEnqueuesRefusesDuplicateAndInstalls() throws Exception {
        String url = server.baseUrl() + "/file/two.apk";
        String ext = "{\"adid\":2,\"originUrl\":\"\",\"dlTunnel\":0}";
        DownloaderTask task = new DownloaderTask(app, url, "Two", "org.example.two", ext);
        drive(task, url);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(task.notifId);
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        assertEquals("file://" + apk(url), shadowOf(request).getDestination().toString());
        assertEquals("Two", shadowOf(request).getTitle().toString());
        assertEquals(1, pref(app, "org.example.two").getInt("dl"));

        assertNull(new DownloaderTask(app, url, "Two", "org.example.two", ext).webView);
        assertEquals("此应用正在下载", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(dm).getRequestCount());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertInstallStarted(apk(url));
        assertEquals(3, pref(app, "org.example.two").getInt("dl"));
    }

    @Test
    public void failedSystemDownloadIsRecordedAndMayBeRetried() throws Exception {
        String url = server.baseUrl() + "/file/four.apk";
        String ext = "{\"adid\":4,\"originUrl\":\"\",\"dlTunnel\":2}";
        DownloaderTask task = new DownloaderTask(app, url, "Four", "org.example.four", ext);
        drive(task, url);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(dm).getRequest(task.notifId)).setStatus(DownloadManager.STATUS_FAILED);
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(4, pref(app, "org.example.four").getInt("dl"));

        assertTrue(new DownloaderTask(app, url, "Four", "org.example.four", ext).webView != null);
        assertEquals("开始下载 ", ShadowToast.getTextOfLatestToast());
    }
}
