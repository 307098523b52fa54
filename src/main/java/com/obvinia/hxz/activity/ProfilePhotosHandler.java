/*
 * Handles the reply for the profile's recent photos. Success hides the album loading bar and
 * parses a PhotoList into activity.photoList. It then either shows photoContainer with one
 * thumbnail per photo or hides it when the list is empty; failure only hides photoContainer.
 */
package com.obvinia.hxz.activity;

import android.view.View;

import com.obvinia.hxz.model.Photo;
import com.obvinia.hxz.model.PhotoList;
import com.obvinia.hxz.utils.AppLogger;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

class ProfilePhotosHandler extends AsyncHttpResponseHandler {
    final ProfileActivity activity;

    ProfilePhotosHandler(ProfileActivity profileActivity) {
        super();
        activity = profileActivity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String photosJson = new String(responseBody,"UTF-8");
            AppLogger.log("ProfileActivity", "Photos=" + photosJson);
            // The loading bar is hidden before parsing, so it is gone even if parsing or thumbnail
            // building throws.
            activity.albumLoadingBar.setVisibility(View.GONE);
            activity.photoList = (PhotoList) activity.parseJson(photosJson, activity.photoList,
                    PhotoList.class);
            if (activity.photoList.getPhotos().size() > 0) {
                activity.photoContainer.setVisibility(View.VISIBLE);
                // Each thumbnail gets its index j and the photo's image URL; views are appended to
                // whatever photosLayout already holds, so a second success adds a second set.
                for (int j = 0; j < activity.photoList.getPhotos().size(); j++) {
                    Photo photo = activity.photoList.getPhotos().get(j);
                    View view = activity.createPhotoThumb(j, photo.getImage());
                    activity.photosLayout.addView(view);
                }
            } else {
                activity.photoContainer.setVisibility(View.GONE);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        AppLogger.log("ProfileActivity", "Error!!getRecentPhotos()");
        activity.photoContainer.setVisibility(View.GONE);
    }


}
