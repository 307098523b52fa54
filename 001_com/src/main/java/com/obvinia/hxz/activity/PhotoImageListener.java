package com.obvinia.hxz.activity;

import android.graphics.Bitmap;
import android.view.View;

import unnamed.fk;
import unnamed.gr;

/**
 * Load listener that switches a page between its progress bar and error text as the image load
 * advances.
 */
class PhotoImageListener implements gr {

    final PhotoPagerAdapter adapter;
    private final PhotoPageViews holder;

    PhotoImageListener(PhotoPagerAdapter adapter, PhotoPageViews holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void a(String s, View view) {
        // A new load hides any earlier error and shows progress.
        holder.errorView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(String s, View view, fk reason) {
        // On failure progress is hidden and the error text shown.
        holder.progressBar.setVisibility(View.GONE);
        holder.errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(String s, View view, Bitmap bitmap) {
        holder.progressBar.setVisibility(View.GONE);
        holder.errorView.setVisibility(View.GONE);
    }

    @Override
    public void b(String s, View view) {
        holder.progressBar.setVisibility(View.GONE);
        holder.errorView.setVisibility(View.GONE);
    }
}
