/*
 * Lets the user slide a floating view up and down and, on a tap, shows the interstitial ad from
 * InnerIntersitial in the full-screen or normal mode fixed at construction. Positions come from
 * raw screen coordinates that the listener's fields keep across down, move and up events. The
 * bounds come from the shared TurnplateIcon.
 */
package com.baidu.mobads.remote.turnplate;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mobads.remote.InnerIntersitial;
import com.baidu.mobads.remote.util.Logger;

class FloatDragTouchListener implements View.OnTouchListener {

  int lastX, lastY;
  int downX, downY;
  final TurnplateIcon icon;
  final Activity activity;
  final boolean fullScreen;

  FloatDragTouchListener(TurnplateIcon icon, Activity activity, boolean fullScreen) {
    this.icon = icon;
    this.activity = activity;
    this.fullScreen = fullScreen;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    try {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          lastX = (int) event.getRawX();
          lastY = (int) event.getRawY();
          downX = lastX;
          downY = lastY;
          break;

        case MotionEvent.ACTION_MOVE:
          int dx = (int) event.getRawX() - lastX;
          int dy = (int) event.getRawY() - lastY;

          int left = v.getLeft() + dx;
          int top = v.getTop() + dy;
          int right = v.getRight() + dx;
          int bottom = v.getBottom() + dy;
          // horizontal bounds are computed, but the view only moves vertically
          if (left < 0) {
            left = 0;
            right = left + v.getWidth();
          }
          if (right > icon.screenWidth) {
            right = icon.screenWidth;
            left = right - v.getWidth();
          }
          // The top limit here is 0, so the view may cover the status bar area. Clamping keeps the
          // height: height 200 with bottom at 2000 on a 1920-high screen gives top 1720.
          if (top < 0) {
            top = 0;
            bottom = top + v.getHeight();
          }
          if (bottom > icon.screenHeight) {
            bottom = icon.screenHeight;
            top = bottom - v.getHeight();
          }
          v.layout(v.getLeft(), top, v.getRight(), bottom);
          lastX = (int) event.getRawX();
          lastY = (int) event.getRawY();
          break;

        case MotionEvent.ACTION_UP:
          // The tap threshold is 20 pixels on each axis, measured from the down point to the last
          // move position.
          if (Math.abs(downX - lastX) < 20 && Math.abs(downY - lastY) < 20) {
            InnerIntersitial.getInstance(activity).showAds(activity, fullScreen);
          }
          return false;

        default:
          return false;
      }
    } catch (Exception e) {
      Logger.log(e);
      return false;
    }
    // Down and move return true so the view keeps receiving the rest of the gesture; up returns
    // false.
    return true;
  }
}
