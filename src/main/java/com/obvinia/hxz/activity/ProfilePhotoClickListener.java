/*
 * Opens the photo pager at one thumbnail's index over the activity's whole photo list.
 */
package com.obvinia.hxz.activity;

import android.view.View;

import com.obvinia.hxz.model.Photo;

import java.util.ArrayList;

class ProfilePhotoClickListener implements View.OnClickListener {
    private final int position;
    final ProfileActivity activity;

    ProfilePhotoClickListener(ProfileActivity profileActivity, int position) {
        activity = profileActivity;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The cast needs getPhotos() to hold an ArrayList, and position must still be a valid
        // index into that list.
        activity.openPhotoPager(position, (ArrayList<Photo>) activity.photoList.getPhotos());
    }
}
