/*
 * Exercises LoginActivity against a GroupApiServer. Each test fills the two fields and clicks OK
 * through the login helper, then waits with TestSupport.idleUntil for the asynchronous outcome. A
 * good login is traced through the stored session, the OK result back to the drawer and a later
 * authorized topics request. Bad input is checked through the toast, the dialog state and the
 * screen staying open.
 */
package com.obvinia.hxz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obvinia.hxz.Application;
import com.obvinia.hxz.R;
import com.obvinia.hxz.TestSupport;
import com.obvinia.hxz.TestViews;
import com.obvinia.hxz.utils.SessionPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.GroupApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private GroupApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the login screen the way the drawer's third item does (for result). */
    private ShadowActivity.IntentForResult openFromDrawer(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // Clicks the drawer's laid-out third child; with no session stored, that row starts
        // LoginActivity for result.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Returns right after the click without idling, so each caller decides how long to wait for
     * the response.
     */
    private LoginActivity login(Intent intent, String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.userNameEditText)).setText(user);
        ((EditText) activity.findViewById(R.id.passWordEditText)).setText(password);
        activity.findViewById(R.id.loginOKButton).performClick();
        return activity;
    }

    @Test
    public void goodLoginSavesSessionReturnsOkAndTheTokenIsAccepted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult started = openFromDrawer(main);
        // 1001 is the request code the result is handed back under below.
        assertEquals(1001, started.requestCode);

        // These are credentials the server accepts; it answers with user id 12345678.
        LoginActivity activity = login(started.intent, "ahai", "ahai123");
        assertTrue(TestSupport.idleUntil(activity::isFinishing));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SessionPrefs session = Application.getInstance().getSessionPrefs();
        assertEquals("12345678", session.getUserId());
        assertFalse(session.getAccessToken().isEmpty());

        // Delivering the result flips MainActivity's third drawer label to logout.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(main.getString(R.string.logout),
                TestViews.rowTexts((ListView) main.findViewById(R.id.drawer_list)).get(2));

        // The topics request carries the stored token; the stand-in refuses any token it did not issue.
        Intent group = new Intent(main, GroupTopicsActivity.class).putExtra("groupID", "reading");
        GroupTopicsActivity topics = Robolectric.buildActivity(GroupTopicsActivity.class, group).setup().get();
        // The reading group must list exactly two topics once the authorized request has
        // completed.
        assertTrue(TestSupport.idleUntil(() -> topics.topicAdapter.getTopics() != null
                && topics.topicAdapter.getTopics().size() == 2));
    }

    @Test
    public void wrongPasswordShowsFailureAndStaysOpen() {
        // A bad password reaches the server, so the failure toast appears only after idling; the
        // dialog must then be dismissed and no token saved.
        LoginActivity activity = login(new Intent(), "ahai", "wrong");
        assertTrue(TestSupport.idleUntil(() -> "登录失败，请重试！".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", Application.getInstance().getSessionPrefs().getAccessToken());
    }

    @Test
    public void emptyFieldSendsNothingAndCancelFinishes() {
        // A password of a single space counts as empty, so validation stops before any request and
        // no dialog is ever created.
        LoginActivity activity = login(new Intent(), "ahai", " ");
        assertEquals("用户名或者密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        // Cancel closes the screen even while the fields hold text.
        activity.findViewById(R.id.loginCancelButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
