/*
 * Handles the response to AlbumListActivity's album request and updates the activity through its
 * package-private fields. On success the UTF-8 body is parsed into an AlbumList, its albums are
 * appended to the adapter's list, and the spinner gives way to the list. On failure the spinner
 * gives way to the status view.
 */
package com.obvinia.hxz.activity;

import android.view.View;

import com.obvinia.hxz.model.AlbumList;
import com.obvinia.hxz.utils.AppLogger;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Fills the album list; a failed request shows the status view instead.
 */
class AlbumListHandler extends AsyncHttpResponseHandler {
    final AlbumListActivity activity;

    AlbumListHandler(AlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String jsonAlbums = new String(responseBody, "UTF-8");
            AppLogger.debug("AlbumListActivity", "Albums=" + jsonAlbums);
            // The activity's current albumList is passed as the fallback that parseJson returns
            // when parsing throws.
            activity.albumList = (AlbumList) activity.parseJson(jsonAlbums, activity.albumList, AlbumList.class);
            activity.albums.addAll(activity.albumList.getAlbums());
            // The adapter reads the same list, so it only needs to be notified after the append.
            activity.albumAdapter.notifyDataSetChanged();
            activity.progressBar.setVisibility(View.GONE);
            activity.listView.setVisibility(View.VISIBLE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        AppLogger.debug("AlbumListActivity", "Error!");
        activity.progressBar.setVisibility(View.GONE);
        activity.statusView.setVisibility(View.VISIBLE);
    }
}
