/*
 * Turns the server reply to posting a new topic into activity state and navigation. On success the
 * UTF-8 body is parsed through the activity's parseJson into a SingleTopic that replaces
 * activity.topic; on failure any body is logged. Each path acts on the progress dialog only while
 * it is showing, and that same check gates the follow-up: a result and finish on success, a toast
 * on failure.
 */
package com.obvinia.hxz.activity;

import android.app.Activity;
import android.content.Intent;

import com.obvinia.hxz.model.SingleTopic;
import com.obvinia.hxz.utils.AppLogger;
import com.obvinia.hxz.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

class NewTopicResponseHandler extends AsyncHttpResponseHandler {
    final NewTopicActivity activity;

    NewTopicResponseHandler(NewTopicActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        AppLogger.log("NewTopicActivity",
                "Code=" + statusCode);
        try {
            String rspString = new String(responseBody,"UTF-8");
            // The current activity.topic goes in as the second argument, and the returned object,
            // cast to SingleTopic, replaces it.
            activity.topic = (SingleTopic) activity.parseJson(rspString,
                    activity.topic, SingleTopic.class);
            AppLogger.log("NewTopicActivity", "onSuccess:" + activity.topic.toString());
            // If the dialog was already dismissed, the parsed topic is kept but no result is set
            // and the activity stays open.
            if (activity.progressDialog != null
                    && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
                // The caller reads the topic back under the "topic_item" key of this intent.
                Intent intent = new Intent();
                activity.setResult(Activity.RESULT_OK,
                        intent.putExtra("topic_item", activity.topic.getTopic()));
                activity.finish();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            // A network error brings no body: it is logged only when present, and the dialog
            // closes either way.
            if (responseBody != null) {
                String rspString = new String(responseBody,"UTF-8");
                AppLogger.log("NewTopicActivity", "Error:"
                        + rspString);
            }
            if (activity.progressDialog != null
                    && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
                ToastUtils.showToast(activity, "发表新话题失败,请重试！");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
