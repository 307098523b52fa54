/*
 * Main screen, combining a swipeable pager of fragments, a side drawer and a banner ad. onCreate
 * must fetch the session prefs before setupDrawer, which reads the stored user id. initViews must
 * also run first, because it finds the drawer views that setupDrawer wires up. The drawer's third
 * entry shows login or logout. It is relabelled from activity results and again on every resume.
 * Push extras holding a JSON "id" open that topic. Update checks, feedback sync, analytics and
 * push pause/resume are handled in onCreate and the lifecycle methods.
 */
package com.obvinia.hxz.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobads.AdView;
import com.obvinia.hxz.Application;
import com.obvinia.hxz.R;
import com.obvinia.hxz.model.DrawerItem;
import com.obvinia.hxz.utils.AppLogger;
import com.obvinia.hxz.utils.SessionPrefs;
import com.obvinia.hxz.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DrawerAdapter;
import unnamed.MainPagerAdapter;

public class MainActivity extends FragmentActivity {

	private final String tag = "MainActivity";
	private MainPagerAdapter pagerAdapter;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ViewPager viewPager;
	private DrawerAdapter drawerAdapter;
	private ActionBar actionBar;
	private ActionBarDrawerToggle drawerToggle;
	private ArrayList<DrawerItem> drawerItems;
	/**
	 * Starting at 0 makes the first back press always show the toast, since the current time is
	 * far more than 3000 ms past 0.
	 */
	private long lastBackPressTime = 0;
	FeedbackAgent feedbackAgent;
	SessionPrefs account;
	RelativeLayout adContainer;
	private String topicId;

	private void initViews() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer_list);
		viewPager = (ViewPager) findViewById(R.id.pager);
		adContainer = (RelativeLayout)findViewById(R.id.ad_container); 
		// These app credentials must be set before the AdView is created.
		AdView.setAppSid(this, "YOUR_BAIDU_APP_SID"); 
		AdView.setAppSec(this, "YOUR_BAIDU_APP_SEC"); 
		AdView adView = new AdView(this);
		adView.setListener(new MainAdListener(this,adView));
		adContainer.removeAllViews();
		adContainer.addView(adView); 
	}

	private void setupActionBar() {
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.actionbar_icon);
		actionBar.setTitle(getString(R.string.hxzMain));
	}

	private void setupDrawer() {
		drawerItems = new ArrayList<DrawerItem>();
		// Labelled as MainItemClickListener acts: settings, feedback, then login or profile.
		drawerItems.add(new DrawerItem(R.drawable.group,
				getString(R.string.setting_title)));
		drawerItems.add(new DrawerItem(R.drawable.favorite,
				getString(R.string.feedback)));
		// The third item is labelled from whether a user id is stored. Index 2 is relied on in
		// onActivityResult and onResume.
		if (TextUtils.isEmpty(account.getUserId()))
			drawerItems.add(new DrawerItem(R.drawable.user, getString(R.string.login)));
		else
			drawerItems.add(new DrawerItem(R.drawable.user, getString(R.string.logout)));
		drawerAdapter = new DrawerAdapter(this, drawerItems);
		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(new MainItemClickListener(this));
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		drawerToggle = new MainDrawerToggle(this, this, drawerLayout,
				R.drawable.ic_drawer, R.string.hxzMain, R.string.hxzMain);
		drawerLayout.setDrawerListener(drawerToggle);
	}

	private void setupViewPager() {
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
		// Keeps two pages on each side of the current one alive, so nearby fragments are not
		// recreated when swiping.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{  
	    if (resultCode == RESULT_OK) 
	    {
			// Result 1000 relabels the item for login and 1001 for logout. Other codes leave the
			// drawer alone.
			if(requestCode == 1000){
				((DrawerItem) drawerAdapter.getItem(2)).setTitle(
						getString(R.string.login));
				drawerAdapter.notifyDataSetChanged();
			}else if(requestCode == 1001){
				((DrawerItem) drawerAdapter.getItem(2)).setTitle(
						getString(R.string.logout));
				drawerAdapter.notifyDataSetChanged();
			}
	    }
		// This is called for every result, so the superclass can still pass results on to
		// fragments.
		super.onActivityResult(requestCode, resultCode, data); 
	}
	
	// A second back press within 3 seconds closes the app
	@Override
	public void onBackPressed() {
		AppLogger.info(tag,"退出");
		long currentTime = System.currentTimeMillis();
		// Example: a press at 10,000 ms shows the toast and stores that time. A press at 12,500 ms
		// (2,500 later) finishes. A press at 14,000 ms instead (4,000 later) shows the toast
		// again.
		if (currentTime - lastBackPressTime > 3000) {
			ToastUtils.showToast(this, "再按一次退出程序");
			lastBackPressTime = currentTime;
		} else {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The drawer toggle must see configuration changes to keep its indicator in step.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.AppTheme);
		this.setContentView(R.layout.activity_main);
		account = Application.getInstance().getSessionPrefs();
		setupActionBar();
		initViews();
		setupDrawer();
		setupViewPager();
		// Any extra holding a JSON object with an "id" names a topic to open
		final Bundle bundle = this.getIntent().getExtras();
		if(bundle !=null){
			// Every extra is tried. A non-string value gives null from getString, and a string
			// that is not JSON is caught. If several carry an "id", the one iterated last wins.
			for (String key : bundle.keySet()) 
		    { 
				String extrasJson = bundle.getString(key);  
				if(extrasJson!=null && !TextUtils.isEmpty(extrasJson)){
					 try{
						 JSONObject extraJson = new JSONObject(extrasJson); 
						 if(!extraJson.isNull("id")){
							 topicId = extraJson.getString("id");
						 }
					 }catch(JSONException e){
						 e.printStackTrace();
					 }
				 }		
		    }
		 }
		AppLogger.debug(tag, "ID:" + topicId);
		if(!TextUtils.isEmpty(topicId)){
			Intent intent2Topic = new Intent();
			intent2Topic.setClass(this,TopicCommentActivity.class);
			intent2Topic.putExtra("id", topicId);
			// The topic screen opens on top, and this activity stays below it.
			startActivity(intent2Topic);
		}
		UmengUpdateAgent.update(this);          
		UmengUpdateAgent.setUpdateCheckConfig(false);
		feedbackAgent = new FeedbackAgent(this);
        // Started on each creation, so fresh feedback replies are fetched whenever the main screen
        // is built.
        feedbackAgent.sync();  
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toggle handles the home icon by opening or closing the drawer.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the restored state is applied, so the drawer indicator matches whether the
		// drawer is open.
		drawerToggle.syncState();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		// Relabelling from the stored user id on every resume keeps the item correct even when the
		// session changed on another screen.
		if (!TextUtils.isEmpty(account.getUserId())){
			((DrawerItem) drawerAdapter.getItem(2)).setTitle(
					getString(R.string.logout));
			drawerAdapter.notifyDataSetChanged();
		}else{
			((DrawerItem) drawerAdapter.getItem(2)).setTitle(
					getString(R.string.login));
			drawerAdapter.notifyDataSetChanged();
		}
	}

}
