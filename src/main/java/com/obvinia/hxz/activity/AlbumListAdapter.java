/*
 * Binds albums to item_album rows. The activity fills the same list, so it must call
 * notifyDataSetChanged after changing it. Rows are recycled through a ViewHolder stored as the
 * view's tag. Covers load asynchronously through the shared ImageLoader, with one placeholder for
 * the loading, empty and failed cases.
 */
package com.obvinia.hxz.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Album;

import java.util.ArrayList;

/**
 * One row per album: cover, title and photo count.
 */
class AlbumListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Album> albums;
    private DisplayImageOptions displayOptions;

    AlbumListAdapter(Context context, ArrayList<Album> albums) {
        this.context = context;
        this.albums = albums;
        // RGB_565 uses half the memory per pixel of ARGB_8888 and drops alpha. Covers are cached
        // in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
               .showImageOnLoading(R.drawable.image_default)
               .showImageForEmptyUri(R.drawable.image_default)
               .showImageOnFail(R.drawable.image_default)
               .bitmapConfig(Bitmap.Config.RGB_565)
               .cacheInMemory(true)
               .cacheOnDisk(true)
               .build();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int i) {
        return albums.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            // Inflating with a null parent means the root layout params of item_album are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_album, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) view.findViewById(R.id.album_cover);
            holder.title = (TextView) view.findViewById(R.id.album_title);
            holder.count = (TextView) view.findViewById(R.id.album_photo_count);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Album album = albums.get(i);
        holder.title.setText(album.getTitle());
        // The album's size is formatted into the album_photo_count string.
        holder.count.setText(String.format(context.getString(R.string.album_photo_count), album.getSize()));
        // displayImage takes over the recycled ImageView from any earlier request, so a reused row
        // does not end up with the previous album's cover.
        ImageLoader.getInstance().displayImage(album.getCover(), holder.cover, displayOptions);

        return view;
    }

    static class ViewHolder {
        ImageView cover;
        TextView title;
        TextView count;
    }
}
