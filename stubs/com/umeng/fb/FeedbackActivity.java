// Stand-in for the Umeng feedback SDK's screen (com.umeng.fb.FeedbackActivity): a plain screen with its title.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the feedback screen's title; there is no feedback server to send to.
 */
public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = new TextView(this);
        titleView.setText("意见反馈");
        setContentView(titleView);
    }
}
