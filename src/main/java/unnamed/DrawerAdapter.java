/*
 * Binds drawer items to rows that show a logo and a title. Views are reused through a
 * DrawerViewHolder kept in each row's tag, so child lookups happen once per inflated view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvinia.hxz.R;
import com.obvinia.hxz.model.DrawerItem;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {
    private ArrayList<DrawerItem> drawerItems;
    private Context context;

    public DrawerAdapter(Context context, ArrayList<DrawerItem> drawerItems) {
        this.context = context;
        this.drawerItems = drawerItems;
    }

    @Override
    public int getCount() {
        // The list must not be null, since size is called without a check.
        return drawerItems.size();
    }

    @Override
    public Object getItem(int i) {
        return drawerItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DrawerViewHolder holder;

        if (view == null) {
            holder = new DrawerViewHolder(this);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // With a null parent and attachToRoot false, the inflated layout root itself is
            // returned and used as the row.
            view = layoutInflater.inflate(R.layout.drawer_item, null, false);
            holder.logo = (ImageView) view.findViewById(R.id.drawer_item_logo);
            holder.title = (TextView) view.findViewById(R.id.drawer_item_title);
            view.setTag(holder);
        } else {
            holder = (DrawerViewHolder) view.getTag();
        }

        DrawerItem item = drawerItems.get(i);
        // The logo resource is set as the background rather than the image source, so it is drawn
        // scaled to the view's bounds.
        holder.logo.setBackgroundResource(item.getLogo());
        holder.title.setText(item.getTitle());

        return view;
    }
}
