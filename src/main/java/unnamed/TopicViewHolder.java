/*
 * Caches one topic row's views, including the photo row and its three preview slots, so getView
 * looks them up once per inflated view.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class TopicViewHolder {
    LinearLayout itemContainer;
    TextView title;
    TextView authorName;
    TextView createdText;
    TextView commentCountText;
    ImageView avatar;
    TextView contentText;
    LinearLayout photoRow;
    ImageView photo0, photo1, photo2;
}
