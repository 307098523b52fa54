package com.baidu.mobads.remote;

import android.content.DialogInterface;

import com.baidu.mobads.remote.download.DLObject;
import com.baidu.mobads.remote.download.DLPrefsHelper;
import com.baidu.mobads.remote.download.DownloaderManager;

import java.util.HashMap;

/**
 * "Wi-Fi only": the download goes on over Wi-Fi only (dlWay 1); off Wi-Fi it stops and waits (dl 2).
 */
class WifiOnlyListener implements DialogInterface.OnClickListener {
    private final CancelDLActivity.ChildClickListener owner;
    private final DLObject dlObj;

    WifiOnlyListener(CancelDLActivity.ChildClickListener owner, DLObject dlObj) {
        this.owner = owner;
        this.dlObj = dlObj;
    }

    public void onClick(DialogInterface dialog, int which) {
        CancelDLActivity page = owner.page;
        HashMap<String, Object> pref = new HashMap<String, Object>();
        pref.put("dlWay", 1);
        // Off Wi-Fi, the running download is stopped and dl 2 marks it as waiting. On Wi-Fi it
        // keeps running and dl is left as saved.
        if (!"wifi".equals(AdManager.getActiveType(page.activity))) {
            DownloaderManager.stop(page.activity, dlObj.getPkg());
            pref.put("dl", 2);
        }
        DLPrefsHelper.saveAkey(page.activity, dlObj.getPkg(), pref);
        // The in-memory row is changed too, so the refresh shows the new way without rereading
        // prefs.
        dlObj.setDlWay(1);
        page.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
