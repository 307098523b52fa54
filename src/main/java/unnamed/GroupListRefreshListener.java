/*
 * Reloads the owning fragment's groups from its stored URL when a pull-to-refresh arrives in
 * pull-from-end mode. A refresh in any other mode does nothing.
 */
package unnamed;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class GroupListRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final MyGroupFragment owner;

    GroupListRefreshListener(MyGroupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            owner.loadGroups(owner.url);
        }
    }
}
