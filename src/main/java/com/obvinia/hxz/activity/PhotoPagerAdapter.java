/*
 * Supplies ViewPager pages for the photos held by PhotoPagerActivity. Each page is inflated, wired
 * to a fresh PhotoImageListener, starts its image load and is added to the container. The root
 * view itself is the page key, so isViewFromObject compares by identity and destroyItem removes
 * that same view.
 */
package com.obvinia.hxz.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Photo;

import uk.co.senab.photoview.PhotoView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PhotoPagerAdapter extends PagerAdapter {
    final PhotoPagerActivity activity;

    public PhotoPagerAdapter(PhotoPagerActivity photoPagerActivity) {
        activity = photoPagerActivity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Page count follows activity.photos at call time, so any change to that list must be
        // followed by notifyDataSetChanged.
        return activity.photos.size();
    }

    public View inflatePage(ViewGroup container, int position) {
        PhotoPageViews pageViews = new PhotoPageViews(activity);
        // Inflating without a parent drops the layout's root layout params, which is why addView
        // below passes FILL_PARENT for both dimensions.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(activity).inflate(
                R.layout.pager_photo_item, null);
        pageViews.progressBar = (ProgressBar) rootView.findViewById(R.id.photo_progressBar);
        pageViews.photoView = (PhotoView) rootView.findViewById(R.id.photoView);
        pageViews.errorView = (TextView) rootView.findViewById(R.id.loading_error);
        Photo photo = activity.photos.get(position);
        String url;
        // With originalMode set the page loads the alt URL; otherwise it loads the image URL, the
        // same one ProfilePhotosHandler uses for thumbnails.
        if (activity.originalMode) {
            url = photo.getAlt();
        } else {
            url = photo.getImage();
        }
        ImageLoader.getInstance().displayImage(url, pageViews.photoView,
                new PhotoImageListener(this, pageViews));
        container.addView(rootView, ViewPager.LayoutParams.FILL_PARENT,
                ViewPager.LayoutParams.FILL_PARENT);
        return rootView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return inflatePage(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
