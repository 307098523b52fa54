/*
 * Tests the group topic list screen against the group API server, started fresh for each test.
 * Session prefs are used to sign in or to store a token the server rejects. Each test opens the
 * activity and idles the main looper until the adapter holds the expected number of topics. It
 * then compares the header, the rows and the order of ids with what the server returns when read
 * directly. Pulls are simulated by setting the refresh mode, marking the view refreshing and
 * calling a new GroupTopicsRefreshListener by hand. The POST helper signs in and posts topics to
 * change the data under an open screen.
 */
package com.obvinia.hxz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.obvinia.hxz.Application;
import com.obvinia.hxz.R;
import com.obvinia.hxz.TestSupport;
import com.obvinia.hxz.model.Topic;
import com.obvinia.hxz.utils.SessionPrefs;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.GroupApiServer;

@RunWith(RobolectricTestRunner.class)
public class GroupTopicsActivityTest {

    private GroupApiServer server;
    private SessionPrefs session;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        session = Application.getInstance().getSessionPrefs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Leaving groupID out makes the activity load its default group, which the first test checks
     * is haixiuzu.
     */
    private static ActivityController<GroupTopicsActivity> build(String groupId) {
        Intent intent = new Intent();
        if (groupId != null) {
            intent.putExtra("groupID", groupId);
        }
        return Robolectric.buildActivity(GroupTopicsActivity.class, intent);
    }

    /**
     * Fails unless exactly that many topics arrive within ten seconds, for example 20 for the
     * default group's first page, 2 for reading and 1 for hiking.
     */
    private static GroupTopicsActivity open(String groupId, int topics) {
        GroupTopicsActivity a = build(groupId).setup().get();
        assertTrue(TestSupport.idleUntil(() -> ids(a).size() == topics));
        return a;
    }

    private static List<String> ids(GroupTopicsActivity a) {
        List<String> out = new ArrayList<>();
        // Before the first load the adapter's list can be null, which counts as no ids.
        if (a.topicAdapter.getTopics() != null) {
            a.topicAdapter.getTopics().forEach(t -> out.add(t.getId()));
        }
        return out;
    }

    private static List<String> ids(JsonArray topics) {
        List<String> out = new ArrayList<>();
        topics.forEach(t -> out.add(t.getAsJsonObject().get("id").getAsString()));
        return out;
    }

    private static View row(GroupTopicsActivity a, int i) {
        // Builds the row fresh with no convertView, so rows outside the visible area can be read.
        return a.topicAdapter.getView(i, null, a.refreshListView.getRefreshableView());
    }

    private static View header(GroupTopicsActivity a) {
        ListView lv = a.refreshListView.getRefreshableView();
        // Header views come before the rows in the list's adapter, so position header count minus
        // one is the last header. The group name and member count are read from it.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() - 1, null, lv);
    }

    /** A pull as the library reports it: the view refreshing in the given mode, then the app's listener. */
    private static void pull(GroupTopicsActivity a, Mode mode) {
        a.refreshListView.setMode(mode);
        // The view must be refreshing in the pulled mode when the listener runs, because the tests
        // then wait for isRefreshing to turn false. The mode is put back to BOTH afterwards.
        a.refreshListView.setRefreshing(false);
        new GroupTopicsRefreshListener(a).onRefresh(a.refreshListView);
        a.refreshListView.setMode(Mode.BOTH);
    }

    /** A form POST to the stand-in, with a bearer token when given. */
    private JsonObject post(String path, String token, String form) throws Exception {
        // setDoOutput(true) with the default method makes HttpURLConnection send a POST once the
        // body is written.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an error status, so a rejected post fails the test instead of
        // returning a reply.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /**
     * A password grant for a seed user. The returned access token is later stored in the session
     * or sent as the bearer token.
     */
    private String login() throws Exception {
        return post("/service/auth2/token", null, "grant_type=password&username=ahai&password=ahai123")
                .get("access_token").getAsString();
    }

    private static Intent next(Activity a, Class<?> screen) {
        // The shadow hands out started intents in order and removes each one, so successive calls
        // see successive launches.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void defaultGroupFillsHeaderThenFirstPageOfTwenty() throws Exception {
        GroupTopicsActivity a = open(null, 20);

        JsonObject group = TestSupport.fetch(server, "/v2/group/haixiuzu");
        View header = header(a);
        assertEquals(group.get("name").getAsString(), text(header, R.id.group_name));
        assertEquals(group.get("member_count").getAsString() + "个成员", text(header, R.id.group_member));

        // The same page the screen asks for first, start 0 and count 20.
        JsonArray held = TestSupport.fetch(server, "/v2/group/haixiuzu/topics?start=0&count=20").getAsJsonArray("topics");
        assertEquals(ids(held), ids(a));
        assertEquals(View.VISIBLE, a.refreshListView.getVisibility());
        for (int i = 0; i < held.size(); i++) {
            JsonObject t = held.get(i).getAsJsonObject();
            View row = row(a, i);
            int photos = t.getAsJsonArray("photos").size();
            assertEquals(t.get("title").getAsString(), text(row, R.id.topic_title));
            assertEquals(t.getAsJsonObject("author").get("name").getAsString(), text(row, R.id.topic_author_name));
            assertEquals(t.get("created").getAsString(), text(row, R.id.topic_created_time));
            // For example, a topic with 3 photos and 5 comments must read "3 张图片 · 5 条回应".
            assertEquals(photos + " 张图片 · " + t.get("comments_count").getAsString() + " 条回应",
                    text(row, R.id.topic_comment_count));
            // Photo markers of the form <图片N> are stripped from the content before it is shown.
            assertEquals(t.get("content").getAsString().replaceAll("<图片\\d+>", ""), text(row, R.id.topic_content));
            assertEquals(photos > 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.topic_photo_row).getVisibility());
        }
    }

    @Test
    public void pullUpAppendsOnlyUnlistedTopicsPullDownReloadsAndFailedLoadMoreKeepsList() throws Exception {
        GroupTopicsActivity a = open(null, 20);

        // A new topic goes to the top, so the second page now starts with the last topic of the first.
        String token = login();
        String newId = post("/v2/group/haixiuzu/post", token, "title=Cut-in&content=New")
                .getAsJsonObject("topic").get("id").getAsString();
        pull(a, Mode.PULL_FROM_END);
        // After the post, page two from position 20 starts with the old 20th topic, which is
        // dropped. The 20 shown plus 19 new rows make 39, and they match start=1, count=39, which
        // leaves out the new topic.
        assertTrue(TestSupport.idleUntil(() -> ids(a).size() == 39 && !a.refreshListView.isRefreshing()));
        List<String> shown = ids(a);
        // A set of the same size as the list proves no id appears twice.
        assertEquals(39, new HashSet<>(shown).size());
        assertEquals(ids(TestSupport.fetch(server, "/v2/group/haixiuzu/topics?start=1&count=39").getAsJsonArray("topics")),
                shown);

        pull(a, Mode.PULL_FROM_START);
        assertTrue(TestSupport.idleUntil(() -> ids(a).size() == 20 && !a.refreshListView.isRefreshing()));
        // Pulling down replaces the list with the first page, now led by the posted topic.
        assertEquals(newId, ids(a).get(0));

        // A token the stand-in never issued makes the next page fail.
        session.saveSession("revoked", "", 0, 0, "12345678");
        pull(a, Mode.PULL_FROM_END);
        // The rejected page shows the 获取数据失败 toast, keeps the 20 rows and clears the refreshing
        // state.
        assertTrue(TestSupport.idleUntil(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(20, ids(a).size());
        assertFalse(a.refreshListView.isRefreshing());

        // The failed page is asked for again by the next pull, so none is skipped.
        session.saveSession(token, "", 3920, 0, "12345678");
        pull(a, Mode.PULL_FROM_END);
        // The list was reloaded after the post, so page two from 20 joins without overlap: 20 + 20
        // = 40, the same as start=0, count=40.
        assertTrue(TestSupport.idleUntil(() -> ids(a).size() == 40 && !a.refreshListView.isRefreshing()));
        assertEquals(ids(TestSupport.fetch(server, "/v2/group/haixiuzu/topics?start=0&count=40").getAsJsonArray("topics")),
                ids(a));
    }

    @Test
    public void unknownGroupClosesAndFailedFirstLoadShowsStatus() {
        GroupTopicsActivity gone = build("no-such-group").setup().get();
        // An unknown group id makes the activity finish and show the group_deleted string.
        assertTrue(TestSupport.idleUntil(gone::isFinishing));
        assertEquals(gone.getString(R.string.group_deleted), ShadowToast.getTextOfLatestToast());

        // The group request leaves without a token; a bad one stored meanwhile goes with the topics request.
        ActivityController<GroupTopicsActivity> c = build("reading").create();
        // Stored after create but before the later lifecycle steps, so the topics request carries
        // the rejected token.
        session.saveSession("revoked", "", 0, 0, "12345678");
        GroupTopicsActivity a = c.start().resume().visible().get();
        assertTrue(TestSupport.idleUntil(() -> a.statusView.getVisibility() == View.VISIBLE));
        // The header still fills from the group reply while the list stays gone behind the status
        // view, and the screen stays open.
        assertEquals("读书会", text(header(a), R.id.group_name));
        assertEquals(View.GONE, a.refreshListView.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void headerOpensGroupDescription() throws Exception {
        GroupTopicsActivity a = open("reading", 2);
        // The intent the header tap starts is replayed into a real GroupDescActivity, so its
        // fields can be checked against the server's group.
        header(a).performClick();
        Intent started = next(a, GroupDescActivity.class);
        GroupDescActivity desc = Robolectric.buildActivity(GroupDescActivity.class, started).setup().get();
        JsonObject group = TestSupport.fetch(server, "/v2/group/reading");
        View shown = desc.getWindow().getDecorView();
        String[] keys = {"name", "created", "member_count", "desc"};
        // keys and ids are parallel arrays: each JSON field is compared with the view at the same
        // index.
        int[] ids = {R.id.group_name, R.id.group_created, R.id.member_count, R.id.group_desc};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(group.get(keys[i]).getAsString(), text(shown, ids[i]));
        }
        assertEquals(group.getAsJsonObject("owner").get("name").getAsString(), text(shown, R.id.owner_name));
    }

    @Test
    public void newTopicItemAsksForLoginOrOpensComposerAndReturnedTopicGoesOnTop() throws Exception {
        GroupTopicsActivity anon = open("reading", 2);
        assertEquals("发表新话题", shadowOf(anon).getOptionsMenu().findItem(1).getTitle());
        // Menu item 1 is the new-topic item. With no session it opens the login screen.
        assertTrue(shadowOf(anon).clickMenuItem(1));
        next(anon, LoginActivity.class);

        // A real token is stored before opening a second screen, so the same item starts the
        // composer instead.
        session.saveSession(login(), "", 3920, 0, "12345678");
        GroupTopicsActivity a = open("reading", 2);
        assertTrue(shadowOf(a).clickMenuItem(1));
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The composer is started for a result with request code 1002 and the group id in groupID.
        assertEquals(1002, started.requestCode);
        assertEquals(NewTopicActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("reading", started.intent.getStringExtra("groupID"));

        // The composer hands the posted topic back in its "topic_item" extra.
        JsonObject posted = TestSupport.fetch(server, "/v2/group/hiking/topics").getAsJsonArray("topics").get(0).getAsJsonObject();
        // The first hiking topic is mapped by Gson into the Topic model and returned as the
        // composer would return it.
        Intent result = new Intent().putExtra("topic_item", new Gson().fromJson(posted, Topic.class));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result);
        // Two seed topics plus the returned one make three rows, with the returned topic first and
        // its content shown.
        assertEquals(3, ids(a).size());
        assertEquals(posted.get("title").getAsString(), text(row(a, 0), R.id.topic_title));
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.topic_content).getVisibility());
        assertEquals("周末走了一趟。", text(row(a, 0), R.id.topic_content).trim());
    }

    @Test
    public void rowOpensTopicAuthorAndPhoto() {
        GroupTopicsActivity a = open("hiking", 1);
        View row = row(a, 0);
        assertEquals("周末走了一趟。", text(row, R.id.topic_content).trim());
        assertEquals(View.VISIBLE, row.findViewById(R.id.topic_avatar).getVisibility());
        // All three thumbnail slots show, though the pager below receives four photos in its data
        // list.
        for (int id : new int[] {R.id.topic_photo0, R.id.topic_photo1, R.id.topic_photo2}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }

        // Each tap starts one activity, read off in order by next. The row opens comments by topic
        // id, the avatar opens the author's profile by user id, and the third thumbnail opens the
        // pager at position 2.
        row.findViewById(R.id.topic_item_layout).performClick();
        assertEquals("62000001", next(a, TopicCommentActivity.class).getStringExtra("id"));
        row.findViewById(R.id.topic_avatar).performClick();
        assertEquals("mumu", next(a, ProfileActivity.class).getStringExtra("user_id"));
        row.findViewById(R.id.topic_photo2).performClick();
        Intent photos = next(a, PhotoPagerActivity.class);
        assertEquals(2, photos.getIntExtra("position", -1));
        assertEquals(4, ((List<?>) photos.getSerializableExtra("data")).size());
    }
}
