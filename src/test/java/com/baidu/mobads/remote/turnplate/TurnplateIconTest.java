/*
 * Exercises TurnplateIcon, a singleton that puts floating icons on an activity and opens a
 * TurnplateDialog wheel or a list of ads, against a local AdServer that serves icon images and apk
 * files and records pings. Data goes in through updateIcons as JSON whose from field picks the
 * icon kind and whose dataLogUrl template sends pings to the AdServer; showIcons places a kind at
 * a spot. The singleton, the tap count and the shown flags are static, so setUp clears them before
 * making a fresh instance. Raw MotionEvents drive the views, and results are read from layout
 * params, dialogs, toasts, started intents and the ping list.
 */
package com.baidu.mobads.remote.turnplate;

import static com.obvinia.hxz.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.App2Activity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.AdServer;

/** The floating icons, the wheel and the word box, driven through TurnplateIcon's public calls. */
@RunWith(RobolectricTestRunner.class)
public class TurnplateIconTest {

    private AdServer server;
    private Activity activity;
    private TurnplateIcon icon;
    private DisplayMetrics dm;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start(0);
        // External storage is pointed at TurnplateIcon's own externalDir and marked mounted, so
        // getExternalStorageDirectory resolves there when the wheel test writes its apk.
        File ext = new File((String) field(TurnplateIcon.class, "externalDir").get(null));
        ext.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted so that any check for write permission on external storage passes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the singleton and the per-process state start afresh in each test
        field(TurnplateIcon.class, "instance").set(null, null);
        field(TurnplateDialog.class, "clickCount").set(null, 0);
        TurnplateIcon.jcShowing = TurnplateIcon.interShowing = false;
        TurnplateIcon.iconSlots.clear();
        // Built only after instance is cleared, so getInstance makes a new object bound to this
        // test's activity.
        icon = TurnplateIcon.getInstance(activity);
        dm = activity.getResources().getDisplayMetrics();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updateIconsShowsThePreparedIconAndALaterUpdateIsNotIgnored() throws Exception {
        icon.updateIcons(activity, data("icon", ",\"tag\":\"t1\"", ad(1, 2, "org.example.a", "Alpha")));
        // The slot appears only after the icon image is downloaded, so the looper is idled until
        // it does, and the saved image must be non-empty.
        assertTrue(idleUntil(() -> slot() != null));
        assertTrue(new File(icon.adList.get(0).iconPath).length() > 0);
        // A type=340 ping marks the icon being shown, and type=35 below marks the wheel being
        // opened; both carry the from and tag of the data.
        awaitPing("type=340&from=icon&tag=t1&");
        assertEquals("Alpha", titles(openWheel()).get(0));
        awaitPing("type=35&from=icon&tag=t1&");

        // Data of kind ysld carries no ads and only sets totalV.
        icon.updateIcons(activity, data("ysld", ",\"v\":\"v2\"", ""));
        assertEquals("v2", icon.totalV);
        icon.updateIcons(activity, data("more", ",\"tag\":\"t2\"", ad(2, 2, "org.example.b", "Beta")));
        // A later update of another kind still takes effect: the more icon is shown, and its click
        // lists the new ad in a new dialog.
        assertTrue(idleUntil(() -> TurnplateIcon.jcShowing));
        TurnplateIcon.jcIcon.performClick();
        assertEquals("Beta", titles((TurnplateDialog) ShadowDialog.getLatestDialog()).get(0));
        awaitPing("type=35&from=more&tag=t2&");
    }

    @Test
    public void showIconsPlacesEachTypeAndPingsItsShow() throws Exception {
        icon.updateIcons(activity, data("inter", "", "{\"tit\":\"Inter one\"}"));
        int h = dm.heightPixels;

        // With top 140, the plus icon is asserted at the right edge, 40% of the screen height
        // down.
        icon.showIcons(activity, null, "icon", "{\"tag\":\"ti\",\"top\":140}");
        View plus = slot().view;
        assertEquals(RelativeLayout.TRUE, params(plus).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(h * 40 / 100, params(plus).topMargin);
        awaitPing("type=340&from=icon&tag=ti&");
        // Lets posted work run before the drag, so the drag starts from the settled layout.
        idleUntil(() -> true);
        // A drag of 110 px left and 50 px down keeps the icon on the right edge, moves it 50 px
        // lower and opens no wheel.
        touch(plus, 10, 10, -100, 60);

        assertEquals(RelativeLayout.TRUE, params(plus).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(h * 40 / 100 + 50, params(plus).topMargin);
        assertNull(ShadowDialog.getLatestDialog());
        // Dragging the full screen width to the left moves the icon to the left edge: the right
        // rule is cleared and the left margin is 0.
        touch(plus, 10, 10, 10 - dm.widthPixels, 60);
        assertEquals(0, params(plus).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(0, params(plus).leftMargin);

        icon.showIcons(activity, new Rect(0, 60, 320, 110), "more", "{\"tag\":\"tm\"}");
        // With a rect from 60 to 110, the icon goes just below it, at the rect's bottom of 110.
        assertEquals(110, params(TurnplateIcon.jcIcon).topMargin);
        awaitPing("type=340&from=more&tag=tm&");
        icon.hideForJC(activity);
        // A rect that touches the bottom of the screen leaves no room below, so the icon goes
        // above it, at h - 50 - jcHeight.
        icon.showIcons(activity, new Rect(0, h - 50, 320, h), "more", "{\"tag\":\"tm\"}");
        assertEquals(h - 50 - TurnplateIcon.jcHeight, params(TurnplateIcon.jcIcon).topMargin);

        icon.showIcons(activity, null, "inter", "{\"tag\":\"tn\",\"top\":130}");
        View tab = TurnplateIcon.interIcon;
        assertEquals(RelativeLayout.TRUE, params(tab).getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        // With top 130, the inter tab sits on the left edge, 30% of the height down.
        assertEquals(h * 30 / 100, params(tab).topMargin);
        awaitPing("type=340&from=inter&tag=tn&");
        int top = tab.getTop();
        touch(tab, 5, 5, 5, 60);
        // A 55 px vertical drag moves the tab by 55 px and opens no dialog, while a tap with no
        // movement lists the inter ad titles.
        assertEquals(top + 55, tab.getTop());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        touch(tab, 5, 5, 5, 5);
        assertEquals("Inter one", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
    }

    @Test
    public void webStyleMorePageGetsItsParametersEncoded() throws Exception {
        icon.showIcons(activity, null, "adserv", "{\"tag\":\"news & sports\",\"style\":\"leftbar\"}");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The more page is the last view added to the decor. Its URL ends with the spec's
        // parameters, and the tag is encoded with %20 for spaces and %26 for the ampersand.
        String url = shadowOf((WebView) decor.getChildAt(decor.getChildCount() - 1)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("&style=leftbar&from=adserv&tag=news%20%26%20sports"));
    }

    @Test
    public void wheelListsAdsByStateAndATapActsByState() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "bddownload/b.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] { 1 });
        // Saved download records: b is downloaded as b.apk, c has is 0 and d has is 1. Both c and
        // d are then installed with a launcher activity.
        activity.getSharedPreferences("__sdk_remote_dl", Context.MODE_PRIVATE).edit().putString("pkgs", "{\"org.example.b\":{\"dl\":3,"
                + "\"name\":\"b.apk\"},\"org.example.c\":{\"is\":0},\"org.example.d\":{\"is\":1}}").commit();
        var pm = shadowOf(activity.getPackageManager());
        for (String pk : new String[] { "org.example.c", "org.example.d" }) {
            PackageInfo info = new PackageInfo();
            info.packageName = pk;
            pm.installPackage(info);
            ComponentName main = new ComponentName(pk, pk + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
        icon.updateIcons(activity, data("icon", ",\"tag\":\"w\"", ad(1, 2, "org.example.a", "Alpha") + ","
                + ad(2, 2, "org.example.b", "Beta") + "," + ad(3, 2, "org.example.c", "Gamma") + ","
                + ad(4, 2, "org.example.d", "Delta") + "," + ad(5, 1, "", "Epsilon")));
        assertTrue(idleUntil(() -> slot() != null));

        TurnplateDialog wheel = openWheel();
        // Expected: Alpha is not fetched, Beta is downloaded, Gamma is installed, Delta is left
        // out although installed, and Epsilon is a landing page; four fixed entries follow.
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Epsilon", "点评团购", "世纪佳缘", "新房", "萌江湖"), titles(wheel));
        List<TurnplateCircleView.Slot> items = items(wheel);
        for (int i = 0; i < 8; i++) {
            // States by position: 0 is to download, 1 is downloaded, 2 is installed and -1 is a
            // landing page, and the fixed entries are 0; only the downloaded and installed items
            // are highlighted.
            assertEquals(new int[] { 0, 1, 2, -1, 0, 0, 0, 0 }[i], wheel.ads.get(i).state);
            assertEquals(i == 1 || i == 2, items.get(i).highlighted);
        }
        // dragging from the first item to the second turns the first into the second's place
        float x1 = items.get(1).x, y1 = items.get(1).y;
        touch(circle(wheel), items.get(0).x, items.get(0).y, x1, y1);
        // A 3 px tolerance allows for the rotation, and the wheel stays open because a drag is not
        // a tap.
        assertEquals(x1, items.get(0).x, 3);
        assertEquals(y1, items.get(0).y, 3);
        assertTrue(wheel.isShowing());

        // A state 0 tap starts a download with a toast and closes the wheel. The type=36 ping
        // reports position, ad id and state.
        tapSlot(wheel, 0);
        assertEquals("开始下载 ~~", ShadowToast.getTextOfLatestToast());
        assertFalse(wheel.isShowing());
        awaitPing("type=36&from=icon&tag=w&pos=0&adid=1&typesrc=0&state=0&");

        tapSlot(openWheel(), 1);
        Intent install = shadowOf(activity).getNextStartedActivity();
        // A state 1 tap asks to install the saved apk by its package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/bddownload/b.apk"));
        awaitPing("type=36&from=icon&tag=w&pos=1&adid=2&typesrc=0&state=1&");

        tapSlot(openWheel(), 2);
        // A state 2 tap launches the installed package.
        assertEquals("org.example.c", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        awaitPing("type=36&from=icon&tag=w&pos=2&adid=3&typesrc=0&state=2&");

        tapSlot(openWheel(), 3);
        // Position 3 is Epsilon, ad id 5, which opens its landing page in AppActivity.
        assertLanding("http://127.0.0.1/lp/5");
        awaitPing("type=36&from=icon&tag=w&pos=3&adid=5&typesrc=0&state=-1&");
    }

    @Test
    public void afterTenTapsInARunOnlyTheToastShows() throws Exception {
        icon.updateIcons(activity, data("icon", "", ad(5, 1, "", "Epsilon")));
        assertTrue(idleUntil(() -> slot() != null));
        // TurnplateDialog.clickCount is reset in setUp, so each of these ten taps is still allowed
        // to open the landing page.
        for (int i = 0; i < 10; i++) {
            tapSlot(openWheel(), 0);
            assertLanding("http://127.0.0.1/lp/5");
        }
        TurnplateDialog wheel = openWheel();
        // The eleventh tap only shows the toast, starts nothing and leaves the wheel open.
        tapSlot(wheel, 0);
        assertEquals("一次不要下载太多，下次继续吧~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(wheel.isShowing());
    }

    @Test
    public void wordBoxRotatesItsWordsStaysOnScreenAndOpensTheWordOnTap() throws Exception {
        // The title holds two words split by a semicolon, and curl holds the ###### slot for the
        // word.
        icon.updateIcons(activity, data("lu_icon", "", "{\"tit\":\"天气;news\",\"curl\":\"http://127.0.0.1/s?wd=######\"}"));
        // The box is looked up by the activity's toString.
        LuIconView box = LuIconView.lookupView(activity.toString());
        try {
            // The box is 120 by 36 dp, converted to pixels with the screen density.
            assertEquals((int) (120 * dm.density), box.getLayoutParams().width);
            assertEquals((int) (36 * dm.density), box.getLayoutParams().height);
            awaitPing("type=340&from=lu_icon&tag=&");
            // the word timer runs in real time: the first word after 1 s, the next 15 s later
            assertTrue(idleUntil(() -> box.textView.getText().toString().equals("天气")));
            long first = System.currentTimeMillis();
            touch(box, 5, 5, 5, 5);
            // The shown word replaces the ###### slot, percent-encoded from its UTF-8 bytes.
            assertLanding("http://127.0.0.1/s?wd=%E5%A4%A9%E6%B0%94");
            awaitPing("type=35&from=lu_icon&tag=&");

            // The second poll starts only after 9 s, and the next word must then appear no sooner
            // than 14 s after the first was seen.
            assertTrue(idleUntil(() -> System.currentTimeMillis() - first > 9000)
                    && idleUntil(() -> box.textView.getText().toString().equals("news")));
            assertTrue(System.currentTimeMillis() - first >= 14000);

            touch(box, 5, 5, 5000, 5000);
            // A drag far past the screen clamps the box to the bottom-right corner, and a drag
            // does not open the word.
            assertEquals(dm.widthPixels - box.getWidth(), params(box).leftMargin);
            assertEquals(dm.heightPixels - box.getHeight(), params(box).topMargin);
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Cancelled in finally so the timer does not keep running into later tests.
            box.timer.cancel();
        }
    }

    private String data(String from, String more, String ads) {
        // The code fills in {type} and appends from and tag, so recorded pings read like
        // type=340&from=icon&tag=t1&.
        return "{\"from\":\"" + from + "\",\"dataLogUrl\":\"" + server.baseUrl() + "/ping?type={type}\"" + more
                + ",\"ad\":[" + ads + "]}";
    }

    private String ad(int id, int act, String pk, String title) {
        // act 2 ads download an apk named after the package from the AdServer, and other ads get a
        // landing URL that is only compared, never fetched.
        String url = act == 2 ? server.baseUrl() + "/file/" + pk + ".apk" : "http://127.0.0.1/lp/" + id;
        return "{\"id\":" + id + ",\"adid\":" + id + ",\"act\":" + act + ",\"tit\":\"" + title + "\",\"desc\":\"\",\"pk\":\""
                + pk + "\",\"icon\":\"" + server.baseUrl() + "/img/icon_1.png\",\"url\":\"" + url + "\",\"originUrl\":\"" + url
                + "\",\"dlTunnel\":3}";
    }

    private void assertLanding(String url) {
        Intent lp = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.mobads.AppActivity", lp.getComponent().getClassName());
        assertEquals(App2Activity.class.getName(), lp.getStringExtra("remote_activity"));
        assertEquals(url, lp.getStringExtra("curl"));
    }

    private void awaitPing(String prefix) {
        // A prefix match is used because more parameters can follow; the failure message lists
        // every ping received.
        assertTrue(prefix + " in " + server.pings(), idleUntil(() -> server.pings().stream().anyMatch(p -> p.startsWith(prefix))));
    }

    private TurnplateIcon.IconSlot slot() {
        // Icon slots are kept per activity under the key getActivityKey gives.
        return TurnplateIcon.iconSlots.get(icon.getActivityKey(activity));
    }

    private static RelativeLayout.LayoutParams params(View v) {
        return (RelativeLayout.LayoutParams) v.getLayoutParams();
    }

    /** Taps the "+" icon, which opens the wheel. */
    private TurnplateDialog openWheel() {
        touch(slot().view, 5, 5, 5, 5);
        return (TurnplateDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> titles(TurnplateDialog wheel) {
        return wheel.ads.stream().map(ad -> ad.title).collect(Collectors.toList());
    }

    private static View circle(TurnplateDialog wheel) {
        // The circle view is the first child of the close button's parent.
        return ((ViewGroup) wheel.closeBtn.getParent()).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    private static List<TurnplateCircleView.Slot> items(TurnplateDialog wheel) throws Exception {
        return (List<TurnplateCircleView.Slot>) field(TurnplateCircleView.class, "items").get(circle(wheel));
    }

    private static void tapSlot(TurnplateDialog wheel, int i) throws Exception {
        TurnplateCircleView.Slot s = items(wheel).get(i);
        // A tap is a touch that starts and ends on the same point.
        touch(circle(wheel), s.x, s.y, s.x, s.y);
    }

    /** Presses at (x, y), moves there and on to (x2, y2), lets go and lets the screen settle. */
    private static void touch(View v, float x, float y, float x2, float y2) {
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < 4; i++) {
            long now = SystemClock.uptimeMillis();
            // The first two events use the start point and the last two the end point, so the
            // gesture is DOWN and MOVE at the start, then MOVE and UP at the end.
            v.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], i < 2 ? x : x2, i < 2 ? y : y2, 0));
        }
        idleUntil(() -> true);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
