/*
 * Handles the reply for the profile owner's user data. Success parses a User into activity.user,
 * starts the large avatar load with avatarOptions, fills the name and location views, and swaps
 * the loading bar for the header. Failure hides both and shows extraView instead.
 */
package com.obvinia.hxz.activity;

import android.view.View;

import com.obvinia.hxz.model.User;
import com.obvinia.hxz.utils.AppLogger;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

class ProfileUserHandler extends AsyncHttpResponseHandler {
    final ProfileActivity activity;

    ProfileUserHandler(ProfileActivity profileActivity) {
        super();
        activity = profileActivity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String responseJson = new String(responseBody,"UTF-8");
            AppLogger.log("ProfileActivity", "User=" + responseJson);
            activity.user = (User) activity.parseJson(responseJson, activity.user,
                    User.class);
            ImageLoader.getInstance().displayImage(activity.user.getLarge_avatar(), activity.avatarView,
                    activity.avatarOptions);
            activity.nameView.setText(activity.user.getName());
            // The location is shown after a fixed label prefix; a null loc_name would display as
            // the text "null".
            activity.idView.setText("常居:" + activity.user.getLoc_name());
            // The header becomes visible only here, so the group handler's success never reveals
            // it on its own.
            activity.loadingBar.setVisibility(View.GONE);
            activity.headerLayout.setVisibility(View.VISIBLE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        AppLogger.log("ProfileActivity", "Error!!getUserInfo()");
        activity.loadingBar.setVisibility(View.GONE);
        activity.headerLayout.setVisibility(View.GONE);
        activity.extraView.setVisibility(View.VISIBLE);
    }
}
