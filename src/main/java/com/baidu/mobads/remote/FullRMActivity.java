/*
 * Shows a full-screen ad page inside a host Activity. onCreate reads up to five toolbar URLs and a
 * JSON "url" extra with the page URL, the ad JSON, the size and the orientation, then sets the
 * orientation and full screen, loads the ad view in the background and adds a close button and an
 * optional toolbar. Static fields shared across instances hold the current activity, pending ad
 * view, JS interface and callback. onDestroy sends one log for the pending ad view, destroys the
 * callback and clears these statics. onCreate must run first, because reportLog reads jsInterface,
 * which onCreate sets.
 */
package com.baidu.mobads.remote;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.util.ConfigHelper;
import com.baidu.mobads.remote.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FullRMActivity {

	/**
	 * 0 means landscape, 1 portrait and 2 auto, the default; any other value leaves the field as
	 * it was.
	 */
	static int orientation = 2;
	/**
	 * Set in onCreate and cleared once the log is sent, so each page is reported at most once.
	 */
	static AdView pendingAdView;

	static JsInterface jsInterface;

	static ArHelper callback = null;
	static Activity activity;

	AdView adView;

	int layoutWidth;
	int layoutHeight;

	String adJson;
	String url;

	int lastIndex = -1;
	int barWidth = 100;
	int barHeight = 100;
	boolean ready = false;
	int adHeight = 1;
	int adWidth = 1;
	long startTime = 0;

	public FullRMActivity(Activity activity) {
		FullRMActivity.activity = activity;
		Logger.log("[FullRMActivity]constructor");
	}

	private void addCloseButton(RelativeLayout rl) {
		int width = AdManager.getWindowWidth(activity);
		int height = AdManager.getWindowHeight(activity);
		// Scaled against a 480x800 baseline: a width of 720 gives a ratio of 1.5, so a 40 px icon
		// becomes 60x60. Both sides use widthRatio, so the button stays square.
		float widthRatio = (float) (width / 480.0);
		float heightRatio = (float) (height / 800.0);
		Bitmap closeIcon = ConfigHelper.decodeBitmap(ConfigHelper.getResource("__videosdk_close_btn"), false);
		ImageView closeBtn = new ImageView(activity);
		closeBtn.setImageBitmap(closeIcon);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int)(widthRatio
				* closeIcon.getWidth()), (int) (widthRatio * closeIcon.getWidth()));
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addView(closeBtn, buttonParams);
		closeBtn.setOnClickListener(new CloseClickListener(this));
	}

	private void callbackDestroy() {
		if (callback != null) {
			callback.destroy();
		}
	}

	private void reportLog() {
		if (pendingAdView != null) {
			JSONObject msg = new JSONObject();
			try {
				msg.put("ad", adJson);
				// The toolbar log is added only when a toolbar exists; it takes counts 0, 3 and 4
				// and the log URL.
				msg.put("rmLog", "" + jsInterface.rmLogFlags);
				msg.put("start", startTime);
				if (hasToolbar) {
					JSONObject toolLog = new JSONObject();
					toolLog.put("logurl", urls[0]);
					toolLog.put("toolbar", toolbarCounts[0]);
					toolLog.put("search", toolbarCounts[3]);
					toolLog.put("sms", toolbarCounts[4]);
					toolLog.put("at", actionType);
					msg.put("toolbarLog", toolLog);
				}
			} catch (JSONException e) {
				Logger.log(e);
			}
			AdContainer container = pendingAdView.getAdContainer();
			container.setReportEnabled(true);
			container.sendLog(msg.toString());
			Logger.log(new Object[] { "FullRMActivity", msg.toString() });
			pendingAdView = null;
		}
	}

	/**
	 * Reads the intent extras and builds the full-screen ad layout.
	 */
	public void onCreate(Bundle savedInstanceState) {
		try {
			
				// Index order is log, weibo, map, search and sms, matching tabPaths; tabPaths[0]
				// is empty, so the log URL never counts as a tab.
				this.urls[0]=activity.getIntent().getStringExtra("logUrl");
				this.urls[1]=activity.getIntent().getStringExtra("weiboUrl");
				this.urls[2]=activity.getIntent().getStringExtra("mapUrl");
				this.urls[3]=activity.getIntent().getStringExtra("searchUrl");
				this.urls[4]=activity.getIntent().getStringExtra("smsUrl");
				actionType=activity.getIntent().getIntExtra("action_type",
						0);
			
			tabPaths[0]="";
			tabPaths[1]="/res/"+"__toolbar_weibo_tab";
			tabPaths[2]="/res/"+"__toolbar_map_tab";
			tabPaths[3]="/res/"+"__toolbar_search_tab";
			tabPaths[4]="/res/"+"__toolbar_sms_tab";
			// Counts URLs that are not null or empty and have a tab path; for example, only map
			// and sms set gives 2.
			for (int i = 0; i < urls.length; i++) {
				if (!"".equals(urls[i]) && urls[i] != null
						&& !"".equals(tabPaths[i])) {
					toolbarCount++;
				}

			}
			if (toolbarCount > 0) {
				hasToolbar = true;
			} else {
				hasToolbar = false;
			}
		} catch (Exception e) {
			hasToolbar = false;
			Logger.log(new Object[] { "FullRMActivity", "exception when getIntent" });
		}
		try {
			// Every key is required; a missing one throws and is logged, leaving the defaults in
			// place, and url may then stay null.
			JSONObject urlobj = new JSONObject(activity.getIntent()
					.getStringExtra("url"));
			url = urlobj.getString("url");
			adJson = urlobj.getString("ad");
			adHeight = urlobj.getInt("h");
			adWidth = urlobj.getInt("w");
			String ori = urlobj.getString("orientation");
			if (ori.equals("horizontal")) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				orientation = 0;
			} else if (ori.equals("vertical")) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				orientation = 1;
			} else if (ori.equals("auto")) {
				orientation = 2;

			}
			Logger.log("[FullRMActivity]onCreate url:" + url + " ad:" + adJson
					+ " height:" + adHeight + " width:" + adWidth + " ori:"
					+ orientation);
		} catch (Exception e) {
			Logger.log(e);
		}
		// requestWindowFeature has to come before setContentView, or Android throws.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int mFullscreenWidth = AdManager.getWindowWidth(activity);
		int mFullscreenHeight = AdManager.getWindowHeight(activity);
		RelativeLayout rl = new RelativeLayout(activity);
		adView = AdView.createSquare(activity, "", 1);
		// Marks this view as the one reportLog reports on destroy.
		pendingAdView = adView;
		adView.loadInBackground(url);
		jsInterface = adView.getAdContainer().getJsInterface();
		jsInterface.setFullContext(activity);
		adView.setVisibility(View.VISIBLE);
		// the ad view fills the window and is centered in its parent
		layoutWidth = mFullscreenWidth;
		layoutHeight = mFullscreenHeight;
		RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(
				layoutWidth, layoutHeight);
		pm.addRule(RelativeLayout.CENTER_IN_PARENT);
		adView.setLayoutParams(pm);
		rl.addView(adView);
		addCloseButton(rl);
		if (hasToolbar) {
			// Passes the same toolbarCounts array that reportLog reads later.
			new ToolbarLayout(activity, urls, tabPaths, tabEnabled, hasToolbar,
					toolbarCounts, toolbarCount).addToolBar(rl);
		}

		activity.setContentView(rl);
		// Taken after the content is set and sent as "start" in the log.
		startTime = System.currentTimeMillis();
		Logger.log("width:" + adView.getWidth() + " height:" + adView.getHeight());
	}

	public void onDestroy() {
		Logger.log("[FullRMActivity]onDestroy()");
		// The log is sent before the statics are cleared, because reportLog needs pendingAdView
		// and jsInterface.
		reportLog();
		callbackDestroy();

		pendingAdView = null;
		jsInterface = null;
		activity = null;
		callback = null;
	}

	protected void onPause() {
		Logger.log(new Object[] { "FullRMActivity", "onPause" });
	}

	protected void onRestart() {
		Logger.log(new Object[] { "FullRMActivity", "onRestart" });
		// Heading watch restarts only when a callback is registered.
		if (callback != null) {
			jsInterface.startHeadingWatch(jsInterface.positionCallbackId);
		}
	}

	private String[] urls = new String[5];
	private String[] tabPaths = new String[5];
	private boolean[] tabEnabled = new boolean[5];
	private boolean hasToolbar = false;
	private int[] toolbarCounts = new int[5];
	private int actionType = 0;

	public void onResume() {
		Logger.log(new Object[] { "FullRMActivity", "onResume" });

	}

	protected void onStart() {
		Logger.log(new Object[] { "FullRMActivity", "onStart" });
	}

	protected void onStop() {
		Logger.log(new Object[] { "FullRMActivity", "onStop" });
	}

	int toolbarCount = 0;

}
