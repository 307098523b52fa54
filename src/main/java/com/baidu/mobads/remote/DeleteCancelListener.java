package com.baidu.mobads.remote;

import android.content.DialogInterface;

/**
 * "Cancel" in the delete dialog: closes it.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {

    DeleteCancelListener(CancelDLActivity.ItemLongClickListener owner) {
    }

    /**
     * Only closes the dialog. The row and its download are left untouched.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
