package com.baidu.mobads.remote;

import com.baidu.mobads.remote.util.ConfigHelper;

/**
 * While the download-manager page is open: every second asks its handler to refresh the rows, and
 * to add the recommended packages when a new ad list has arrived.
 */
class PostInitTask implements Runnable {
    private final CancelDLActivity page;

    PostInitTask(CancelDLActivity page) {
        this.page = page;
    }

    public void run() {
        // The first refresh goes out at once. After that the loop waits a second before each
        // message.
        page.handler.sendEmptyMessage(DLHandler.REFRESH);
        // The loop also ends when the thread is interrupted during the sleep.
        while (CancelDLActivity.activityRunning && !page.activity.isFinishing()
                && !page.activity.isDestroyed()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            // ADD_RCMD is sent every second for as long as the flag stays set.
            if (ConfigHelper.rcmdFlag.get()) {
                page.handler.sendEmptyMessage(DLHandler.ADD_RCMD);
            }
            page.handler.sendEmptyMessage(DLHandler.REFRESH);
        }
    }
}
