/*
 * Loads a topic for TopicCommentActivity and then chains the comments request. The parsed Topic
 * refreshes topicHeader, and only then does loadComments ask for the topic's comments. A 404
 * closes the screen with a toast. Other failures keep the screen and show statusView.
 */
package com.obvinia.hxz.activity;

import android.view.View;

import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Topic;
import com.obvinia.hxz.utils.AppLogger;
import com.obvinia.hxz.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

class TopicLoadHandler extends AsyncHttpResponseHandler {
    final TopicCommentActivity activity;

    TopicLoadHandler(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String jsonTopic = new String(responseBody, "UTF-8");
            AppLogger.debug("TopicCommentActivity", "Topic=" + jsonTopic);
            activity.topic = (Topic) activity.parseJson(jsonTopic, activity.topic, Topic.class);
            activity.topicHeader.refreshHeader(activity.topic);
            // Comments are requested only after the topic has parsed and the header is filled. A
            // failed topic load therefore never starts the comments load.
            activity.loadComments("https://api.douban.com/v2/group/topic/" + activity.topicId + "/comments");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // HTTP status 404 means the topic is gone (deleted): show a toast and close the screen.
        if (statusCode == 404) {
            ToastUtils.showToast(activity, activity.getString(R.string.topic_deleted));
            activity.finish();
        } else {
            try {
                // The body may be null, so it is decoded for the log only when present.
                if (responseBody != null)
                    AppLogger.debug("TopicCommentActivity", "Error:" + new String(responseBody, "UTF-8"));
                // The spinner is hidden and statusView shown, and no comments are requested on
                // this path.
                activity.progressBar.setVisibility(View.GONE);
                activity.statusView.setVisibility(View.VISIBLE);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
