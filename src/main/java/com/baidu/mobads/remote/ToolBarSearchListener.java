package com.baidu.mobads.remote;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.mobads.remote.util.Logger;

class ToolBarSearchListener implements View.OnClickListener {
    final ToolbarLayout owner;
    final String url;

    ToolBarSearchListener(ToolbarLayout owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    /**
     * Counts the search, hides the panel and opens the search url.
     */
    public void onClick(View v) {
        JSONObject js = new JSONObject();
        // If a put fails, the error is only logged and the action still runs with whatever fields
        // were set.
        try {
            js.put("act", -1);
            js.put("url", url);
        } catch (JSONException e) {
            Logger.log("ToolBar-search onClick exception");
        }
        // Slot 3 pairs with urls[3], the search url.
        owner.clickCounts[3]++;
        owner.searchPanel.setVisibility(View.GONE);
        JsInterface.performAction(owner.activity, js.toString(), true);
    }
}
