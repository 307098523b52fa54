/*
 * Lays groups out two per list row. getCount turns the group count into a row count, and getView
 * inflates a two-slot row and caches the slot views in a GroupViewHolder. bindRow then fills slot
 * j of row r with group 2r+j. Each filled slot gets a name, a member count, an image and a
 * GroupClickListener holding the group id.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Group;

import java.util.ArrayList;

public class GroupGridAdapter extends BaseAdapter {

    private ArrayList<Group> groups;
    /**
     * Index 0 of each id array is one slot and index 1 the other; all five arrays must keep the
     * same length and order so that one index names the views of one group.
     */
    public static final int[] nameIds = {R.id.group_grid_item_name0, R.id.group_grid_item_name1};
    public static final int[] countIds = {R.id.group_grid_item_count0, R.id.group_grid_item_count1};
    public static final int[] containerIds = {R.id.group_grid_item0, R.id.group_grid_item1};
    public static final int[] overlayIds = {R.id.group_grid_item_overlay0, R.id.group_grid_item_overlay1};
    public static final int[] imageIds = {R.id.group_grid_item_image0, R.id.group_grid_item_image1};
    /**
     * The slot count comes from the id arrays, while getView allocates holder arrays of size 2 and
     * bindRow steps by 2, so all three must agree.
     */
    private static final int pairSize = imageIds.length;
    private DisplayImageOptions displayOptions;
    /**
     * Package-visible so GroupClickListener can start activities with it.
     */
    Context context;

    public GroupGridAdapter(Context context, ArrayList<Group> groups) {
        this.groups = groups;
        this.context = context;
        // Group images use the room placeholder for loading, an empty URL and failure, with
        // RGB_565 bitmaps and caching in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_room_default)
                .showImageForEmptyUri(R.drawable.ic_room_default)
                .showImageOnFail(R.drawable.ic_room_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    // Each row shows two groups; a slot without a group is hidden.
    private void bindRow(int rowPosition, GroupViewHolder holder) {
        // For row 1 this visits group indexes 2 and 3 into slots 0 and 1; with only 3 groups,
        // index 3 lies past the end.
        for (int i = rowPosition * 2, j = 0; i < (rowPosition + 1) * 2; i++, j++) {
            try {
                // Past the end of the list this throws, and the catch below hides the slot.
                Group group = groups.get(i);
                final String groupId = group.getId();

                // Visibility is reset because a recycled row may have had this slot hidden while
                // it showed a shorter last row.
                holder.containers[j].setVisibility(View.VISIBLE);
                holder.overlays[j].setVisibility(View.VISIBLE);
                holder.names[j].setVisibility(View.VISIBLE);
                holder.counts[j].setVisibility(View.VISIBLE);
                holder.images[j].setVisibility(View.VISIBLE);

                holder.names[j].setText(group.getName());
                holder.counts[j].setText(String.valueOf(group.getMember_count()));

                holder.containers[j].setOnClickListener(new GroupClickListener(this, groupId));

                // The large avatar is preferred, and the regular one is used only when the large
                // one is null; an empty large avatar is still used as is.
                String url = group.getLarge_avatar() == null ? group.getAvatar() : group.getLarge_avatar();
                ImageLoader.getInstance().displayImage(url, holder.images[j], displayOptions);
            } catch (Exception e) {
                e.printStackTrace();
                // INVISIBLE rather than GONE keeps the empty slot's space in the row.
                holder.containers[j].setVisibility(View.INVISIBLE);
                holder.overlays[j].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getCount() {
        // A missing or empty list gives zero rows.
        if (groups == null || groups.size() <= 0) return 0;
        int count = groups.size();
        // Rows are half the group count, rounded up: 4 groups give 2 rows, and 5 give 3.
        if (count % 2 == 0) {                // total count is even
            return count / 2;
        } else {
            return count / 2 + 1;
        }
    }

    @Override
    public Object getItem(int i) {
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GroupViewHolder holder;

        if (view == null) {
            holder = new GroupViewHolder();

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.group_grid_item, null);

            // Each holder array has one entry per slot.
            holder.images = new ImageView[2];
            holder.names = new TextView[2];
            holder.counts = new TextView[2];
            holder.containers = new RelativeLayout[2];
            holder.overlays = new LinearLayout[2];

            for (int j = 0; j < pairSize; j++) {
                holder.images[j] = (ImageView) view.findViewById(imageIds[j]);
                holder.names[j] = (TextView) view.findViewById(nameIds[j]);
                holder.counts[j] = (TextView) view.findViewById(countIds[j]);
                holder.containers[j] = (RelativeLayout) view.findViewById(containerIds[j]);
                holder.overlays[j] = (LinearLayout) view.findViewById(overlayIds[j]);
            }

            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        // Binding runs for fresh and recycled rows alike, so every slot's contents and visibility
        // are rewritten each time.
        bindRow(i, holder);
        return view;
    }
}
