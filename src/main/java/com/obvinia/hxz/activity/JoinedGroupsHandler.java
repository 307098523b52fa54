package com.obvinia.hxz.activity;

import android.view.View;

import com.obvinia.hxz.model.Groups;
import com.obvinia.hxz.utils.AppLogger;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Appends a page of joined groups and shows the list.
 */
class JoinedGroupsHandler extends AsyncHttpResponseHandler {
    final JoinedGroupListActivity activity;

    JoinedGroupsHandler(JoinedGroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String jsonGroups = new String(responseBody, "UTF-8");
            AppLogger.debug("JoinedGroupListActivity", "getAllJoinedList=" + jsonGroups);
            activity.groups = (Groups) activity.parseJson(jsonGroups, new Groups(), Groups.class);
            // An empty or null page, or a body that does not parse, adds nothing, but the list is
            // still shown and the refresh still ends.
            if (activity.groups.getGroups() != null && activity.groups.getGroups().size() > 0)
                activity.groupList.addAll(activity.groups.getGroups());
            activity.groupAdapter.notifyDataSetChanged();
            activity.progressBar.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.GONE);
            activity.listView.onRefreshComplete();
            activity.listView.setVisibility(View.VISIBLE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        AppLogger.debug("JoinedGroupListActivity", "Error!!getGroupUser()");
        activity.progressBar.setVisibility(View.GONE);
        // On failure the empty view is shown; any groups already loaded stay in the list.
        activity.emptyView.setVisibility(View.VISIBLE);
        // The pull ends too, and the 30 that JoinedGroupListRefreshListener added are taken
        // back, so a later pull loads the same page again.
        activity.listView.onRefreshComplete();
        if (activity.startIndex >= 30)
            activity.startIndex -= 30;
    }
}
