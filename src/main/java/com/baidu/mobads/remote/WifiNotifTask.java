package com.baidu.mobads.remote;

import com.baidu.mobads.remote.download.DownloaderManager;

/**
 * The notification was tapped on Wi-Fi (the page closes at once): resumes the unfinished downloads,
 * those waiting for Wi-Fi included, and logs the visit.
 */
class WifiNotifTask implements Runnable {
    private final CancelDLActivity page;

    WifiNotifTask(CancelDLActivity page) {
        this.page = page;
    }

    public void run() {
        // The application context outlives the page, which closes right away.
        DownloaderManager.startDownload(page.activity.getApplicationContext());
        // Values are appended as they are, without URL encoding.
        page.sendRequest(page.baseParams + "&from=notifWifi&pkg=" + page.downloadPkg
                + "&isDownloading=" + page.downloading);
    }
}
