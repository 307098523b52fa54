/*
 * Keeps one pager page's progress bar and error text in step with the image loader's callbacks for
 * that page's photo. Loading start shows only the progress bar, failure shows only the error text,
 * and completion or cancellation hides both; the photo view itself is never touched here.
 */
package com.obvinia.hxz.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class PhotoImageListener implements ImageLoadingListener {

    final PhotoPagerAdapter adapter;
    /**
     * Each listener is built for one page's views, so its callbacks change only that page.
     */
    private final PhotoPageViews holder;

    PhotoImageListener(PhotoPagerAdapter adapter, PhotoPageViews holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        holder.errorView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
        holder.progressBar.setVisibility(View.GONE);
        holder.errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        holder.progressBar.setVisibility(View.GONE);
        holder.errorView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        holder.progressBar.setVisibility(View.GONE);
        holder.errorView.setVisibility(View.GONE);
    }
}
