/*
 * Handles the reply for the profile's group data in ProfileActivity. Success parses a UserProfile
 * into activity.profile and writes its joined-group count into countView. Failure hides the
 * loading bar and header and shows extraView, the same views the user-info handler uses, so a
 * group failure hides the header even after user info has loaded.
 */
package com.obvinia.hxz.activity;

import android.view.View;

import com.obvinia.hxz.R;
import com.obvinia.hxz.model.UserProfile;
import com.obvinia.hxz.utils.AppLogger;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

class ProfileGroupHandler extends AsyncHttpResponseHandler {
    final ProfileActivity activity;

    ProfileGroupHandler(ProfileActivity profileActivity) {
        super();
        activity = profileActivity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String groupProfileJson = new String(responseBody, "UTF-8");
            AppLogger.log("ProfileActivity", "userProfile=" + groupProfileJson);
            activity.profile = (UserProfile) activity.parseJson(groupProfileJson,
                    activity.profile, UserProfile.class);
            // The count is turned into a string before formatting, so with a count of 3 the
            // user_group_count pattern receives "3".
            activity.countView.setText(String.format(activity.getString(R.string.user_group_count),
                    Integer.toString(activity.profile.getJoin_group_count())));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        AppLogger.log("ProfileActivity", "Error!!getGroupUser()");
        activity.loadingBar.setVisibility(View.GONE);
        activity.headerLayout.setVisibility(View.GONE);
        activity.extraView.setVisibility(View.VISIBLE);
    }
}
