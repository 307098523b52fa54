/*
 * Opens the topics screen for one group, passing the group id captured at bind time as the groupID
 * extra. Later list changes therefore do not alter which group opens.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.obvinia.hxz.activity.GroupTopicsActivity;

class GroupClickListener implements View.OnClickListener {
    final GroupGridAdapter owner;
    private final String groupId;

    GroupClickListener(GroupGridAdapter owner, String groupId) {
        this.owner = owner;
        this.groupId = groupId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.context, GroupTopicsActivity.class);
        intent.putExtra("groupID", groupId);
        owner.context.startActivity(intent);
    }
}
