/*
 * On a pull from the bottom of the joined-groups list, startIndex moves on by 30 and activity.url
 * is loaded again. A pull from the top does nothing here.
 */
package com.obvinia.hxz.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class JoinedGroupListRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final JoinedGroupListActivity activity;

    JoinedGroupListRefreshListener(JoinedGroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            // For example, 0 becomes 30 and then 60; JoinedGroupsHandler takes the 30 back when a
            // load fails.
            activity.startIndex = activity.startIndex + 30;
            activity.loadGroups(activity.url);
        }
    }
}
