/*
 * Inflates the list footer layout and keeps its "no more" TextView in a holder, so callers can
 * reach it later through getHolder().
 */
package com.obvinia.hxz.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvinia.hxz.R;

/**
 * ListView的FooterView
 * 
 * 
 */
public class FooterView {
	public Activity activity;
	public ViewHolder holder;
	
	public FooterView(Activity _activity) {
		activity = _activity;
		holder = new ViewHolder();
	}

	public View getFooterView() {
		// Each call inflates a new view and repoints the shared holder at it, so the holder only
		// reaches the most recently created footer.
		View footView = LayoutInflater.from(activity).inflate(R.layout.item_listview_footer, null);
		holder.noMore = (TextView) footView.findViewById(R.id.no_more);
		return footView;
	}

	public ViewHolder getHolder() {
		return holder;
	}

	public void setHolder(ViewHolder holder) {
		this.holder = holder;
	}

	public class ViewHolder {
		TextView noMore;

		public TextView getNoMore() {
			return noMore;
		}

		public void setNoMore(TextView noMore) {
			this.noMore = noMore;
		}
	}
}
