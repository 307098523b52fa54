package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mobads.AppActivity;
import com.baidu.mobads.remote.download.DLObject;
import com.baidu.mobads.remote.util.ConfigHelper;
import com.obvinia.hxz.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.AdServer;

/** The download-manager page through the proxy activity: its three groups and the row actions. */
@RunWith(RobolectricTestRunner.class)
public class CancelDLActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CancelDLActivity.activityRunning = false;
        String a = server.baseUrl() + "/file/20000.apk";
        write("a.apk", 5000);
        write("c.apk", 100);
        app.getSharedPreferences(DownloaderTask.PKGS_PREF_DOWNLOAD, Context.MODE_PRIVATE).edit().putString("pkgs", "{"
                + "\"org.example.a\":{\"dl\":1,\"url\":\"" + a + "\",\"name\":\"a.apk\",\"title\":\"A\",\"contentLength\":20000},"
                + "\"org.example.b\":{\"dl\":2,\"cancelState\":\"3\",\"url\":\"" + a + "?b\",\"name\":\"b.apk\",\"title\":\"B\"},"
                + "\"org.example.c\":{\"dl\":3,\"name\":\"c.apk\",\"title\":\"C\"},"
                + "\"org.example.f\":{\"dl\":4,\"name\":\"f.apk\",\"title\":\"F\"}}").commit();
    }

    @After
    public void tearDown() {
        CancelDLActivity.activityRunning = false;
        server.stop();
    }

    private static void write(String name, int size) throws Exception {
        File f = ConfigHelper.externalFile("bddownload/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    private Activity open(int canDelete) {
        String ad = "{\"pk\":\"org.example.%s\",\"url\":\"%s/file/%s.apk\",\"tit\":\"%s\",\"desc\":\"Nice\",\"id\":9}";
        Intent intent = new Intent(app, AppActivity.class)
                .putExtra("remote_activity", CancelDLActivity.class.getName())
                .putExtra("from", "notif").putExtra("canDelete", canDelete).putExtra("appsid", "sid")
                .putExtra("adList", "{\"ad\":[" + String.format(ad, "r", server.baseUrl(), "r", "Rcmd") + ","
                        + String.format(ad, "c", server.baseUrl(), "c", "C again") + "]}");
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    private static ExpandableListView list(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        return (ExpandableListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static List<String> titles(ExpandableListView l, int group) {
        ExpandableListAdapter adapter = l.getExpandableListAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            out.add(((DLObject) adapter.getChild(group, i)).getTitle());
        }
        return out;
    }

    /** The state line the row shows. */
    private static String state(ExpandableListView l, int group, int child) {
        ViewGroup row = (ViewGroup) l.getExpandableListAdapter().getChildView(group, child, false, null, l);
        return ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(1)).getText().toString();
    }

    /** The row's position in the list, its group opened by a tap on the group's header first. */
    private static int row(ExpandableListView l, int group, int child) {
        if (!l.isGroupExpanded(group)) {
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

    private JSONObject pref(String pkg) {
        return DownloaderTaskTest.pref(app, pkg);
    }

    @Test
    public void pageShowsThreeGroupsFromPrefsAndAdListAndOpensOnce() {
        Activity page = open(0);
        ExpandableListView l = list(page);
        assertEquals(3, l.getExpandableListAdapter().getGroupCount());
        assertEquals(Arrays.asList("A", "B"), titles(l, 0));
        assertEquals(Arrays.asList("C"), titles(l, 1));
        assertEquals(Arrays.asList("Rcmd"), titles(l, 2));
        assertEquals("正在下载 25%", state(l, 0, 0));
        assertEquals("已暂停 0%, 点击继续", state(l, 0, 1));
        assertEquals("下载完成, 点击安装", state(l, 1, 0));
        assertEquals("Nice  点击下载", state(l, 2, 0));
        assertTrue(l.isGroupExpanded(2));

        assertFalse(page.isFinishing());
        assertTrue(open(0).isFinishing());
    }

    @Test
    public void downloadingRowCancelsAndCancelledRowResumesOnTap() throws Exception {
        ExpandableListView l = list(open(0));
        tap(l, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消下载", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("继续下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("仅WIFI下载", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, pref("org.example.a").getInt("dl"));
        assertEquals("3", pref("org.example.a").getString("cancelState"));
        assertEquals("已暂停 25%, 点击继续", state(l, 0, 0));

        tap(l, 0, 0);
        assertEquals(1, pref("org.example.a").getInt("dlCnt"));
        assertTrue(TestSupport.idleUntil(() -> titles(l, 1).contains("A")));
        assertEquals(20000, ConfigHelper.externalFile("bddownload/a.apk").length());
        assertEquals(3, pref("org.example.a").getInt("dl"));
        assertEquals(Arrays.asList("B"), titles(l, 0));
    }

    @Test
    public void doneRowInstallsAndRecommendedRowStartsDownload() {
        Activity page = open(0);
        ExpandableListView l = list(page);
        tap(l, 1, 0);
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(ConfigHelper.externalFile("bddownload/c.apk")), install.getData());

        tap(l, 2, 0);
        assertEquals("开始下载 ~~", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("A", "B", "Rcmd"), titles(l, 0));
        assertTrue(titles(l, 2).isEmpty());
    }

    @Test
    public void longPressDeletesOnlyWhereCanDeleteAllows() {
        ExpandableListView l = list(open(1));
        assertFalse(l.getOnItemLongClickListener().onItemLongClick(l, null, row(l, 1, 0), 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertTrue(l.getOnItemLongClickListener().onItemLongClick(l, null, row(l, 0, 0), 0));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ConfigHelper.externalFile("bddownload/a.apk").exists());
        assertNull(pref("org.example.a"));
        assertEquals(Arrays.asList("B"), titles(l, 0));
    }
}
