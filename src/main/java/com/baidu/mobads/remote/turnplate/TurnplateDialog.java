/*
 * Shows a ring of ads beside a floating icon and acts on the ad the user picks. The constructor
 * sizes a dialog from the display's short side and places the window and a TurnplateCircleView on
 * the icon's side. It then registers the dialog as the circle's listener. onPointTouch either runs
 * the download or install flow in startDownload or opens a landing page. It then closes the dialog
 * through its close button and reports the click through TurnplateIcon.sendData. dismiss also
 * hides the TurnplateIcon float, so every path that closes the dialog hides it.
 */
package com.baidu.mobads.remote.turnplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobads.remote.Act;
import com.baidu.mobads.remote.AdManager;
import com.baidu.mobads.remote.App2Activity;
import com.baidu.mobads.remote.DownloaderTask;
import com.baidu.mobads.remote.turnplate.TurnplateCircleView.OnTurnplateListener;
import com.baidu.mobads.remote.turnplate.TurnplateCircleView.Slot;
import com.baidu.mobads.remote.turnplate.TurnplateIcon.Ad;
import com.baidu.mobads.remote.util.ConfigHelper;
import com.baidu.mobads.remote.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

class TurnplateDialog extends Dialog implements OnTurnplateListener {

  List<Ad> ads = new ArrayList<Ad>();
  Context context;
  /**
   * Being static, this counts picks across every dialog in the process; the shown code never
   * resets it.
   */
  private static int clickCount = 0;

  @Override
  public void dismiss() {
    super.dismiss();
    Logger.log(new Object[]{"TurnplateDialog", "dismissed"});
    TurnplateIcon.getInstance(context).hideFloat();
  }

  ImageButton closeBtn;
  int screenWidth;
  int screenHeight;
  int shortSide;
  float density;
  String iconFrom;

  int dialogHeight;
  int dialogWidth;
  static Set<Integer> seenIds = new HashSet<Integer>();

  /**
   * The JSON must hold an int "act", and a missing one throws and is only logged. SMS, phone and
   * mail actions go straight to ConfigHelper.openUrl. Other actions open the URL in the proxy
   * activity when ConfigHelper allows it, and otherwise fall back to openUrl.
   */
  public static void startLandingPage(Context context, String encodedAdData) {
    try {
      JSONObject adData = new JSONObject(encodedAdData);
      Logger.log("start LP:json is:" + adData);
      String url = adData.optString("url", "");
      Act act = Act.parse(adData.getInt("act"));
      switch (act) {
          case SMS:
          case PHONE:
          case MAIL:
              ConfigHelper.openUrl(context, url);
              break;
          default:
              if (ConfigHelper.canStartProxyActivity(context)) {
                  Intent intent = new Intent();
                  intent.setClassName(context, ConfigHelper.getProxyActivityName());
                  intent.putExtra("remote_activity", App2Activity.class.getName());
                  intent.putExtra("curl", url);
                  // The context is cast to Activity here, so a non-activity context ends in the
                  // catch; the fullscreen flag of its window is passed on as isFullScreen.
                  if ((((Activity) context).getWindow().getAttributes().flags
                      & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                      intent.putExtra("isFullScreen", false);
                  } else {
                      intent.putExtra("isFullScreen", true);
                  }

                  int orientation = context.getResources().getConfiguration().orientation;
                  intent.putExtra("orientation", orientation);
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  context.startActivity(intent);
              } else {
                  ConfigHelper.openUrl(context, url);
              }
              break;
      }
    } catch (Exception e) {
      Logger.log("startLP exception:", e);
    }
  }

  /**
   * Looks up pkName in the JSON map stored under "pkgs" in the "__sdk_remote_dl" preferences and
   * returns the file in the bddownload directory named by its "name" field. A missing key or a
   * non-object entry throws inside the try and gives null, and so does an empty name.
   */
  public String getDownloadFilePath(String pkName) {
    try {
      SharedPreferences prefs = context.getSharedPreferences("__sdk_remote_dl",
          Context.MODE_PRIVATE);
      String downloaded = prefs.getString("pkgs", "{}");
      JSONObject pkgs = new JSONObject(downloaded);
      Object obj = pkgs.get(pkName);
      if (obj != null) {
        JSONObject jobj = (JSONObject) obj;
        String fn = jobj.optString("name", "");
        if (!fn.equals("")) {
          return "/mnt/sdcard/bddownload/" + fn;
        }
      }
    } catch (Exception e) {
      Logger.log("getFilePathFromPk exception:", e);
    }
    return null;
  }

  public void startDownload(String encodedAdData, String pkName, int state) {
    try {
      // The state picks one of three cases: STATE_UNINSTALLED installs the stored file when
      // getDownloadFilePath finds one, STATE_INSTALLED opens the app, and any other state starts a
      // new download. Each case then reports through ExtraQuery.sendActivation by reflection, and
      // the DOWNLOADED report goes out even when no file is found.
      if (state == Ad.STATE_UNINSTALLED) {
          Logger.log("startDownload,start to install");
          String downloadedPath = getDownloadFilePath(pkName);
          if (downloadedPath != null) {
              File apkFile = new File(downloadedPath);
              AdManager.installApp(context, pkName, apkFile, true);
          }
          JSONObject json = new JSONObject();
          json.put("pkg", pkName);
          json.put("pk", pkName);
          json.put("iconfrom", iconFrom);
          json.put("status", "DOWNLOADED");
          ConfigHelper.invokeMethod(context, "com.baidu.mobads.patch.ExtraQuery", "sendActivation",
              "{activity}|||" + json.toString());
      } else if (state == Ad.STATE_INSTALLED) {
          Logger.log("startDownload,start to openApp");
          AdManager.openApp(context, pkName);

          JSONObject json = new JSONObject();
          json.put("pkg", pkName);
          json.put("pk", pkName);
          json.put("iconfrom", iconFrom);
          json.put("status", "INSTALLED");
          ConfigHelper.invokeMethod(context, "com.baidu.mobads.patch.ExtraQuery", "sendActivation",
              "{activity}|||" + json.toString());
      } else {
          JSONObject adData = new JSONObject(encodedAdData);
          Logger.log("start DL:json is:" + adData);
          String url = adData.optString("url", "");
          // The ad title names the download, with a fixed default when "tit" is absent.
          String fileName = adData.optString("tit", "应用下载");
          new DownloaderTask(context, url, fileName, pkName, encodedAdData);

          // adid defaults to -1 and the string fields to empty, so the report has every key even
          // when the ad JSON lacks some of them.
          JSONObject json = new JSONObject();
          json.put("appsec", AdManager.getAppSec(context));
          json.put("appsid", AdManager.getAppId(context));
          json.put("pack", AdManager.getAppPackage(context));
          json.put("adid", adData.optInt("adid", -1));
          json.put("pkg", adData.optString("pk", ""));
          json.put("pk", adData.optString("pk", ""));
          json.put("qk", adData.optString("qk", ""));
          json.put("autoOpen", adData.optBoolean("autoOpen", false));
          json.put("url2", adData.optString("url2", ""));
          json.put("exp_id", adData.optString("exp_id", ""));
          json.put("exp2", adData.optString("exp2", ""));
          json.put("v", TurnplateIcon.getInstance(context).totalV);
          json.put("sn", TurnplateIcon.getInstance(context).totalSN);
          json.put("iconfrom", iconFrom);
          ConfigHelper.invokeMethod(context, "com.baidu.mobads.patch.ExtraQuery", "sendActivation",
              "{activity}|||" + json.toString());
      }
    } catch (Exception e) {
      Logger.log("startDownload exception:", e);
    }
  }

  /**
   * Holds the tag given to the constructor; onPointTouch appends the picked position to it for the
   * click report.
   */
  String trackParams;

  public TurnplateDialog(Context context, List<Ad> ads, int heightShift, String from, String tag,
      boolean leftSide, int backgroundId) {
    super(context);

    this.ads.addAll(ads);
    DisplayMetrics dm = new DisplayMetrics();
    Activity ac = (Activity) context;
    ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
    // Everything is sized from the short side. A 1080x1920 display gives a 540x1080 dialog, a
    // 180x270 close button, and a circle of radius 337 centered at half the dialog height.
    shortSide = screenWidth > screenHeight ? screenHeight : screenWidth;
    density = dm.density;
    dialogWidth = shortSide / 2;
    dialogHeight = shortSide;

    this.context = context;

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    trackParams = tag;

    RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(dialogWidth / 3, dialogHeight / 4);
    closeParams.addRule(RelativeLayout.CENTER_VERTICAL);

    Drawable windowBg = null;
    Drawable closeBtnBg = null;
    int windowX = 0;
    int circleX = 0;
    iconFrom = from;

    // from must not be null, since equals is called on it; for "ysld" both backgrounds stay null
    // and both offsets stay 0.
    if (iconFrom.equals("ysld")) {
        // no backgrounds; window and circle keep their default positions
    } else {
        // On the left side the window shifts by minus half the screen width and the circle center
        // stays at x 0. On the right side the shift is plus half the width, the circle center
        // moves to the dialog's right edge, and the close button aligns right.
        if (leftSide) {
            windowX = -screenWidth / 2;
            // A nonzero backgroundId replaces the built-in close image.
            if (backgroundId == 0) {
                closeBtnBg = new BitmapDrawable(
                    ConfigHelper.decodeBitmap(ConfigHelper.getResource("floating_closed_normal_png"), false));
            } else {
                closeBtnBg = ac.getResources().getDrawable(backgroundId);
            }
            windowBg = new BitmapDrawable(
                ConfigHelper.decodeBitmap(ConfigHelper.getResource("floating_bg_big_png"), false));
        } else {
            circleX = dialogWidth;
            windowX = screenWidth / 2;

            // Right-side images go through rotateBitmap so they face the other way.
            if (backgroundId != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(ac.getResources(), backgroundId);
                Bitmap rotated = rotateBitmap(bitmap, 180);
                closeBtnBg = new BitmapDrawable(rotated);
            } else {
                Bitmap bitmap = ConfigHelper
                    .decodeBitmap(ConfigHelper.getResource("floating_closed_normal_png"), false);
                Bitmap rotated = rotateBitmap(bitmap, 180);
                closeBtnBg = new BitmapDrawable(rotated);
            }
            Bitmap bitmap = ConfigHelper.decodeBitmap(ConfigHelper.getResource("floating_bg_big_png"), false);
            Bitmap rotated = rotateBitmap(bitmap, 180);
            windowBg = new BitmapDrawable(rotated);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
      }

    // The circle gets this dialog's own copy of the ads, which onPointTouch indexes with the index
    // of the picked slot.
    TurnplateCircleView circleView = new TurnplateCircleView(context, circleX, dialogHeight / 2,
        dialogWidth * 5 / 8, this.ads, density, !leftSide, iconFrom);
    circleView.setListener(this);
    RelativeLayout layout = new RelativeLayout(context);
    layout.addView(circleView, new RelativeLayout.LayoutParams(dialogWidth, dialogHeight));
    closeBtn = new ImageButton(context);
    closeBtn.setBackgroundDrawable(closeBtnBg);
    // Closing through this button goes through dismiss, which also hides the float.
    closeBtn.setOnClickListener(new DismissClickListener(this));
    layout.addView(closeBtn, closeParams);

    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dialogWidth, dialogHeight);
    setContentView(layout, lp);
    Window mWindow = getWindow();
    mWindow.setBackgroundDrawable(windowBg);
    android.view.WindowManager.LayoutParams params = mWindow.getAttributes();
    params.x = windowX;
    // y is the icon's height shift minus half the screen height: a shift of 600 on a 1920-high
    // screen gives -360.
    params.y = heightShift - screenHeight / 2;

    params.width = dialogWidth;
    params.height = dialogHeight;

    mWindow.setAttributes(params);
    // The back key and touches outside the dialog also close it.
    setCancelable(true);
    setCanceledOnTouchOutside(true);
  }

  /**
   * Rotating 180 degrees after the vertical flip from preScale gives a left-to-right mirror of the
   * original; the new bitmap is built with filtering on.
   */
  public static Bitmap rotateBitmap(Bitmap origin, int degrees) {
    int width = origin.getWidth();
    int height = origin.getHeight();
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);

    matrix.preScale(1.0f, -1.0f);
    return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
  }

  @Override
  public void onPointTouch(Slot item) {
    try {
      int index = item.index;
      Ad ad = ads.get(index);

      // From the 11th pick on, only the toast is shown, and nothing is opened or reported.
      clickCount++;
      if (clickCount > 10) {
        Toast.makeText(context, "一次不要下载太多，下次继续吧~", Toast.LENGTH_SHORT).show();
      } else {

        if (ad.act == Act.DL.getValue()) {
          startDownload(ad.json, ad.pk, ad.state);
        } else {
          startLandingPage(context, ad.json);
        }
        // The click report goes out after the dialog closes, with the position appended to the tag
        // as pos; index 2 gives "&pos=2".
        closeBtn.performClick();
        TurnplateIcon.getInstance(context).sendData(TurnplateIcon.TYPE_TURP_CLICK, ad.id, ad.srcType, ad.state, iconFrom, trackParams + "&pos=" + index);
      }
    } catch (Exception e) {
      Logger.log("TurnplateDialog.onPointTouch exception:", e);
    }
  }
}
