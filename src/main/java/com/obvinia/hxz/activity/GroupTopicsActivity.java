/*
 * Shows the topics of one discussion group in a pull-to-refresh list, with a header view, a banner
 * ad and a compose button. onCreate picks the group path from the "groupID" extra or a default,
 * reads the shared session prefs, builds the views with the list hidden behind a spinner, and
 * requests the group's info. The request handlers, the refresh listener and the ad listener are
 * each given this activity, so its package-visible fields are the state they share: the adapter,
 * the paging offset and the loaded group. loadTopics asks for 20 topics from startIndex.
 * removeDuplicates and stripImages prepare a topic list before it is shown. A topic written in
 * NewTopicActivity comes back through onActivityResult and is put at the top of the list.
 */
package com.obvinia.hxz.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvinia.hxz.Application;
import com.obvinia.hxz.R;
import com.obvinia.hxz.model.Group;
import com.obvinia.hxz.model.Topic;
import com.obvinia.hxz.model.Topics;
import com.obvinia.hxz.utils.AppLogger;
import com.obvinia.hxz.utils.CommonUtils;
import com.obvinia.hxz.utils.HttpUtils;
import com.obvinia.hxz.utils.SessionPrefs;
import com.obvinia.hxz.view.GroupTopicsListViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.loopj.android.http.RequestParams;
import unnamed.TopicAdapter;

public class GroupTopicsActivity extends Activity {

	private final String tag = "GroupTopicsActivity";
	PullToRefreshListView refreshListView;
	ProgressBar progressBar;
	TextView statusView;
	private ActionBar actionBar;
	String groupPath;
	Topics topics;
	TopicAdapter topicAdapter;
	SessionPrefs account;
	RelativeLayout adContainer;
	GroupTopicsListViewHelper listViewHelper;
	Group group = null;
	/**
	 * Used for the image loader's scroll listener: images keep loading during a slow scroll but
	 * pause during a fling.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	boolean loadingMore = false;
	/**
	 * Sent as the "start" parameter of each topics request. Nothing in this class changes it.
	 */
	int startIndex=0;

	public GroupTopicsActivity()
	{
	}

	// Removes from dest every topic whose id already occurs in src
	final ArrayList<Topic> removeDuplicates(ArrayList<Topic> src,
			ArrayList<Topic> dest)
	{

		// This is nested over both lists, so it costs src.size() × dest.size() comparisons. Ids
		// match ignoring case, and each topic in dest must have a non-null id. Example: src ids
		// [a] and dest ids [a, A, b] give [b]. The list dest is changed in place and also
		// returned.
		for (int i = 0; i < src.size(); i++)
		{
			for (int j = 0; j < dest.size(); j++)
			{
				if (dest.get(j).getId().equalsIgnoreCase(src.get(i).getId()))
				{
					// Steps back, so the entry moved into slot j is checked too.
					dest.remove(j--);
				}
			}
		}
		return dest;
	}

	private void setupActionBar()
	{
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_icon);
		actionBar.setTitle(getString(R.string.hxzMain));
	}

	private void loadGroup(String url)
	{
		String token = account.getAccessToken();
		// An empty stored token is passed as null instead of an empty string. The same is done in
		// loadTopics.
		HttpUtils.getWithToken(TextUtils.isEmpty(token)?null:token, url, new GroupInfoHandler(GroupTopicsActivity.this));
	}

	// Cuts the image placeholders out of each topic's content
	void stripImages(ArrayList<Topic> data)
	{
		for (int i = 0; i < data.size(); i++) {
			// Each topic is changed in place. The text from a "<图片" marker up to the next ">" is
			// cut out, and del_content gets that result with its whitespace removed.
			String content = CommonUtils.removeSegments(
					data.get(i).getContent(), "<图片", ">");
			data.get(i).setContent(content);
			data.get(i).setDel_content(CommonUtils.removeWhitespace(content));
		}
	}

	private void setupPullListener() {
		// A new listener is installed on each onResume.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(),
				pauseOnScroll, pauseOnFling);
		refreshListView.setOnScrollListener(listener);
	}

	final void loadTopics(String url) {

		RequestParams params = new RequestParams();
		// Both values go as strings: the current offset and a fixed page size of 20.
		params.put("start", String.valueOf(startIndex));
		params.put("count", "20");
		String token = account.getAccessToken();
		HttpUtils.getWithTokenAndParams(TextUtils.isEmpty(token)?null:token, url, params, new GroupTopicsHandler(this));
	}

	private void initViews() {
		topicAdapter = new TopicAdapter(this);
		progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
		progressBar.setVisibility(View.VISIBLE);
		statusView = (TextView) findViewById(R.id.status_view);
		refreshListView = (PullToRefreshListView) findViewById(R.id.topic_pull_refresh_list);
		// The list stays hidden and the spinner visible until a response handler changes them.
		refreshListView.setVisibility(View.GONE);
		// BOTH lets the refresh listener react to a pull at the top and also at the bottom.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setAdapter(topicAdapter);
		refreshListView.setOnRefreshListener(new GroupTopicsRefreshListener(this));
		listViewHelper = new GroupTopicsListViewHelper(this);
		refreshListView.getRefreshableView().addHeaderView(listViewHelper
				.getListHeaderView());
		adContainer = (RelativeLayout) findViewById(R.id.ad_container);
		AdView.setAppSid(this, "YOUR_BAIDU_APP_SID");
		AdView.setAppSec(this, "YOUR_BAIDU_APP_SEC");
		AdView adView = new AdView(this);
		adView.setListener(new GroupTopicsAdListener(this, adView));
		// The container is cleared so it holds only this one ad view.
		adContainer.removeAllViews();
		adContainer.addView(adView);
	}

	public Object parseJson(String json, Object result, Class<?> clazz)
	{
		try
		{
			// On a parse failure the caller gets back the result it passed in. Reassigning the
			// parameter does not change the caller's variable, so only the return value counts.
			result = new Gson().fromJson(json, clazz);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{  
	    if (resultCode == RESULT_OK) 
	    {
				try {
					// requestCode is not checked, so any RESULT_OK reply is handled here. A
					// missing intent, a missing extra or the wrong type ends in the catch, and the
					// list is left as it was.
					Topic topic = (Topic) data.getSerializableExtra("topic_item");
					// Stripped like every loaded topic, so the list shows its text row.
					stripImages(new ArrayList<Topic>(Collections.singletonList(topic)));
					topicAdapter.getTopics().add(0, topic);
					topicAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.AppTheme);
		this.setContentView(R.layout.activity_group_topics);

		// Without a "groupID" extra, the fixed "haixiuzu" path is used.
		if (this.getIntent().getStringExtra("groupID") != null)
		{
			groupPath = getIntent().getStringExtra("groupID");
		} else
		{
			groupPath = "haixiuzu";
		}
		account = Application.getInstance().getSessionPrefs();
		setupActionBar();
		initViews();
		// Only the group info is requested here. The topic pages go through loadTopics.
		loadGroup("https://api.douban.com/v2/group/"+ groupPath );
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the id matched in onOptionsItemSelected to open the composer.
		menu.add(Menu.NONE, 1, Menu.NONE, "发表新话题")
				.setIcon(R.drawable.btn_compose_article)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The menu key is reported as not handled, and the superclass never sees it.
			return false;
		case KeyEvent.KEYCODE_BACK:
		{
			AppLogger.info(tag,"退出");
			// Back closes this screen at once.
			finish();
			return true;
		}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
			case 1:
				// Signed-out users are sent to login without a result request, so after logging in
				// they must tap compose again.
				if (TextUtils.isEmpty(account.getAccessToken()))
				{
					Intent intent2login = new Intent(this, LoginActivity.class);
					startActivity(intent2login);
				} else
				{
					Intent intent2topic = new Intent();
					intent2topic.setClass(this, NewTopicActivity.class);
					intent2topic.putExtra("groupID", groupPath);
					// Request code 1002 is not checked on return. Any RESULT_OK reply carrying
					// "topic_item" is added to the list.
					startActivityForResult(intent2topic, 1002);
				}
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
		setupPullListener();
		MobclickAgent.onResume(this);
	}

}
