/*
 * Loads an album's photos into AlbumPhotosActivity's grid. The response body is decoded as UTF-8
 * and parsed into the activity's photoList. The parsed photos are then wrapped in a new
 * PhotoGridAdapter, which is set on photoGrid. A failed request is only logged, so the grid keeps
 * whatever adapter it already had.
 */
package com.obvinia.hxz.activity;

import com.obvinia.hxz.model.PhotoList;
import com.obvinia.hxz.utils.AppLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

import unnamed.PhotoGridAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;

class AlbumPhotosHandler extends AsyncHttpResponseHandler {
    final AlbumPhotosActivity activity;

    AlbumPhotosHandler(AlbumPhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // Java requires every platform to support UTF-8, so the catch below is not expected to
            // run.
            String jsonPhotos = new String(responseBody, "UTF-8");
            AppLogger.debug("AlbumPhotosActivity", "AlbumPhotos=" + jsonPhotos);
            activity.photoList = (PhotoList) activity.parseJson(jsonPhotos, activity.photoList, PhotoList.class);

            // Each success builds a new adapter and does not update the old one, so a second
            // response replaces the grid's contents instead of adding to them.
            activity.photoAdapter = new PhotoGridAdapter(activity, (ArrayList) activity.photoList.getPhotos());
            activity.photoGrid.setAdapter(activity.photoAdapter);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        AppLogger.debug("AlbumPhotosActivity", "Error!!doGetAlbumData()");
    }
}
