/*
 * A list view that supplies its own pull-to-refresh header: for the pull-from-start mode it builds
 * a ViolatePullRefreshLoadingLayout and creates it invisible. Every other mode falls back to the
 * layout from ItemScrollListView.
 */
package com.quavafen.carlife.violate.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.quavafen.view.component.ItemScrollListView;

/**
 * <p>Title: LoadingStatusListView</p>
 * <p>Description: 加载状态列表</p>
 */
public class LoadingStatusListView extends ItemScrollListView {

	public LoadingStatusListView(Context context) {
		super(context);
	}

	public LoadingStatusListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected LoadingLayout createLoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
		if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
			ViolatePullRefreshLoadingLayout layout = new ViolatePullRefreshLoadingLayout(context, mode, attrs);
			// INVISIBLE rather than GONE, so the header keeps its layout space but draws nothing.
			layout.setVisibility(INVISIBLE);
			return layout;
		} else {
			return super.createLoadingLayout(context, mode, attrs);
		}
	}
}
