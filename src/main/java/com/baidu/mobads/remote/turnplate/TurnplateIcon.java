/*
 * Draws floating ad entry points over an activity's decor view: a draggable side icon for each
 * activity, a "more" tab placed next to an ad view, a side tab for interstitials, and a
 * wheel-style dialog or full-window web page that lists ads. updateIcons takes server JSON,
 * records the request metadata and the screen geometry, and hands the ad array to
 * IconPrepareThread. formatAndPrepareIcons turns such an array into adList, removing duplicate
 * packages and caching icon images under external storage. When the float opens, buildFloatList
 * refreshes download and install states and picks up to eight ads that are not yet done, topping
 * up from a built-in regular list. Static fields track which tabs are showing and hold one
 * side-icon slot per activity; the views' detach callbacks reset them, and sendData reports each
 * show and click on its own thread.
 */
package com.baidu.mobads.remote.turnplate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewAnimator;

import com.baidu.mobads.remote.Act;
import com.baidu.mobads.remote.AdManager;
import com.baidu.mobads.remote.AdView;
import com.baidu.mobads.remote.DownloaderTask;
import com.baidu.mobads.remote.InnerIntersitial;
import com.baidu.mobads.remote.JsInterfaceParent;
import com.baidu.mobads.remote.util.AdWebView;
import com.baidu.mobads.remote.util.ConfigHelper;
import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.download.AdListPrefHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TurnplateIcon {
  /**
   * Computed once when the class loads; every download and icon path is built from it, for example
   * "<externalDir>/bddownload/icons".
   */
  private static final String externalDir = Environment.getExternalStorageDirectory().toString();
  /**
   * Created on the first getInstance call and then reused by every later caller.
   */
  private static TurnplateIcon instance = null;
  /**
   * Values of the showType and from strings that route showIcons, showFloat and updateIcons; the
   * same strings are passed to sendData as the reported source.
   */
  public static final String SHOW_TYPE_ICON = "icon";
  public static final String SHOW_TYPE_ICON_LP = "lp_icon";
  public static final String SHOW_TYPE_MORE = "more";
  public static final String SHOW_TYPE_INTER = "inter";
  public static final String SHOW_TYPE_RTOP = "rtop";
  public static final String SHOW_TYPE_ADSERV = "adserv";
  public static final String SHOW_TYPE_YSLD = "ysld";
  public static final String SHOW_TYPE_LU = "lu_icon";
  public static final String SHOW_TYPE_ICON_DULI = "icon_duli";
  /**
   * Only STYLE_LUNPAN opens the native TurnplateDialog; showFloat sends any other style to the web
   * page in showDecorWebView.
   */
  public static final String STYLE_LUNPAN = "lunpan";
  public static final String STYLE_LEFTBAR = "leftbar";
  /**
   * Base page for the web-view float; showDecorWebView appends the button and window geometry, the
   * style, from and tag as query parameters.
   */
  public static final String MORE_URL = "http://mobads.baidu.com/ads/more.html";
  /**
   * Published by formatAndPrepareIcons in a single assignment; it stays null until the first
   * successful run, which is what isIconsReady checks.
   */
  List<Ad> adList;
  /**
   * Built-in fallback ads, filled once by prepareRegularList; buildFloatList uses them to bring
   * the list up to eight entries.
   */
  List<Ad> regularList;
  Context context;
  /**
   * Set just before IconPrepareThread starts; while it is true, updateIcons ignores new general ad
   * data. In this class it is reset only on the failing paths.
   */
  boolean updating = false;
  String lastData = "";
  /**
   * Set by updateIcons on the first data it accepts; formatAndPrepareIcons, prepareRegularList and
   * getUninstalledList build cache paths from it, so updateIcons must have run first.
   */
  String iconDir;
  /**
   * Window size in pixels, refreshed by updateIcons, showIcons and addInterIcon; it converts
   * percentage tops into margins and decides whether the more tab goes above or below the ad.
   */
  int screenWidth, screenHeight;
  /**
   * Request metadata copied from the update JSON keys "v", "sn" and "dataLogUrl", kept on the
   * instance that sendData hands to SendDataThread.
   */
  public String totalV = "";
  public String totalSN = "";
  public String totalDataLogUrl = "";
  /**
   * Location values from the update JSON keys "province", "city", "x" and "y"; each defaults to 0
   * when the key is absent.
   */
  public int province = 0;
  public int city = 0;
  public long lng = 0, lat = 0;
  /**
   * Package names of the current adList; getUninstalledList skips these so that an app already
   * shown as an ad is not listed a second time.
   */
  HashSet<String> adPackages = new HashSet<String>();

  /**
   * Set only by hideForJC, so showAgainForJC restores a tab that was hidden but not one that was
   * removed.
   */
  boolean jcHidden = false;
  boolean reserved = false;
  
  /**
   * Top of the visible display frame, in effect the status bar height, captured when updateIcons
   * accepts data.
   */
  int statusBarTop;
  /**
   * Maps a getActivityKey string to that activity's side icon, allowing one slot per activity;
   * IconView removes the entry when its view detaches.
   */
  static HashMap<String, IconSlot> iconSlots = new HashMap<String, IconSlot>();
  /**
   * State of the "more" tab: its view, its full-screen wrapper, its size in pixels (the defaults
   * are replaced by density-based values in addJcIcon), a showing flag, and the tag and style it
   * was opened with.
   */
  static IconViewForJC jcIcon;
  static RelativeLayout jcLayout;
  static int jcWidth = 70, jcHeight = 80;
  static boolean jcShowing = false;
  static String jcTag = "";
  static String jcStyle = STYLE_LUNPAN;
  /**
   * Same state for the interstitial side tab; the flag is cleared when IconViewForInter detaches.
   */
  static IconViewForInter interIcon;
  static RelativeLayout interLayout;
  static int interWidth = 70, interHeight = 80;
  static boolean interShowing = false;
  static String interTag = "";

  /**
   * isIconsReady requires this flag to be true as well as adList being set.
   */
  static boolean morePreloaded = true;
  static boolean moreFlag = false;
  /**
   * Event codes passed as the type argument of sendData for an icon show, an icon click and a
   * wheel click.
   */
  public static final int TYPE_ICON_SHOW = 340;
  public static final int TYPE_ICON_CLICK = 35;
  public static final int TYPE_TURP_CLICK = 36;
  /**
   * private constructor, use getInstance instead for singleton pattern.
   */
  private TurnplateIcon() {

  }
  /**
   * get the instance of TurnplateIcon.
   */
  public static TurnplateIcon getInstance(Context context) {
    // Only the application context is kept, so the process-wide singleton never holds on to the
    // first caller's activity.
    if (instance == null) {
      Logger.log("TurnplateIcon.getInstance: turnplateIcon is null so new one");
      instance = new TurnplateIcon();
      instance.context = context.getApplicationContext();
    }
    return instance;
  }
  
  /**
   * Parses the embedded ad array into Ad objects marked TYPE_SRC_REGULAR; a parse error stops the
   * loop and returns the ads read up to that point.
   */
  public List<Ad> getRegularList(Context context) {
    // Embedded ads in the same shape as server data: each entry has id, tit, desc, icon, act, pk
    // and download URLs including originUrl, which buildFloatList reads to look up install state.
    String turnAd = "{\"ad\":[{\"id\":8616,\"tit\":\"点评团购\",\"desc\":\"\",\"icon\":\"http:\\/\\/mobads.baidu.com\\/logos\\/6e7b51a4c3fc113f0d0d3b47.jpg\",\"type\":\"text\",\"act\":2,\"pk\":\"com.dianping.t\",\"qk\":\"000021a851dbec960434a12e943052b603b0b5c8cc1396a4\",\"url\":\"http:\\/\\/mobads-static.baidu.com\\/upload\\/apps\\/6e396f16041a313f0d0adf60.apk\",\"originUrl\":\"http:\\/\\/mobads-static.baidu.com\\/upload\\/apps\\/6e396f16041a313f0d0adf60.apk\",\"dlTunnel\":3,\"autoOpen\":true,\"adid\":8616},{\"id\":5231,\"tit\":\"世纪佳缘\",\"desc\":\"\",\"icon\":\"http:\\/\\/mobads.baidu.com\\/logos\\/03693bf88912113f226b84f5.png\",\"type\":\"text\",\"act\":2,\"pk\":\"com.jiayuan\",\"qk\":\"000021a851dbec960434a12e943052b603b0b5c8cc1396a5\",\"url\":\"http:\\/\\/mobads-static.baidu.com\\/upload\\/apps\\/085aab14e7f6f13e4f2921df.apk\",\"originUrl\":\"http:\\/\\/mobads-static.baidu.com\\/upload\\/apps\\/085aab14e7f6f13e4f2921df.apk\",\"dlTunnel\":3,\"autoOpen\":true,\"adid\":5231},{\"id\":4089,\"tit\":\"新房\",\"desc\":\"\",\"icon\":\"http:\\/\\/mobads.baidu.com\\/logos\\/ee68f9d7974d813bb2999fc5.jpg\",\"type\":\"text\",\"act\":2,\"pk\":\"com.anjuke.android.xinfang\",\"qk\":\"000021a851dbec960434a12e943052b603b0b5c8cc1396a8\",\"url\":\"http:\\/\\/mobads-static.baidu.com\\/upload\\/apps\\/99229320b140713e4f431a36.apk\",\"originUrl\":\"http:\\/\\/mobads-static.baidu.com\\/upload\\/apps\\/99229320b140713e4f431a36.apk\",\"dlTunnel\":3,\"autoOpen\":true,\"adid\":4089},{\"id\":8192,\"tit\":\"萌江湖\",\"desc\":\"\",\"icon\":\"http:\\/\\/mobads.baidu.com\\/logos\\/25f3c7a677c6413ecba53fa5.jpg\",\"type\":\"text\",\"act\":2,\"pk\":\"air.com.uuzu.mjhapk.uuzu\",\"qk\":\"000021a851dbec960434a12e943052b603b0b5c8cc1396a9\",\"url\":\"http:\\/\\/mobads-static.baidu.com\\/upload\\/apps\\/25_73_63_2.2.014eee2e724.apk\",\"originUrl\":\"http:\\/\\/mobads-static.baidu.com\\/upload\\/apps\\/25_73_63_2.2.014eee2e724.apk\",\"dlTunnel\":3,\"autoOpen\":true,\"adid\":8192}]}";
    List<Ad> list = new ArrayList<Ad>();
    try {
      JSONObject json = new JSONObject(turnAd);
      JSONArray value = json.getJSONArray("ad");
      for (int i = 0; i < value.length(); i++) {
        JSONObject jsonObject = value.getJSONObject(i);
        String pk = jsonObject.getString("pk");
        Ad ad = new Ad();
        ad.act = jsonObject.getInt("act");
        ad.icon = jsonObject.getString("icon");
        ad.id = jsonObject.getInt("id");
        // The raw entry is kept so that originUrl can be read again later.
        ad.json = jsonObject.toString();
        ad.title = jsonObject.getString("tit");
        ad.desc = jsonObject.getString("desc");
        ad.pk = jsonObject.optString("pk", "");
        ad.srcType = Ad.TYPE_SRC_REGULAR;

        list.add(ad);
      }

    } catch (Exception e) {
      Logger.log("TurnplateIcon.getRegularList exception", e);
    }
    return list;
  }

  /**
   * Lists apps whose APK has been downloaded but that are not in adList; an entry needs a saved
   * name in the "__sdk_remote_dl" preferences and the file on external storage, and its icon is
   * extracted from the APK and cached as a PNG.
   */
  public List<Ad> getUninstalledList(Context context) {
    List<Ad> list = new ArrayList<Ad>();
    try {
      JSONObject jo = AdListPrefHelper.getAdList(context, "{\"DOWNLOADED\":3}");
      
      // The DOWNLOADED value is a JSON array whose elements are JSON objects encoded as strings; a
      // missing key gives an empty array and therefore an empty result.
      String down = jo.optString("DOWNLOADED", "[]");
      JSONArray ja = new JSONArray(down);
      Logger.log("TurnplateIcon.getUninstalledList ja=" + ja);

      SharedPreferences sp = context.getSharedPreferences("__sdk_remote_dl", Context.MODE_PRIVATE);
      // "pkgs" holds one object per package name, read below for "name", "adid" and "title".
      String savedPkgs = sp.getString("pkgs", "{}");
      JSONObject savedJson = new JSONObject(savedPkgs);
      for (int i = 0; i < ja.length(); i++) {
        // If an element is not a string, the cast throws and the outer catch returns whatever was
        // collected so far.
        JSONObject job = new JSONObject((String) ja.get(i));
        String pk = job.optString("pk", "");
        // Packages already in adList are skipped, and so are entries with an empty package name.
        if (adPackages.contains(pk)) {
          continue;
        }
        if (pk.equals("")) {
          continue;
        }
        JSONObject dJson = savedJson.optJSONObject(pk);
        String apkName = dJson == null ? null : dJson.optString("name",null);
        if(apkName == null){
          continue;
        }
        // The APK is expected at "<externalDir>/bddownload/<name>"; if the file is missing, the
        // entry is skipped.
        String apkPath = externalDir + "/bddownload/" + apkName;
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
          continue;
        }

        Ad ad = new Ad();
        ad.act = Act.DL.getValue();
        // The icon file name is the md5 of the APK path, so a given APK always maps to the same
        // PNG and its icon is extracted only once.
        String filename = ConfigHelper.md5(apkPath); 
        ad.iconPath = iconDir + "/" + filename + ".png";
        File dir = new File(ad.iconPath);
        if (!dir.exists()) {
          boolean success = ConfigHelper.saveImage(context,
              ConfigHelper.getApkIcon(context, apkFile), ad.iconPath,
              Bitmap.CompressFormat.PNG);
          // An entry whose icon could not be saved is dropped, since it would have nothing to
          // draw.
          if(!success){
            continue;
          }
        }
        // The ad id falls back to -1 and the title to a fixed default when the saved entry lacks
        // them.
        ad.id = dJson.optInt("adid", -1);
        ad.json = "";
        ad.title = dJson.optString("title", "应用下载");
        ad.desc = "";
        ad.pk = pk;
        ad.srcType = Ad.TYPE_SRC_DOWNLOADER;
        ad.state = Ad.STATE_UNINSTALLED;

        list.add(ad);

        Logger.log("TurnplateIcon.getUninstalledList pkg=" + ad.pk + " feeUrl:"
            + ad.feeUrl);
      }

    } catch (Exception ex) {
      Logger.log(ex);
    }
    return list;
  }

  // 0:undownload 1:downloaded but uninstall 2:installed 3:done
  public int getInstallStatus(Context context, String appPkgName, String url) {
    int state = Ad.STATE_INSTALLED;
    try {
      String status = ConfigHelper.getDownloadStatus(context, appPkgName, ConfigHelper
          .md5(url), DownloaderTask.downloadList);
      Logger.log("TurnplateIcon.getInstallStatus,pk=", appPkgName + ";status="
          + status);
      if (status.equals("DONE") || status.equals("INSTALLED_BY_OTHER")) {
        state = Ad.STATE_DONE;
      } else if (status.equals("INSTALLED")) {
        state = Ad.STATE_INSTALLED;
      } else if (status.equals("DOWNLOADED")) {
        state = Ad.STATE_UNINSTALLED;
      } else {
        state = Ad.STATE_UNDOWNLOAD;
      }
    } catch (Exception ex) {
      Logger.log("TurnplateIcon.getInstallStatus exception", ex);
      state = Ad.STATE_UNDOWNLOAD;
    }
    return state;
  }
  

  /**
   * Runs in two passes: the first builds ads with duplicates removed, the second caches icons.
   * Only then is adList replaced and adPackages rebuilt. Returns false and leaves the old adList
   * in place if the first pass throws.
   */
  public boolean formatAndPrepareIcons(JSONArray ja, boolean isPrepareRegular) {
    try {
      List<Ad> list = new ArrayList<Ad>();
      HashSet<String> pkgNames = new HashSet<String>();
      for (int i = 0; i < ja.length(); i++) {
        // Each element must be a JSONObject with act, icon, id, tit and desc; if one is missing,
        // the whole call fails and returns false.
        JSONObject jo = (JSONObject) ja.get(i);
        Ad rb = new Ad();
        rb.act = jo.getInt("act");

        rb.icon = jo.getString("icon");
        rb.id = jo.getInt("id");
        rb.json = jo.toString();
        rb.title = jo.getString("tit");
        rb.desc = jo.getString("desc");
        rb.pk = jo.optString("pk", "");
        rb.feeUrl = jo.optString("url", "");

        // 当包名相同时，认为是一样的广告
        if (rb.pk.equals("") || !pkgNames.contains(rb.pk)) {
          list.add(rb);
          pkgNames.add(rb.pk);
        }
      }

      List<Ad> newList = new ArrayList<Ad>();
      for (int i = 0; i < list.size(); i++) {
  
        try {
          Ad rb = list.get(i);
          // The extension runs from the last dot of the URL, for example ".../x.png" gives ".png";
          // a URL with no dot makes substring(-1) throw, and the inner catch drops only that ad.
          int pos1 = rb.icon.lastIndexOf(".");
          String ext = rb.icon.substring(pos1);

          // The cached name is the md5 of the icon URL plus the extension; the exists check uses
          // iconDir while the download names the relative folder "bddownload/icons", so both must
          // point to the same place for the cache check to hit.
          String filename = ConfigHelper.md5(rb.icon);
          rb.iconPath = iconDir + "/" + filename + ext;
          File dir = new File(rb.iconPath);
          if (!dir.exists()) {
            ConfigHelper.downloadFile(true, context, new URL(rb.icon), filename
                + ext, "bddownload/icons");
          }
  
          newList.add(rb);
        } catch (Exception ex) {
          Logger.log("TurnplateIcon.formatAndPrepareIcons exception ", ex);
        }
      }
      // The regular list is prepared before adList is published, so it is ready by the time
      // buildFloatList needs it.
      if (isPrepareRegular) {
        prepareRegularList();
      }
      // The list is swapped in one assignment after all the work, so readers see either the old
      // list or the new one, never a list in progress.
      adList = newList;

      // Rebuilt from the new list so that getUninstalledList skips exactly the packages now shown.
      adPackages.clear();
      for (int i = 0; i < adList.size(); i++) {
        Ad ad = adList.get(i);
        adPackages.add(ad.pk);
      }
      return true;
    } catch (Exception ex) {
      Logger.log("TurnplateIcon.formatAndPrepareIcons exception ", ex);
      return false;
    }
  }

  // refreshes the install state of the ads and collects up to 8 ads that are
  // not done yet, filled up from the regular list
  private List<Ad> buildFloatList(Activity activity) {
    List<Ad> list = new ArrayList<Ad>();
    int adCount = adList.size();
    for (int i = 0; i < adList.size(); i++) {
      Ad ad = adList.get(i);
      Logger.log("switchFloat.adList: oneAd.act=", ad.act, ";oneAd.state=",
          ad.state, ";oneAd.pk=", ad.pk);
      // Only download ads (Act.DL) that have an originUrl get their state refreshed; all other ads
      // keep their current state, which starts as STATE_UNDEFINED and so counts as not done.
      if (ad.act == Act.DL.getValue()) {
        try {
          String originUrl = new JSONObject(ad.json).optString("originUrl", "");
          if (!originUrl.equals("")) {
            ad.state = getInstallStatus(activity, ad.pk, originUrl);
          }
        } catch (JSONException e) {
          Logger.log("switchFloat.getoriginal exception ", e);
        }
      }
    }
    List<Ad> copy = new ArrayList<Ad>();
    copy.addAll(adList);
    int startSize = list.size();
    // startSize is 0 here, so only the first eight entries of adList are examined and done ones
    // are skipped without replacement: with ten ads of which two of the first eight are done, six
    // are picked and the last two are never considered.
    for (int i = 0; i + startSize < 8 && i < adCount; i++) {
      Ad ad = copy.get(i);
      if (ad.state != Ad.STATE_DONE) {
        list.add(ad);
      }
    }
    int validCount = list.size();
    // Top-up step: first refresh the regular ads' states, then add those whose package is not
    // already picked and that are not done until the list holds eight. Six picked plus eligible
    // regular ads adds exactly two.
    if (validCount < 8 && regularList != null) {
      for (int i = 0; i < regularList.size(); i++) {
        Ad ad = regularList.get(i);
        Logger.log("switchFloat.validRegularList: oneAd.act=", ad.act,
            ";oneAd.state=", ad.state, ";oneAd.pk=", ad.pk);
        if (ad.act == Act.DL.getValue()) {
          try {
            String originUrl = new JSONObject(ad.json).optString("originUrl", "");
            if (!originUrl.equals("")) {
              ad.state = getInstallStatus(activity, ad.pk, originUrl);
            }
          } catch (JSONException e) {
            Logger.log("switchFloat.getoriginal exception ", e);
          }
        }
      }
      // The packages of the picked ads keep the same app from appearing twice.
      HashSet<String> pkgs = new HashSet<String>();
      for (int i = 0; i < validCount; i++) {
        pkgs.add(list.get(i).pk);
      }
      int added = 0;
      for (int i = 0; added + validCount < 8 && i < regularList.size(); i++) {
        Ad ad = regularList.get(i);
        if (!pkgs.contains(ad.pk) && ad.state != Ad.STATE_DONE) {
          list.add(ad);
          added++;
        }
      }
    }
    return list;
  }

  /**
   * Entry point for every float trigger except the side icon. "ysld" only reports; a style other
   * than lunpan opens the web page; lunpan builds the list and opens the dialog for more and
   * lp_icon or for adserv and rtop, with the boolean that showFloatForIcon fills from
   * slot.leftSide. The do/while(false) lets each break fall through to the single sendData, so
   * every path reports a click.
   */
  public void showFloat(Activity activity, String from, String tag, Rect rect,
      String style) {
    try {
      Logger.log("TurnplateIcon.showFloat from=", from, "tag=", tag, "style=",
          style);
      do {
        if (from.equals("ysld")) {
          break;
        }
        if(!style.equals(TurnplateIcon.STYLE_LUNPAN)){
          showDecorWebView(activity, from, tag, rect, style);
          break;
        }

        List<Ad> validRegularList = buildFloatList(activity);

        // The side icon uses showFloatForIcon, which anchors the dialog at the icon; here the case
        // is only logged.
        if (from.equals(SHOW_TYPE_ICON)) {
          Logger
              .log("TurnplateIcon.showFloat: icon should use other funtion!: showFloatForIcon");
        } else if (from.equals(SHOW_TYPE_MORE) || from.equals(SHOW_TYPE_ICON_LP)) {
          TurnplateDialog dialog = new TurnplateDialog(activity,
              validRegularList, (screenHeight / 2), from, tag, true, 0);
          dialog.show();
        } else if (from.equals(SHOW_TYPE_ADSERV) || from.equals(SHOW_TYPE_RTOP)) {
          TurnplateDialog dialog = new TurnplateDialog(activity,
              validRegularList, (screenHeight / 2), from, tag, false, 0);
          dialog.show();
        }

      } while (false);
      sendData(TYPE_ICON_CLICK, -1, -1, -1, from, tag);
    } catch (Exception ex) {
      Logger.log("TurnplateIcon.showFloat exception ", ex);
    }
  }
  
  /**
   * Adds a full-window web view to the decor and loads the more page with the geometry as query
   * parameters; the page can close itself through the "MobadsSdk" JavaScript object, and the back
   * key goes to BackKeyListener.
   */
  private void showDecorWebView(Activity activity, String from,  String tag, Rect rect, String style) {
    ViewGroup viewParent = (ViewGroup) activity.getWindow().getDecorView();
    final AdWebView webView = new AdWebView(activity, true, true);
    // showIcons passes null, and that becomes an empty rect, so the button fields are sent as
    // zeros.
    if(rect == null){
      rect = new Rect();
    }
    webView.addJavascriptInterface(new MyJsInterface(activity,
        webView), "MobadsSdk");
    int screenTop = 0, screenLeft = 0;
    int screenHeight = AdManager.getWindowHeight(activity);
    int screenWidth = AdManager.getWindowWidth(activity);

    Rect webRect = new Rect();
    webRect.left = screenLeft;
    webRect.right = screenLeft + screenWidth;
    Rect frame = new Rect();
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    // The area starts below the visible frame top and ends at the window height: with a height of
    // 1920 and a frame top of 75, the height parameter is 1845.
    webRect.top = frame.top;
    webRect.bottom = screenTop + screenHeight;
    // "from" appears twice in the query string.
    String moreUrl = MORE_URL + "?from=" + Uri.encode(from) + "&bleft=" + rect.left
        + "&btop=" + rect.top + "&bwidth=" + rect.width() + "&bheight="
        + rect.height() + "&left=" + webRect.left + "&top=" + webRect.top
        + "&width=" + webRect.width() + "&height=" + webRect.height() + "&sw="
        + screenWidth + "&sh=" + screenHeight + "&style=" + Uri.encode(style) + "&from="
        + Uri.encode(from) + "&tag=" + Uri.encode(tag);
    Logger.log("TurnplateIcon.addDecorWebView.moreUrl:", moreUrl);
    webView.loadUrl(moreUrl);
    try {
      // Build.VERSION.SDK is a string and is parsed to an int; a failure in the reflective
      // setLayerType call is logged and leaves the web view's layer type unchanged.
      int currentapiVersion = Integer.parseInt(Build.VERSION.SDK);
      if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        // software layer type, set by reflection
        Method setLayerType = Class.forName("android.view.View").getDeclaredMethod(
            "setLayerType", int.class, Paint.class);
        setLayerType.setAccessible(true);
        setLayerType.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);

      }
    } catch (Exception e) {
      Logger.log(e);
    }
    webView.setOnKeyListener(new BackKeyListener(this, activity,
        webView));
    // Added last, so it sits above the decor's existing children, side icons included.
    viewParent.addView(webView);

  }
  
  

  /**
   * Anchors the dialog at the vertical centre of the slot's icon, for example a top of 300 and an
   * iconHeight of 144 give 372, and passes the slot's side and close id on.
   */
  public void showFloatForIcon(final Activity activity, IconSlot slot) {
    try {
      List<Ad> validRegularList = buildFloatList(activity);

      int top = slot.view.getTop();
      int btop = top + slot.iconHeight / 2;
      String from = slot.showType;
      TurnplateDialog dialog = new TurnplateDialog(activity, validRegularList,
          btop, from, slot.tag, slot.leftSide, slot.closeId);
      dialog.show();
      sendData(TYPE_ICON_CLICK, -1, -1, -1, slot.showType, slot.tag);
    } catch (Exception ex) {
      Logger.log("TurnplateIcon.showFloatForIcon exception ", ex);
    }
  }

  /**
   * Routes on showType; jsonPar must be valid JSON or a JSONException is thrown to the caller.
   */
  public void showIcons(Activity activity, Rect rect, String showType,
      String jsonPar) throws JSONException {
    JSONObject par = new JSONObject(jsonPar);
    screenHeight = AdManager.getWindowHeight(activity);
    screenWidth = AdManager.getWindowWidth(activity);
    String tag = par.optString("tag", "");
    boolean isUserAction = par.optBoolean("isUserAction", false);
    String style = par.optString("style", STYLE_LUNPAN);
    Logger.log("TurnplateIcon.showIcons: jsonPar=", jsonPar);
    // The more tab is added only when none is showing; rect must not be null because addJcIcon
    // reads it outside any try.
    if (showType.equals(SHOW_TYPE_MORE)) {
      if (!jcShowing) {
        jcShowing = true;
        Logger.log("TurnplateIcon.showIcons: isIconShowingForJC change to true and show JC");
        jcTag = tag;
        jcStyle = style;
        addJcIcon(activity, rect);
      }
    } else if (showType.equals(SHOW_TYPE_INTER)) {
      Logger.log("TurnplateIcon.showIcons: isIconShowingForInter is",
          interShowing);
      if (!interShowing) {
        interShowing = true;
        interTag = tag;
        // Encoded top: 1–99 places the tab on the right at that percent, 100–199 places it on the
        // left at top minus 100, and anything else gives 50 percent on the right; for example 130
        // gives 30 percent on the left.
        int iTop = par.optInt("top", 50);
        boolean leftSide;
        if (iTop < 200 && iTop > 0) {
          if (iTop >= 100) {
            iTop -= 100;
            leftSide = true;
          } else {
            leftSide = false;
          }
        } else {
          iTop = 50;
          leftSide = false;
        }
        addInterIcon(activity, iTop, leftSide);
      }
    } else if (!isUserAction && !showType.equals(SHOW_TYPE_ADSERV)) {
      if (!showType.equals(SHOW_TYPE_ICON) && !showType.equals(SHOW_TYPE_ICON_DULI)) {
        if (!showType.equals(SHOW_TYPE_RTOP) && showType.equals(SHOW_TYPE_ICON_LP)) {
          showFloat(activity, SHOW_TYPE_ICON_LP, tag, null, style);
        }
      } else {
        String key = getActivityKey(activity);
        // While a slot exists for this activity key, repeated calls add nothing.
        if (iconSlots.get(key) == null) {
          IconSlot slot = new IconSlot();
          slot.showType = showType;
          slot.tag = tag;
          slot.style = style;
          int iTop = 50;
          boolean leftSide = true;
          int top = par.optInt("top", 50);
          // The slot encoding is the mirror of the inter tab: 1–99 is left at that percent,
          // 100–199 is right at top minus 100, and anything else is 50 percent on the left; for
          // example 150 gives 50 percent on the right.
          if (top < 200 && top > 0) {
            if (top >= 100) {
              iTop = top - 100;
              leftSide = false;
            } else {
              iTop = top;
            }
          }
          slot.leftSide = leftSide;
          slot.resId = par.optInt("resId", 0);
          slot.closeId = par.optInt("closeId", 0);
          addIconSlot(activity, iTop, slot);
          iconSlots.put(key, slot);
        }
      }
    } else {
      showFloat(activity, SHOW_TYPE_ADSERV, tag, null, style);
    }
  }
  
  /**
   * Shows the first ad's tit and curl in a LuIconView looked up by the activity's string form,
   * creating and attaching one if there is none; when "ad" is missing, optJSONArray returns null
   * and the resulting exception is only logged.
   */
  private void showLuIcon(Activity activity, JSONObject data) {
    try {
      JSONArray ja = data.optJSONArray("ad");
      if (ja.length() > 0) {
        JSONObject jo = (JSONObject) ja.get(0);
        String tit = jo.getString("tit");
        String curl = jo.getString("curl");

        LuIconView luIcon = LuIconView.lookupView(activity.toString());
        if (luIcon == null) {
          int option = data.optInt("opt", 101);
          DisplayMetrics metrics = AdManager.getMetrics(activity);
          int height = (int) (metrics.density * 36);
          int width = (int) (metrics.density * 120);

          // An opt of 1000 or more switches to a vertical 36×120 dp shape and keeps the remainder:
          // 1102 becomes 102 in vertical form.
          if (option >= 1000) {
            option %= 1000;
            height = (int) (metrics.density * 120);
            width = (int) (metrics.density * 36);
          }
          ViewGroup viewParent = (ViewGroup) activity.getWindow().getDecorView();
          Rect frame = new Rect();
          viewParent.getWindowVisibleDisplayFrame(frame);
          RelativeLayout parentView = new RelativeLayout(activity);
          luIcon = new LuIconView(activity, width, height, metrics, option,
              parentView, frame.top);

          viewParent.addView(parentView, new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.FILL_PARENT,
              ViewGroup.LayoutParams.FILL_PARENT));
          // A show is reported only when the view is newly created, not when an existing one is
          // reconfigured.
          sendData(TYPE_ICON_SHOW, -1, -1, -1, SHOW_TYPE_LU, "");

          luIcon.configure(tit, curl);
        } else {
          luIcon.configure(tit, curl);
        }
      }
    } catch (Exception ex) {
      Logger.log(ex);
    }
  }

  public String getActivityKey(Activity activity) {
    // Task id plus identity hash, for example "12&123456", so two instances of the same activity
    // class get different slots.
    return activity.getTaskId() + "&" + activity.hashCode();
  }

  /**
   * Always records dataLogUrl. Inter data goes to InnerIntersitial and lu data to showLuIcon.
   * General data is taken only when no update is running, external storage is mounted and write
   * permission is granted; the cache directories are then created once, metadata and geometry are
   * recorded, and unless the type is ysld a non-empty ad array starts IconPrepareThread.
   */
  public void updateIcons(Activity activity, String json) {
    try {
      JSONObject data = new JSONObject(json);
      totalDataLogUrl = data.optString("dataLogUrl", "");
      Logger.log("TurnplateIcon totalDataLogUrl is:" + totalDataLogUrl);
      String from = data.optString("from", "");
      Logger.log("TurnplateIcon styles is:"
          + data.optString("styles", "lunpan"));
      if (from.equals(SHOW_TYPE_INTER)) {
        InnerIntersitial.getInstance(activity).updateAds(activity, json);
      } else if (from.equals(SHOW_TYPE_LU)) {
        showLuIcon(activity, data);
      } else {
        if (!updating) {
          if (Environment.getExternalStorageState().equals(
              Environment.MEDIA_MOUNTED)) {
            if (!ConfigHelper.hasPermission(context,
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
              // Returning here leaves updating false, so a later call may try again.
              updating = false;
              return;
            }
            if (iconDir == null) {
              String bddir = externalDir + "/bddownload";

              File dir = new File(bddir);
              if (!dir.exists()) {
                // mkdir creates a single level, so bddownload is created before icons.
                dir.mkdir();
              }
              String iconPath = bddir + "/icons";
              dir = new File(iconPath);
              if (!dir.exists()) {
                dir.mkdir();
              }
              iconDir = iconPath;
            }
            lastData = json;
            totalV = data.optString("v", "");
            totalSN = data.optString("sn", "");
            province = data.optInt("province", 0);
            city = data.optInt("city", 0);
            lng = data.optLong("x", 0);
            lat = data.optLong("y", 0);
            Logger.log("TurnplateIcon totalDataLogUrl is:" + totalDataLogUrl
                + ";and v=" + totalV);
            screenHeight = AdManager.getWindowHeight(activity);
            screenWidth = AdManager.getWindowWidth(activity);

            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(
                frame);
            statusBarTop = frame.top;
            if (!from.equals(SHOW_TYPE_YSLD)) {
              JSONArray ja = data.getJSONArray("ad");
              if (ja.length() > 0) {
                IconPrepareThread ti = new IconPrepareThread(this, ja, from,
                    activity, data);
                // Set before start so that a call arriving while the thread runs is ignored.
                updating = true;
                ti.start();
              }
            }

          } else {
            updating = false;
          }

        }
      }

    } catch (Exception ex) {
      // Any failure, a missing "ad" array included, clears the flag so the next update is
      // accepted.
      updating = false;
      Logger.log("TurnplateIcon updateicons exception:", ex);
    }

  }

  /**
   * Each report starts its own SendDataThread so the caller, often the UI thread, does not wait;
   * -1 is passed for ad fields that do not apply.
   */
  public void sendData(int type, int adId, int srcType, int status, String from,
      String tag) {
    SendDataThread ti = new SendDataThread(this, type, from, tag, adId, srcType, status);
    ti.start();
  }

  /**
   * State of one activity's side icon: the view and its full-screen container, the icon height in
   * pixels, the show type, style and tag, the side, an optional drawable resource for the
   * background, and the close id passed to the dialog.
   */
  class IconSlot {
    IconView view;
    RelativeLayout container;
    int iconHeight;
    String showType = SHOW_TYPE_ICON;
    String style = STYLE_LUNPAN;
    String tag = "";
    boolean leftSide = true;
    int resId = 0;
    int closeId = 0;
  }

  /**
   * Builds a 42×48 dp button whose background comes from resId or from the built-in image, rotated
   * 180 degrees on the right side, places it at a percentage of screenHeight (30 percent of 1920
   * is 576), wraps it in a transparent full-screen container on the decor, attaches the drag and
   * touch handling, and reports a show.
   */
  void addIconSlot(Activity activity, int iTop, IconSlot slot) {
    slot.view = new IconView(activity, slot);
    DisplayMetrics metrics = AdManager.getMetrics(activity);
    int width = (int) (metrics.density * 42);
    int height = (int) (metrics.density * 48);
    slot.iconHeight = height;
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
        height);
    Drawable db = null;
    if (slot.leftSide) {
      if (slot.resId != 0) {
        db = activity.getResources().getDrawable(slot.resId);
      } else {
        db = new BitmapDrawable(ConfigHelper.decodeBitmap(ConfigHelper
            .getResource("floating_add_png"), false));
      }
    } else {
      if (slot.resId != 0) {
        db = activity.getResources().getDrawable(slot.resId);
      } else {
        Bitmap temp = ConfigHelper.decodeBitmap(ConfigHelper.getResource("floating_add_png"),
            false);
        Bitmap nb = TurnplateDialog.rotateBitmap(temp, 180);
        db = new BitmapDrawable(nb);
      }

      // On the right the icon is aligned to the parent's right edge; on the left it stays at
      // RelativeLayout's default left position.
      lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }
    slot.view.setBackgroundDrawable(db);

    lp.topMargin = screenHeight * iTop / 100;

    slot.container = new RelativeLayout(activity);
    slot.container.addView(slot.view, lp);
    slot.container.setBackgroundColor(Color.TRANSPARENT);
    ViewGroup viewParent = (ViewGroup) activity.getWindow().getDecorView();
    viewParent.addView(slot.container, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT));
    AdIconTouchListener listener = new AdIconTouchListener(this, slot,
        activity, width, height);
    slot.view.setOnTouchListener(listener);
    sendData(TYPE_ICON_SHOW, -1, -1, -1, slot.showType, slot.tag);
  }

  /**
   * callback must be a View that was added to this activity's decor, such as the more web view;
   * otherwise the cast throws.
   */
  public void onBackPressed(Activity activity, com.baidu.mobads.remote.util.BackCallback callback) {
    removeViewFromDecor(activity, (View) callback);
  }

  private void removeViewFromDecor(Activity activity, View view) {
    ViewGroup viewParent = (ViewGroup) activity.getWindow().getDecorView();
    viewParent.removeView(view);
  }

  /**
   * Restores the tab only if it was hidden earlier, is not showing now and its layout is still in
   * this activity's decor; exceptions, including a context that is not an Activity, are ignored.
   */
  public void showAgainForJC(Context context) {
    try {
      Activity activity = (Activity) context;
      ViewGroup viewParent = (ViewGroup) activity.getWindow().getDecorView();
      if (jcHidden && !jcShowing && jcLayout != null
          && jcLayout.getParent() != null
          && jcLayout.getParent() == viewParent) {
        if (jcLayout != null) {
          jcLayout.setVisibility(View.VISIBLE);
        }
        jcShowing = true;
        jcHidden = false;
        sendData(TYPE_ICON_SHOW, -1, -1, -1, TurnplateIcon.SHOW_TYPE_MORE,
            jcTag);
        Logger.log("TurnplateIcon.hideMore: isIconShowingForJC change to false");
      }
    } catch (Exception ex) {

    }

  }

  /**
   * Hides the tab instead of removing it, so showAgainForJC can bring it back in the same
   * position.
   */
  public void hideForJC(Context context) {
    try {
      Activity activity = (Activity) context;
      ViewGroup viewParent = (ViewGroup) activity.getWindow().getDecorView();
      if (jcShowing && jcLayout != null && jcLayout.getParent() != null
          && jcLayout.getParent() == viewParent) {
        if (jcLayout != null) {
          jcLayout.setVisibility(View.INVISIBLE);
        }
        jcShowing = false;
        Logger.log("TurnplateIcon.hideMore: isIconShowingForJC change to false");
        jcHidden = true;
      }
    } catch (Exception ex) {

    }
  }

  /**
   * Builds a 30×60 dp tab from the built-in image, rotated for the left side, at an alpha of 205
   * out of 255; it replaces any earlier inter layout in this decor, then brings this activity's
   * side icon container to the front so the side icon stays on top.
   */
  void addInterIcon(Activity activity, int iTop, boolean leftSide) {
    interIcon = new IconViewForInter(activity);
    screenHeight = AdManager.getWindowHeight(activity);
    screenWidth = AdManager.getWindowWidth(activity);
    DisplayMetrics metrics = AdManager.getMetrics(activity);
    interWidth = (int) (metrics.density * 30);
    interHeight = (int) (metrics.density * 60);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        interWidth, interHeight);

    Drawable db = null;
    if (leftSide) {
      lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      Bitmap bitmap = ConfigHelper.decodeBitmap(ConfigHelper
          .getResource("__toolbar_extension_tab"), false);
      bitmap = TurnplateDialog.rotateBitmap(bitmap, 180);
      db = new BitmapDrawable(bitmap);
    } else {
      lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      Bitmap bitmap = ConfigHelper.decodeBitmap(ConfigHelper
          .getResource("__toolbar_extension_tab"), false);
      db = new BitmapDrawable(bitmap);
    }
    interIcon.setBackgroundDrawable(db);
    interIcon.getBackground().setAlpha(205);
    // lp is relative to the full-window container, so the margin is a percentage of the window
    // height.
    lp.topMargin = screenHeight * iTop / 100;

    ViewGroup viewParent = (ViewGroup) activity.getWindow().getDecorView();
    if (interLayout != null && interLayout.getParent() != null
        && interLayout.getParent() == viewParent) {
      viewParent.removeView(interLayout);
    }
    interLayout = new RelativeLayout(activity);
    interLayout.addView(interIcon, lp);
    interLayout.setBackgroundColor(Color.TRANSPARENT);
    viewParent.addView(interLayout, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT));

    String key = getActivityKey(activity);
    IconSlot slot = iconSlots.get(key);
    if (slot != null && slot.container != null) {// icon可能被删除了
      if (slot.container.getParent() == viewParent) {
        viewParent.bringChildToFront(slot.container);
      }
    }
    FloatDragTouchListener listener = new FloatDragTouchListener(this,
        activity, leftSide);
    interIcon.setOnTouchListener(listener);
    sendData(TYPE_ICON_SHOW, -1, -1, -1, SHOW_TYPE_INTER, interTag);
  }

  /**
   * Last ad view rect in window coordinates; calRePositionMore relays out the tab only when the
   * rect changes.
   */
  static Rect lastMoreRect = new Rect();

  /**
   * Builds an 80×25 dp tab aligned with the ad's left edge; if the ad's top is below the middle of
   * the screen, the tab goes above the ad with the up image, otherwise below it with the down
   * image. With screenHeight 1920, a top of 1500 exceeds 960, so the tab's top is 1500 minus
   * jcHeight.
   */
  void addJcIcon(Activity activity, Rect rect) {
    jcIcon = new IconViewForJC(activity);
    DisplayMetrics metrics = AdManager.getMetrics(activity);
    jcWidth = (int) (metrics.density * 80);
    jcHeight = (int) (metrics.density * 25);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(jcWidth,
        jcHeight);
    lp.leftMargin = rect.left;
    if (rect.top > (screenHeight / 2)) {
      lp.topMargin = rect.top - jcHeight;
      Drawable db = new BitmapDrawable(ConfigHelper.decodeBitmap(ConfigHelper
          .getResource("more_app_up_png"), false));
      jcIcon.setBackgroundDrawable(db);
    } else {
      lp.topMargin = rect.bottom;
      BitmapDrawable db = new BitmapDrawable(ConfigHelper.decodeBitmap(ConfigHelper
          .getResource("more_app_down_png"), false));
      jcIcon.setBackgroundDrawable(db);
    }

    jcIcon.getBackground().setAlpha(205);

    ViewGroup viewParent = (ViewGroup) activity.getWindow().getDecorView();
    if (jcLayout != null && jcLayout.getParent() != null
        && jcLayout.getParent() == viewParent) {
      viewParent.removeView(jcLayout);
    }
    jcLayout = new RelativeLayout(activity);
    jcLayout.addView(jcIcon, lp);
    jcLayout.setBackgroundColor(Color.TRANSPARENT);
    viewParent.addView(jcLayout, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT));

    String key = getActivityKey(activity);
    IconSlot slot = iconSlots.get(key);
    if (slot != null && slot.container != null) {// icon可能被删除了
      if (slot.container.getParent() == viewParent) {
        viewParent.bringChildToFront(slot.container);
      }
    }
    FloatMoreClickListener listener = new FloatMoreClickListener(this, activity);
    jcIcon.setOnClickListener(listener);

    sendData(TYPE_ICON_SHOW, -1, -1, -1, SHOW_TYPE_MORE, jcTag);

  }

  /**
   * Removes the container from the decor; the map entry is removed later by
   * IconView.onDetachedFromWindow. Returns true even when the activity had no slot.
   */
  public boolean removeIconFromActivity(Activity activity) {
    try {
      String key = getActivityKey(activity);
      IconSlot slot = iconSlots.get(key);
      if (slot != null && slot.container != null) {
        ViewGroup viewParent = (ViewGroup) activity.getWindow().getDecorView();
        viewParent.removeView(slot.container);
        Logger.log("TurnplateIcon.removeIconFromActivity: success");
      }

    } catch (Exception ex) {
      Logger.log("TurnplateIcon.removeIconFromActivity", ex);
      return false;
    }
    return true;
  }

  public void hideIcon(Activity activity) {
  }

  /**
   * Runs only while regularList is null; each ad gets the same md5-named icon cache as in
   * formatAndPrepareIcons, and an ad whose icon step throws is left out.
   */
  public void prepareRegularList() {
    if (regularList == null) {
      regularList = new ArrayList<Ad>();
      List<Ad> list = getRegularList(context);

      for (int i = 0; i < list.size(); i++) {
        try {
          Ad rb = list.get(i);
          int pos1 = rb.icon.lastIndexOf(".");

          String ext = rb.icon.substring(pos1);
          String filename = ConfigHelper.md5(rb.icon);
          rb.iconPath = iconDir + "/" + filename + ext;
          File dir = new File(rb.iconPath);
          if (!dir.exists()) {
            ConfigHelper.downloadFile(true, context, new URL(rb.icon), filename
                + ext, "bddownload/icons");
          }
          regularList.add(rb);
        } catch (Exception ex) {
          Logger.log("TurnplateIcon.prepareRegularList exception ", ex);
        }
      }

    }

  }

  public void hideFloat() {

  }

  /**
   * One ad entry: the raw JSON, the icon URL and local path, the action code compared with Act.DL,
   * its source (server, built-in or downloader), its state from getInstallStatus, and feeUrl from
   * the "url" key.
   */
  public class Ad {
    String json;
    String icon;
    String iconPath;
    String title;
    String desc;
    int act;
    int id;
    String pk = "";
    int srcType = TYPE_SRC_ADS;
    int state = STATE_UNDEFINED;

    static final public int TYPE_SRC_MORE=-1;
    static final public int TYPE_SRC_ADS=0;
    static final public int TYPE_SRC_REGULAR=1;
    static final public int TYPE_SRC_DOWNLOADER=2;
    String feeUrl = "";

    // 0:undownload 1:downloaded but uninstall 2:installed 3:done
    static final public int STATE_UNDEFINED=-1;
    static final public int STATE_UNDOWNLOAD=0;
    static final public int STATE_UNINSTALLED=1;
    static final public int STATE_INSTALLED=2;
    static final public int STATE_DONE=3;
  }

  /**
   * Ready only after formatAndPrepareIcons has published an adList and morePreloaded is true.
   */
  public boolean isIconsReady() {
    boolean result = adList != null;
    Logger.log("TurnplateIcon.isIconsReady:morePreloaded=", morePreloaded);
    return result && morePreloaded;
  }

  /**
   * Walks up the ad view's parents and returns false if any is a list, scroll view, spinner or
   * view animator; it returns true when none is found or an exception occurs.
   */
  public static boolean canShowMore(AdView adView) {
    try {
      ViewParent parent = adView.getParent();
      while (parent != null) {
        Logger.log("canShowMore:parent is:", parent);
        if (parent instanceof AbsListView) {
          return false;
        } else if (parent instanceof ScrollView) {
          return false;
        } else if (parent instanceof HorizontalScrollView) {
          return false;
        } else if (parent instanceof AbsSpinner) {
          return false;
        } else if (parent instanceof ViewAnimator) {
          return false;
        }
        parent = parent.getParent();
      }
    } catch (Exception ex) {
      Logger.log("canShowMore exception: no parent anymore");
      return true;
    }
    return true;
  }

  /**
   * Only while the more tab is showing: computes the ad view's rect in window coordinates and
   * repositions the tab only when it differs from lastMoreRect.
   */
  public void calRePositionMore(AdView adView) {
    try {
      if (jcShowing) {
        int[] location = new int[2];
        adView.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        Rect rect = new Rect(x, y, x + adView.getWidth(), y
            + adView.getHeight());
        if (lastMoreRect.left != rect.left
            || lastMoreRect.right != rect.right
            || lastMoreRect.top != rect.top
            || lastMoreRect.bottom != rect.bottom) {
          lastMoreRect = rect;
          if (jcShowing) {
            Logger.log("TurnplateIcon.calRePositionMore: x:" + x + ";y:" + y
                + ";adView.getWidth():" + rect.width() + ";adView.getHeight():"
                + rect.height());
            Activity activity = (Activity) adView.getContext();
            repositionJcIcon(activity, rect);
          }
        }
      }
    } catch (Exception ex) {
      Logger.log("TurnplateIcon.calRePositionMore exception:", ex);
    }
  }

  /**
   * Uses the same above-or-below rule as addJcIcon, but layout() moves the view only for the
   * current pass; the LayoutParams keep the margins set in addJcIcon.
   */
  private void repositionJcIcon(Activity activity, Rect rect) {
    ViewGroup viewParent = (ViewGroup) activity.getWindow().getDecorView();
    if (jcLayout != null && jcLayout.getParent() != null
        && jcLayout.getParent() == viewParent) {
      int top = 0;
      if (rect.top > (screenHeight / 2)) {
        top = rect.top - jcHeight;
        Drawable db = new BitmapDrawable(ConfigHelper.decodeBitmap(ConfigHelper
            .getResource("more_app_up_png"), false));
        jcIcon.setBackgroundDrawable(db);
      } else {
        top = rect.bottom;
        Drawable db = new BitmapDrawable(ConfigHelper.decodeBitmap(ConfigHelper
            .getResource("more_app_down_png"), false));
        jcIcon.setBackgroundDrawable(db);
      }
      jcIcon.getBackground().setAlpha(205);

      Logger.log("TurnplateIcon.posForJC: layout pos is(l,t,r,b): ", rect.left,
          top, rect.left + jcWidth, jcHeight + top);
      jcIcon.layout(rect.left, top, rect.left + jcWidth, jcHeight + top);
    }
  }

  /**
   * Button that knows its slot; on detach it removes every map entry holding that slot, using the
   * iterator so removal during iteration is allowed.
   */
  public class IconView extends Button {

    IconSlot slot;

    public IconView(Context context, IconSlot slot) {
      super(context);
      this.slot = slot;
    }

    @Override
    protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      try {
        Iterator<String> it = iconSlots.keySet().iterator();
        while (it.hasNext()) {
          String iconKey = it.next();
          IconSlot candidate = iconSlots.get(iconKey);
          if (candidate.equals(slot)) {
            it.remove();
            Logger.log("IconView.onDetachedFromWindow success");
          }
        }
      } catch (Exception ex) {
        Logger.log("IconView.onDetachedFromWindow", ex);
      }
    }

  }

  /**
   * Exposed to the more page as "MobadsSdk"; close posts WebViewCloseRunnable to the UI thread
   * because JavaScript interface calls do not arrive on it.
   */
  public class MyJsInterface extends JsInterfaceParent {
    Activity activity;
    AdWebView webView;

    MyJsInterface(Activity activity, AdWebView webView) {
      super(activity, webView);
      this.activity = activity;
      this.webView = webView;
    }

    @JavascriptInterface
    public void close() {
      Logger.log("TurnplateIcon.myWebView.close");
      activity.runOnUiThread(new WebViewCloseRunnable(this));
    }

  }

  /**
   * On detach it always clears the showing flag, but it clears the static view and layout only if
   * they still refer to this tab, so an old tab detaching after being replaced does not clear the
   * new one.
   */
  public class IconViewForJC extends Button {

    public IconViewForJC(Context context) {
      super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      jcShowing = false;
      if (jcIcon == this) {
        jcIcon = null;
        jcLayout = null;
      }
      Logger
          .log("TurnplateIcon.IconViewForJC.onDetachedFromWindow: isIconShowingForJC change to false");
    }
  }

  /**
   * On detach it clears the inter state the same way and drops the interstitial data stored under
   * this activity's key; super runs last, after the cleanup.
   */
  public class IconViewForInter extends Button {

    public IconViewForInter(Context context) {
      super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
      try {
        Context context = getContext();
        interShowing = false;
        if (interIcon == this) {
          interIcon = null;
          interLayout = null;
        }
        Logger
            .log("TurnplateIcon.IconViewForInter.onDetachedFromWindow: isIconShowingForInter change to false");
        Activity activity = (Activity) context;
        String key = getActivityKey(activity);
        InnerIntersitial.getInstance(context).removeInterStruct(key);
      } catch (Exception ex) {
        Logger.log(ex);
      }

      super.onDetachedFromWindow();
    }
  }
}
