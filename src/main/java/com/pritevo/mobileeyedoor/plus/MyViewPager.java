package com.pritevo.mobileeyedoor.plus;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main screen's pager (page 0 the device list, page 1 the talk page). Its pages change only
 * through setCurrentItem, as the tabs and the talk state ask; a swipe is left to the page's own
 * views (the PTZ controller flips its pages by a horizontal drag).
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
