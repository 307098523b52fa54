/*
 * Robolectric tests of the topic comment screen: the header with group, title, author and time,
 * the body in a WebView, the comment list and its paging, the error states, and the taps that open
 * other screens. open builds the screen for a topic id and waits until the list shows and the
 * spinner is gone. webView finds the header's WebView among the list's header views. bridge calls
 * the WebView's "group" JavaScript object by reflection, as the page script would, and pullUp runs
 * the list's own refresh listener as a pull from the bottom would. Expected values are fetched as
 * JSON from the server started before each test.
 */
package com.obvinia.hxz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obvinia.hxz.R;
import com.obvinia.hxz.TestSupport;
import com.obvinia.hxz.TestViews;
import com.obvinia.hxz.model.Photo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.GroupApiServer;

@RunWith(RobolectricTestRunner.class)
public class TopicCommentActivityTest {

    private GroupApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTopicHeaderAndCommentsWithQuote() throws Exception {
        TopicCommentActivity activity = open("60000047");
        JsonObject topic = TestSupport.fetch(server, "/v2/group/topic/60000047");
        // Texts come out in list order, header first, so at serves as a cursor through them.
        List<String> shown = TestViews.rowTexts(activity.listView.getRefreshableView());
        int at = 0;
        // The header's four texts come first, in this order.
        for (String text : new String[] { topic.getAsJsonObject("group").get("name").getAsString(),
                topic.get("title").getAsString(), topic.getAsJsonObject("author").get("name").getAsString(),
                topic.get("created").getAsString() }) {
            assertEquals(text, shown.get(at++));
        }
        // The WebView loads a page from the app's assets; the topic's content reaches it through
        // the bridge, as the last test shows.
        assertEquals("file:///android_asset/topic.html", shadowOf(webView(activity)).getLastLoadedUrl());

        JsonArray comments = TestSupport.fetch(server, "/v2/group/topic/60000047/comments")
                .getAsJsonArray("statuses");
        // This topic has three comments.
        assertEquals(3, activity.commentAdapter.getCount());
        for (int i = 0; i < comments.size(); i++) {
            JsonObject c = comments.get(i).getAsJsonObject();
            assertEquals(c.getAsJsonObject("author").get("name").getAsString(), shown.get(at++));
            assertEquals(c.get("time").getAsString(), shown.get(at++));
            // A quoting comment shows two more texts before its own: the quoted text, then the
            // quoted author after two dashes.
            if (c.has("quoteComment")) {
                JsonObject q = c.getAsJsonObject("quoteComment");
                assertEquals(q.get("text").getAsString(), shown.get(at++));
                assertEquals("--" + q.getAsJsonObject("author").get("name").getAsString(), shown.get(at++));
            }
            assertEquals(c.get("text").getAsString(), shown.get(at++));
        }
        assertTrue(comments.get(2).getAsJsonObject().has("quoteComment"));
        // Three comments fill less than a page, so the footer's no-more text follows them, and
        // nothing comes after it.
        assertEquals(activity.getString(R.string.comment_no_more), shown.get(at++));
        assertEquals(at, shown.size());
    }

    @Test
    public void pullingUpAppendsNextPageUntilShortPage() throws Exception {
        TopicCommentActivity activity = open("60000900");
        View noMore = activity.footerView.getHolder().getNoMore();
        // The first page holds 20 comments, a full page, so the no-more label stays hidden.
        assertEquals(20, activity.commentAdapter.getCount());
        assertEquals(View.GONE, noMore.getVisibility());

        pullUp(activity);
        assertTrue(TestSupport.idleUntil(() -> activity.commentAdapter.getCount() > 20));
        // count=100 fetches the comments in one request; after one pull the list must hold all of
        // them in server order.
        JsonArray all = TestSupport.fetch(server, "/v2/group/topic/60000900/comments?count=100")
                .getAsJsonArray("statuses");
        assertEquals(all.size(), activity.commentAdapter.getCount());
        for (int i = 0; i < all.size(); i++) {
            assertEquals(all.get(i).getAsJsonObject().get("text").getAsString(),
                    activity.commentList.get(i).getText());
        }
        assertEquals(View.VISIBLE, noMore.getVisibility());
        assertFalse(activity.listView.isRefreshing());
    }

    @Test
    public void failedTopicOrCommentsRequestShowsStatus() throws Exception {
        // Topic 69999999 does not exist on the server, so the screen shows a deleted-topic toast
        // and finishes.
        TopicCommentActivity missing = Robolectric.buildActivity(TopicCommentActivity.class,
                new Intent().putExtra("id", "69999999")).setup().get();
        assertTrue(TestSupport.idleUntil(missing::isFinishing));
        assertEquals(missing.getString(R.string.topic_deleted), ShadowToast.getTextOfLatestToast());

        TopicCommentActivity shown = open("60000900");
        // Stopping the server makes every later request fail; shown already has its first page.
        server.stop();
        TopicCommentActivity unreached = Robolectric.buildActivity(TopicCommentActivity.class,
                new Intent().putExtra("id", "60000047")).setup().get();
        // A topic that cannot be fetched at all shows the status view and, unlike a missing topic,
        // keeps the screen open.
        assertTrue(TestSupport.idleUntil(() -> unreached.statusView.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, unreached.progressBar.getVisibility());
        assertEquals(View.GONE, unreached.listView.getVisibility());
        assertFalse(unreached.isFinishing());

        // A failed pull also shows the status view, ends refreshing and keeps the 20 comments
        // already shown.
        pullUp(shown);
        assertTrue(TestSupport.idleUntil(() -> shown.statusView.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, shown.progressBar.getVisibility());
        assertFalse(shown.listView.isRefreshing());
        assertEquals(20, shown.commentAdapter.getCount());
    }

    @Test
    public void tapsOpenProfilePhotosBrowserAndCommenter() throws Exception {
        TopicCommentActivity activity = open("60000008");
        JsonObject topic = TestSupport.fetch(server, "/v2/group/topic/60000008");
        // The WebView's parent is the header layout, which also holds the author's icon.
        View header = (View) webView(activity).getParent();

        header.findViewById(R.id.user_icon).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(topic.getAsJsonObject("author").get("uid").getAsString(), next.getStringExtra("user_id"));

        // The header may be filled again for the same topic; the photos are not doubled.
        activity.topicHeader.refreshHeader(activity.topic);
        // The number after img is the index into the topic's photos: img1 opens the pager at
        // position 1, and the size check below would catch photos added twice by the second
        // refreshHeader.
        bridge(activity, "showImage", "img1");
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
        ArrayList<?> photos = (ArrayList<?>) next.getSerializableExtra("data");
        JsonArray held = topic.getAsJsonArray("photos");
        assertEquals(held.size(), photos.size());
        assertEquals(held.get(1).getAsJsonObject().get("image").getAsString(), ((Photo) photos.get(1)).getImage());

        WebView webView = webView(activity);
        // An http link returns true, so the WebView does not load it; the browser screen is
        // started with that url instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.org/a"));
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://example.org/a", next.getStringExtra("url"));

        ListView list = activity.listView.getRefreshableView();
        // The avatar in comment row 1 opens that commenter's profile; a comment author is matched
        // on id, the topic author on uid.
        activity.commentAdapter.getView(1, null, list).findViewById(R.id.comment_avatar).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestSupport.fetch(server, "/v2/group/topic/60000008/comments").getAsJsonArray("statuses")
                .get(1).getAsJsonObject().getAsJsonObject("author").get("id").getAsString(),
                next.getStringExtra("user_id"));
    }

    @Test
    public void bridgeGivesContentWithPhotoForMarker() throws Exception {
        TopicCommentActivity activity = open("60000004");
        JsonObject topic = TestSupport.fetch(server, "/v2/group/topic/60000004");
        // The body's img tag starts on this default drawable, carries the photo's alt URL, takes
        // the id img plus its index, and gets the page's click and load handlers.
        String defaultImage = "file:///android_res/drawable/default_image_day.png";
        String photo = topic.getAsJsonArray("photos").get(0).getAsJsonObject().get("alt").getAsString();
        assertEquals("<p>今天在天台看到的，第4篇。<br/></p><img id=\"img0\" src=\"" + defaultImage + "\" alt=\""
                + photo + "\" onClick=\"onClickImage(this)\" onload=\"onLoadImage(this)\" ><p></p>",
                bridge(activity, "getContent"));
    }

    private static TopicCommentActivity open(String id) {
        TopicCommentActivity activity = Robolectric.buildActivity(TopicCommentActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        // A shown list and a hidden spinner mean the topic and its first page of comments have
        // arrived.
        assertTrue(TestSupport.idleUntil(() -> activity.listView.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        return activity;
    }

    private static WebView webView(TopicCommentActivity activity) {
        ListView list = activity.listView.getRefreshableView();
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            // For header positions the list's adapter returns the header view itself, so the
            // WebView found here is the one on screen.
            View view = list.getAdapter().getView(i, null, list).findViewById(R.id.webview_content);
            if (view != null) {
                return (WebView) view;
            }
        }
        throw new AssertionError("no topic header");
    }

    /** Calls the "group" bridge object as the page's script would. */
    private static Object bridge(TopicCommentActivity activity, String name, String... args) throws Exception {
        // getJavascriptInterface returns the object registered under "group" with
        // addJavascriptInterface.
        Object group = shadowOf(webView(activity)).getJavascriptInterface("group");
        // Only methods that take nothing or a single String can be called this way.
        Method method = args.length == 0 ? group.getClass().getMethod(name)
                : group.getClass().getMethod(name, String.class);
        // setAccessible lets the call go through even when the bridge object's class is not
        // public.
        method.setAccessible(true);
        // The cast passes args as the separate arguments of the call, not as one array.
        return method.invoke(group, (Object[]) args);
    }

    /** What releasing a pull from the bottom does: the list goes to refreshing and its listener runs. */
    @SuppressWarnings("unchecked")
    private static void pullUp(TopicCommentActivity activity) throws Exception {
        // The listener the activity registered is read from the library's private field.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        // Enters the refreshing state without the scroll before the listener runs, as a real pull
        // would.
        activity.listView.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(activity.listView)).onRefresh(activity.listView);
    }
}
