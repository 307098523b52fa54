/*
 * Lists the groups that one user has joined, in a list that only loads more when pulled from its
 * bottom. onCreate makes an empty group list, builds the adapter over that same list, and sets up
 * the action bar and views. It then builds the joined-groups URL from the "user_id" extra and asks
 * for the first page. JoinedGroupsHandler is given this activity, so it can reach the list,
 * adapter, offset and views. The list stays hidden behind a spinner until data arrives.
 */
package com.obvinia.hxz.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Group;
import com.obvinia.hxz.model.Groups;
import com.obvinia.hxz.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import unnamed.GroupGridAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.loopj.android.http.RequestParams;

public class JoinedGroupListActivity extends Activity
{

	private final String tag = "JoinedGroupListActivity";
	PullToRefreshListView listView;
	ProgressBar progressBar;
	TextView emptyView;
	private ActionBar actionBar;
	GroupGridAdapter groupAdapter;
	/**
	 * Starts at 0 by default. It is sent as "start", with a page size of 30.
	 */
	int startIndex;
	ArrayList<Group> groupList;
	Groups groups;
	String url;
	private String userId = null;
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	public JoinedGroupListActivity()
	{
	}

	private void setupPullListener()
	{
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader
				.getInstance(), pauseOnScroll, pauseOnFling);
		listView.setOnScrollListener(listener);
	}

	final void loadGroups(String url)
	{
		RequestParams params = new RequestParams();
		params.put("start", startIndex);
		params.put("count", "30");
		// No access token is sent with this request, unlike the group topics screen.
		HttpUtils.getWithParams(url, params, new JoinedGroupsHandler(this));
	}

	private void setupActionBar()
	{
		actionBar = getActionBar();
		actionBar.setTitle(getString(R.string.my_groups));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_icon);
	}

	private void initViews()
	{

		// The adapter is given groupList itself, so onCreate must create the list before calling
		// initViews.
		groupAdapter = new GroupGridAdapter(this, groupList);
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView.setAdapter(groupAdapter);
		// Pulling only from the end means there is no pull-down refresh, only loading more at the
		// bottom.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setVisibility(View.GONE);
		listView.setOnRefreshListener(new JoinedGroupListRefreshListener(this));

		progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
		progressBar.setVisibility(View.VISIBLE);
		emptyView = (TextView) findViewById(R.id.status_view);

	}

	public Object parseJson(String json, Object result, Class<?> clazz)
	{
		try
		{
			// If Gson throws, the stack trace is printed and the passed-in result is returned
			// unchanged.
			result = new Gson().fromJson(json, clazz);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.AppTheme);
		this.setContentView(R.layout.activity_joined_group);
		groupList = new ArrayList<Group>();
		setupActionBar();
		initViews();
		// The caller must supply "user_id". It becomes the path segment in the joined-groups URL.
		userId = this.getIntent().getStringExtra("user_id");
		url = "https://api.douban.com/v2/group/people/" + userId
				+ "/joined_groups";
		loadGroups(url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The pause-on-fling image listener is installed again on each resume.
		setupPullListener();
		MobclickAgent.onResume(this);
	}

}
