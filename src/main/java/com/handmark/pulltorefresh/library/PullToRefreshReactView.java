/*
 * A pull-to-refresh wrapper whose refreshable view is an inner LinearLayout with the reactrootview
 * id. A pull from the start needs refreshing enabled and the first ScrollView, found by descending
 * through first children, to be scrolled to 0. Readiness at the end compares the layout's own
 * scroll with its first child's height. The inner layout passes each overscroll to
 * OverscrollHelper, so the base class can react to scrolling past the edges.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quavafen.utils.AppResourceIds;

public class PullToRefreshReactView extends PullToRefreshBase
{


    private String logTag = PullToRefreshReactView.class.toString();

    /**
     * Found on first use and cached; once set it is never searched for again, even if the
     * hierarchy changes.
     */
    public ScrollView scrollView;
    /**
     * Only gates pulls from the start; isReadyForPullEnd does not read it.
     */
    private boolean refreshEnabled = true;

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs)
    {
        return createInnerLayout(context, attrs);
    }

    public PullToRefreshReactView(Context context)
    {
        super(context);
    }

    public PullToRefreshReactView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PullToRefreshReactView(Context context, Mode mode)
    {
        super(context, mode);
    }

    public PullToRefreshReactView(Context context, Mode mode, AnimationStyle style)
    {
        super(context, mode, style);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    protected LinearLayout createInnerLayout(Context context, AttributeSet attrs) {
        LinearLayout reactRootView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            reactRootView = new ReactRootLayout(context, attrs);
        } else {
            reactRootView = new ReactRootLayout(context, attrs);
        }

        reactRootView.setId(AppResourceIds.ViewIds.reactrootview);
        return reactRootView;
    }

    @Override
    protected boolean isReadyForPullStart()
    {
        // Stays false while refreshing is disabled or no ScrollView has been found, so no pull
        // from the start begins.
        boolean refreshEnable = false;
        if (refreshEnabled)
        {
            ViewGroup view = (ViewGroup) mRefreshableView;
            findScrollView(view);
            if (scrollView != null)
            {
                // Any nonzero scroll, even 1 px, blocks the pull.
                refreshEnable = scrollView.getScrollY() == 0;
            }
        }
        return refreshEnable;
    }

    @Override
    protected boolean isReadyForPullEnd()
    {
        boolean ret = false;
        View childView = ((LinearLayout) mRefreshableView).getChildAt(0);
        if (childView != null)
        {
            Log.e("PullToRefresh end", ((LinearLayout) mRefreshableView).getScrollY() + " child height" + (childView.getHeight() - getHeight()));
            // Example: a 2000 px child in an 800 px wrapper needs a scroll of at least 1200. A
            // child shorter than the wrapper gives a negative threshold, so the end is ready at
            // scroll 0.
            ret = ((LinearLayout) mRefreshableView).getScrollY() >= (childView.getHeight() - getHeight());
        }
        return ret;
    }

    /**
     * Follows only the first child at each level, so a ScrollView in a later sibling is never
     * found.
     */
    private void findScrollView(ViewGroup view)
    {
        try
        {
            if (scrollView == null && view != null && view.getChildCount() != 0)
            {
                if (view.getChildAt(0) != null && view.getChildAt(0) instanceof ScrollView)
                {
                    scrollView = (ScrollView) view.getChildAt(0);
                } else
                {
                    // A first child that is a plain View fails this cast. The ClassCastException
                    // is logged, and the search ends with scrollView still null.
                    findScrollView((ViewGroup) view.getChildAt(0));
                }
            }
        } catch (ClassCastException e)
        {
            Log.e(logTag, e.getMessage());
        }
    }

    public void setRefreshEnable(boolean refreshEnable)
    {
        // Takes effect at the next isReadyForPullStart check.
        refreshEnabled = refreshEnable;
    }


    /**
     * A LinearLayout that reports its overscroll to OverscrollHelper on behalf of the enclosing
     * wrapper.
     */
    final class ReactRootLayout extends LinearLayout {
        public ReactRootLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
        {
            // The framework's result is returned unchanged, so the helper call only adds the
            // pull-to-refresh reaction.
            boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            OverscrollHelper.overScrollBy(PullToRefreshReactView.this, deltaX, scrollX, deltaY, scrollY, getOverScrollRange(), isTouchEvent);

            return returnValue;
        }

        private int getOverScrollRange()
        {
            int overScrollRange = 0;
            if (getChildCount() > 0)
            {
                // How far the first child overflows the padded height, never negative. For
                // example, child 1200, height 1000 and padding 20 + 20 give 1200 - 960 = 240.
                overScrollRange = Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
            }

            return overScrollRange;
        }
    }
}
