/*
 * Dialog button listener that finishes NewTopicActivity when pressed, leaving the screen.
 */
package com.obvinia.hxz.activity;

import android.content.DialogInterface;

class NewTopicLeaveListener implements DialogInterface.OnClickListener {
    final NewTopicActivity activity;

    NewTopicLeaveListener(NewTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
