/*
 * Robolectric tests of the settings screen's two checkboxes, image display and topic content,
 * which are kept in the SessionPrefs held by the Application. The first test toggles each box and
 * reopens the screen, showing that each change is stored at once and read back on open. The second
 * draws a topic row with TopicAdapter after each change, showing that the row reads the same
 * preferences when it is built. Only that second test needs topic data and starts a server, which
 * is why tearDown checks for null.
 */
package com.obvinia.hxz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvinia.hxz.Application;
import com.obvinia.hxz.R;
import com.obvinia.hxz.TestSupport;
import com.obvinia.hxz.model.Topic;
import com.obvinia.hxz.model.Topics;
import com.obvinia.hxz.utils.SessionPrefs;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.GroupApiServer;
import unnamed.TopicAdapter;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private GroupApiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static SettingActivity open() {
        // A new activity per call acts as reopening the screen, so its boxes are set from what is
        // stored.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static CheckBox box(SettingActivity activity, int id) {
        return (CheckBox) activity.findViewById(id);
    }

    @Test
    public void eachSwitchIsSavedWhenChangedAndReadBackOnOpen() {
        SessionPrefs prefs = Application.getInstance().getSessionPrefs();
        SettingActivity activity = open();
        // With nothing stored, both switches start checked.
        assertTrue(box(activity, R.id.setting_image_on).isChecked());
        assertTrue(box(activity, R.id.setting_topics_enabled).isChecked());

        // A click flips the box and reaches prefs right away; the other switch stays as it was.
        box(activity, R.id.setting_image_on).performClick();
        assertFalse(prefs.isImageOn());
        assertTrue(prefs.isTopicsEnabled());
        activity = open();
        assertFalse(box(activity, R.id.setting_image_on).isChecked());
        assertTrue(box(activity, R.id.setting_topics_enabled).isChecked());

        // Turning content off leaves images off, and reopening shows both unchecked.
        box(activity, R.id.setting_topics_enabled).performClick();
        assertFalse(prefs.isTopicsEnabled());
        activity = open();
        assertFalse(box(activity, R.id.setting_image_on).isChecked());
        assertFalse(box(activity, R.id.setting_topics_enabled).isChecked());
    }

    @Test
    public void eachSettingChangesWhatATopicRowShows() throws Exception {
        server = TestSupport.startServer();
        // The first topic with both photos and content is kept, so the row has something to hide
        // for either switch.
        Topics page = new Gson().fromJson(TestSupport.fetch(server, "/v2/group/haixiuzu/topics?start=0&count=20"),
                Topics.class);
        ArrayList<Topic> topics = new ArrayList<>();
        for (Topic topic : page.getTopics()) {
            if (!topic.getPhotos().isEmpty() && !topic.getContent().isEmpty()) {
                topics.add(topic);
                break;
            }
        }
        // The page must hold such a topic, or there is nothing to check.
        assertEquals(1, topics.size());
        // The topic list screen strips the image placeholders before its adapter sees the topics.
        new GroupTopicsActivity().stripImages(topics);
        // The adapter is built on the Application context, and rows get a FrameLayout parent from
        // the settings screen.
        TopicAdapter adapter = new TopicAdapter(Application.getInstance());
        adapter.setTopics(topics);
        SettingActivity settings = open();

        // A null convertView builds a new row on each call, so each row reflects the settings as
        // they are when it is built.
        View row = adapter.getView(0, null, new FrameLayout(settings));
        assertRow(row, View.VISIBLE, View.VISIBLE);
        assertEquals(topics.get(0).getContent(), ((TextView) row.findViewById(R.id.topic_content)).getText().toString());

        box(settings, R.id.setting_image_on).performClick();
        // Images off hides the avatar and the photo row but not the content.
        assertRow(adapter.getView(0, null, new FrameLayout(settings)), View.GONE, View.VISIBLE);

        // Images back on and content off: the images show again and the content hides.
        box(settings, R.id.setting_image_on).performClick();
        box(settings, R.id.setting_topics_enabled).performClick();
        assertRow(adapter.getView(0, null, new FrameLayout(settings)), View.VISIBLE, View.GONE);
    }

    /**
     * The avatar and the photo row are expected to share one visibility, passed as images.
     */
    private static void assertRow(View row, int images, int content) {
        assertEquals(images, row.findViewById(R.id.topic_avatar).getVisibility());
        assertEquals(images, row.findViewById(R.id.topic_photo_row).getVisibility());
        assertEquals(content, row.findViewById(R.id.topic_content).getVisibility());
    }
}
