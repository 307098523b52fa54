/*
 * Opens the profile screen for the author of the topic at one row position. The author is looked
 * up in the adapter's current list when tapped, and the uid is passed as the user_id extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.obvinia.hxz.activity.ProfileActivity;

class TopicAuthorClickListener implements View.OnClickListener {
    final TopicAdapter owner;
    private final int position;

    TopicAuthorClickListener(TopicAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(owner.context, ProfileActivity.class);
        intent.putExtra("user_id", owner.topics.get(position).getAuthor().getUid());
        owner.context.startActivity(intent);
    }
}
