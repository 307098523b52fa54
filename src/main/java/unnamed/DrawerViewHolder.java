/*
 * Holds one drawer row's logo and title views for reuse across rebinds.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

class DrawerViewHolder {
    ImageView logo;
    TextView title;

    DrawerViewHolder(DrawerAdapter owner) {
        this.owner = owner;
    }

    final DrawerAdapter owner;
}
