/*
 * Wraps the library LoadingView, which fills the whole frame, and drives it in two phases.
 * startLoading makes the wrapper opaque and starts the loading animation. setFinishListener then
 * fades the whole wrapper from alpha 1 to 0 over FINISH_DURATION milliseconds, stops the loading
 * view, restores full alpha, and only after that calls the caller's listener. Both calls share the
 * single finishAnimator field, so whichever runs later cancels the other's pending fade.
 */
package com.quavafen.carlife.violate.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.LoadingView;

/**
 * The query animation of the violation status view: the car loading animation while a query
 * runs, and a short fade-out when it ends.
 */
public class ViolateLoadingWrapperView extends FrameLayout {

    private static final long FINISH_DURATION = 300;

    private LoadingView loadingView;
    private ObjectAnimator finishAnimator;

    public ViolateLoadingWrapperView(Context context) {
        super(context);
        init(context);
    }

    public ViolateLoadingWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViolateLoadingWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        loadingView = new LoadingView(context);
        addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts (or restarts) the animation; a running finish is dropped.
     */
    public void startLoading() {
        // Listeners are removed before cancel because cancel still delivers onAnimationEnd.
        // Without this, the cancelled fade would stop the animation that was just restarted and
        // would also notify the old listener.
        if (finishAnimator != null) {
            finishAnimator.removeAllListeners();
            finishAnimator.cancel();
            finishAnimator = null;
        }
        // A fade that was cut short leaves the wrapper partly transparent, so alpha is reset to
        // make the restarted animation fully visible.
        setAlpha(1f);
        loadingView.start();
    }

    /**
     * Ends the loading: the animation fades out, stops, and then the listener is told.
     */
    public void setFinishListener(Animator.AnimatorListener listener) {
        if (finishAnimator != null) {
            finishAnimator.removeAllListeners();
            finishAnimator.cancel();
        }
        // The wrapper's own alpha is animated, so everything inside the frame fades together.
        finishAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        finishAnimator.setDuration(FINISH_DURATION);
        // This listener is registered before the caller's, so the view is already stopped and
        // opaque again by the time the caller is told.
        finishAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loadingView.stop();
                setAlpha(1f);
            }
        });
        if (listener != null) {
            finishAnimator.addListener(listener);
        }
        finishAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The loading animation stops whenever the view leaves the window.
        loadingView.stop();
    }
}
