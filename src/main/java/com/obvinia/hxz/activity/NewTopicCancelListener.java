/*
 * Dialog button listener for NewTopicActivity whose click does nothing; the AlertDialog closes
 * itself and the screen stays.
 */
package com.obvinia.hxz.activity;

import android.content.DialogInterface;

class NewTopicCancelListener implements DialogInterface.OnClickListener {
    final NewTopicActivity activity;

    NewTopicCancelListener(NewTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
