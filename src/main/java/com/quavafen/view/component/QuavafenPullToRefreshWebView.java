package com.quavafen.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class QuavafenPullToRefreshWebView extends PullToRefreshWebView{

    public QuavafenPullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuavafenPullToRefreshWebView(Context context, Mode mode,
            AnimationStyle style) {
        super(context, mode, style);
    }

    public QuavafenPullToRefreshWebView(Context context, Mode mode) {
        super(context, mode);
    }

    public QuavafenPullToRefreshWebView(Context context) {
        super(context);
    }
    
    /**
     * Only the pull-from-start header gets QuavafenHeaderLayout; the footer keeps the library's
     * default layout.
     */
    @Override
    protected LoadingLayout createLoadingLayout(Context context, Mode mode,
            TypedArray attrs) {

        if (mode == Mode.PULL_FROM_START) {
            return new QuavafenHeaderLayout(context, mode, attrs);
        } else {
            return super.createLoadingLayout(context, mode, attrs);
        }
    }
}
