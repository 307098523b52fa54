/*
 * Opens the search panel from the second opener tab: the panel slides in, and extension2Tab hides
 * until the slide-out listener shows it again.
 */
package com.baidu.mobads.remote;

import android.view.View;

class ToolBarSearchOpenListener
        implements android.view.View.OnClickListener
{

    public void onClick(View v)
    {
        owner.searchPanel.setVisibility(View.VISIBLE);
        owner.searchPanel.startAnimation(owner.slideInAnimation);
        owner.extension2Tab.setVisibility(View.GONE);
    }

    ToolBarSearchOpenListener(ToolbarLayout owner)
    {
    	this.owner = owner;
    }

    final ToolbarLayout owner;
}
