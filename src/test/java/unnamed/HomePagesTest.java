/*
 * Drives the two pages of the main screen's pager under Robolectric against an in-memory group
 * API, and checks what each page holds against what that server returns for the same query. A new
 * server is started before each test and stopped after it. page() builds MainActivity on its first
 * call in a test, so anything that must be in place before the screens load has to come before
 * that call, such as a saved session or a failing hxz.server address. pull() stands in for a drag
 * gesture: it sets the list's mode and refreshing state, then calls the refresh listener directly.
 * Each check on loaded data first waits through idleUntil for the asserted condition to hold.
 */
package unnamed;

import static com.obvinia.hxz.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvinia.hxz.Application;
import com.obvinia.hxz.R;
import com.obvinia.hxz.TestSupport;
import com.obvinia.hxz.TestViews;
import com.obvinia.hxz.activity.GroupTopicsActivity;
import com.obvinia.hxz.activity.MainActivity;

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

/** The home pager's pages: the default group's topics (page 0) and the joined groups (page 1). */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    /**
     * Every instance is built by GroupApiServer's constructor, which reads the seed file again, so
     * each test starts from the same data.
     */
    private GroupApiServer server;
    /**
     * Null until page() is first called; JUnit makes a new test instance for each test method, so
     * no activity is shared between tests.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment page(int position) {
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // This is the tag format FragmentPagerAdapter gives its pages, android:switcher:<pager
        // id>:<position>; findFragmentByTag gives null for a page the pager has not created yet.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** As a drag from one end does: that end's mode, a refreshing state, then the app's listener. */
    private static void pull(PullToRefreshListView list, Mode end, OnRefreshListener<ListView> app) {
        // The mode is kept here so that the list's own mode is put back once the listener returns.
        Mode mode = list.getMode();
        list.setMode(end);
        // Enters the refreshing state without the scroll animation, so the tests can later wait
        // for isRefreshing to turn false.
        list.setRefreshing(false);
        // The app's listener runs while the chosen end is the list's mode.
        app.onRefresh(list);
        list.setMode(mode);
    }

    private List<String> heldIds(int count) throws Exception {
        List<String> ids = new ArrayList<>();
        // Uses the server's default start of 0 and its order, newest first; for example
        // heldIds(40) is the first page of 20 followed by the second.
        TestSupport.fetch(server, "/v2/group/haixiuzu/topics?count=" + count).getAsJsonArray("topics")
                .forEach(t -> ids.add(t.getAsJsonObject().get("id").getAsString()));
        return ids;
    }

    private static List<String> shownIds(GroupTopicsFragment page) {
        List<String> ids = new ArrayList<>();
        // Ids come back in adapter order, so comparing them with heldIds also checks order and
        // duplicates, not just membership.
        page.adapter.getTopics().forEach(t -> ids.add(t.getId()));
        return ids;
    }

    @Test
    public void topicsPageLoadsTwentyThenAppendsAndReloads() throws Exception {
        GroupTopicsFragment page = (GroupTopicsFragment) page(0);
        // The id check waits until the list is shown, so it does not run against an empty adapter.
        assertTrue(idleUntil(() -> page.listView.getVisibility() == View.VISIBLE));
        assertEquals(heldIds(20), shownIds(page));
        // The 20th topic (index 19) must also appear among the drawn rows, not only in the
        // adapter.
        assertTrue(TestViews.rowTexts(page.listView.getRefreshableView())
                .contains(page.adapter.getTopics().get(19).getTitle()));

        // A pull from the end appends the next 20, so the adapter should then match the server's
        // first 40.
        pull(page.listView, Mode.PULL_FROM_END, new RefreshListener(page));
        assertTrue(idleUntil(() -> page.adapter.getTopics().size() > 20));
        assertEquals(heldIds(40), shownIds(page));

        // A pull from the start reloads from offset 0 and replaces the 40 topics with 20; the wait
        // also requires the refreshing state to end.
        pull(page.listView, Mode.PULL_FROM_START, new RefreshListener(page));
        assertTrue(idleUntil(() -> page.adapter.getTopics().size() == 20 && !page.listView.isRefreshing()));
        assertEquals(heldIds(20), shownIds(page));
    }

    @Test
    public void failedLoadMoreStepsTheOffsetBack() throws Exception {
        GroupTopicsFragment page = (GroupTopicsFragment) page(0);
        assertTrue(idleUntil(() -> page.listView.getVisibility() == View.VISIBLE));

        // The tests use this address wherever a request must fail.
        System.setProperty("hxz.server", "http://127.0.0.1:1");
        pull(page.listView, Mode.PULL_FROM_END, new RefreshListener(page));
        // The offset moves to 20 as soon as the pull starts, before any reply comes back.
        assertEquals(20, page.start);
        assertTrue(idleUntil(() -> !page.listView.isRefreshing()));
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        // Stepping back to 0 means the retry asks for start 20 again rather than 40, so the result
        // still equals heldIds(40).
        assertEquals(0, page.start);

        // The next pull up asks for the same page again.
        System.setProperty("hxz.server", server.baseUrl());
        pull(page.listView, Mode.PULL_FROM_END, new RefreshListener(page));
        assertTrue(idleUntil(() -> page.adapter.getTopics().size() > 20));
        assertEquals(heldIds(40), shownIds(page));
    }

    @Test
    public void groupsPageListsTheSignedInUsersGroups() throws Exception {
        // The session is saved before page() first builds the activity, so the pages load as user
        // 20000001.
        Application.getInstance().getSessionPrefs().saveSession("t", "r", 3600, 0L, "20000001");
        List<String> held = new ArrayList<>();
        TestSupport.fetch(server, "/v2/group/people/20000001/joined_groups?count=30").getAsJsonArray("groups")
                .forEach(g -> held.add(g.getAsJsonObject().get("id").getAsString()));
        MyGroupFragment page = (MyGroupFragment) page(1);
        assertTrue(idleUntil(() -> page.listView.getVisibility() == View.VISIBLE));
        List<String> shown = new ArrayList<>();
        // The groups are compared by id in order against the server's reply.
        page.groupList.forEach(g -> shown.add(g.getId()));
        assertEquals(held, shown);
    }

    @Test
    public void failedFirstLoadsShowTheEmptyTexts() {
        // This is set before the activity exists, so both pages' first loads fail.
        System.setProperty("hxz.server", "http://127.0.0.1:1");
        GroupTopicsFragment topics = (GroupTopicsFragment) page(0);
        MyGroupFragment groups = (MyGroupFragment) page(1);
        assertTrue(idleUntil(() -> topics.emptyView.getVisibility() == View.VISIBLE
                && groups.emptyText.getVisibility() == View.VISIBLE));
        // After a failed first load the topics list stays hidden while its empty view is shown.
        assertEquals(View.GONE, topics.listView.getVisibility());
    }

    @Test
    public void groupsPageShowsTwoToARowAndOpensATappedGroup() throws Exception {
        JsonArray held = TestSupport.fetch(server, "/v2/group/people/12345678/joined_groups?count=30")
                .getAsJsonArray("groups");
        // The seed gives this user an odd number of groups, so the last row holds only one; for
        // example, 7 groups make (7+1)/2 = 4 rows.
        assertEquals(1, held.size() % 2);
        MyGroupFragment page = (MyGroupFragment) page(1);
        ListView rows = page.listView.getRefreshableView();
        assertTrue(idleUntil(() -> page.groupList.size() == held.size()));
        assertEquals((held.size() + 1) / 2, page.adapter.getCount());
        // Builds the last row from the adapter: slot 0 shows the last group, and slot 1 is
        // INVISIBLE, so it still takes its space in the row.
        View last = page.adapter.getView(page.adapter.getCount() - 1, null, rows);
        assertEquals(held.get(held.size() - 1).getAsJsonObject().get("name").getAsString(),
                ((TextView) last.findViewById(R.id.group_grid_item_name0)).getText().toString());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.group_grid_item1).getVisibility());

        // Pulling up asks for the next 30; none are left, so the grid and the offset stay.
        pull(page.listView, Mode.PULL_FROM_END, new GroupListRefreshListener(page));
        assertTrue(idleUntil(() -> !page.listView.isRefreshing()));
        assertEquals(held.size(), page.groupList.size());
        assertEquals(30, page.start);

        // Row r, slot s holds group 2r+s, so row 0, slot 1 is held[1], and its id must arrive as
        // the groupID extra.
        page.adapter.getView(0, null, rows).findViewById(R.id.group_grid_item1).performClick();
        // Robolectric records started activities instead of launching them; this reads the one the
        // click started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupTopicsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(held.get(1).getAsJsonObject().get("id").getAsString(), started.getStringExtra("groupID"));

        // A failed pull ends as well, so a later one can load again.
        System.setProperty("hxz.server", "http://127.0.0.1:1");
        pull(page.listView, Mode.PULL_FROM_END, new GroupListRefreshListener(page));
        // The empty text is the sign of failure here, and the wait ends on it before refreshing is
        // checked.
        assertTrue(idleUntil(() -> page.emptyText.getVisibility() == View.VISIBLE));
        assertFalse(page.listView.isRefreshing());
    }
}
