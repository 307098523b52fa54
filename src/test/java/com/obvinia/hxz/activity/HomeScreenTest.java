/*
 * Drives MainActivity under Robolectric against a GroupApiServer that is started before each test
 * and stopped after it. The drawer tests check its three rows, tap each one and read the started
 * intent from the activity's shadow. The third row's target and label depend on whether
 * SessionPrefs holds a session, and delivering a result back to MainActivity is what makes it
 * redraw that label. The other tests pass a push payload through the launch intent and press back
 * against the real clock.
 */
package com.obvinia.hxz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvinia.hxz.Application;
import com.obvinia.hxz.R;
import com.obvinia.hxz.TestSupport;
import com.obvinia.hxz.TestViews;
import com.umeng.fb.FeedbackActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubs.GroupApiServer;

/** The home screen's drawer, push extra and double back. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private GroupApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the full create, start and resume lifecycle through setup(), so the drawer is filled
     * and any launch extra has been handled before the caller looks.
     */
    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The last argument is the user id; the profile intent later carries this same 12345678.
     */
    private static void storeSession() {
        Application.getInstance().getSessionPrefs().saveSession("token", "refresh", 3920, 0L, "12345678");
    }

    private static ListView drawer(Activity activity) {
        return (ListView) activity.findViewById(R.id.drawer_list);
    }

    /**
     * Index 2 is the third row, whose text switches between login and logout with the session.
     */
    private static String label(Activity activity) {
        return TestViews.rowTexts(drawer(activity)).get(2);
    }

    /**
     * Builds a fresh row view from the adapter, so the click does not depend on which children the
     * ListView has laid out; the position also serves as the row id.
     */
    private static void tapEntry(Activity activity, int position) {
        ListView drawer = drawer(activity);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    @Test
    public void drawerWithoutSessionOffersLoginAndLeadsToEachScreen() {
        MainActivity activity = start(new Intent());
        ListView drawer = drawer(activity);
        // Each label names the screen its entry opens.
        assertEquals(Arrays.asList(activity.getString(R.string.setting_title),
                activity.getString(R.string.feedback), activity.getString(R.string.login)),
                TestViews.rowTexts(drawer));
        // Expected backgrounds in row order are group, favorite and user; getCreatedFromResId
        // shows which drawable resource each logo came from.
        int[] icons = {R.drawable.group, R.drawable.favorite, R.drawable.user};
        for (int i = 0; i < icons.length; i++) {
            ImageView logo = (ImageView) drawer.getAdapter().getView(i, null, drawer)
                    .findViewById(R.id.drawer_item_logo);
            assertEquals(icons[i], shadowOf(logo.getBackground()).getCreatedFromResId());
        }

        // The first two rows start plain activities; getNextStartedActivity consumes each intent,
        // so each pass of the loop sees only the one just started.
        Class<?>[] opened = {SettingActivity.class, FeedbackActivity.class};
        for (int i = 0; i < opened.length; i++) {
            tapEntry(activity, i);
            assertEquals(opened[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Without a session the third row starts LoginActivity for result under request code 1001,
        // the code the later result is delivered under.
        tapEntry(activity, 2);
        IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1001, login.requestCode);

        // The login screen stores the session and answers OK.
        storeSession();
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        // After the OK result the third label reads logout.
        assertEquals(activity.getString(R.string.logout), label(activity));
    }

    @Test
    public void drawerWithSessionOffersLogoutAndOpensProfile() {
        // The session is stored before the activity is built, so the drawer starts in the
        // logged-in state.
        storeSession();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(activity.getString(R.string.logout), label(activity));

        // With a session the same row opens ProfileActivity instead, under code 1000 rather than
        // 1001, and passes the stored user id.
        tapEntry(activity, 2);
        IntentForResult profile = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals("12345678", profile.intent.getStringExtra("user_id"));
        assertEquals(1000, profile.requestCode);

        // Another user's profile offers no logout; the own one does, clears the session and answers OK.
        Intent other = new Intent().putExtra("user_id", "20000002");
        ProfileActivity another = Robolectric.buildActivity(ProfileActivity.class, other).setup().get();
        assertNull(shadowOf(another).getOptionsMenu().findItem(R.id.logout));
        // Building from the intent MainActivity sent makes this the user's own profile, because
        // its user_id matches the session.
        ProfileActivity own = Robolectric.buildActivity(ProfileActivity.class, profile.intent).setup().get();
        assertEquals(activity.getString(R.string.logout), shadowOf(own).getOptionsMenu().findItem(R.id.logout).getTitle());
        // clickMenuItem returns true when the item was handled; logout then finishes the profile
        // and empties the stored user id.
        assertTrue(shadowOf(own).clickMenuItem(R.id.logout));
        assertTrue(own.isFinishing());
        assertEquals("", Application.getInstance().getSessionPrefs().getUserId());
        // Hands the profile's own result code and intent back to MainActivity, as the platform
        // would when it finishes.
        shadowOf(activity).receiveResult(profile.intent, shadowOf(own).getResultCode(), shadowOf(own).getResultIntent());
        assertEquals(activity.getString(R.string.login), label(activity));
        // A pause followed by a resume must not bring back the logout label.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.login), label(activity));
        // After logout the third row leads to login again.
        tapEntry(activity, 2);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void pushExtraWithIdOpensTheTopic() throws Exception {
        // Reads the id of a topic the server really holds, so the push payload refers to existing
        // data.
        String id = TestSupport.fetch(server, "/v2/group/haixiuzu/topics?count=1").getAsJsonArray("topics")
                .get(0).getAsJsonObject().get("id").getAsString();
        // The push payload is a JSON string inside the extra; an id key makes MainActivity start
        // TopicCommentActivity at launch with that id.
        Intent push = new Intent().putExtra("cn.jpush.android.EXTRA", "{\"id\":\"" + id + "\"}");
        MainActivity activity = start(push);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicCommentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("id"));

        // A payload without an id starts nothing, even when a text extra is present.
        MainActivity other = start(new Intent().putExtra("cn.jpush.android.EXTRA", "{\"title\":\"t\"}")
                .putExtra("text", "plain"));
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void secondBackWithinThreeSecondsExits() throws Exception {
        MainActivity activity = start(new Intent());
        // The first press only shows the exit hint and keeps the activity open.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The rule reads the wall clock: a press more than 3 s later asks again.
        Thread.sleep(3100);
        // Example: the press at 3.1 s falls outside the window, so a second toast appears (count
        // 2) and the activity stays; the press right after it, inside 3 s, finishes the activity.
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
