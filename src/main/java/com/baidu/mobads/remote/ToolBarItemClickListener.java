/*
 * Handles taps on toolbar tab cells, whose view ids equal their index in owner.urls. A link tab
 * builds a JSON action holding its url, counts the tap in owner.clickCounts, hides the search
 * panel and passes the JSON to JsInterface.performAction. The search tab only toggles the search
 * panel.
 */
package com.baidu.mobads.remote;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.mobads.remote.util.Logger;

class ToolBarItemClickListener
        implements android.view.View.OnClickListener
{

    ToolBarItemClickListener(ToolbarLayout owner)
    {
    	this.owner = owner;
    }

    public void onClick(View view)
    {
        // The cell is painted a pressed shade first, and each handled case restores the bar
        // colour; id 0 matches no case, so it keeps the pressed shade.
        view.setBackgroundColor(0xff454545);
        Logger.log((new StringBuilder()).append("Toolbar onclick url:").append(owner.urls[view.getId()]).toString());
        JSONObject js = new JSONObject();
        switch(view.getId())
        {
        default:
            break;

        case 1:
            try
            {
                // Tabs 1 and 2 send act -1 and tab 4 sends act 8; a failed put is only logged, and
                // the action still runs with the partial JSON.
                js.put("act", -1);
                js.put("url", owner.urls[1]);
            }
            catch(JSONException e)
            {
                Logger.log("ToolBar-weibo onClick exception");
            }
            owner.clickCounts[1]++;
            owner.searchPanel.setVisibility(View.GONE);
            JsInterface.performAction(owner.activity, js.toString(), true);
            view.setBackgroundColor(0xff292929);
            break;

        case 2:
            try
            {
                js.put("act", -1);
                js.put("url", owner.urls[2]);
            }
            catch(JSONException e)
            {
                Logger.log("ToolBar-map onClick exception");
            }
            owner.clickCounts[2]++;
            owner.searchPanel.setVisibility(View.GONE);
            JsInterface.performAction(owner.activity, js.toString(), true);
            view.setBackgroundColor(0xff292929);
            break;

        case 3:
            if(owner.searchPanel.getVisibility() == View.GONE) {
				owner.searchPanel.setVisibility(View.VISIBLE);
			} else {
				owner.searchPanel.setVisibility(View.GONE);
			}
            view.setBackgroundColor(0xff292929);
            break;

        case 4:
            try
            {
                js.put("act", 8);
                js.put("url", owner.urls[4]);
            }
            catch(JSONException e)
            {
                Logger.log("ToolBar-sms onClick exception");
            }
            owner.clickCounts[4]++;
            owner.searchPanel.setVisibility(View.GONE);
            JsInterface.performAction(owner.activity, js.toString(), true);
            view.setBackgroundColor(0xff292929);
            break;
        }
    }

    final ToolbarLayout owner;
}
