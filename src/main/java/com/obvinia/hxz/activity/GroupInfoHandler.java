/*
 * Handles the group-info response for GroupTopicsActivity and starts the topics load. The parsed
 * Group refreshes the list header, and only after that is loadTopics called. The two requests
 * therefore run one after another, and a failed info request never starts the topics load. A 404
 * closes the screen; any other failure shows statusView.
 */
package com.obvinia.hxz.activity;

import android.view.View;

import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Group;
import com.obvinia.hxz.utils.AppLogger;
import com.obvinia.hxz.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

class GroupInfoHandler extends AsyncHttpResponseHandler {
    final GroupTopicsActivity activity;

    GroupInfoHandler(GroupTopicsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            AppLogger.info("GroupTopicsActivity", "成功！");
            String jsonGroupInfo = new String(responseBody, "UTF-8");
            activity.group = (Group) activity.parseJson(jsonGroupInfo, activity.group, Group.class);
            // The header is refreshed before the topics request is sent, so it shows the group
            // while the topics are still loading.
            activity.listViewHelper.refreshHeader(activity.group);
            // 加载小组话题
            activity.loadTopics("https://api.douban.com/v2/group/" + activity.groupPath + "/topics");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            // The body may be null on failure, so it is decoded for the log only when present.
            if (responseBody != null)
                AppLogger.debug("GroupTopicsActivity", "失败："+new String(responseBody, "UTF-8"));

            // Only a 404 means the group is gone: the screen closes. Any other failure (timeout,
            // no network) shows the status text and the screen stays.
            if (statusCode == 404) {
                ToastUtils.showToast(activity, activity.getString(R.string.group_deleted));
                activity.finish();
            } else {
                activity.progressBar.setVisibility(View.GONE);
                activity.statusView.setVisibility(View.VISIBLE);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
