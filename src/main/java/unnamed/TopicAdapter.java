/*
 * Binds topics to list rows showing title, author, time, optional content, photo and comment
 * counts, the author's avatar and up to three photo previews. The list is set through setTopics,
 * not the constructor. Every bind reads the session preferences, so toggling content or images
 * takes effect on the next rebind. Clicks go to small listener classes that read this adapter's
 * package-visible context and topics: the row opens comments, the avatar opens the author's
 * profile, and each photo preview calls openPhotos with its index.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obvinia.hxz.R;
import com.obvinia.hxz.Application;
import com.obvinia.hxz.activity.PhotoPagerActivity;
import com.obvinia.hxz.model.Photo;
import com.obvinia.hxz.model.Topic;
import com.obvinia.hxz.utils.SessionPrefs;

import java.util.ArrayList;

public class TopicAdapter extends BaseAdapter {
    /**
     * Package-visible so the click listeners can start activities with it.
     */
    Context context;
    /**
     * avatarOptions rounds avatars; imageOptions serves the photo previews.
     */
    private DisplayImageOptions avatarOptions, imageOptions;
    /**
     * Null until setTopics is called; getCount treats null as empty.
     */
    ArrayList<Topic> topics;
    /**
     * Overwritten from settings on every bind.
     */
    private boolean showImages;
    private SessionPrefs settings;

    public TopicAdapter(Context context) {
        this.context = context;
        // Avatars use the avatar placeholder for loading, a missing URL and failure, RGB_565
        // bitmaps, caching in memory and on disk, and corners rounded with a radius of 360 pixels.
        avatarOptions = new DisplayImageOptions.Builder()
               .showImageOnLoading(R.drawable.ic_avatar)
               .showImageForEmptyUri(R.drawable.ic_avatar)
               .showImageOnFail(R.drawable.ic_avatar)
               .bitmapConfig(Bitmap.Config.RGB_565)
               .cacheInMemory(true)
               .cacheOnDisk(true)
               .displayer(new RoundedBitmapDisplayer(360))
               .build();

        // Same caching as for avatars, but with no rounding and with the room placeholder.
        imageOptions = new DisplayImageOptions.Builder()
               .showImageOnLoading(R.drawable.ic_room_default)
               .showImageForEmptyUri(R.drawable.ic_room_default)
               .showImageOnFail(R.drawable.ic_room_default)
               .bitmapConfig(Bitmap.Config.RGB_565)
               .cacheInMemory(true)
               .cacheOnDisk(true)
               .build();

        // Kept for the adapter's lifetime and queried in every getView, so changed settings apply
        // to rows bound afterwards.
        settings = Application.getInstance().getSessionPrefs();
    }

    /**
     * Sends the whole photo list through a Bundle as the serializable data extra, plus the tapped
     * index as position, so the viewer can open at that photo.
     */
    final void openPhotos(int position, ArrayList<Photo> photos) {
        Intent intent = new Intent();
        intent.setClass(context, PhotoPagerActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", photos);
        intent.putExtra("position", position);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    public ArrayList<Topic> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<Topic> topics) {
        // Stores the caller's list itself; the list view redraws only after the adapter is
        // notified.
        this.topics = topics;
    }

    @Override
    public int getCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int i) {
        return topics.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TopicViewHolder holder;

        // Child lookups happen once per inflated view; recycled views bring their holder in the
        // tag.
        if (view == null) {
            holder = new TopicViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.topic, null);

            holder.itemContainer = (LinearLayout) view.findViewById(R.id.topic_item_layout);
            holder.title = (TextView) view.findViewById(R.id.topic_title);
            holder.authorName = (TextView) view.findViewById(R.id.topic_author_name);
            holder.createdText = (TextView) view.findViewById(R.id.topic_created_time);
            holder.commentCountText = (TextView) view.findViewById(R.id.topic_comment_count);
            holder.avatar = (ImageView) view.findViewById(R.id.topic_avatar);
            holder.contentText = (TextView) view.findViewById(R.id.topic_content);
            holder.photoRow = (LinearLayout) view.findViewById(R.id.topic_photo_row);
            holder.photo0 = (ImageView) view.findViewById(R.id.topic_photo0);
            holder.photo1 = (ImageView) view.findViewById(R.id.topic_photo1);
            holder.photo2 = (ImageView) view.findViewById(R.id.topic_photo2);

            view.setTag(holder);
        } else {
            holder = (TopicViewHolder) view.getTag();
        }

        holder.title.setText(topics.get(i).getTitle());
        holder.authorName.setText(topics.get(i).getAuthor().getName());
        holder.createdText.setText(topics.get(i).getCreated());

        // With the content setting off, content stays hidden whatever the topic holds.
        if (settings.isTopicsEnabled()) {
            holder.contentText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(topics.get(i).getDel_content())) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(topics.get(i).getContent());
            }
        } else {
            holder.contentText.setVisibility(View.GONE);
        }

        // The format string is filled with the photo count, then the comment count. comments_count
        // arrives as a string and is parsed, so a non-numeric value throws NumberFormatException.
        String format = context.getResources().getString(R.string.topic_photo_and_comment_count);
        holder.commentCountText.setText(String.format(format, topics.get(i).getPhotos().size(), Integer.parseInt(topics.get(i).getComments_count())));

        // A new listener on every bind makes a recycled row open the topic it now shows.
        holder.itemContainer.setOnClickListener(new TopicCommentClickListener(this, i));

        // When isImageOn returns true, avatar and photos are shown; when false, both are hidden.
        showImages = settings.isImageOn();

        if (showImages) {
            holder.avatar.setVisibility(View.VISIBLE);

            // Loaded on every bind so a recycled avatar view does not keep the previous author's
            // image.
            ImageLoader.getInstance().displayImage(topics.get(i).getAuthor().getAvatar(), holder.avatar, avatarOptions);
            holder.avatar.setOnClickListener(new TopicAuthorClickListener(this, i));

            ArrayList<Photo> photos = topics.get(i).getPhotos();
            // A topic without photos hides the whole preview row. getPhotos must not return null,
            // since both this check and the count line call size on it.
            if (photos.size() <= 0) {
                holder.photoRow.setVisibility(View.GONE);
            } else {
                holder.photoRow.setVisibility(View.VISIBLE);
                // More than two photos show only the first three previews, each opening the viewer
                // at its own index; five photos preview indexes 0 to 2, while the viewer still
                // receives all five.
                if (photos.size() > 2) {
                    holder.photo0.setVisibility(View.VISIBLE);
                    holder.photo1.setVisibility(View.VISIBLE);
                    holder.photo2.setVisibility(View.VISIBLE);

                    // Separate listener classes fix the start index at 0, 1 and 2.
                    holder.photo0.setOnClickListener(new TopicPhoto0ClickListener(this, photos));
                    holder.photo1.setOnClickListener(new TopicPhoto1ClickListener(this, photos));
                    holder.photo2.setOnClickListener(new TopicPhoto2ClickListener(this, photos));

                    // Previews load from each photo's alt field with the room placeholder options.
                    ImageLoader.getInstance().displayImage(photos.get(0).getAlt(), holder.photo0, imageOptions);
                    ImageLoader.getInstance().displayImage(photos.get(1).getAlt(), holder.photo1, imageOptions);
                    ImageLoader.getInstance().displayImage(photos.get(2).getAlt(), holder.photo2, imageOptions);
                } else if (photos.size() == 2) {
                    holder.photo0.setVisibility(View.VISIBLE);
                    holder.photo1.setVisibility(View.VISIBLE);
                    holder.photo2.setVisibility(View.GONE);

                    holder.photo0.setOnClickListener(new TopicPairPhoto0ClickListener(this, photos));
                    holder.photo1.setOnClickListener(new TopicPairPhoto1ClickListener(this, photos));


                    ImageLoader.getInstance().displayImage(photos.get(0).getAlt(), holder.photo0, imageOptions);
                    ImageLoader.getInstance().displayImage(photos.get(1).getAlt(), holder.photo1, imageOptions);
                } else {
                    // Exactly one photo shows only the first slot, which opens the viewer at index
                    // 0.
                    holder.photo0.setVisibility(View.VISIBLE);
                    holder.photo1.setVisibility(View.GONE);
                    holder.photo2.setVisibility(View.GONE);
                    holder.photo0.setOnClickListener(new TopicSinglePhotoClickListener(this, photos));

                    ImageLoader.getInstance().displayImage(photos.get(0).getAlt(), holder.photo0, imageOptions);
                }
            }
        } else {
            // The avatar and photo row keep their last images and listeners, but while GONE they
            // are neither drawn nor tappable.
            holder.avatar.setVisibility(View.GONE);
            holder.photoRow.setVisibility(View.GONE);
        }
        return view;
    }
}
