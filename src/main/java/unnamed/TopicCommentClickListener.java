/*
 * Opens the comment screen for the topic at one row position. Its id is read from the adapter's
 * current topics list when tapped and passed as the id extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.obvinia.hxz.activity.TopicCommentActivity;

class TopicCommentClickListener implements View.OnClickListener {
    final TopicAdapter owner;
    private final int position;

    TopicCommentClickListener(TopicAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(owner.context, TopicCommentActivity.class);
        intent.putExtra("id", owner.topics.get(position).getId());
        owner.context.startActivity(intent);
    }
}
