/*
 * Shows a download-manager page inside a host Activity, listing three groups: running downloads,
 * finished downloads and recommended packages. onCreate reads the launch extras and an ad list and
 * builds a base query string. It then either closes at once (a Wi-Fi launch from the notification)
 * or builds the list from saved per-package download state and from the recommended packages. A
 * tap on a child acts by group: resume or cancel, install or open, or start a download. A long tap
 * offers deletion, allowed by bits of the canDelete extra. The static activityRunning flag keeps a
 * single page showing; onCreate sets it, and the back key, the Wi-Fi path and onDestroy clear it.
 */
package com.baidu.mobads.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.util.ConfigHelper;
import com.baidu.mobads.remote.util.CryptoHelper;
import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.util.SdkInfo;
import com.baidu.mobads.remote.download.DLObject;
import com.baidu.mobads.remote.download.DLPrefsHelper;
import com.baidu.mobads.remote.download.DownloaderManager;
import com.baidu.mobads.remote.download.MgrExpandableListAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancelDLActivity {
	/**
	 * Replaced by the "from" extra in onCreate; the value "notif" on Wi-Fi makes the page close
	 * without showing.
	 */
	private String fromSource = "notif";
	/**
	 * Counts the recommended packages added by addRecommendPkgs; it is reported as rcmdCnt.
	 */
	int recommendCount = 0;
	/**
	 * Bit flags from the "canDelete" extra: bit 0 allows deleting in group 0 and bit 1 in group 1,
	 * so 3 allows both and 2 allows only finished items.
	 */
	private int canDeleteFlags = 0;
	private String appsId = "naked";
	private String appSecret = "naked";
	String downloadPkg = "unknown";
	boolean downloading = false;
	private RelativeLayout rootLayout;
	Activity activity;
	Handler handler = new DLHandler(this);
	/**
	 * Keyed by package name; holds a DLObject for each listed package so that addRecommendPkgs
	 * skips packages that are already listed.
	 */
	HashMap<String, DLObject> pkgObjects = new HashMap<String, DLObject>();
	/**
	 * The list handed to the adapter; initView and addRecommendPkgs append to it.
	 */
	JSONArray dataList = new JSONArray();
	/**
	 * Set in onCreate and used on back to report how many seconds the page was open.
	 */
	static long startTime;
	/**
	 * Set while the manager page is showing; a second launch finishes at once.
	 */
	static boolean activityRunning = false;
	/**
	 * Titles of the three list groups.
	 */
	public static final String[] groups = new String[] { "   \u6b63\u5728\u4e0b\u8f7d",
			"   \u4e0b\u8f7d\u5b8c\u6210", "   \u7cbe\u54c1\u63a8\u8350" };
	public CancelDLActivity(Activity activity) {
this.activity=activity;		
	}
	/**
	 * Built in onCreate and starting with "&"; every request string starts with it.
	 */
	String baseParams;
	/**
	 * Runs RequestTask on a new thread so the request work stays off the calling thread.
	 */
	final void sendRequest(String extra) {
		new Thread(new RequestTask(this, extra)).start();
	}
	MgrExpandableListAdapter adapter;
	ExpandableListView listView;
	/**
	 * Builds the list from the saved download state and shows it.
	 */
	private void initView() {
		listView = new ExpandableListView(activity);
		listView.setCacheColorHint(Color.BLACK);
		// Each package has its own try inside the loop, so one bad entry is logged and skipped
		// without dropping the rest.
		try {
			JSONObject json = DLPrefsHelper.getAllPkgPref(activity);
			Iterator<String> it = json.keys();
			Logger.log("MgrDLActivity.init()" + json);
			while (it.hasNext()) {
				try {
					String pkgName = it.next();
					JSONObject value = (JSONObject) json.get(pkgName);
					String status = ConfigHelper.getDownloadStatus(activity, pkgName,
							"for_old_downloader", new HashMap<String, String>());
					DLObject dlObj = new DLObject();
					dlObj.setPkg(pkgName);
					dlObj.setIconPath(ConfigHelper.md5(pkgName) + ".png");
					dlObj.setUrl(value.optString("url", ""));
					dlObj.setTitle((value.optString("title")));
					dlObj.setAdid(value.optInt("adid"));
					// A record with dl 2 and cancelState "3" counts as canceled whatever status
					// was looked up; cancelState defaults to "1", so a record without it never
					// matches.
					if (value.optInt("dl", 0) == 2
							&&value.optString("cancelState", "1").equals("3")  ) {
						status="CANCELED";
					}
					Logger.log("MgrDLActivity.init " + pkgName + " " + status
							+ " " + value.optInt("dl", 0) + " "
							+ value.optString("cancelState", "1"));
					dlObj.setStatus(status);
					dlObj.setContentLength(value.optLong("contentLength"));
					dlObj.setDlCnt(value.optInt("dlCnt"));
					dlObj.setDlWay(value.optInt("dlWay"));
					dlObj.setName(value.optString("name"));
					// Done statuses go to group 1 at 100%, and DOWNLOADING or CANCELED to group 0
					// with computed progress. Any other status is neither listed nor put in
					// pkgObjects, so a recommended entry with that package name can still show in
					// group 2.
					if (status.equals("DOWNLOADED") || status.equals("INSTALLED")
							|| status.equals("DONE")) {
						dlObj.setGroupId(1);
						dlObj.setProgress(100);
						pkgObjects.put(pkgName, new DLObject(dlObj));
						dataList.put(dlObj);
					} else if (status.equals("DOWNLOADING")||status.equals("CANCELED")) {
						dlObj.setGroupId(0);
						dlObj.setProgress(DownloaderManager.getProgress(
								activity, dlObj));
						pkgObjects.put(pkgName, new DLObject(dlObj));
						dataList.put(dlObj);
					} else {
						continue;
					}
				} catch (Exception e1) {
					Logger.log(e1);
				}
			}
		} catch (Exception e) {
			Logger.log(e);
		}

		// The adapter must exist before addRecommendPkgs runs, because that method calls
		// adapter.addChild.
		adapter = new MgrExpandableListAdapter(activity, handler, groups,
				dataList);
		listView.setGroupIndicator(null);
		listView.setAdapter(adapter);

		listView.setOnChildClickListener(new ChildClickListener());
		listView.setOnGroupClickListener(new GroupClickListener());
		listView.setOnGroupCollapseListener(new GroupCollapseListener());
		listView.setOnGroupExpandListener(new GroupExpandListener());
		listView.setOnItemLongClickListener(new ItemLongClickListener());
		rootLayout.addView(listView);
		rootLayout.setBackgroundColor(Color.rgb(235, 235, 235));
		activity.setContentView(rootLayout);
		// expandedGroup starts at 2, so the recommended group opens expanded.
		listView.expandGroup(expandedGroup);

		addRecommendPkgs();
		Logger.log("MgrDLActivity after addRcmdPkgs:" + dataList.length());
		
		
		new Thread(new PostInitTask(this)).start();
		
		// Runs after addRecommendPkgs, so rcmdCnt holds the final count of recommended packages
		// added.
		String para = baseParams + "&from=" + fromSource + "&rcmdCnt="
				+ recommendCount + "&adListState=" + ConfigHelper.adListState+"&pkg="+downloadPkg+
				"&isDownloading="+downloading;
		sendRequest(para);
	}

	/**
	 * Index of the expanded group; -1 means none is expanded. GroupClickListener keeps it up to
	 * date.
	 */
	int expandedGroup = 2;

	/**
	 * Adds the recommended packages that are not listed yet to group 2.
	 */
	final void addRecommendPkgs() {
		Set<String> pkgs = ConfigHelper.rcmdPkgs.keySet();
		Logger.log("MgrDLActivity.add rcmdPkgs:" + pkgs.size());
		for (String pkg : pkgs) {
			// A package already in the list, downloaded or running, is not offered again as a
			// recommendation.
			if (!pkgObjects.containsKey(pkg)) {
				Logger.log("MgrDLActivity.add pkg:" + pkg);
				try {
					String iconName = ConfigHelper.md5(pkg) + ".png";
					JSONObject value = ConfigHelper.rcmdPkgs
							.get(pkg);
					DLObject dlObj = new DLObject();
					dlObj.setGroupId(2);
					dlObj.setPkg(pkg);
					dlObj.setIconPath(iconName);
					dlObj.setUrl(value.optString("url", ""));
					dlObj.setTitle(value.optString("tit"));
					dlObj.setDescription(value.optString("desc"));
					dlObj.setStatus("NONE");
					dlObj.setContentLength(value.optLong("sz"));
					dlObj.setAdid(value.optInt("id"));
					// dlWay becomes 1 when isTooLarge is true and 0 otherwise.
					dlObj.setDlWay(  value.optBoolean("isTooLarge")? 1: 0);
					dlObj.setQk(value.optString("qk"));
					pkgObjects.put(pkg, new DLObject(dlObj));
					recommendCount++;
					dataList.put(dlObj);
					// Also added to the adapter so that it shows in the list, which is already
					// built.
					adapter.addChild(dlObj);
					// Each icon is fetched on its own thread, named by the MD5 of the package name
					// plus ".png".
					new Thread( new RcmdIconTask(this, iconName, value, dlObj)).start();
				} catch (Exception e) {
					Logger.log("MgrDLActivity.add rcmdPkgs:", e);
				}
			}

		}
		// The flag is cleared after the pass even when nothing was added.
		ConfigHelper.rcmdFlag.set(false);
	}

	/**
	 * Reads the intent extras and the ad list, then shows the page.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		
		// A page is already showing, so this launch closes at once and touches no shared state.
		if (activityRunning) {
			activity.finish();
			return;
		}

		startTime = System.currentTimeMillis();

		try {
			// The extras replace the defaults; a missing string extra gives null and a missing
			// "canDelete" gives 0, which allows no deletes.
			fromSource = activity.getIntent().getStringExtra("from");
			canDeleteFlags = activity.getIntent().getIntExtra("canDelete", 0);
			Logger.log("CancelDLActivity canDelete=" + canDeleteFlags);
			appsId = activity.getIntent().getStringExtra("appsid");
			appSecret = activity.getIntent().getStringExtra("appsec");
			downloadPkg = activity.getIntent().getStringExtra("dlPkg");
			String adListStr = activity.getIntent().getStringExtra("adList");

			try {
				// An unparsable extra is logged and setAdList is skipped. If the extra has no "ad"
				// array or an empty one, the list is read from the saved file, and an empty file
				// becomes an empty array.
				JSONObject tmp = new JSONObject(adListStr);

				JSONArray adList = tmp.optJSONArray("ad");
				if (null == adList || adList.length() == 0) {
					try {
						String adListString = ConfigHelper
								.readFile(activity, ConfigHelper.CMD_LIST_FILE);
						JSONObject adListJson = null;
						if (adListString == null || adListString.equals("")) {
							adListJson = new JSONObject("{\"ad\":[]}");
						} else {
							adListJson = new JSONObject(adListString);
						}
						Logger.log("CancelDLActivity.onCreate \u4ecercmdList.txt\u8bfb\u53d6\u6e05\u5355");
						adList = adListJson.optJSONArray("ad");
						ConfigHelper.adListJson = adListString;
					} catch (Exception e) {
						Logger.log("CancelDLActivity.onCreate" + e);
					}

				} else {
					Logger.log("CancelDLActivity.onCreate \u4eceintent\u4e2d\u8bfb\u53d6\u6e05\u5355");
					ConfigHelper.adListJson = adListStr;
				}
				// Gets whichever array was found; optJSONArray gives null when the file's JSON has
				// no "ad" key.
				ConfigHelper.setAdList(adList);
			} catch (Exception e) {
				Logger.log(e);
			}
		} catch (Exception e) {
			Logger.log(e);
		}

		boolean isWifi = "wifi".equals(AdManager.getActiveType(activity));
		// Example result:
		// "&sn=<hash>&pack=<package>&v=android_<version>&swi=true&appsid=<id>&brand=<brand>&canDelete=3".
		// The device id goes out only in hashed form.
		baseParams = "&sn="
				+ CryptoHelper.hash(AdManager.getDeviceId(activity))
				+ "&pack="
				+ AdManager.getAppPackage(activity)
				+ "&v=android_"
				+ SdkInfo.VERSION
				+ "&swi="
				+ isWifi
				+ "&appsid="
				+ appsId

				+ "&brand=" + AdManager.getPhoneOSBrand()
				+ "&canDelete=" + canDeleteFlags;

		rootLayout = new RelativeLayout(activity);
		// Set only after the duplicate check, so the instance that is showing owns the flag.
		activityRunning = true;
		
		if (DownloaderManager.isDownloading( downloadPkg)) {
			 downloading=true;
		}

		Logger.log("CancelDLActivity.isWifi:" + isWifi + " from="
				+ fromSource);
		// On Wi-Fi with a notification launch there is no page, so the flag is cleared right away
		// and WifiNotifTask does the work in the background.
		if (isWifi && "notif".equals(fromSource)) {

			activity.finish();
			activityRunning = false;
			new Thread(new WifiNotifTask(this)).start();
			return;

		} else {
			// The theme is set before initView calls setContentView.
			activity.setTheme(android.R.style.Theme_Light);
			initView();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		try {
			Logger.log(new Object[] { "MgrDLActivity", "MgrDLActivity.onKeyDown" });
			// On back the page reports its end, for example 95000 ms open gives period=95, clears
			// the flag and runs ExitTask.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				activity.finish();
				String extra = "&from=endMgrPage&rcmdCnt=" + recommendCount
						+ "&adListState=" + ConfigHelper.adListState + "&period="
						+ (System.currentTimeMillis() - startTime) / 1000+"&pkg="+downloadPkg+
						"&isDownloading="+downloading;
				sendRequest(baseParams + extra);
				activityRunning = false;
				new Thread(new ExitTask(this)).start();
			}
		} catch (Exception e) {
			Logger.log(e);
		}
		// Only BACK is consumed; other keys return false and go on to default handling.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	/**
	 * A page closed by any other way than BACK lets the next launch show again.
	 */
	protected void onDestroy() {
		// rootLayout is null in an instance that closed at the duplicate check, so that instance
		// cannot clear the flag of the page that is showing.
		if (rootLayout != null) {
			activityRunning = false;
		}
	}

	class ChildClickListener implements ExpandableListView.OnChildClickListener {
		final CancelDLActivity page = CancelDLActivity.this;
		/**
		 * Builds an activation record and passes it as text after the "{activity}|||" prefix to
		 * ExtraQuery.sendActivation through ConfigHelper.invokeMethod. canDelete is sent as the
		 * flags plus one. Any exception, including from reading the phone's device id, is logged.
		 */
		private void sendActivation(DLObject di) {
			try {
				JSONObject tmp = new JSONObject();

				tmp.put("appsec", appSecret);
				tmp.put("appsid", appsId);
				tmp.put("pack", AdManager.getAppPackage(activity));
				tmp.put("adid", di.getAdid());
				tmp.put("pkg", di.getPkg());
				tmp.put("pk", di.getPkg());
				tmp.put("qk", di.getQk());
				tmp.put("autoOpen", false);

				tmp.put("url2", "");
				tmp.put("exp_id", "");
				tmp.put("exp2", "");
				tmp.put("v", SdkInfo.WRAPPER_DEFAULT + "_"
						+ SdkInfo.VERSION);
				String imei = ((TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
				tmp.put("sn", imei);
				tmp.put("iconfrom", "mgrPage");
				tmp.put("canCancel", true);
				tmp.put("canDelete", canDeleteFlags + 1);
				tmp.put("dlTunnel", 3);
				tmp.put("popNotif", true);
				ConfigHelper.invokeMethod(activity,
						"com.baidu.mobads.patch.ExtraQuery", "sendActivation",
						"{activity}|||" + tmp.toString());
			} catch (Exception e) {
				Logger.log(e);
			}
		}

		private void startDownload(final DLObject di) {
			String canCancel="canCancel";
			String popNotif="popNotif";
			String dlTunnel="dlTunnel";
			String originUrl="originUrl";
			
			
			// Written by hand as JSON; for adid 42 it gives
			// {"canCancel":true,"originUrl":"","dlTunnel":3,"popNotif":true,"adid":42}.
			String payload = "{\""+canCancel+"\":true,\""+originUrl+"\":\"\",\""+dlTunnel+"\":3,\""+popNotif+"\":true,\"adid\":"
					+ di.getAdid() + "}";
			new DownloaderTask(activity, di.getUrl(),
					di.getTitle(), di.getPkg(), payload);
			// Moves the item from group 2 to group 0, both on the object and in the adapter. Its
			// file name is the MD5 of the URL plus ".apk", which openDownloaded later looks up
			// under bddownload.
			di.setGroupId(0);
			di.setStatus("DOWNLOADING");
			di.setName(ConfigHelper.md5(di.getUrl()) + ".apk");
			adapter.chgGroup(di, 2, 0);
			sendActivation(di);
		}

		private void openDownloaded(final DLObject di) {
			// DOWNLOADED opens the installer for the saved APK, and INSTALLED or DONE launch the
			// app. Any status sends the activation.
			if (di.getStatus().equals("DOWNLOADED")) {
				File apkFile = ConfigHelper.externalFile("bddownload/"
						+ di.getName());
				Logger.log("actionForDLed\uff1a/mnt/sdcard/bddownload/"
						+ di.getName());
				Uri uri = Uri.fromFile(apkFile);
				Intent installintent = new Intent(Intent.ACTION_VIEW);
				installintent.addCategory(Intent.CATEGORY_DEFAULT);
				installintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installintent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				activity.startActivity(installintent);
			} else if (di.getStatus().equals("INSTALLED")
					|| di.getStatus().equals("DONE")) {
				AdManager.openApp(activity, di.getPkg());
			}
			sendActivation(di);
		}

		/**
		 * Resumes a canceled download, or asks whether to cancel a running one.
		 * 
		 * @param di
		 */
		private void resumeOrCancel(final DLObject di) {
			// A canceled item resumes by saving dl=1, cancelState=1 and dlCnt plus one, then
			// starting the downloader. Any other item gets a three-choice dialog that can't be
			// dismissed by tapping outside.
			if (di.getStatus().equals("CANCELED")) {
				HashMap<String, String> pref = new HashMap<String, String>();
				pref.put("dl", "1");
				pref.put("cancelState", "1");
				pref.put("dlCnt", (di.getDlCnt() + 1) + "");
				di.setStatus("DOWNLOADING");
				DLPrefsHelper.saveAkey(activity, di.getPkg(), pref);
				DownloaderManager.startDownload(activity);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setTitle("\u53d6\u6d88")
						.setMessage(di.getTitle() + " \u6b63\u5728\u4e0b\u8f7d, \u662f\u5426\u53d6\u6d88?")
						.setNegativeButton("\u53d6\u6d88\u4e0b\u8f7d",
								new CancelDownloadListener(this,di))
						.setPositiveButton("\u7ee7\u7eed\u4e0b\u8f7d", new ContinueDownloadListener(this,di));
				builder.setNeutralButton("\u4ec5WIFI\u4e0b\u8f7d",
						new WifiOnlyListener(this,di));

				builder.setCancelable(false);
				Dialog dialog = builder.show();
				dialog.setOnKeyListener(new CancelDialogKeyListener(this,dialog));
			}

		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPos, int childPos, long id) {
			try {

				final DLObject di = (DLObject) adapter.getChild(groupPos,
						childPos);
				// The group index picks the action; the click is always consumed, and any failure
				// is logged.
				if (groupPos == 0) {
					resumeOrCancel(di);
				} else if (groupPos == 1) {
					openDownloaded(di);
				} else if (groupPos == 2) {
					startDownload(di);
				}

			} catch (Exception e) {
				Logger.log(e);
			}
			return true;
		}
	}

	class GroupClickListener implements ExpandableListView.OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView eListView, View v,
				int groupPos, long id) {
			// Keeps at most one group expanded; returning true stops the default toggle from also
			// running.
			if (expandedGroup == -1) { // nothing expanded: expand the clicked group
				eListView.expandGroup(groupPos);
				eListView.setSelectedGroup(groupPos);
				expandedGroup = groupPos;
			} else if (expandedGroup == groupPos) { // clicked the expanded group: collapse it
				eListView.collapseGroup(expandedGroup);
				expandedGroup = -1;
			} else { // another group: collapse the current one, expand the clicked one
				eListView.collapseGroup(expandedGroup);
				eListView.expandGroup(groupPos);
				eListView.setSelectedGroup(groupPos);
				expandedGroup = groupPos;
			}

			return true;
		}

	}

	class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

		@Override
		public void onGroupCollapse(int groupPos) {

		}

	}

	class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {

		@Override
		public void onGroupExpand(int groupPos) {
		}
	}

	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		final CancelDLActivity page = CancelDLActivity.this;

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View v, int pos,
				long id) {
			try {
				final DLObject dlObject = (DLObject) adapterView
						.getItemAtPosition(pos);

				// Group 2 is not consumed. Group 0 needs bit 0 and otherwise is consumed with no
				// dialog; group 1 needs bit 1 and otherwise is not consumed. With flags 2, only
				// finished items show the dialog.
				if (dlObject.getGroupId()==2) {
					return false;
				}
				if (dlObject.getGroupId()==0) {
					if (canDeleteFlags%2!=1) {
						return true;
					}
				}
				else if (dlObject.getGroupId()==1) {
                                        if ((canDeleteFlags>>1)%2!=1) {
						return false;
					}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setTitle("\u5220\u9664").setMessage("\u786e\u8ba4\u5220\u9664  " + dlObject.getTitle())
						.setNegativeButton("\u53d6\u6d88",
								new DeleteCancelListener(this)).
								setPositiveButton("\u5220\u9664", new DeleteConfirmListener(this,dlObject));
				builder.setCancelable(false);
				Dialog dialog = builder.show();
				dialog.setOnKeyListener(new DeleteDialogKeyListener(this,dialog));

			} catch (Exception e) {
			}
			// Any failure is swallowed and the long click still counts as handled.
			return true;
		}

	}

}
