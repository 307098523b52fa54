/*
 * Holds the photo view, progress bar and error text of one pager page, filled in by
 * PhotoPagerAdapter after inflation.
 */
package com.obvinia.hxz.activity;

import android.widget.ProgressBar;
import android.widget.TextView;

import uk.co.senab.photoview.PhotoView;

public class PhotoPageViews {
    final PhotoPagerActivity activity;
    PhotoView photoView;
    ProgressBar progressBar;
    TextView errorView;

    public PhotoPageViews(PhotoPagerActivity photoPagerActivity) {
        activity = photoPagerActivity;
    }
}
