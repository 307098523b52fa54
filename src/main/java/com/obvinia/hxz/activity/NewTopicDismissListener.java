/*
 * Dialog button listener for NewTopicActivity with an empty click; only the dialog's own dismissal
 * happens.
 */
package com.obvinia.hxz.activity;

import android.content.DialogInterface;

class NewTopicDismissListener implements DialogInterface.OnClickListener {
    final NewTopicActivity activity;

    NewTopicDismissListener(NewTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
