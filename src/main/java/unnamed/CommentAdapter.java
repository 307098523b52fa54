/*
 * Binds a list of comment statuses to list rows. getView inflates the comment layout only for a
 * fresh view, keeps its child views in a CommentViewHolder stored as the view's tag, then fills in
 * author, time, an optional quote and the text. It loads the author's avatar through the shared
 * ImageLoader. Tapping the avatar gives the row position to a CommentAuthorClickListener, which
 * reads the same comments list through this adapter's package-visible fields. That position is
 * resolved only at tap time, so it indexes whatever the list holds then.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Comments;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    /**
     * Package-visible so CommentAuthorClickListener can start activities with it.
     */
    Context context;
    private DisplayImageOptions displayOptions;
    /**
     * Holds the caller's list itself; getCount and getView read it live on every call.
     */
    ArrayList<Comments.CommentStatuses> comments;

    public CommentAdapter(Context context, ArrayList<Comments.CommentStatuses> comments) {
        this.context = context;
        this.comments = comments;

        // One option set is reused for every row. The avatar placeholder shows while loading, for
        // a missing URL and on failure. RGB_565 uses two bytes per pixel instead of four. Images
        // are cached in memory and on disk, and corners are rounded with a radius of 360 pixels.
        displayOptions = new DisplayImageOptions.Builder()
               .showImageOnLoading(R.drawable.ic_avatar)
               .showImageForEmptyUri(R.drawable.ic_avatar)
               .showImageOnFail(R.drawable.ic_avatar)
               .bitmapConfig(Bitmap.Config.RGB_565)
               .cacheInMemory(true)
               .cacheOnDisk(true)
               .displayer(new RoundedBitmapDisplayer(360))
               .build();

    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing.
        return comments != null ? comments.size() : 0;

    }

    @Override
    public Object getItem(int i) {
        // Returns null when no list was given; an index out of range still throws.
        return comments == null ? null : comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CommentViewHolder holder;

        // Looks up children only for a fresh view; a recycled view brings its holder in the tag.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflated without a parent, so the root's layout attributes are not applied against
            // the list.
            view = layoutInflater.inflate(R.layout.comment, null);
            holder = new CommentViewHolder(this);
            holder.avatar = (ImageView) view.findViewById(R.id.comment_avatar);
            holder.authorName = (TextView) view.findViewById(R.id.comment_author_name);
            holder.time = (TextView) view.findViewById(R.id.comment_time);
            holder.quoteLayout = (RelativeLayout) view.findViewById(R.id.comment_quote_layout);
            holder.quoteText = (TextView) view.findViewById(R.id.comment_quote_text);
            holder.quoteAuthorName = (TextView) view.findViewById(R.id.comment_quote_author_name);
            holder.contentText = (TextView) view.findViewById(R.id.comment_content_text);
            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }

        holder.authorName.setText(comments.get(position).getAuthor().getName());
        holder.time.setText(comments.get(position).getTime());

        // Rows are recycled, so the quote block must be hidden explicitly here, or a quote bound
        // for an earlier row would stay visible.
        if (comments.get(position).getQuoteComment() == null) {
            holder.quoteLayout.setVisibility(View.GONE);
        } else {
            holder.quoteLayout.setVisibility(View.VISIBLE);
            holder.quoteText.setText(comments.get(position).getQuoteComment().getText());
            // The quote author gets a two-dash prefix: a name X shows as --X.
            holder.quoteAuthorName.setText("--" + comments.get(position).getQuoteComment().getAuthor().getName());
        }

        holder.contentText.setText(comments.get(position).getText());

        // Called on every bind so a recycled ImageView is pointed at this row's avatar instead of
        // keeping the previous one.
        ImageLoader.getInstance().displayImage(comments.get(position).getAuthor().getAvatar(), holder.avatar, displayOptions);

        // A new listener per bind replaces the one left over from the row this view showed before.
        holder.avatar.setOnClickListener(new CommentAuthorClickListener(this, position));

        return view;
    }
}
