/*
 * Caches one comment row's child views so getView looks them up once per inflated view;
 * CommentAdapter stores each holder as its row's tag.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class CommentViewHolder {
    public RelativeLayout quoteLayout;
    public TextView contentText;
    public TextView authorName;
    public TextView time;
    public TextView quoteText;
    public TextView quoteAuthorName;
    public ImageView avatar;

    public CommentViewHolder(CommentAdapter owner) {
        this.owner = owner;
    }

    final CommentAdapter owner;
}
