package com.baidu.mobads.remote;

import android.content.Context;

import com.baidu.mobads.remote.util.ConfigHelper;
import com.baidu.mobads.remote.util.Logger;

import java.io.OutputStream;

/**
 * After BACK: keeps the ad list in ConfigHelper.CMD_LIST_FILE, which the next page opened without
 * an ad list reads.
 */
class ExitTask implements Runnable {
    private final CancelDLActivity page;

    ExitTask(CancelDLActivity page) {
        this.page = page;
    }

    public void run() {
        String json = ConfigHelper.adListJson;
        // With no ad list nothing is written, so any earlier CMD_LIST_FILE stays as it was.
        if (json == null || json.equals("")) {
            return;
        }
        try {
            // MODE_PRIVATE replaces the file, so it only holds the latest list.
            OutputStream out = page.activity.openFileOutput(ConfigHelper.CMD_LIST_FILE, Context.MODE_PRIVATE);
            out.write(json.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Logger.log("ExitTask", e);
        }
    }
}
