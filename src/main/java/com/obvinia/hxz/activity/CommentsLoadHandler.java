/*
 * Handles the comments response for TopicCommentActivity. On success the parsed statuses are
 * appended to commentList and the adapter is told. Then the spinner is hidden, the pull-to-refresh
 * ends, the list is shown and showComments runs. On failure the spinner and refresh end and
 * statusView is shown instead.
 */
package com.obvinia.hxz.activity;

import android.view.View;

import com.obvinia.hxz.model.Comments;
import com.obvinia.hxz.utils.AppLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

class CommentsLoadHandler extends AsyncHttpResponseHandler {
    final TopicCommentActivity activity;

    CommentsLoadHandler(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String jsonComments = new String(responseBody, "UTF-8");
            AppLogger.debug("TopicCommentActivity", "Comments=" + jsonComments);
            activity.comments = (Comments) activity.parseJson(jsonComments, activity.topic, Comments.class);
            final ArrayList<Comments.CommentStatuses> comments = activity.comments.getStatuses();
            // addAll appends and does not replace, so comments from earlier responses stay and
            // each new batch follows them.
            activity.commentList.addAll(comments);
            activity.commentAdapter.notifyDataSetChanged();
            activity.progressBar.setVisibility(View.GONE);
            // onRefreshComplete runs on both the success and failure paths, so a pull gesture does
            // not stay stuck in its refreshing state.
            activity.listView.onRefreshComplete();
            activity.listView.setVisibility(View.VISIBLE);
            activity.showComments();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        AppLogger.debug("TopicCommentActivity", "Error!");
        activity.progressBar.setVisibility(View.GONE);
        activity.listView.onRefreshComplete();
        activity.statusView.setVisibility(View.VISIBLE);
    }
}
