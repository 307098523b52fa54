/*
 * Collapses the toolbar: the tab row slides out and hides along with the search panel, and the
 * slide-out end listener then reveals an opener tab.
 */
package com.baidu.mobads.remote;

import android.view.View;

class ToolBarCloseListener
        implements android.view.View.OnClickListener
{

    public void onClick(View v)
    {
        owner.toolBarLayout.startAnimation(owner.slideOutAnimation);
        owner.toolBarLayout.setVisibility(View.GONE);
        owner.searchPanel.setVisibility(View.GONE);
    }

    ToolBarCloseListener(ToolbarLayout owner)
    {
    	this.owner = owner;
    }

    final ToolbarLayout owner;
}
