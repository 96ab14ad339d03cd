/*
 * A pull-to-refresh WebView that differs from the library class only in which loading layout it
 * builds. The top, pull-from-start edge gets a QuavafenHeaderLayout, and every other mode keeps
 * the library's default layout. The four constructors pass straight through to the library.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * The library's pull-to-refresh system WebView with the app's header for pull-from-start.
 */
public class QuavafenPullToRefreshWebView extends PullToRefreshWebView {

    public QuavafenPullToRefreshWebView(Context context) {
        super(context);
    }

    public QuavafenPullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuavafenPullToRefreshWebView(Context context, Mode mode) {
        super(context, mode);
    }

    public QuavafenPullToRefreshWebView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        // Only the pull-from-start mode gets the app header; any other mode, including the end
        // edge, falls through to the library's default layout.
        if (mode == Mode.PULL_FROM_START) {
            return new QuavafenHeaderLayout(context, mode, attrs);
        } else {
            return super.createLoadingLayout(context, mode, attrs);
        }
    }
}
