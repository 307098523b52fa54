/*
 * Routes taps on MainActivity's menu list by position. Position 0 opens settings and 1 starts
 * feedback through feedbackAgent. Position 2 opens the stored user's profile, or the login screen
 * when no user id is stored. Any other position does nothing.
 */
package com.obvinia.hxz.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

class MainItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    MainItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                activity.startActivity(new Intent(activity, SettingActivity.class));
                break;
            case 1:
                activity.feedbackAgent.startFeedbackActivity();
                break;
            case 2:
                // TextUtils.isEmpty makes both a null and an empty user id count as logged out.
                if (!TextUtils.isEmpty(activity.account.getUserId())) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ProfileActivity.class);
                    intent.putExtra("user_id", activity.account.getUserId());
                    // Request code 1000 marks a return from the profile screen in MainActivity's
                    // onActivityResult.
                    activity.startActivityForResult(intent, 1000);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, LoginActivity.class);
                    // Request code 1001 marks a return from login; LoginHandler sets RESULT_OK on
                    // that result when login succeeds.
                    activity.startActivityForResult(intent, 1001);
                }
                break;
            default:
                break;
        }
    }
}
