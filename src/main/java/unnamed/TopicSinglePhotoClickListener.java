/*
 * Serves the only preview when a topic has exactly one photo; tapping opens the viewer on that
 * one-element list at index 0.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

class TopicSinglePhotoClickListener implements View.OnClickListener {
    final TopicAdapter owner;
    private final ArrayList photos;

    TopicSinglePhotoClickListener(TopicAdapter owner, ArrayList photos) {
        this.owner = owner;
        this.photos = photos;
    }

    @Override
    public void onClick(View view) {
        owner.openPhotos(0, photos);
    }
}
