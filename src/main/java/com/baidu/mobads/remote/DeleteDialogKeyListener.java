/*
 * Gives the delete dialog the same BACK handling as the download dialog, dismissing the dialog
 * passed in.
 */
package com.baidu.mobads.remote;

import android.app.Dialog;

/**
 * BACK dismisses the delete dialog.
 */
class DeleteDialogKeyListener extends CancelDialogKeyListener {

    DeleteDialogKeyListener(CancelDLActivity.ItemLongClickListener owner, Dialog dialog) {
        super(dialog);
    }
}
