/*
 * Downloads the icon URL from an ad's JSON on the thread that runs this task. When
 * ConfigHelper.downloadFile reports success, it asks the page's adapter to refresh. An ad without
 * an icon does nothing, and any failure, such as a malformed URL, is only logged with the row's
 * package.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.download.DLObject;
import com.baidu.mobads.remote.util.ConfigHelper;
import com.baidu.mobads.remote.util.Logger;

import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a recommended app's icon into bddownload/icons/iconName, then redraws the rows.
 */
class RcmdIconTask implements Runnable {
    private final CancelDLActivity page;
    private final String iconName;
    private final String iconUrl;
    private final DLObject dlObj;

    RcmdIconTask(CancelDLActivity page, String iconName, JSONObject ad, DLObject dlObj) {
        this.page = page;
        this.iconName = iconName;
        // optString with a default gives "" for a missing icon, which run then skips.
        this.iconUrl = ad.optString("icon", "");
        this.dlObj = dlObj;
    }

    public void run() {
        if (iconUrl.equals("")) {
            return;
        }
        try {
            if (ConfigHelper.downloadFile(false, page.activity, new URL(iconUrl), iconName, "bddownload/icons")) {
                page.adapter.refresh();
            }
        } catch (Exception e) {
            Logger.log("RcmdIconTask " + dlObj.getPkg(), e);
        }
    }
}
