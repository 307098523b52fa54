package com.obvinia.hxz.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A pull from the bottom asks for the comments after the ones already shown.
 */
class TopicCommentRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final TopicCommentActivity activity;

    TopicCommentRefreshListener(TopicCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Any other mode is ignored. The offset becomes the count already loaded, so the next page
        // follows on; 20 held gives start=20.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            activity.startIndex = activity.commentList.size();
            activity.loadComments(activity.commentsUrl);
        }
    }
}
