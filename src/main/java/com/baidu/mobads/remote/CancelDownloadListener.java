/*
 * Handles the confirm button of the cancel-download dialog. It stops the package's download,
 * writes dl 2 and cancelState "3" into the package's download prefs, marks the row CANCELED and
 * redraws the list through the page that owns this listener.
 */
package com.baidu.mobads.remote;

import android.content.DialogInterface;

import com.baidu.mobads.remote.download.DLObject;
import com.baidu.mobads.remote.download.DLPrefsHelper;
import com.baidu.mobads.remote.download.DownloaderManager;

import java.util.HashMap;

/**
 * "Cancel download": stops it, keeps the partial file and marks it cancelled (dl 2, cancelState "3").
 */
class CancelDownloadListener implements DialogInterface.OnClickListener {
    private final CancelDLActivity.ChildClickListener owner;
    private final DLObject dlObj;

    CancelDownloadListener(CancelDLActivity.ChildClickListener owner, DLObject dlObj) {
        this.owner = owner;
        this.dlObj = dlObj;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The page is reached through the owning listener, whose page field must already be set.
        CancelDLActivity page = owner.page;
        DownloaderManager.stop(page.activity, dlObj.getPkg());
        HashMap<String, Object> pref = new HashMap<String, Object>();
        pref.put("dl", 2);
        pref.put("cancelState", "3");
        DLPrefsHelper.saveAkey(page.activity, dlObj.getPkg(), pref);
        dlObj.setStatus("CANCELED");
        page.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
