/*
 * On click, closes the given TurnplateDialog, whose overridden dismiss also hides the float.
 */
package com.baidu.mobads.remote.turnplate;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
  final TurnplateDialog dialog;

  DismissClickListener(TurnplateDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
