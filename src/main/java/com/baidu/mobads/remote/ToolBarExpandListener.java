/*
 * Reopens the collapsed toolbar: the opener tab hides, the tab row slides in, and each open adds
 * one to clickCounts[0].
 */
package com.baidu.mobads.remote;

import android.view.View;

class ToolBarExpandListener
        implements android.view.View.OnClickListener
{

    public void onClick(View v)
    {
        owner.toolBarLayout.setVisibility(View.VISIBLE);
        owner.toolBarLayout.startAnimation(owner.slideInAnimation);
        owner.extensionTab.setVisibility(View.GONE);
        owner.clickCounts[0]++;
    }

    ToolBarExpandListener(ToolbarLayout owner)
    {
    	this.owner = owner;
    }

    final ToolbarLayout owner;
}
