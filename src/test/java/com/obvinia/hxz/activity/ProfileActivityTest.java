/*
 * Robolectric tests of the profile screen and the screens it opens: joined groups, albums, album
 * photos and the photo pager. Each test builds an activity from an intent, waits with
 * TestSupport.idleUntil for its background loads to settle, and compares what it shows with JSON
 * fetched from the same server. When a tap starts another screen, next takes that intent and
 * checks its target, and the intent is often replayed into a new activity so each screen is tested
 * with exactly what the one before sent. Activity fields such as views, adapters and lists are
 * read directly.
 */
package com.obvinia.hxz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.obvinia.hxz.R;
import com.obvinia.hxz.TestSupport;
import com.obvinia.hxz.TestViews;
import com.obvinia.hxz.model.Photo;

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
public class ProfileActivityTest {

    private GroupApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens a profile as the drawer or an author link does, and waits for the user and group data. */
    private ProfileActivity profile(String userId) {
        // The user, the profile and the albums load separately, so the wait covers all three;
        // waiting on one alone would race the others.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("user_id", userId)).setup().get();
        assertTrue(TestSupport.idleUntil(() -> activity.user != null && activity.profile != null
                && activity.albumLoadingBar.getVisibility() == View.GONE));
        return activity;
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns from the queue, so later calls see
        // later starts; a null here fails on getComponent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void fillsProfileAndLinkAndThumbnailLeadOn() throws Exception {
        ProfileActivity activity = profile("12345678");

        assertEquals(View.GONE, activity.loadingBar.getVisibility());
        assertEquals(View.VISIBLE, activity.headerLayout.getVisibility());
        assertEquals("阿海", activity.nameView.getText().toString());
        assertEquals("常居:北京", activity.idView.getText().toString());
        // The expected count comes from the first 30 joined groups, the page size the groups list
        // also uses (see startIndex below).
        int joined = TestSupport.fetch(server, "/v2/group/people/12345678/joined_groups?count=30")
                .getAsJsonArray("groups").size();
        assertEquals("加入了 " + joined + " 个小组", activity.countView.getText().toString());
        String avatar = TestSupport.fetch(server, "/v2/user/12345678").get("large_avatar").getAsString();
        // The avatar counts as shown once the memory cache holds a bitmap for the large_avatar
        // URL.
        assertTrue(TestSupport.idleUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(avatar,
                ImageLoader.getInstance().getMemoryCache()).isEmpty()));

        JsonArray held = TestSupport.fetch(server, "/v2/photo/user_created/12345678?count=20")
                .getAsJsonArray("photos");
        assertEquals(View.VISIBLE, activity.photoContainer.getVisibility());
        // One child per photo in the first page of 20 created photos.
        assertEquals(held.size(), activity.photosLayout.getChildCount());

        activity.findViewById(R.id.profile_link).performClick();
        // The profile link opens the browser screen with the user's page as url and the user's
        // name as title.
        Intent browser = next(activity, BrowserActivity.class);
        assertEquals("http://m.douban.com/people/12345678/", browser.getStringExtra("url"));
        assertEquals("阿海", browser.getStringExtra("title"));

        ((ViewGroup) activity.photosLayout.getChildAt(2)).getChildAt(0).performClick();
        Intent pager = next(activity, PhotoPagerActivity.class);
        assertEquals(2, pager.getIntExtra("position", -1));
        assertFalse(pager.getBooleanExtra("isOriginalMode", true));
        List<?> photos = (List<?>) pager.getSerializableExtra("data");
        assertEquals(held.size(), photos.size());
        assertEquals(held.get(2).getAsJsonObject().get("image").getAsString(), ((Photo) photos.get(2)).getImage());
    }

    @Test
    public void unknownUserShowsErrorTextAndJoinedGroupsStatusView() {
        // The server does not know user 99999999, so its requests fail.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("user_id", "99999999")).setup().get();
        // Both conditions are awaited because the user request and the photo request finish
        // separately.
        assertTrue(TestSupport.idleUntil(() -> activity.extraView.getVisibility() == View.VISIBLE
                && activity.photoContainer.getVisibility() == View.GONE));
        assertEquals(View.GONE, activity.loadingBar.getVisibility());
        assertEquals(View.GONE, activity.headerLayout.getVisibility());

        // The joined groups screen for the same unknown user ends on its empty view, with spinner
        // and list hidden.
        JoinedGroupListActivity groups = Robolectric.buildActivity(JoinedGroupListActivity.class,
                new Intent().putExtra("user_id", "99999999")).setup().get();
        assertTrue(TestSupport.idleUntil(() -> groups.emptyView.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, groups.progressBar.getVisibility());
        assertEquals(View.GONE, groups.listView.getVisibility());
    }

    @Test
    public void joinedGroupsListPullsNextPageAndOpensGroup() throws Exception {
        ProfileActivity activity = profile("12345678");
        activity.findViewById(R.id.layout_count).performClick();
        Intent intent = next(activity, JoinedGroupListActivity.class);
        assertEquals("12345678", intent.getStringExtra("user_id"));

        // Replaying the intent the profile sent tests the list with exactly the user_id it passed.
        JoinedGroupListActivity groups = Robolectric.buildActivity(JoinedGroupListActivity.class, intent)
                .setup().get();
        ListView rows = groups.listView.getRefreshableView();
        assertTrue(TestSupport.idleUntil(() -> groups.listView.getVisibility() == View.VISIBLE));
        JsonArray held = TestSupport.fetch(server, "/v2/group/people/12345678/joined_groups?count=30")
                .getAsJsonArray("groups");
        List<String> names = new ArrayList<>();
        for (JsonElement group : held) {
            names.add(group.getAsJsonObject().get("name").getAsString());
        }
        // Each row holds two groups, so the row count is the group count halved and rounded up: 5
        // groups give (5 + 1) / 2 = 3 rows.
        assertEquals((held.size() + 1) / 2, groups.groupAdapter.getCount());
        List<String> shown = TestViews.rowTexts(rows);
        // The message shows both lists if some group name is missing.
        assertTrue(shown + " has " + names, shown.containsAll(names));

        // Pulling up asks for the groups after the first 30: the stand-in has no more, so nothing is repeated.
        groups.listView.setRefreshing(false);
        new JoinedGroupListRefreshListener(groups).onRefresh(groups.listView);
        assertTrue(TestSupport.idleUntil(() -> !groups.listView.isRefreshing()));
        // startIndex moves past the first 30 even though the next page is empty, and groupList
        // keeps only the groups of the first load.
        assertEquals(30, groups.startIndex);
        assertEquals(held.size(), groups.groupList.size());

        // A failed pull ends as well, so a later one can load again.
        System.setProperty("hxz.server", "http://127.0.0.1:1");
        groups.listView.setRefreshing(false);
        new JoinedGroupListRefreshListener(groups).onRefresh(groups.listView);
        assertTrue(TestSupport.idleUntil(() -> groups.emptyView.getVisibility() == View.VISIBLE));
        assertFalse(groups.listView.isRefreshing());
        // The failed pull ends refreshing and leaves startIndex where it was.
        assertEquals(30, groups.startIndex);

        // A body that is not groups JSON adds nothing, on a first load as on a later one.
        JoinedGroupListActivity fresh = Robolectric.buildActivity(JoinedGroupListActivity.class, intent)
                .setup().get();
        // onSuccess is called directly with status 200, no headers and an HTML body: a fresh list
        // stays empty, and one already holding groups keeps exactly those.
        new JoinedGroupsHandler(fresh).onSuccess(200, null, "<html></html>".getBytes());
        assertEquals(0, fresh.groupList.size());
        new JoinedGroupsHandler(groups).onSuccess(200, null, "<html></html>".getBytes());
        assertEquals(held.size(), groups.groupList.size());

        // Row 0's second cell, group_grid_item1, holds the group at index 1, so its click must
        // open that group.
        groups.groupAdapter.getView(0, null, rows).findViewById(R.id.group_grid_item1).performClick();
        assertEquals(held.get(1).getAsJsonObject().get("id").getAsString(),
                next(groups, GroupTopicsActivity.class).getStringExtra("groupID"));
    }

    @Test
    public void albumsLeadToAlbumPhotosAndThePager() throws Exception {
        ProfileActivity activity = profile("12345678");
        activity.findViewById(R.id.layout_album).performClick();
        Intent intent = next(activity, AlbumListActivity.class);
        assertEquals("12345678", intent.getStringExtra("user_id"));

        AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
        assertTrue(TestSupport.idleUntil(() -> albums.listView.getVisibility() == View.VISIBLE));
        List<String> rows = new ArrayList<>();
        JsonArray albumsHeld = TestSupport.fetch(server, "/v2/album/user_created/12345678").getAsJsonArray("albums");
        for (JsonElement album : albumsHeld) {
            rows.add(album.getAsJsonObject().get("title").getAsString());
            // Each album row shows its title, then its photo count, so rows alternates the two.
            rows.add(album.getAsJsonObject().get("size").getAsInt() + " 张照片");
        }
        assertEquals(rows, TestViews.rowTexts(albums.listView));

        // With a null view and position 1, the click picks the second album.
        albums.listView.performItemClick(null, 1, 1);
        intent = next(albums, AlbumPhotosActivity.class);
        String albumId = albumsHeld.get(1).getAsJsonObject().get("id").getAsString();
        assertEquals(albumId, intent.getStringExtra("album_id"));

        AlbumPhotosActivity photos = Robolectric.buildActivity(AlbumPhotosActivity.class, intent).setup().get();
        // rows.get(2) is the second album's title, since each album fills two entries.
        assertEquals(rows.get(2), photos.getActionBar().getTitle());
        GridView grid = photos.photoGrid;
        // A non-null adapter is taken as the sign that the photos have arrived.
        assertTrue(TestSupport.idleUntil(() -> grid.getAdapter() != null));
        JsonArray held = TestSupport.fetch(server, "/v2/album/" + albumId + "/photos").getAsJsonArray("photos");
        assertEquals(held.size(), grid.getAdapter().getCount());

        // Item 1 opens the pager at position 1 with the album's photos in server order.
        grid.performItemClick(null, 1, 0);
        Intent pager = next(photos, PhotoPagerActivity.class);
        assertEquals(1, pager.getIntExtra("position", -1));
        List<?> list = (List<?>) pager.getSerializableExtra("data");
        assertEquals(held.get(1).getAsJsonObject().get("id").getAsString(), ((Photo) list.get(1)).getId());
    }

    @Test
    public void userWithoutAlbumsGetsToast() {
        // This user has no photos and no albums, so the strip stays hidden and the album tap only
        // shows a toast.
        ProfileActivity activity = profile("20000002");
        assertEquals(View.GONE, activity.photoContainer.getVisibility());
        activity.findViewById(R.id.layout_album).performClick();
        assertEquals(activity.getString(R.string.profile_album_empty), ShadowToast.getTextOfLatestToast());
        // The tap starts no screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
