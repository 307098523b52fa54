/*
 * Caches one grid cell's thumbnail view for reuse across rebinds.
 */
package unnamed;

import android.widget.ImageView;

class PhotoViewHolder {
    ImageView thumbnail;
}
