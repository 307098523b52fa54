/*
 * Dialog button listener that finishes NewTopicActivity, so the screen closes along with the
 * dialog.
 */
package com.obvinia.hxz.activity;

import android.content.DialogInterface;

class NewTopicCloseListener implements DialogInterface.OnClickListener {
    final NewTopicActivity activity;

    NewTopicCloseListener(NewTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
