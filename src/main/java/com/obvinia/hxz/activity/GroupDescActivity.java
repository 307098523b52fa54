/*
 * Shows the details of one group passed in by the launching activity. onCreate reads a serialized
 * Group from the "group" intent extra, sets up the up-navigating action bar, then copies the
 * group's name, creation time, owner name, member count and description into text views. The
 * analytics agent is told about each pause and resume.
 */
package com.obvinia.hxz.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Group;
import com.umeng.analytics.MobclickAgent;

public class GroupDescActivity extends Activity {

	private ActionBar actionBar;
	private Group group;

	public GroupDescActivity()
	{
	}

	private void setupActionBar()
	{
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("小组简介");
		actionBar.setIcon(R.drawable.actionbar_icon);
	}

	public void populateViews()
	{
		TextView nameView, createdView, ownerNameView, memberCountView, descView;
		nameView = (TextView) findViewById(R.id.group_name);
		createdView = (TextView) findViewById(R.id.group_created);
		ownerNameView = (TextView) findViewById(R.id.owner_name);
		memberCountView = (TextView) findViewById(R.id.member_count);
		descView = (TextView) findViewById(R.id.group_desc);

		// Every getter is used as returned, so the passed Group must carry an owner, and the
		// layout must hold all five view ids.
		nameView.setText(group.getName());
		createdView.setText(group.getCreated());
		ownerNameView.setText(group.getOwner().getName());
		memberCountView.setText(group.getMember_count());
		descView.setText(group.getDesc());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.AppTheme);
		this.setContentView(R.layout.activity_group_desc);
		Bundle bundle = this.getIntent().getExtras();
		// This must come before populateViews, which reads group. A launching intent with no
		// extras or no "group" entry leaves nothing to show.
		group = (Group) bundle.getSerializable("group");
		setupActionBar();
		populateViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// The home (up) button only closes this screen, returning to whatever activity
				// started it.
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Paired with onResume so the analytics agent sees matching session start and end calls.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
