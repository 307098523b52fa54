/*
 * Checks the banner on the main, group-topics and topic-comment screens against the ad-server and
 * group API servers, which are started before each test and stopped after. Helpers reach down the
 * chain from ad_container to the app's AdView, then the remote AdView, then its ad container, to
 * wait for the ad to load and to tap it. The last-ad time kept in the session prefs decides
 * visibility. A tap stores the current time and hides the banner, including on a screen opened
 * later. A time seven hours old lets it show again, and a stopped ad server makes it go away.
 */
package com.obvinia.hxz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.obvinia.hxz.Application;
import com.obvinia.hxz.R;
import com.obvinia.hxz.TestSupport;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;
import stubs.GroupApiServer;

/** The banner on the three screens: the ad-server stand-in, the app's AdView and each screen's listener. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * Month and day are not zero-padded and hours are 24-hour. The tap test parses the stored
     * last-ad time with this pattern, and hoursAgo writes one with it.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
    private AdServer ads;
    private GroupApiServer api;

    @Before
    public void setUp() throws Exception {
        ads = AdServer.start(0);
        // The ad server's address is put in the property before any activity is created in a test.
        System.setProperty("mobads.server", ads.baseUrl());
        api = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        ads.stop();
        // Cleared so the address of a server stopped here does not carry into later tests run in
        // the same JVM.
        System.clearProperty("mobads.server");
        api.stop();
    }

    private static RelativeLayout container(Activity a) {
        return (RelativeLayout) a.findViewById(R.id.ad_container);
    }

    private static AdView adView(Activity a) {
        return (AdView) container(a).getChildAt(0);
    }

    private static com.baidu.mobads.remote.AdView remote(Activity a) {
        return (com.baidu.mobads.remote.AdView) adView(a).getChildAt(0);
    }

    /** Waits until the ad has come and its ready message has reached the screen's listener. */
    private static void awaitReady(Activity a) {
        // Fails the test if the ad has not loaded within ten seconds. The second call, with an
        // always-true condition, idles the looper exactly once more, so a message posted when
        // loading finished is handled before visibility is checked.
        assertTrue(TestSupport.idleUntil(() -> remote(a).getAdContainer().isLoaded()));
        TestSupport.idleUntil(() -> true);
    }

    /** Taps the ad the container shows, as a user would. */
    private static void tapAd(Activity a) {
        // performClick returns true only when the view has a click listener, so this also checks
        // that the shown ad reacts to taps.
        assertTrue(remote(a).getAdContainer().getChildAt(0).performClick());
        TestSupport.idleUntil(() -> true);
    }

    private static String hoursAgo(int hours) {
        // The long factor keeps the product from overflowing int for large counts. For example, 7
        // gives 25,200,000 ms before now.
        return FORMAT.format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void readyShowsWithNoClickStoredAndATapHidesForSixHours() throws Exception {
        MainActivity a = main();
        awaitReady(a);
        assertEquals(View.VISIBLE, container(a).getVisibility());
        assertEquals(View.VISIBLE, adView(a).getVisibility());

        tapAd(a);
        String stored = Application.getInstance().getSessionPrefs().getLastAdTime();
        // The stored time must lie within one minute of now. The stored string is the assertion
        // message, so a failure shows it.
        assertTrue(stored, Math.abs(FORMAT.parse(stored).getTime() - System.currentTimeMillis()) < 60000);
        assertEquals(View.GONE, adView(a).getVisibility());

        // A new main screen reads the stored click time, so its container is gone even though its
        // ad still loads.
        MainActivity next = main();
        awaitReady(next);
        assertEquals(View.GONE, container(next).getVisibility());
    }

    @Test
    public void readyAfterAClickShowsOnceSixHoursHavePassed() {
        // Seven hours back is beyond the six hours the test name gives, so the banner shows again.
        Application.getInstance().getSessionPrefs().setLastAdTime(hoursAgo(7));
        MainActivity old = main();
        awaitReady(old);
        assertEquals(View.VISIBLE, container(old).getVisibility());
    }

    @Test
    public void failedAdHidesTheAdView() {
        // Stopping the ad server before the activity exists makes its ad request fail, and the ad
        // container never reports loaded.
        ads.stop();
        MainActivity a = main();
        assertTrue(TestSupport.idleUntil(() -> adView(a).getVisibility() == View.GONE));
        assertEquals(View.GONE, container(a).getVisibility());
        assertTrue(!remote(a).getAdContainer().isLoaded());
    }

    @Test
    public void groupTopicsListenerIsJoined() throws Exception {
        Activity a = Robolectric.buildActivity(GroupTopicsActivity.class,
                new Intent().putExtra("groupID", "reading")).setup().get();
        showThenTap(a);
    }

    @Test
    public void topicCommentListenerIsJoined() throws Exception {
        Activity a = Robolectric.buildActivity(TopicCommentActivity.class,
                new Intent().putExtra("id", "60000900")).setup().get();
        showThenTap(a);
    }

    /**
     * Shared check for the other two screens. The last assertion only checks that some last-ad
     * time was stored, not its value.
     */
    private static void showThenTap(Activity a) {
        awaitReady(a);
        assertEquals(View.VISIBLE, container(a).getVisibility());
        tapAd(a);
        assertEquals(View.GONE, adView(a).getVisibility());
        assertTrue(Application.getInstance().getSessionPrefs().getLastAdTime().length() > 0);
    }
}
