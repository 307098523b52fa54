/*
 * Handles each topics page for GroupTopicsActivity, both for a fresh load and for a load-more
 * pull. The two activity fields that steer it are loadingMore and startIndex, which
 * GroupTopicsRefreshListener sets. On success, stripImages runs over the parsed topics. The page
 * then either replaces the adapter's list or, when loadingMore is set and a list exists, is
 * filtered through removeDuplicates and appended. On failure the visible list is kept when it has
 * items; otherwise statusView takes its place.
 */
package com.obvinia.hxz.activity;

import android.view.View;

import com.obvinia.hxz.model.Topics;
import com.obvinia.hxz.utils.AppLogger;
import com.obvinia.hxz.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

class GroupTopicsHandler extends AsyncHttpResponseHandler {
    final GroupTopicsActivity activity;

    GroupTopicsHandler(GroupTopicsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        AppLogger.debug("GroupTopicsActivity", "Code=" + statusCode);
        try {
            String jsonTopics = new String(responseBody, "UTF-8");
            AppLogger.debug("GroupTopicsActivity", "Topics=" + jsonTopics);
            activity.topics = (Topics) activity.parseJson(jsonTopics, activity.topics, Topics.class);

            // stripImages runs before the topics reach the adapter, so both the replace path and
            // the append path get the processed list.
            activity.stripImages(activity.topics.getTopics());
            // 设置ListView数据
            if (activity.topicAdapter.getTopics() == null)
                activity.topicAdapter.setTopics(activity.topics.getTopics());
            else {
                if (activity.loadingMore) {
                    // The current list and the new page both go to removeDuplicates. What it
                    // returns is appended in place to the adapter's own list, so no setTopics call
                    // is needed.
                    activity.topicAdapter.getTopics().addAll(activity.removeDuplicates(activity.topicAdapter.getTopics(), activity.topics.getTopics()));
                } else
                    activity.topicAdapter.setTopics(activity.topics.getTopics());
            }

            // These steps run for both the replace and the append path. notifyDataSetChanged is
            // what makes the in-place addAll visible.
            activity.progressBar.setVisibility(View.GONE);
            activity.topicAdapter.notifyDataSetChanged();
            activity.refreshListView.setVisibility(View.VISIBLE);
            activity.refreshListView.onRefreshComplete();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (responseBody != null) {
            try {
                AppLogger.info("GroupTopicsActivity", "失败！" + new String(responseBody, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // A failure while loading more keeps the current list, shows a toast and takes back the
        // 20 that GroupTopicsRefreshListener added, so the next pull asks for the same page
        // again. The check keeps startIndex from going below 0.
        if (activity.loadingMore) {
            // For example, a failed load-more at startIndex 40 brings it back to 20, while a value
            // of 10 is left unchanged.
            if (activity.startIndex >= 20) {
                activity.startIndex -= 20;
            }
            // While loading more there is a list on screen, so statusView stays hidden and only a
            // toast reports the failure.
            activity.statusView.setVisibility(View.GONE);
            activity.refreshListView.onRefreshComplete();
            ToastUtils.showToast(activity, "获取数据失败");
        } else {
            // 如果列表有数据，则继续显示数据列表，并提示获取数据失败
            if (activity.topicAdapter.getTopics() != null && activity.topicAdapter.getTopics().size() > 0) {
                activity.refreshListView.onRefreshComplete();
                ToastUtils.showToast(activity, "获取数据失败");
            } else {
                // With nothing to show, the list is hidden and statusView is shown instead.
                activity.refreshListView.setVisibility(View.GONE);
                activity.statusView.setVisibility(View.VISIBLE);
            }
        }

        // The spinner is hidden on every failure path.
        activity.progressBar.setVisibility(View.GONE);
    }
}
