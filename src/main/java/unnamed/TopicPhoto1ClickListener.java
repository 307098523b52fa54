/*
 * Serves the middle preview when a topic has three or more photos; tapping opens the viewer on the
 * full list at index 1.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

class TopicPhoto1ClickListener implements View.OnClickListener {
    final TopicAdapter owner;
    private final ArrayList photos;

    TopicPhoto1ClickListener(TopicAdapter owner, ArrayList photos) {
        this.owner = owner;
        this.photos = photos;
    }

    @Override
    public void onClick(View view) {
        owner.openPhotos(1, photos);
    }
}
