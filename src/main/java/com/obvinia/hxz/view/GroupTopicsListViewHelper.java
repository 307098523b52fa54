/*
 * Builds the group header shown above a topic list and fills it from a Group model.
 * getListHeaderView must run first, because it inflates the view and stores the icon, name and
 * member widgets that refreshHeader writes to. Tapping the header opens the group description
 * screen once refreshHeader has stored a group.
 */
package com.obvinia.hxz.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvinia.hxz.R;
import com.obvinia.hxz.activity.GroupDescActivity;
import com.obvinia.hxz.model.Group;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 小组头像、名称、成员部分
 * 
 * 
 */
public class GroupTopicsListViewHelper {
	
	Activity mActivity;
	Group group;
	private DisplayImageOptions options;
	private ViewHolder holder;
	
	public GroupTopicsListViewHelper(Activity _activity) {
		mActivity = _activity;
		holder = new ViewHolder();
		// The same placeholder shows while loading, on failure and for an empty URI. Images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.dongwu)
		.showImageOnFail(R.drawable.dongwu)
		.showImageForEmptyUri(R.drawable.dongwu)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}

	public View getListHeaderView() {
		View headerView = LayoutInflater.from(mActivity).inflate(R.layout.item_list_group_header, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until refreshHeader has run, group is null and a tap does nothing.
                if (group != null) {
                    Intent intent = new Intent(mActivity, GroupDescActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("group", group);
                    intent.putExtras(b);
                    mActivity.startActivity(intent);

                }
            }
        });
		holder.groupIcon = (ImageView) headerView.findViewById(R.id.group_icon);
		holder.groupName = (TextView) headerView.findViewById(R.id.group_name);
		holder.groupMember = (TextView) headerView.findViewById(R.id.group_member);
		return headerView;
	}

	public void refreshHeader(Group _group) {
        this.group = _group;
		holder.groupName.setText(_group.getName());
		// A count of 12 shows as "12个成员".
		holder.groupMember.setText(_group.getMember_count() + "个成员");
		// Falls back to the plain avatar when the large one is null or empty. If both are empty,
		// the placeholder from options is shown.
		String iconPath = TextUtils.isEmpty(_group.getLarge_avatar()) ? _group.getAvatar() : _group.getLarge_avatar();
		ImageLoader.getInstance().displayImage(iconPath, holder.groupIcon, options);
	}

	class ViewHolder {
		ImageView groupIcon;
		TextView groupName;
		TextView groupMember;
	}
}
