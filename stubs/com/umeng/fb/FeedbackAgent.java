// Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent), which is not on Maven Central.
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the plain feedback screen; there is no feedback server to sync with.
 */
public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    /**
     * Nothing to sync: feedback is not sent anywhere.
     */
    public void sync() {
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent(context, FeedbackActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
