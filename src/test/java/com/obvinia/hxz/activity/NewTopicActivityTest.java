/*
 * Tests NewTopicActivity as the group topics screen opens it, against a GroupApiServer that issues
 * real tokens. Every test starts with a session holding a token the server granted to xiaoyu, so
 * posts succeed and carry that author unless a test swaps in a bad token. Camera capture is
 * simulated by a MediaProvider registered under the media authority, which routes whatever is
 * written to the camera's output Uri into the temporary photo file. The tests then check the file
 * the activity rewrites, the marker it inserts into the text and what the server stores.
 */
package com.obvinia.hxz.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvinia.hxz.Application;
import com.obvinia.hxz.R;
import com.obvinia.hxz.TestSupport;
import com.obvinia.hxz.model.Topic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.GroupApiServer;

@RunWith(RobolectricTestRunner.class)
public class NewTopicActivityTest {

    private GroupApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Fetches the token first and then stores it, so the session holds a token the server
        // accepts for every post in the test.
        storeSession(tokenFor("xiaoyu", "xiaoyu123"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Stores a session with the given token, as a login would. */
    private void storeSession(String token) {
        // The user id is fixed; the server attributes a post by its token, as the author check for
        // xiaoyu shows.
        Application.getInstance().getSessionPrefs().saveSession(token, "r", 3600, 0L, "12345678");
    }

    /** A token the stand-in issues for a password grant. */
    private String tokenFor(String user, String password) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST with the form body below; the request
        // goes straight to the server and does not pass through the app.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/service/auth2/token").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("grant_type=password&username=" + user + "&password=" + password)
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            // Only access_token is kept from the grant response.
            return JsonParser.parseReader(in).getAsJsonObject().get("access_token").getAsString();
        }
    }

    /** Opens the screen the way the group's topics screen does, from its menu item 1. */
    private NewTopicActivity open(String group) {
        Intent intent = new Intent().putExtra("groupID", group);
        GroupTopicsActivity topics = Robolectric.buildActivity(GroupTopicsActivity.class, intent).setup().get();
        // Menu item 1 on the topics screen starts NewTopicActivity for result; reusing that
        // started intent carries its groupID extra into the new screen.
        topics.onOptionsItemSelected(new RoboMenuItem(1));
        Intent started = shadowOf(topics).getNextStartedActivityForResult().intent;
        assertEquals(NewTopicActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(NewTopicActivity.class, started).setup().get();
    }

    private static void type(Activity activity, String title, String content) {
        ((EditText) activity.findViewById(R.id.new_topic_title)).setText(title);
        ((EditText) activity.findViewById(R.id.new_topic_content)).setText(content);
    }

    /**
     * The system media provider, which Robolectric lacks. With the app's target SDK (22) the platform
     * has it scan the camera's EXTRA_OUTPUT file and passes the camera the content Uri it indexes the
     * file under; what is written to that Uri goes to the file.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Counts calls so that each scan gets a distinct Uri.
         */
        private int scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The pre-increment gives file/1 on the first call and file/2 on the second, one for
            // each camera round in the test. The arg is the scanned file's path, and the supplier
            // opens that path afresh for each write.
            Uri uri = Uri.parse("content://media/external/file/" + ++scanned);
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
                try {
                    return new FileOutputStream(arg);
                } catch (FileNotFoundException e) {
                    // The supplier cannot throw a checked exception, so a missing directory
                    // surfaces as an unchecked one.
                    throw new UncheckedIOException(e);
                }
            });
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; the remaining overrides go unused and
            // return empty answers.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A quality 50 JPEG of the bitmap; it matches the bytes the activity writes back when it
     * re-saves a photo, so tests can compare files byte for byte.
     */
    private static byte[] jpeg50(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        return out.toByteArray();
    }

    @Test
    public void validationToastsSendNothing() {
        NewTopicActivity activity = open("citywalk");
        // A whitespace-only title is refused first, with the need-title toast.
        type(activity, "  ", "正文内容");
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(activity.getString(R.string.new_topic_need_title), ShadowToast.getTextOfLatestToast());
        // Content that trims to two characters, here ab, is refused with its own toast.
        type(activity, "标题", " ab ");
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(activity.getString(R.string.new_topic_just_two_char), ShadowToast.getTextOfLatestToast());
        // No dialog ever appeared, so neither attempt started a post.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cameraPictureIsMarkedOnceResavedAndPostedToTheStandIn() throws Exception {
        // The provider must be registered before the activity asks the platform for the camera's
        // output Uri.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        NewTopicActivity activity = open("citywalk");
        type(activity, "周末的照片", "看这里");
        EditText content = (EditText) activity.findViewById(R.id.new_topic_content);
        // Placing the cursor after the second character makes the picture marker land between 看这
        // and 里.
        content.setSelection(2);

        // This is the fixed path where the activity has the camera save its photo; both rounds
        // reuse it.
        File shot = new File(Environment.getExternalStorageDirectory(), "hxz/data/group_tmp0.jpg");
        // A 64 by 48 bitmap in one solid colour plays the camera shot.
        Bitmap taken = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.rgb(200, 120, 40));
        // Two capture rounds: afterwards the text must still hold a single marker, and in each
        // round the file must be re-saved.
        for (int i = 0; i < 2; i++) {
            activity.onOptionsItemSelected(new RoboMenuItem(2));
            Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // The camera writes its photo where EXTRA_OUTPUT points.
            try (OutputStream out = activity.getContentResolver()
                    .openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                // PNG at quality 100 is lossless, so the JPEG re-save is a real conversion that
                // the byte check can detect.
                taken.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Computed before the result arrives, because handling the result overwrites the file
            // with the re-saved JPEG.
            byte[] expected = jpeg50(BitmapFactory.decodeFile(shot.getPath()));
            // One camera app returns no Intent, another an Intent without a thumbnail.
            shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, i == 0 ? null : new Intent());
            // The PNG written above decodes to the same bitmap, so the file must now hold exactly
            // its quality 50 JPEG.
            assertArrayEquals(expected, Files.readAllBytes(shot.toPath()));
        }
        // Despite two captures, the text holds one marker, numbered 1.
        assertEquals("看这<图片1>里", content.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_topic_image).getVisibility());

        // Menu item 1 posts: a dialog shows while the request runs, then the activity finishes OK
        // with the created Topic under topic_item.
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TestSupport.idleUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Topic posted = (Topic) shadowOf(activity).getResultIntent().getSerializableExtra("topic_item");
        assertEquals("周末的照片", posted.getTitle());

        // The first topic of citywalk is read as the one just posted, and its fields are compared
        // with what was sent.
        JsonObject held = TestSupport.fetch(server, "/v2/group/citywalk/topics").getAsJsonArray("topics")
                .get(0).getAsJsonObject();
        assertEquals(posted.getId(), held.get("id").getAsString());
        assertEquals("看这<图片1>里", held.get("content").getAsString());
        // The author comes from the xiaoyu token, not from the stored user id.
        assertEquals("xiaoyu", held.getAsJsonObject("author").get("uid").getAsString());
        // The photo's image URL is fetched back; its bytes must equal the re-saved file, which
        // shows the JPEG was uploaded rather than the camera's PNG.
        String image = held.getAsJsonArray("photos").get(0).getAsJsonObject().get("image").getAsString();
        try (InputStream in = new URL(image).openStream()) {
            assertArrayEquals(Files.readAllBytes(shot.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void refusedPostDismissesDialogAndShowsFailure() {
        NewTopicActivity activity = open("citywalk");
        // Swapped in after the screen is open, so the post's request carries a token the server
        // refuses.
        storeSession("not-a-token");
        type(activity, "标题", "被拒绝的话题");
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The topics screen behind may toast its own failure too, as the stored token is now bad.
        assertTrue(TestSupport.idleUntil(() -> ShadowToast.showedToast("发表新话题失败,请重试！")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // On failure the screen stays open.
        assertFalse(activity.isFinishing());

        // A network error brings no body; the dialog still closes with the same toast.
        server.stop();
        // Cleared so that the next showedToast can only match a toast from the second attempt.
        ShadowToast.reset();
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(TestSupport.idleUntil(() -> ShadowToast.showedToast("发表新话题失败,请重试！")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelledGalleryPickPostsNoLeftoverPicture() throws Exception {
        // A photo left at the camera path beforehand must not be attached just because the file
        // exists.
        File leftover = new File(Environment.getExternalStorageDirectory(), "hxz/data/group_tmp0.jpg");
        leftover.getParentFile().mkdirs();
        Files.write(leftover.toPath(), jpeg50(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        NewTopicActivity activity = open("citywalk");
        type(activity, "没有图片", "只有文字");

        // Menu item 3 opens the gallery picker on the external images Uri; the pick is then
        // cancelled.
        activity.onOptionsItemSelected(new RoboMenuItem(3));
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);

        activity.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(TestSupport.idleUntil(activity::isFinishing));
        JsonObject held = TestSupport.fetch(server, "/v2/group/citywalk/topics").getAsJsonArray("topics")
                .get(0).getAsJsonObject();
        assertEquals("没有图片", held.get("title").getAsString());
        // The post carries no photos even though the leftover file is still on disk.
        assertEquals(0, held.getAsJsonArray("photos").size());
    }

    @Test
    public void leavingWithTextAsksToConfirm() {
        NewTopicActivity activity = open("citywalk");
        // An empty title with some content is enough to count as unsaved text.
        type(activity, "", "写了一半");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.new_topic_confirm_close),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's click handling run before its state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The negative button keeps the draft screen open.
        assertFalse(activity.isFinishing());

        // The up button, android.R.id.home, asks the same question as back.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Leaving through the confirmation reports RESULT_CANCELED to the screen that opened it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        NewTopicActivity empty = open("citywalk");
        empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With both fields empty, back finishes at once; the latest dialog is still the earlier
        // one, so no new confirmation was built.
        assertTrue(empty.isFinishing());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
