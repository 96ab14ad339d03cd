/*
 * Hands touch handling to ViewPager and turns the IllegalArgumentException it can throw into an
 * unhandled event.
 */
package com.quavafen.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the full-screen viewers. A zoomed CompFullScreenTouchImageView keeps horizontal
 * drags while it can still pan (ViewPager asks canScrollHorizontally); the pager also ignores the
 * pointer errors ViewPager raises when a pinch ends inside it.
 */
public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves this event unintercepted; the next event is handled normally
			// again.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The event counts as not handled, and the exception goes no further.
			return false;
		}
	}
}
