/*
 * Wraps a vertical scroll view in the library's pull-to-refresh base and uses the app header for
 * the top edge. The base gets its inner view from createRefreshableView. That view is an
 * ObservableScrollView subclass that hands each overscroll, with its scroll range, to the
 * library's OverscrollHelper, so overscroll at either edge drives this container. The two
 * isReadyFor methods tell the base when the content sits at its top or bottom, which is when a
 * pull may start.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class QuavafenRefreshScrollView extends PullToRefreshBase {
	
	public QuavafenRefreshScrollView(Context context) {
		super(context);
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {

		// createScrollView is protected so a subclass can supply another ObservableScrollView; the
		// ready checks below cast to that type.
		ObservableScrollView scrollView = createScrollView(context, attrs);
		return scrollView;
	}

	public QuavafenRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuavafenRefreshScrollView(Context context, Mode mode) {
		super(context, mode);
	}

	public QuavafenRefreshScrollView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {

		if (mode == Mode.PULL_FROM_START) {
			return new QuavafenHeaderLayout(context, mode, attrs);
		} else {
			return super.createLoadingLayout(context, mode, attrs);
		}
	}
	
	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}
	
	protected ObservableScrollView createScrollView(Context context, AttributeSet attrs) {
		return new OverScrollTrackingScrollView(context, attrs);
	}

	final class OverScrollTrackingScrollView extends ObservableScrollView {

		public OverScrollTrackingScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			// The scroll view's own overscroll runs first and its result is returned unchanged;
			// the helper call only adds the pull-to-refresh handling on top.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY,
					scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);

			// Does all of the hard work...
			OverscrollHelper.overScrollBy(QuavafenRefreshScrollView.this, deltaX, scrollX, deltaY,
					scrollY, getScrollableRange(), isTouchEvent);

			return returnValue;
		}
		
		/**
		 * Height by which the first child exceeds the visible area, never negative.
		 */
		private int getScrollableRange() {
			int scrollRange = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				// Example: a 1500px child in a 1000px-high view with 20px top and bottom padding
				// gives 1500 - 960 = 540; a child shorter than the padded area gives 0.
				scrollRange = Math.max(0,
						child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
			}
			return scrollRange;
		}
	}

	@Override
	protected boolean isReadyForPullEnd() {

		final ObservableScrollView scrollView = (ObservableScrollView) this.getRefreshableView();

		View scrollViewChild = scrollView.getChildAt(0);
		if (null != scrollViewChild) {
			// Example: a 1500px child in a 1000px-high container is ready once scrollY reaches
			// 500. With no child the end is never ready.
			return scrollView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}

		return false;
	}

	@Override
	protected boolean isReadyForPullStart() {

		// The start is ready only at exactly the top, not at any positive scroll offset.
		return ((ObservableScrollView) this.getRefreshableView()).getScrollY() == 0;
	}

}
