/*
 * Robolectric tests on a 360×640dp xhdpi screen, each run against a stub AdServer whose URL goes
 * into the mobads.server property. They check that banner layout params are raised to a minimum
 * size, that one activity accepts only one AdView, and that visibility requests wait for the load
 * and are then refused while the view is stopped or off the window.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvinia.hxz.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.AdServer;

/** The remote AdView's own rules for a banner: its layout size and its visibility gate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdViewRulesTest {

    private AdServer ads;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        ads = AdServer.start(0);
        System.setProperty("mobads.server", ads.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ads.stop();
        // Clearing the property keeps later tests from reaching this test's stopped server.
        System.clearProperty("mobads.server");
    }

    @Test
    public void bannerSizeIsRaisedToAtLeast200By30Dp() {
        AdView banner = new AdView(activity, null, false, 0);

        // At xhdpi one dp is two pixels, so the 200×30dp floor is 400×60 px; both sides of the
        // 300×20 request are raised, and the passed params object itself is changed.
        ViewGroup.LayoutParams small = new ViewGroup.LayoutParams(300, 20);
        banner.setLayoutParams(small);
        assertEquals(400, small.width);
        assertEquals(60, small.height);

        // MATCH_PARENT resolves to the 360dp width, 720 px; the expected height of 108 is 0.15 ×
        // 720, just as 60 is 0.15 × 400.
        ViewGroup.LayoutParams unsized = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        banner.setLayoutParams(unsized);
        assertEquals(720, unsized.width);
        assertEquals(108, unsized.height);
    }

    @Test
    public void bannerIsTheActivitysRegisteredAdViewAndASecondIsRefused() {
        AdView banner = new AdView(activity, null, false, 0);
        // Construction registers the view for its activity; a second AdView on the same activity
        // throws SecurityException.
        assertSame(banner, AdView.getInstance(activity));
        assertThrows(SecurityException.class, () -> new AdView(activity, null, false, 0));
    }

    @Test
    public void visibilityWaitsForTheLoadAndShowingIsRefusedForSpamReasons() {
        RelativeLayout host = new RelativeLayout(activity);
        activity.setContentView(host);
        AdView banner = new AdView(activity, null, true, 0);
        host.addView(banner, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Before the ad loads the request is held: getVisibility reports -1 and the view still
        // counts as shown.
        banner.setVisibility(View.INVISIBLE);
        assertEquals(-1, banner.getVisibility());
        assertTrue(banner.isShown());

        assertTrue(TestSupport.idleUntil(() -> banner.getAdContainer().isLoaded()));
        banner.setVisibility(View.INVISIBLE);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertFalse(banner.isShown());
        banner.setVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.isShown());

        // Once stopped, a VISIBLE request is refused with reason "stopped" and the view stays
        // hidden.
        banner.setStopped(true);
        banner.setVisibility(View.INVISIBLE);
        banner.setVisibility(View.VISIBLE);
        assertEquals("stopped", banner.getSpamReason());
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertFalse(banner.isShown());

        banner.setStopped(false);
        // Moved 2000 px to the left, the view lies outside the window, so showing it is refused.
        banner.setTranslationX(-2000);
        banner.setVisibility(View.VISIBLE);
        assertEquals("outsideWindow", banner.getSpamReason());
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }
}
