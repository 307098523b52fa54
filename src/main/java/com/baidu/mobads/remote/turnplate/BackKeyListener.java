/*
 * Sends the back key on the view it is attached to into TurnplateIcon.onBackPressed, together with
 * the activity and callback it was built with.
 */
package com.baidu.mobads.remote.turnplate;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.mobads.remote.util.BackCallback;

class BackKeyListener implements android.view.View.OnKeyListener {
  final TurnplateIcon icon;
  final Activity activity;
  final BackCallback backCallback;

  BackKeyListener(TurnplateIcon icon, Activity activity, BackCallback backCallback) {
    this.icon = icon;
    this.activity = activity;
    this.backCallback = backCallback;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Only the key-down of back is consumed; its key-up and all other keys return false and go on
    // to normal handling.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
          icon.onBackPressed(activity, backCallback);
          return true;
      }
    }
    return false;
  }
}
