// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), which is not on Maven Central.
package com.umeng.update;

import android.content.Context;

/**
 * Update check that never finds an update, so there is nothing to show.
 */
public class UmengUpdateAgent {

    public static void setUpdateCheckConfig(boolean check) {
    }

    /**
     * In this stub the call does nothing, while the Umeng SDK's update asks its server for a newer
     * version of the app.
     */
    public static void update(Context context) {
    }
}
