/*
 * Handles the continue button of the download dialog, restarting the package's download only when
 * none is running for it. It writes dl 1 and dlWay 0 to both the prefs and the row, then starts
 * the downloader and redraws the list.
 */
package com.baidu.mobads.remote;

import android.content.DialogInterface;

import com.baidu.mobads.remote.download.DLObject;
import com.baidu.mobads.remote.download.DLPrefsHelper;
import com.baidu.mobads.remote.download.DownloaderManager;

import java.util.HashMap;

/**
 * "Continue download": keeps a running download; one that waits (for Wi-Fi) or failed starts now
 * on any network.
 */
class ContinueDownloadListener implements DialogInterface.OnClickListener {
    private final CancelDLActivity.ChildClickListener owner;
    private final DLObject dlObj;

    ContinueDownloadListener(CancelDLActivity.ChildClickListener owner, DLObject dlObj) {
        this.owner = owner;
        this.dlObj = dlObj;
    }

    public void onClick(DialogInterface dialog, int which) {
        CancelDLActivity page = owner.page;
        // A download that is already running is left alone, and the dialog just closes.
        if (!DownloaderManager.isDownloading(dlObj.getPkg())) {
            HashMap<String, Object> pref = new HashMap<String, Object>();
            pref.put("dl", 1);
            pref.put("dlWay", 0);
            DLPrefsHelper.saveAkey(page.activity, dlObj.getPkg(), pref);
            // The row gets the same dlWay and state as the prefs, so the list shows what was
            // stored before the next refresh.
            dlObj.setDlWay(0);
            dlObj.setStatus("DOWNLOADING");
            DownloaderManager.startDownload(page.activity);
            page.adapter.notifyDataSetChanged();
        }
        dialog.dismiss();
    }
}
