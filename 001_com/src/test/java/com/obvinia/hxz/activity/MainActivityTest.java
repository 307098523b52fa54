package com.obvinia.hxz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvinia.hxz.R;
import com.obvinia.hxz.TestSupport;
import com.obvinia.hxz.TestViews;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.GroupApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
    public void startsWithTitleDrawerAndMyGroups() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(activity.getString(R.string.hxzMain), activity.getActionBar().getTitle());
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        assertEquals(Arrays.asList(activity.getString(R.string.my_group),
                activity.getString(R.string.favorite_group), activity.getString(R.string.login)),
                TestViews.rowTexts(drawer));

        ListView groups = ((PullToRefreshListView) activity
                .findViewById(R.id.fragment_my_group_group_listView)).getRefreshableView();
        assertTrue(TestSupport.idleUntil(() -> groups.getAdapter().getCount() > 2));
        List<String> shown = TestViews.rowTexts(groups);
        JsonArray held = TestSupport.fetch(server, "/v2/group/people/12345678/joined_groups?count=30")
                .getAsJsonArray("groups");
        assertTrue(held.size() > 0);
        for (JsonElement group : held) {
            String name = group.getAsJsonObject().get("name").getAsString();
            assertTrue(name + " in " + shown, shown.contains(name));
        }
    }
}
