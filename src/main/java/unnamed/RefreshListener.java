/*
 * Turns pull gestures on the topic list into requests for 20 topics. Pulling from the top resets
 * paging; pulling from the bottom pages forward and sets isLoadingMore, which the parse and
 * response handlers read.
 */
package unnamed;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	
	final GroupTopicsFragment fragment;
	
	RefreshListener(GroupTopicsFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			fragment.isLoadingMore = false;
			fragment.start = 0;
			fragment.requestTopics("https://api.douban.com/v2/group/" + fragment.groupId
					+ "/topics");
		} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			fragment.isLoadingMore = true;
			// Example: start goes from 0 to 20, and TopicsResponseHandler takes it back to 0 if
			// the request fails.
			fragment.start += 20;
			fragment.requestTopics("https://api.douban.com/v2/group/" + fragment.groupId
					+ "/topics");
		}
	}
}
