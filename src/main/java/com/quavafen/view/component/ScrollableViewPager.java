/*
 * A ViewPager whose swipe paging is off until setCanScroll(true); while it is off, it neither
 * intercepts nor handles touches, so children keep their touches and swipes do nothing.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollableViewPager extends ViewPager {

	/**
	 * False from both constructors.
	 */
	private boolean scrollEnabled;

	public ScrollableViewPager(Context context) {
		super(context);
		scrollEnabled = false;
	}

	public ScrollableViewPager(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		scrollEnabled = false;
	}

	public void setCanScroll(boolean flag) {
		scrollEnabled = flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollEnabled)
			return false;
		else
			return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!scrollEnabled)
			return false;
		else
			return super.onInterceptTouchEvent(ev);
	}

}
