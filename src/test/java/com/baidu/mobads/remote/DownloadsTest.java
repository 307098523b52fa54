/*
 * Robolectric tests of the remote APK downloader and its download-manager page, run against a stub
 * AdServer whose /file/ URLs serve the bytes. task builds a DownloaderTask and drive feeds it; the
 * dlTunnel value picks the route. The tests check the dl state each package record ends in (1
 * downloading, 2 paused, 3 done, 4 failed, as seed uses them), along with notifications, toasts
 * and the install intent. Background AsyncTasks wait in a paused executor until runTasks, so each
 * test decides when transfers run. The page is opened as CancelDLActivity through AppActivity and
 * is driven by taps, long presses and dialog buttons.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mobads.AppActivity;
import com.baidu.mobads.remote.download.DLObject;
import com.baidu.mobads.remote.download.DLPrefsHelper;
import com.baidu.mobads.remote.download.DownloaderManager;
import com.baidu.mobads.remote.util.ConfigHelper;
import com.obvinia.hxz.TestSupport;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.AdServer;

/** APK downloads of files served on loopback, and the download-manager page through the proxy activity. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * AsyncTasks queue here instead of running at once; nothing runs until runAll, and shutdownNow
     * in tearDown drops whatever is left.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();
    private AdServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start(0);
        base = server.baseUrl() + "/file/";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // downloadList and activityRunning are static, so they are reset here to keep one test's
        // downloads or open page out of the next test.
        DownloaderTask.downloadList.clear();
        CancelDLActivity.activityRunning = false;
    }

    @After
    public void tearDown() {
        CancelDLActivity.activityRunning = false;
        tasks.shutdownNow();
        server.stop();
    }

    private DownloaderTask task(String url, String title, int dlTunnel) {
        // The package becomes org.example.<title>, which pref and dl look up; dlTunnel is the only
        // part of the JSON that varies, and it selects the route.
        return new DownloaderTask(app, url, title, "org.example." + title,
                "{\"adid\":1,\"originUrl\":\"\",\"popNotif\":true,\"dlTunnel\":" + dlTunnel + "}");
    }

    /** Calls the task's hidden WebView's download listener with the served file's headers, as the WebView does. */
    private static void drive(DownloaderTask task, String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // HEAD returns only the headers the listener needs: disposition, type and length.
        c.setRequestMethod("HEAD");
        shadowOf(task.webView).getDownloadListener().onDownloadStart(url, "Mozilla/5.0",
                c.getHeaderField("Content-Disposition"), c.getContentType(), c.getContentLengthLong());
        c.disconnect();
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private JSONObject pref(String pkg) {
        // Null when the package has no saved record, which the long-press delete test checks.
        return DLPrefsHelper.getAllPkgPref(app).optJSONObject("org.example." + pkg);
    }

    private int dl(String pkg) {
        // Assumes a record exists; optInt gives 0 only when the dl field itself is missing.
        return pref(pkg).optInt("dl");
    }

    private Notification notification(String title) {
        // The first posted notification whose title extra equals title, or null once it has been
        // cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().orElse(null);
    }

    private static File file(String name) {
        return ConfigHelper.externalFile("bddownload/" + name);
    }

    private static File apk(String url) {
        // Files are named by the MD5 of the URL, so the same URL always maps to the same .apk.
        return file(ConfigHelper.md5(url) + ".apk");
    }

    private void assertInstallStarted(File file) {
        // Each call takes the next started activity off the queue, so it consumes one; joining
        // action and data into one string shows both on a mismatch.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + Uri.fromFile(file), install.getAction() + " " + install.getData());
    }

    private void runTasks() {
        // Runs every queued background task on this thread, then makes the helper call with a
        // condition that is already true, the same settle step that tap and press use.
        tasks.runAll();
        TestSupport.idleUntil(() -> true);
    }

    /** Saves a (downloading, 5000 of 20000 bytes on disk), b (cancelled), c (done) and f (failed). */
    private void seed() throws Exception {
        file("").mkdirs();
        Files.write(file("a.apk").toPath(), new byte[5000]);
        Files.write(file("c.apk").toPath(), new byte[100]);
        // %s takes the package and then the dl value, and %1$s repeats the package, so a becomes
        // "org.example.a":{"dl":1,"url":"<base>20000.apk?a","name":"a.apk",...}; b's second
        // argument also slips a cancelState field in after dl.
        String entry = "\"org.example.%s\":{\"dl\":%s,\"url\":\"" + base + "20000.apk?%1$s\",\"name\":\"%1$s.apk\","
                + "\"title\":\"%1$s\",\"contentLength\":20000}";
        app.getSharedPreferences(DownloaderTask.PKGS_PREF_DOWNLOAD, Context.MODE_PRIVATE).edit().putString("pkgs",
                "{" + String.format(entry, "a", 1) + "," + String.format(entry, "b", "2,\"cancelState\":\"3\"") + ","
                + String.format(entry, "c", 3) + "," + String.format(entry, "f", 4) + "}").commit();
    }

    /** The page as the proxy activity shows it, with an ad list recommending r and (already listed) c. */
    private Activity page(int canDelete) {
        String ad = "{\"pk\":\"org.example.%s\",\"url\":\"" + base + "%1$s.apk\",\"tit\":\"%s\",\"desc\":\"Nice\"}";
        // remote_activity names the page that AppActivity hosts; the ad list offers r, titled
        // rcmd, and c, titled c2, which seed already holds as done.
        Intent intent = new Intent(app, AppActivity.class).putExtra("remote_activity", CancelDLActivity.class.getName())
                .putExtra("from", "notif").putExtra("canDelete", canDelete)
                .putExtra("adList", "{\"ad\":[" + String.format(ad, "r", "rcmd") + "," + String.format(ad, "c", "c2") + "]}");
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    private static ExpandableListView list(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // Relies on the page's layout: the list is the first child of the content view's first
        // child.
        return (ExpandableListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** Each row of the group as title:state line. */
    private static List<String> rows(ExpandableListView l, int group) {
        ExpandableListAdapter a = l.getExpandableListAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < a.getChildrenCount(group); i++) {
            // In each row view the second child holds the texts, and the second of those is the
            // state line.
            ViewGroup row = (ViewGroup) ((ViewGroup) a.getChildView(group, i, false, null, l)).getChildAt(1);
            out.add(((DLObject) a.getChild(group, i)).getTitle() + ":" + ((TextView) row.getChildAt(1)).getText());
        }
        return out;
    }

    /** The row's list position, its group opened first by a tap on the group's header. */
    private static int row(ExpandableListView l, int group, int child) {
        if (!l.isGroupExpanded(group)) {
            // A collapsed group's children have flat position -1, so the header is tapped first to
            // open the group.
            l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        }
        return l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
    }

    private static void tap(ExpandableListView l, int group, int child) {
        l.performItemClick(null, row(l, group, child), child);
        TestSupport.idleUntil(() -> true);
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestSupport.idleUntil(() -> true);
    }

    @Test
    public void resumableRouteDownloadsNotifiesAndInstalls() throws Exception {
        String url = base + "40000.apk";
        DownloaderTask task = task(url, "three", 3);
        // The toast appears as soon as the task is built, before any download starts.
        assertEquals("开始下载 ~~", ShadowToast.getTextOfLatestToast());
        drive(task, url);
        // The test waits for the loader to leave DownloaderManager, which marks the transfer's
        // end.
        assertTrue(TestSupport.idleUntil(() -> DownloaderManager.getDownLoader(url) == null));

        assertArrayEquals(fetch(url), Files.readAllBytes(apk(url).toPath()));
        assertEquals(3, dl("three"));
        Notification done = notification("three");
        assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the done notification opens the page through AppActivity, marked as coming from
        // a notification.
        Intent page = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals("com.baidu.mobads.AppActivity " + CancelDLActivity.class.getName() + " notif", page.getComponent()
                .getClassName() + " " + page.getStringExtra("remote_activity") + " " + page.getStringExtra("from"));
        assertInstallStarted(apk(url));
    }

    @Test
    public void adViewResumesUnfinishedFromPartialFile() throws Exception {
        seed();
        // Building an AdView resumes records left in state 1, here a, and leaves the paused b
        // untouched.
        new AdView(Robolectric.buildActivity(Activity.class).setup().get(), null, false, 0);
        assertFalse(DownloaderManager.isDownloading("org.example.b"));
        assertTrue(TestSupport.idleUntil(() -> DownloaderManager.getDownLoader(base + "20000.apk?a") == null));

        // the partial file's bytes stay and only the rest is fetched
        byte[] got = Files.readAllBytes(file("a.apk").toPath());
        assertArrayEquals(new byte[5000], Arrays.copyOf(got, 5000));
        // 5000 of the 20000 bytes were on disk, so the fetch resumes at offset 5000 and appends
        // 15000; the ?a query only tells the seeded URLs apart.
        assertArrayEquals(Arrays.copyOfRange(fetch(base + "20000.apk"), 5000, 20000), Arrays.copyOfRange(got, 5000, got.length));
        assertEquals(3, dl("a"));
        assertEquals(2, dl("b"));
    }

    @Test
    public void ownRouteNotifiesWritesTmfileRenamesAndInstalls() throws Exception {
        String url = base + "one.apk";
        // Tunnel 1 records state 1 and posts a 0% notification at once, but the transfer itself
        // waits in the paused executor until runTasks.
        drive(task(url, "one", 1), url);
        assertEquals(1, dl("one"));
        assertEquals("正在下载  0%", notification("one").extras.getString(Notification.EXTRA_TEXT));

        runTasks();
        assertArrayEquals(fetch(url), Files.readAllBytes(apk(url).toPath()));
        // The download goes to a .tmfile beside the target and is renamed when complete, so no
        // temp file is left.
        assertFalse(new File(apk(url) + ".tmfile").exists());
        assertEquals(3, dl("one"));
        assertNull(notification("one"));
        assertInstallStarted(apk(url));
    }

    @Test
    public void systemRouteEnqueuesRefusesDuplicateAndRecordsOutcome() throws Exception {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        String url = base + "two.apk";
        String failing = base + "four.apk";
        DownloaderTask task = task(url, "two", 0);
        drive(task, url);
        // Tunnel 0 hands the URL to the system DownloadManager, keeping the request id in notifId
        // and using the MD5-named file as the destination.
        ShadowRequest request = shadowOf(shadowOf(dm).getRequest(task.notifId));
        assertEquals(Uri.parse(url), request.getUri());
        assertEquals("file://" + apk(url), request.getDestination().toString());
        assertEquals(1, dl("two"));

        // A second task for a URL that is still downloading is refused: it gets no WebView and
        // shows the already-downloading toast.
        assertNull(task(url, "two", 0).webView);
        assertEquals("此应用正在下载", ShadowToast.getTextOfLatestToast());
        DownloaderTask other = task(failing, "four", 2);
        drive(other, failing);
        // Tunnel 2 also goes through DownloadManager, so two requests are queued.
        assertEquals(2, shadowOf(dm).getRequestCount());

        // Statuses are set on the shadow requests and are only checked inside runTasks, which
        // installs the success (state 3) and marks the failure (state 4) with a failure toast.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(shadowOf(dm).getRequest(other.notifId)).setStatus(DownloadManager.STATUS_FAILED);
        runTasks();
        assertInstallStarted(apk(url));
        assertEquals(3, dl("two"));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(4, dl("four"));
        // A failed URL is no longer refused, so a new task for it gets a WebView.
        assertNotNull(task(failing, "four", 2).webView);
    }

    @Test
    public void systemDownloadRemovedByTheUserEndsAsFailed() throws Exception {
        String url = base + "two.apk";
        DownloaderTask task = task(url, "two", 0);
        drive(task, url);
        ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).remove(task.notifId);
        // The status poll runs on its own thread with a 10 second join, so a poll that never ends
        // fails the test instead of hanging it.
        Thread poll = new Thread(tasks::runAll);
        poll.start();
        poll.join(10000);
        assertFalse(poll.isAlive());
        TestSupport.idleUntil(() -> true);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(4, dl("two"));
    }

    @Test
    public void downloadTheWebViewNeverStartsIsDroppedAfterAMinute() throws Exception {
        String url = base + "two.apk";
        task(url, "two", 0);
        // Without drive the WebView never reports a download; after 60 seconds of main-looper time
        // the task records state 4 and the URL is free again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(4, dl("two"));
        assertNotNull(task(url, "two", 0).webView);
    }

    @Test
    public void pageShowsThreeGroupsFromPrefsAndAdListAndOpensOnce() throws Exception {
        seed();
        Activity page = page(0);
        ExpandableListView l = list(page);
        // a shows 25% because 5000 of its 20000 bytes are on disk; b has no file, so it shows 0%;
        // c2 is left out of the recommended group because c is already listed.
        assertEquals(Arrays.asList("a:正在下载 25%", "b:已暂停 0%, 点击继续"), rows(l, 0));
        assertEquals(Arrays.asList("c:下载完成, 点击安装"), rows(l, 1));
        assertEquals(Arrays.asList("rcmd:Nice  点击下载"), rows(l, 2));
        assertFalse(page.isFinishing());
        // A second launch while the first page is still open finishes at once.
        assertTrue(page(0).isFinishing());
        // closed by another way than BACK, e.g. destroyed by the system: the next launch shows
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(page);
        assertFalse(page(0).isFinishing());
    }

    @Test
    public void pageOnWifiWithoutASourceShowsTheList() throws Exception {
        // On Wi-Fi, and with no from or adList extra, the page still opens with its three groups.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        Activity page = Robolectric.buildActivity(AppActivity.class, new Intent(app, AppActivity.class)
                .putExtra("remote_activity", CancelDLActivity.class.getName())).setup().get();
        assertFalse(page.isFinishing());
        assertEquals(3, list(page).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void downloadingRowCancelsAndCancelledRowResumesOnTap() throws Exception {
        // a resumes against a socket the test holds, so it is still running when cancelled.
        ServerSocket stall = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String served = base;
        // Only seed sees the stalled base, so a's URL points at the held socket while the ad list
        // and later URLs use the real server.
        base = "http://127.0.0.1:" + stall.getLocalPort() + "/file/";
        seed();
        String stalled = base + "20000.apk?a";
        base = served;
        Activity page = page(0);
        new AdView(page, null, false, 0);
        Socket connection = stall.accept();
        // Content-Length 15000 is what remains after the 5000 seeded bytes; 1000 more bytes make
        // 6000 of 20000, the 30% the test waits for next.
        connection.getOutputStream().write("HTTP/1.1 206 Partial Content\r\nContent-Length: 15000\r\n\r\n".getBytes());
        connection.getOutputStream().write(new byte[1000]);
        assertTrue(TestSupport.idleUntil(() -> notification("a") != null
                && "正在下载 30%".equals(notification("a").extras.getString(Notification.EXTRA_TEXT))));
        ExpandableListView l = list(page);
        tap(l, 0, 0);
        String buttons = "";
        // BUTTON_NEUTRAL to BUTTON_POSITIVE are -3 to -1, so this reads the three buttons in
        // neutral, negative, positive order.
        for (int b = DialogInterface.BUTTON_NEUTRAL; b <= DialogInterface.BUTTON_POSITIVE; b++) {
            buttons += ShadowAlertDialog.getLatestAlertDialog().getButton(b).getText() + " ";
        }
        assertEquals("仅WIFI下载 取消下载 继续下载 ", buttons);
        press(DialogInterface.BUTTON_NEGATIVE);
        // A refresh of the page comes while the stopped loader still waits on its connection.
        long tick = System.currentTimeMillis() + 1500;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > tick);
        // Its connection then breaks: the stopped download stays paused, not failed.
        connection.setSoLinger(true, 0);
        connection.close();
        stall.close();
        assertTrue(TestSupport.idleUntil(() -> DownloaderManager.getDownLoader(stalled) == null));
        assertEquals(2, dl("a"));
        assertEquals("3", pref("a").getString("cancelState"));
        // The page's once-a-second refresh keeps it paused, at the 30% the file holds.
        assertTrue(TestSupport.idleUntil(() -> "a:已暂停 30%, 点击继续".equals(rows(l, 0).get(0))));

        HashMap<String, Object> url = new HashMap<String, Object>();
        // The held socket is gone, so the record's url is pointed at the real server before the
        // tap resumes the download.
        url.put("url", served + "20000.apk?a");
        DLPrefsHelper.saveAkey(app, "org.example.a", url);
        tap(l, 0, 0);
        // The resume is counted once in dlCnt.
        assertEquals(1, pref("a").getInt("dlCnt"));
        assertTrue(TestSupport.idleUntil(() -> rows(l, 1).contains("a:下载完成, 点击安装")));
        assertEquals(20000, file("a.apk").length());
    }

    @Test
    public void doneRowInstallsAndRecommendedRowStartsDownload() throws Exception {
        seed();
        ExpandableListView l = list(page(0));
        // Group 1 row 0 is c, and a tap on a done row starts its install.
        tap(l, 1, 0);
        assertInstallStarted(file("c.apk"));

        tap(l, 2, 0);
        assertEquals("开始下载 ~~", ShadowToast.getTextOfLatestToast());
        // A tapped recommendation starts downloading, appears as the third row of group 0 at 0%,
        // and leaves the recommended group empty.
        assertEquals("rcmd:正在下载 0%", rows(l, 0).get(2));
        assertTrue(rows(l, 2).isEmpty());
    }

    @Test
    public void longPressDeletesOnlyWhereCanDeleteAllows() throws Exception {
        seed();
        ExpandableListView l = list(page(1));
        // With canDelete 1, a long press on the done row c is not handled and opens no dialog.
        assertFalse(l.getOnItemLongClickListener().onItemLongClick(l, null, row(l, 1, 0), 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // On the downloading row a the long press is handled; confirming it deletes the partial
        // file and the record, which leaves only b in group 0.
        assertTrue(l.getOnItemLongClickListener().onItemLongClick(l, null, row(l, 0, 0), 0));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file("a.apk").exists());
        assertNull(pref("a"));
        assertEquals(1, rows(l, 0).size());
    }
}
