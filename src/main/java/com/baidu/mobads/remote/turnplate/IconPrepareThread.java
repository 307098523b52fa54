package com.baidu.mobads.remote.turnplate;

import android.app.Activity;

import com.baidu.mobads.remote.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the icons of the ads, marks them ready, shows them on the UI thread and then lets the
 * next updateIcons in.
 */
class IconPrepareThread extends Thread {
  final TurnplateIcon icon;
  final JSONArray ads;
  final String from;
  final Activity activity;
  final JSONObject data;

  IconPrepareThread(TurnplateIcon icon, JSONArray ads, String from, Activity activity,
      JSONObject data) {
    this.icon = icon;
    this.ads = ads;
    this.from = from;
    this.activity = activity;
    this.data = data;
  }

  @Override
  public void run() {
    final boolean ready = icon.formatAndPrepareIcons(ads, true);
    TurnplateIcon.morePreloaded = ready;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          if (ready) {
            icon.showIcons(activity, TurnplateIcon.lastMoreRect, from, data.toString());
          }
        } catch (Exception ex) {
          Logger.log("IconPrepareThread.showIcons exception", ex);
        }
        icon.updating = false;
      }
    });
  }
}
