/*
 * Robolectric tests of the photo pager screen, each against a GroupApiServer started before the
 * test and stopped after it. photos fetches an album's photo list from that server, points one
 * photo's image field at a path the server cannot serve, and the list goes in as the "data" extra.
 * shownPage picks the page being displayed and loaded reports when its loading has ended, so the
 * tests wait on it before checking the image or the error view. The first test covers a successful
 * load, a failed and then a successful save, and the title counter; the second covers a failed
 * load and a refused save.
 */
package com.obvinia.hxz.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.obvinia.hxz.R;
import com.obvinia.hxz.TestSupport;
import com.obvinia.hxz.model.Photo;
import com.obvinia.hxz.model.PhotoList;
import com.obvinia.hxz.utils.FileUtils;
import com.obvinia.hxz.view.HackyViewPager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import stubs.GroupApiServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerActivityTest {

    /**
     * Set in setUp and stopped in tearDown, so no server outlives a test.
     */
    private GroupApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The three photos of album 1001, with the image (not the original) of one made a URL the stand-in lacks. */
    private ArrayList<Photo> photos(int missingImage) throws Exception {
        // Expected data is read from the same server the activity uses, so the test holds no copy
        // of it.
        PhotoList list = new Gson().fromJson(TestSupport.fetch(server, "/v2/album/1001/photos"), PhotoList.class);
        // Only image is changed and alt is left alone: the first test breaks index 2 and still
        // loads that page from alt, while the second breaks index 0 with isOriginalMode false and
        // gets the error view.
        list.getPhotos().get(missingImage).image = server.baseUrl() + "/img/missing.png";
        // Copying into an ArrayList gives putExtra a Serializable list, whatever type getPhotos
        // returns.
        return new ArrayList<>(list.getPhotos());
    }

    private PhotoPagerActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and pager
        // exist when the test reads them.
        return Robolectric.buildActivity(PhotoPagerActivity.class, intent).setup().get();
    }

    /** The page the pager shows now: the one laid out where the pager has scrolled to. */
    private static ViewGroup shownPage(PhotoPagerActivity activity) {
        HackyViewPager pager = (HackyViewPager) activity.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager lays pages side by side and scrolls to the current one, so the child whose
            // left edge equals scrollX is the page on screen; child order need not match item
            // order.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ViewGroup) pager.getChildAt(i);
            }
        }
        // No child matches if layout has not run or the pager rests between pages.
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    private static boolean loaded(ViewGroup page) {
        // A gone progress bar only means loading ended; callers read loading_error to tell success
        // from failure.
        return page.findViewById(R.id.photo_progressBar).getVisibility() == View.GONE;
    }

    @Test
    public void showsOriginalAtPositionSavesItAndTitleFollowsPages() throws Exception {
        ArrayList<Photo> photos = photos(2);
        // The title is the one-based position over the list size: position 2 of 3 photos gives
        // 3/3.
        Intent intent = new Intent().putExtra("data", photos).putExtra("position", 2);
        PhotoPagerActivity activity = start(intent);
        assertEquals("3/3", activity.getActionBar().getTitle());

        ViewGroup page = shownPage(activity);
        // Loading runs in the background, so the test waits for it to end before reading the
        // image.
        assertTrue(TestSupport.idleUntil(() -> loaded(page)));
        assertEquals(View.GONE, page.findViewById(R.id.loading_error).getVisibility());
        String alt = photos.get(2).getAlt();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) page.findViewById(R.id.photoView)).getDrawable();
        // The shown bitmap must be one the memory cache holds for the alt URL, which proves the
        // page loaded alt and not the broken image URL.
        assertTrue(MemoryCacheUtils.findCachedBitmapsForImageUri(alt, ImageLoader.getInstance().getMemoryCache())
                .contains(shown.getBitmap()));

        // Where the copy cannot be written (a file stands in place of the pictures folder), the
        // save reports a failure.
        File pictures = FileUtils.createImageFile(activity).getParentFile();
        // delete succeeds only on an empty folder; if it fails, createNewFile returns false and
        // the assertion below stops the test.
        pictures.delete();
        pictures.getParentFile().mkdirs();
        assertTrue(pictures.createNewFile());
        shadowOf(activity).clickMenuItem(R.id.save_photo);
        assertEquals("照片保存失败！", ShadowToast.getTextOfLatestToast());
        // Removing the blocking file lets the next save create the folder and succeed.
        assertTrue(pictures.delete());

        shadowOf(activity).clickMenuItem(R.id.save_photo);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("照片已保存到："));
        // The saved path is whatever follows the success prefix of the toast.
        File saved = new File(toast.substring("照片已保存到：".length()));
        File cached = ImageLoader.getInstance().getDiskCache().get(alt);
        // The saved file must match, byte for byte, the disk-cached copy of the alt URL.
        assertArrayEquals(Files.readAllBytes(cached.toPath()), Files.readAllBytes(saved.toPath()));
        // The saved path must also have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.toString()));

        ((HackyViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(0);
        // The title follows the page change at once, with no wait.
        assertEquals("1/3", activity.getActionBar().getTitle());
    }

    @Test
    public void failedImageShowsErrorAndCannotBeSaved() throws Exception {
        // With isOriginalMode false the page loads the image field, which is broken for item 0;
        // with no position extra the pager opens on the first photo, hence 1/3.
        Intent intent = new Intent().putExtra("data", photos(0)).putExtra("isOriginalMode", false);
        PhotoPagerActivity activity = start(intent);
        assertEquals("1/3", activity.getActionBar().getTitle());

        ViewGroup page = shownPage(activity);
        assertTrue(TestSupport.idleUntil(() -> loaded(page)));
        // Loading ended, and the error view shows it failed.
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading_error).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.save_photo);
        // A page whose image never loaded gets a toast of its own, not the write-failure toast.
        assertEquals("照片不存在！", ShadowToast.getTextOfLatestToast());
    }
}
