/*
 * Handles the confirm button of the delete dialog for one row. It stops the download and, when the
 * row has a file name, deletes bddownload/<name> and drops its entry from DownloaderTask's shared
 * list. It then clears the package's prefs entry and removes the package from the page's map and
 * adapter.
 */
package com.baidu.mobads.remote;

import android.content.DialogInterface;

import com.baidu.mobads.remote.download.DLObject;
import com.baidu.mobads.remote.download.DLPrefsHelper;
import com.baidu.mobads.remote.download.DownloaderManager;
import com.baidu.mobads.remote.util.ConfigHelper;

/**
 * "Delete": stops the download, deletes the file and the package's prefs entry, removes the row.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final CancelDLActivity.ItemLongClickListener owner;
    private final DLObject dlObj;

    DeleteConfirmListener(CancelDLActivity.ItemLongClickListener owner, DLObject dlObj) {
        this.owner = owner;
        this.dlObj = dlObj;
    }

    public void onClick(DialogInterface dialog, int which) {
        CancelDLActivity page = owner.page;
        DownloaderManager.stop(page.activity, dlObj.getPkg());
        String name = dlObj.getName();
        // A null or empty name means there is no file to delete, so only the download, the prefs
        // and the row are cleared.
        if (name != null && !name.equals("")) {
            ConfigHelper.externalFile("bddownload/" + name).delete();
            synchronized (DownloaderTask.class) {
                // The key is the file name without ".apk", for example app.apk gives app. replace
                // removes every ".apk" in the name, not only a trailing one.
                DownloaderTask.downloadList.remove(name.replace(".apk", ""));
            }
        }
        DLPrefsHelper.remove(page.activity, dlObj.getPkg());
        page.pkgObjects.remove(dlObj.getPkg());
        page.adapter.removeChild(dlObj);
        dialog.dismiss();
    }
}
