/*
 * Holds the per-slot views of one two-slot group row, each array indexed by slot.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class GroupViewHolder {
    ImageView[] images;
    RelativeLayout[] containers;
    TextView[] names;
    TextView[] counts;
    LinearLayout[] overlays;
}
