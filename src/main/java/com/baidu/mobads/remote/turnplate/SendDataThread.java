/*
 * Sends one tracking request on its own thread. It fills the {type} placeholder of
 * TurnplateIcon.totalDataLogUrl, appends query parameters, encodes the URL through ConfigHelper,
 * opens a connection and logs the response code. Failures are only logged, with no retry.
 */
package com.baidu.mobads.remote.turnplate;

import java.net.HttpURLConnection;

import com.baidu.mobads.remote.util.ConfigHelper;
import com.baidu.mobads.remote.util.Logger;

class SendDataThread extends Thread {

  final TurnplateIcon icon;
  final int state;
  final int type;
  final String from;
  final String tag;
  final int adId;
  final int typeSrc;

  SendDataThread(TurnplateIcon icon, int type, String from, String tag, int adId, int typeSrc, int state) {
    this.icon = icon;
    this.type = type;
    this.from = from;
    this.tag = tag;
    this.adId = adId;
    this.typeSrc = typeSrc;
    this.state = state;
  }

  @Override
  public void run() {
    super.run();
    try {
      String url = icon.totalDataLogUrl.replace("{type}", "" + type);

        if (from != null) {
            url = url + "&from=" + from;
        }
        if (tag != null) {
            url = url + "&tag=" + tag;
        }
        // Ad id, source type and state are added only for TYPE_TURP_CLICK; other types carry just
        // from and tag, and each of those only when it is not null.
        if (this.type == TurnplateIcon.TYPE_TURP_CLICK) {
            url = url + "&adid=" + adId;
        }
        if (this.type == TurnplateIcon.TYPE_TURP_CLICK) {
            url = url + "&typesrc=" + typeSrc;
          }
          if (this.type == TurnplateIcon.TYPE_TURP_CLICK) {
              url = url + "&state=" + state;
          }

        // Putting the current time in the parameter name makes each request's query distinct.
        url = url + "&b" + System.currentTimeMillis() + "=1";

        Logger.log("sendData reqUrl is:" + url);
        url = ConfigHelper.encodeUrl(url, type);
      HttpURLConnection conn =
          ConfigHelper.openConnection(icon.context, url, 40000, 60000);
      conn.connect();
      // Reading the response code makes the request complete before the connection is closed.
      Logger.log("sendData conn.getResponseCode() is:" + conn.getResponseCode());
      conn.disconnect();
    } catch (Exception e) {
      Logger.log("sendData exception:", e);
    }
  }

}
