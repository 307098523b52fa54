/*
 * Runs FullRMActivity inside AppActivity under Robolectric, against a local AdServer whose address
 * each test puts in the mobads.server system property and removes afterwards. Each intent names
 * the page class in remote_activity and passes a JSON url extra with the ad file, the ad JSON, the
 * size and the orientation. withToolbar adds share, map, search and SMS targets, a log URL and an
 * action type. Tests find views by fixed ids or by child position, read the page's private
 * toolbarCounts through reflection, and check the JSON report the AdServer logs once the activity
 * is destroyed.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AppActivity;
import com.obvinia.hxz.TestSupport;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.AdServer;

/** The full-screen rich-media page through the proxy activity: ad view, close button, toolbar, search panel, report. */
@RunWith(RobolectricTestRunner.class)
public class FullRMActivityTest {

    private static final String WEIBO = "http://weibo.example/share?id=7";
    private static final String MAP = "http://map.example/?q=park";
    private static final String SEARCH = "http://search.example/s?wd=park";
    private AdServer ads;

    @Before
    public void setUp() throws Exception {
        ads = AdServer.start(0);
        // Set only after start, because the address comes from the running server; adPage uses the
        // same base URL for the ad file.
        System.setProperty("mobads.server", ads.baseUrl());
    }

    @After
    public void tearDown() {
        ads.stop();
        // Cleared so that no later test in the process picks up the address of a stopped server.
        System.clearProperty("mobads.server");
    }

    private Intent page(String url) {
        Intent intent = new Intent().putExtra("remote_activity", FullRMActivity.class.getName());
        // A null url leaves the extra out altogether, which is the case
        // missingUrlExtraLeavesThePageWithoutAnAd checks.
        return url == null ? intent : intent.putExtra("url", url);
    }

    private String adPage(String orientation) {
        // The ad field is a JSON string inside the JSON, hence the doubled escapes; the destroy
        // report returns it as the string {"id":7}. "horizontal" is shown to give landscape, and
        // "auto" is used for the toolbar pages.
        return "{\"url\":\"" + ads.baseUrl() + "/file/32.html\",\"ad\":\"{\\\"id\\\":7}\",\"w\":480,\"h\":800,"
                + "\"orientation\":\"" + orientation + "\"}";
    }

    private ActivityController<AppActivity> withToolbar() {
        // setup() takes the activity through create, start and resume. In the report, logUrl comes
        // back as logurl and action_type 3 comes back as at, and smsUrl 10086 becomes the
        // sms:10086 target of tab 4.
        return Robolectric.buildActivity(AppActivity.class, page(adPage("auto")).putExtra("logUrl", "http://log.example/rm")
                .putExtra("weiboUrl", WEIBO).putExtra("mapUrl", MAP).putExtra("searchUrl", SEARCH)
                .putExtra("smsUrl", "10086").putExtra("action_type", 3)).setup();
    }

    private static RelativeLayout root(Activity a) {
        // Children of this layout by index: 0 is the AdView, 1 is the close button, and, with a
        // toolbar, 2 is the opener that brings the bar back.
        return (RelativeLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The search panel holds the field's row (id 1001), the button's cell and its close cell. */
    private static ViewGroup searchPanel(Activity a) {
        return (ViewGroup) a.findViewById(1001).getParent();
    }

    private static void tap(View v) {
        // performClick returns true only when a click listener ran, so a tap on a view with no
        // handler fails the test.
        assertTrue(v.performClick());
    }

    /** The page's toolbar counts, read from the page the proxy holds. */
    private static int[] counts(Activity a) throws Exception {
        Field page = AppActivity.class.getDeclaredField("page");
        page.setAccessible(true);
        Field counts = FullRMActivity.class.getDeclaredField("toolbarCounts");
        counts.setAccessible(true);
        // Index 0 counts toolbar showings (1 at open, 2 after one reopen), and indexes 1 to 4
        // count taps on tabs 1 to 4: share, map, search and SMS.
        return (int[]) counts.get(page.get(a));
    }

    /** Taps the bar's close cell, lets the slide-out end, then taps the opener it brings back. */
    private static void closeAndReopenBar(Activity a) {
        ViewGroup bar = (ViewGroup) a.findViewById(999);
        View opener = root(a).getChildAt(2);
        // The bar's last child is its close cell.
        tap(bar.getChildAt(bar.getChildCount() - 1));
        assertEquals(View.GONE, bar.getVisibility());
        // The main looper is paused, so its clock is moved past the slide-out before the opener is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, opener.getVisibility());
        tap(opener);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, opener.getVisibility());
    }

    @Test
    public void pageIsFullScreenHostsTheAdPageAndCloses() {
        Activity a = Robolectric.buildActivity(AppActivity.class, page(adPage("horizontal"))).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        RelativeLayout root = root(a);
        // Without toolbar extras, only the ad view and the close button are added.
        assertEquals(2, root.getChildCount());
        AdView adView = (AdView) root.getChildAt(0);
        assertEquals(AdManager.getWindowWidth(a), adView.getLayoutParams().width);
        assertEquals(AdManager.getWindowHeight(a), adView.getLayoutParams().height);
        // The WebView appears only after the ad file has been fetched, so the looper is idled
        // until it shows up.
        assertTrue(TestSupport.idleUntil(() -> adView.getAdContainer().getChildAt(0) instanceof WebView));
        WebView web = (WebView) adView.getAdContainer().getChildAt(0);
        // The page's HTML is loaded with the ad file's URL as its base URL.
        assertEquals(ads.baseUrl() + "/file/32.html", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

        tap(root.getChildAt(1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachTabActsAndIsCountedAndTheBarSlidesOutAndBack() throws Exception {
        Activity a = withToolbar().get();
        for (int id = 1; id <= 4; id++) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        tap(a.findViewById(1));
        assertEquals(WEIBO, shadowOf(a).getNextStartedActivity().getData().toString());
        tap(a.findViewById(2));
        assertEquals(MAP, shadowOf(a).getNextStartedActivity().getData().toString());
        tap(a.findViewById(4));
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:10086", sms.getData().toString());
        // Trace: tabs 1, 2 and 4 are tapped once each, search is untouched, and index 0 holds the
        // single showing at open.
        assertArrayEquals(new int[] { 1, 1, 1, 0, 1 }, counts(a));

        closeAndReopenBar(a);
        // Closing and reopening the bar counts as a second showing.
        assertEquals(2, counts(a)[0]);
    }

    @Test
    public void searchPanelOpensTheSearchUrlAndCloses() throws Exception {
        Activity a = withToolbar().get();
        ViewGroup panel = searchPanel(a);
        assertEquals(View.GONE, panel.getVisibility());
        // The search tab starts nothing; it shows the panel, with the search URL in a field that
        // cannot be edited.
        tap(a.findViewById(3));
        assertEquals(View.VISIBLE, panel.getVisibility());
        EditText field = (EditText) a.findViewById(1000);
        assertEquals(SEARCH, field.getText().toString());
        assertFalse(field.isEnabled());

        // Child 1 of the panel is the button's cell, and its first child is the button.
        TextView button = (TextView) ((ViewGroup) panel.getChildAt(1)).getChildAt(0);
        tap(button);
        assertEquals(View.GONE, panel.getVisibility());
        // The button hides the panel, opens the search URL and is counted at index 3.
        assertEquals(SEARCH, shadowOf(a).getNextStartedActivity().getData().toString());
        assertEquals(1, counts(a)[3]);

        tap(a.findViewById(3));
        // Child 2 is the close cell, which hides the panel and starts no activity.
        tap(panel.getChildAt(2));
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void destroySendsTheReportWithTheCounts() throws Exception {
        ActivityController<AppActivity> controller = withToolbar();
        Activity a = controller.get();
        tap(a.findViewById(4));
        tap(a.findViewById(3));
        tap(((ViewGroup) searchPanel(a).getChildAt(1)).getChildAt(0));
        closeAndReopenBar(a);
        // This time is taken before destroy, so a start no later than it shows that start was
        // stamped before the report was sent.
        long created = System.currentTimeMillis();
        controller.pause().stop().destroy();

        // The report reaches the AdServer asynchronously, so the test waits until exactly one log
        // entry is there.
        assertTrue(TestSupport.idleUntil(() -> ads.logs().size() == 1));
        JSONObject report = new JSONObject(ads.logs().get(0));
        assertEquals("{\"id\":7}", report.getString("ad"));
        assertEquals("0", report.getString("rmLog"));
        assertTrue(report.getLong("start") > 0 && report.getLong("start") <= created);
        JSONObject bar = report.getJSONObject("toolbarLog");
        assertEquals("http://log.example/rm", bar.getString("logurl"));
        // toolbar 2 is the showing at open plus the reopen, and search 1 and sms 1 are the single
        // taps above.
        assertEquals(2, bar.getInt("toolbar"));
        assertEquals(1, bar.getInt("search"));
        assertEquals(1, bar.getInt("sms"));
        assertEquals(3, bar.getInt("at"));
    }

    @Test
    public void missingUrlExtraLeavesThePageWithoutAnAd() {
        // Without the url extra the page still opens. The orientation stays unspecified, an AdView
        // is still added, its container finishes loading with no WebView, and the close button
        // still finishes the activity.
        Activity a = Robolectric.buildActivity(AppActivity.class, page(null)).setup().get();
        assertFalse(a.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        AdView adView = (AdView) root(a).getChildAt(0);
        assertNotNull(adView);
        assertTrue(TestSupport.idleUntil(() -> adView.getAdContainer().isLoaded()));
        assertFalse(adView.getAdContainer().getChildAt(0) instanceof WebView);
        tap(root(a).getChildAt(1));
        assertTrue(a.isFinishing());
    }
}
