package com.quavafen.headline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.handmark.pulltorefresh.library.LoadingView;
import com.quavafen.quavafen.R;

/**
 * Inflates its own loading layout and forwards the swipe library's calls to LoadingView:
 * onRefresh() starts it, onComplete() resets it, and the rest do nothing.
 */
public class LoadingLayout extends LinearLayout implements SwipeRefreshTrigger, SwipeTrigger {


    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.headline_home_load_layout, this);
    }

    private LoadingView loadingView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onFinishInflate runs only when this layout is inflated from XML. When it is built in
        // code, loadingView stays null and onRefresh() and onComplete() do nothing.
        loadingView = (LoadingView) findViewById(R.id.loading_view);
    }

    @Override
    public void onRefresh() {
        if (loadingView != null) {
            loadingView.start();
        }
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onMove(int offset, boolean complete, boolean automatic) {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {
        if (loadingView != null) {
            loadingView.stop();
        }
    }

    @Override
    public void onReset() {

    }
}
