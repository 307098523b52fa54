package com.baidu.mobads.remote.turnplate;

/**
 * Takes the "more" web view off the decor view when its page closes itself.
 */
class WebViewCloseRunnable implements Runnable {
  final TurnplateIcon.MyJsInterface js;

  WebViewCloseRunnable(TurnplateIcon.MyJsInterface js) {
    this.js = js;
  }

  @Override
  public void run() {
    // Closing takes the same path as the BACK key, passing the activity and web view this
    // interface holds.
    TurnplateIcon.getInstance(js.activity).onBackPressed(js.activity, js.webView);
  }
}
