/*
 * Pull-to-refresh container for React content that keeps all scrolling and refresh handling in the
 * library base class and changes only which header view is built. Each of the four constructors
 * passes its arguments straight to the matching base constructor. createLoadingLayout is the
 * single override, and it picks QuavafenHeaderLayout for the top edge.
 */
package com.quavafen.reactnative.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshReactView;
import com.quavafen.view.component.QuavafenHeaderLayout;

/**
 * 下拉刷新的React容器，从顶部下拉时使用StarbabaHeaderLayout作为头部
 */

public class QuavafenPullToRefreshReactView extends PullToRefreshReactView {

    public QuavafenPullToRefreshReactView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public QuavafenPullToRefreshReactView(Context context, PullToRefreshBase.Mode mode,
            AnimationStyle animStyle)
    {
        super(context, mode, animStyle);
    }

    public QuavafenPullToRefreshReactView(Context context, PullToRefreshBase.Mode mode)
    {
        super(context, mode);
    }

    public QuavafenPullToRefreshReactView(Context context)
    {
        super(context);
    }

    /**
     * The header layout receives the same context, mode and attrs that the base class would have
     * used, so XML styling attributes still reach it.
     */
    @Override
    protected com.handmark.pulltorefresh.library.internal.LoadingLayout createLoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs)
    {
        // Only the top loading layout (PULL_FROM_START) becomes a QuavafenHeaderLayout. Every
        // other mode keeps whatever the base class builds, so the bottom layout does not change.
        com.handmark.pulltorefresh.library.internal.LoadingLayout headerLayout = mode == PullToRefreshBase.Mode.PULL_FROM_START ?
                new QuavafenHeaderLayout(context, mode, attrs) : super.createLoadingLayout(context, mode, attrs);
        return headerLayout;
    }
}
