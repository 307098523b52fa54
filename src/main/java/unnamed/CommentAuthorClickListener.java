/*
 * Opens the profile screen for the author of the comment at one row position. The author id is
 * read from the owning adapter's list when tapped and passed as the user_id extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.obvinia.hxz.activity.ProfileActivity;

class CommentAuthorClickListener implements View.OnClickListener {
    final CommentAdapter owner;
    private final int position;

    CommentAuthorClickListener(CommentAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.context, ProfileActivity.class);
        intent.putExtra("user_id", owner.comments.get(position).getAuthor().getId());
        owner.context.startActivity(intent);
    }
}
