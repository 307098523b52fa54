package com.baidu.mobads.remote;

import com.baidu.mobads.remote.util.ConfigHelper;
import com.baidu.mobads.remote.util.Logger;

import java.net.HttpURLConnection;

/**
 * Sends the download-manager page's log parameters as a GET to the ad server's /ping (system
 * property mobads.server); skipped when no server is set.
 */
class RequestTask implements Runnable {
    private final CancelDLActivity page;
    private final String params;

    RequestTask(CancelDLActivity page, String params) {
        this.page = page;
        this.params = params;
    }

    public void run() {
        String server = System.getProperty("mobads.server");
        if (server == null || server.equals("")) {
            Logger.log("RequestTask skipped, no mobads.server: " + params);
            return;
        }
        try {
            String url = ConfigHelper.encodeUrl(server.replaceAll("/+$", "") + "/ping?" + params, 0);
            HttpURLConnection conn = ConfigHelper.openConnection(page.activity, url, 10000, 10000);
            // getResponseCode is what sends the request; the status is only logged.
            Logger.log("RequestTask " + url + " -> " + conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            Logger.log("RequestTask", e);
        }
    }
}
