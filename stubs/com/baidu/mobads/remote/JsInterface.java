// Stands in for the ad network's engine part: the JavaScript bridge of an ad page.
package com.baidu.mobads.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import com.baidu.mobads.remote.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bridge between an ad page and the component: it performs the page's actions, owns the
 * sensors the page asks for and fires their events on its dispatcher.
 */
public class JsInterface {
    final Context context;
    final Dispatcher dispatcher = new Dispatcher();
    private SensorHelper sensorHelper;
    Activity fullContext;
    String positionCallbackId = "";
    int rmLogFlags = 0;

    JsInterface(Context context) {
        this.context = context;
    }

    /**
     * act -1 (and any act without its own way) opens the url; act 8 writes an SMS to it.
     */
    public static void performAction(Activity activity, String json, boolean newTask) {
        try {
            JSONObject action = new JSONObject(json);
            String url = action.optString("url", "");
            Intent intent;
            if (action.optInt("act", -1) == Act.SMS.getValue()) {
                Uri uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_SENDTO, uri.getScheme() == null ? Uri.parse("sms:" + url) : uri);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.log("JsInterface.performAction", e);
        }
    }

    public SensorHelper getSensorHelper() {
        if (sensorHelper == null) {
            sensorHelper = new SensorHelper(context, dispatcher);
        }
        return sensorHelper;
    }

    void setFullContext(Activity activity) {
        fullContext = activity;
    }

    /**
     * Watches the heading with the compass limits and the position, the callback id naming the
     * page's handler; on a full-screen page the watch lasts until the page ends.
     */
    void startHeadingWatch(String callbackId) {
        positionCallbackId = callbackId;
        LocationHelper.start(context);
        getSensorHelper().startCompass(3, callbackId);
        rmLogFlags |= 1;
        if (fullContext != null) {
            FullRMActivity.callback = new ArHelper(getSensorHelper());
        }
    }

    /**
     * Delivers events to the page; each one is kept so it can be read back.
     */
    public static class Dispatcher {
        public final List<String[]> events = Collections.synchronizedList(new ArrayList<String[]>());

        public void fireEvent(String eventId, String json) {
            Logger.log("JsInterface.fireEvent", eventId, json);
            events.add(new String[] { eventId, json });
        }
    }
}
