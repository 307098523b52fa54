/*
 * Lets BACK close a dialog: on key down it dismisses the dialog given at construction and consumes
 * the event. Every other key or action returns false, so the dialog handles it as usual.
 */
package com.baidu.mobads.remote;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * BACK dismisses the (not cancelable) dialog.
 */
class CancelDialogKeyListener implements DialogInterface.OnKeyListener {
    private final Dialog dialog;

    CancelDialogKeyListener(CancelDLActivity.ChildClickListener owner, Dialog dialog) {
        this(dialog);
    }

    CancelDialogKeyListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is consumed; the matching ACTION_UP returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
