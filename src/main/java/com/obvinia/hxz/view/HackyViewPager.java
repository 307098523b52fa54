package com.obvinia.hxz.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 手势滑动的ViewPager
 * 
 * 
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * ViewPager can throw IllegalArgumentException from touch handling, for example during
	 * multi-touch with zoomable children; here it is logged and treated as not intercepted.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// an IllegalArgumentException from ViewPager is ignored and the event is not intercepted
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

}
