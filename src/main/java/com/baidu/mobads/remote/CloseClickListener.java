package com.baidu.mobads.remote;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final FullRMActivity page;

    CloseClickListener(FullRMActivity page) {
        this.page = page;
    }

    /**
     * The close button ends the full-screen page.
     */
    public void onClick(View v) {
        // Finishes the static FullRMActivity.activity, not the page field.
        FullRMActivity.activity.finish();
    }
}
