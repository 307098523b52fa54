/*
 * On click, opens the "more" float anchored to the static TurnplateIcon.jcIcon with the static
 * jcTag and jcStyle, so those must be set before any click.
 */
package com.baidu.mobads.remote.turnplate;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

class FloatMoreClickListener implements View.OnClickListener {
  final TurnplateIcon icon;
  final Activity activity;

  FloatMoreClickListener(TurnplateIcon icon, Activity activity) {
    this.icon = icon;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    int[] location = new int[2];
    TurnplateIcon.jcIcon.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
    int viewX = location[0];
    int viewY = location[1];
    // The anchor rectangle is the icon's bounds in window coordinates, built from its top-left
    // corner and its size.
    Rect rect = new Rect(viewX, viewY, viewX + TurnplateIcon.jcIcon.getWidth(),
        viewY + TurnplateIcon.jcIcon.getHeight());

    icon.showFloat(activity, "more", TurnplateIcon.jcTag, rect, TurnplateIcon.jcStyle);
  }
}
