/*
 * Turns pull gestures on GroupTopicsActivity's list into topic loads. Pulling from the top clears
 * loadingMore, resets startIndex to 0 and reloads. Pulling from the bottom sets loadingMore and
 * moves startIndex on by 20. The request string is the same in both cases, so the paging offset
 * travels only through the activity's fields.
 */
package com.obvinia.hxz.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class GroupTopicsRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final GroupTopicsActivity activity;

    GroupTopicsRefreshListener(GroupTopicsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            activity.loadingMore = false;
            activity.startIndex = 0;
            activity.loadTopics("https://api.douban.com/v2/group/" + activity.groupPath + "/topics");
        } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            activity.loadingMore = true;
            // For example, 0 becomes 20 on the first pull-up and 40 on the next;
            // GroupTopicsHandler takes the 20 back if the load fails.
            activity.startIndex = activity.startIndex + 20;
            activity.loadTopics("https://api.douban.com/v2/group/" + activity.groupPath + "/topics");
        }
    }
}
