/*
 * Runs on the main looper, so the list adapter is touched only on the UI thread; other threads
 * post ADD_RCMD or REFRESH messages to it. REFRESH walks the rows of group 0 and reads each
 * package's stored status through ConfigHelper. Finished rows move to group 1 at 100 percent; the
 * others get new progress and state. Messages that arrive before the page has an adapter are
 * dropped.
 */
package com.baidu.mobads.remote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.mobads.remote.download.DLObject;
import com.baidu.mobads.remote.download.DownloaderManager;
import com.baidu.mobads.remote.util.ConfigHelper;

import java.util.HashMap;

/**
 * The download-manager page's UI-thread work: adds newly recommended packages, and refreshes the
 * downloading rows (progress, state; a finished one moves to the done group).
 */
class DLHandler extends Handler {
    static final int ADD_RCMD = 1;
    static final int REFRESH = 2;
    private final CancelDLActivity page;

    DLHandler(CancelDLActivity page) {
        super(Looper.getMainLooper());
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        if (page.adapter == null) {
            return;
        }
        if (msg.what == ADD_RCMD) {
            page.addRecommendPkgs();
        } else if (msg.what == REFRESH) {
            // The loop counts down because chgGroup takes rows out of group 0. Counting up, moving
            // row 1 of 3 would shift the old row 2 into index 1, and that row would be skipped.
            for (int i = page.adapter.getChildrenCount(0) - 1; i >= 0; i--) {
                DLObject dlObj = (DLObject) page.adapter.getChild(0, i);
                String status = ConfigHelper.getDownloadStatus(page.activity, dlObj.getPkg(), "for_old_downloader",
                        new HashMap<String, String>());
                if (status.equals("DOWNLOADED") || status.equals("INSTALLED") || status.equals("DONE")) {
                    dlObj.setStatus(status);
                    dlObj.setProgress(100);
                    dlObj.setGroupId(1);
                    page.adapter.chgGroup(dlObj, 0, 1);
                    continue;
                }
                dlObj.setProgress(DownloaderManager.getProgress(page.activity, dlObj));
                // A running download wins over the stored status. A stored FAILED shows only when
                // nothing is running, and any other status leaves the row's state as it was.
                if (DownloaderManager.isDownloading(dlObj.getPkg())) {
                    dlObj.setStatus("DOWNLOADING");
                } else if (status.equals("FAILED")) {
                    dlObj.setStatus(status);
                }
            }
            // The list is redrawn once, after the whole pass.
            page.adapter.notifyDataSetChanged();
        }
    }
}
