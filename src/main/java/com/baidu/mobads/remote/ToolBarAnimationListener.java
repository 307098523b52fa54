/*
 * When the slide-out animation ends, this reveals one opener tab, picked by the same test
 * addToolBar uses to decide whether the second tab exists.
 */
package com.baidu.mobads.remote;

import android.view.View;
import android.view.animation.Animation;

class ToolBarAnimationListener
        implements Animation.AnimationListener
{

    public void onAnimationEnd(Animation animation)
    {
        // extension2Tab is shown only when tabCount is 1 and urls[3] is non-empty; any other case
        // shows extensionTab.
        if(tabCount != 1 || urls[3].equals("")) {
			owner.extensionTab.setVisibility(View.VISIBLE);
		} else {
			owner.extension2Tab.setVisibility(View.VISIBLE);
		}
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }

    ToolBarAnimationListener(ToolbarLayout owner, int tabCount, String urls[])
    {
        this.owner = owner;
        this.tabCount = tabCount;
        this.urls = urls;
    }

    final ToolbarLayout owner;
    final int tabCount;
    final String urls[];
}
