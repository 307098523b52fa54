/*
 * Shows photo thumbnails in a grid. getView inflates a one-image cell only for a fresh view and
 * keeps its ImageView in a PhotoViewHolder tag. It then asks the shared ImageLoader for the
 * photo's thumb URL with options that supply a default image.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Photo;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {

    private ArrayList<Photo> photos;
    private DisplayImageOptions displayOptions;
    private Context context;

    public PhotoGridAdapter(Context context, ArrayList<Photo> photos) {
        this.context = context;
        this.photos = photos;
        // The default image covers loading, a missing URL and failure; bitmaps use RGB_565 and are
        // cached in memory and on disk.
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
        // A null list means an empty grid.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int i) {
        return photos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PhotoViewHolder holder;

        if (view == null) {
            holder = new PhotoViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.photo_grid_item, null);
            holder.thumbnail = (ImageView) view.findViewById(R.id.photo_thumbnail);
            view.setTag(holder);
        } else {
            holder = (PhotoViewHolder) view.getTag();
        }

        // Goes through getItem, which needs a non-null list; with a null list getCount returns 0,
        // so no cell is requested.
        Photo photo = (Photo) getItem(i);

        // An empty or null thumb is passed on as null, so the empty-URI default image shows and a
        // recycled cell drops its previous photo.
        if (!TextUtils.isEmpty(photo.thumb)) {
            ImageLoader.getInstance().displayImage(photo.thumb, holder.thumbnail, displayOptions);
        } else {
            ImageLoader.getInstance().displayImage(null, holder.thumbnail, displayOptions);
        }

        return view;
    }
}
