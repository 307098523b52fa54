/*
 * Closes the search panel. With a single tab it slides out, which makes the slide-out end listener
 * show extension2Tab; otherwise it vanishes at once.
 */
package com.baidu.mobads.remote;

import android.view.View;

class ToolBarHideListener
        implements android.view.View.OnClickListener
{

    public void onClick(View v)
    {
        if(owner.tabCount == 1) {
			owner.searchPanel.startAnimation(owner.slideOutAnimation);
			owner.searchPanel.setVisibility(View.GONE);
		} else {
			owner.searchPanel.setVisibility(View.GONE);
		}
    }

    ToolBarHideListener(ToolbarLayout owner)
    {
    	this.owner = owner;
    }

    final ToolbarLayout owner;
}
