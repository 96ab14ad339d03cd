/*
 * Supplies the library LoadingLayout with the car drawable and drives its header image through the
 * pull states. onPullImpl scales the image while the header is dragged. refreshingImpl sets full
 * size and starts a bounce, and resetImpl ends the bounce and restores full size. The other hooks
 * are left empty. The bounce animation is built once and reused on every refresh.
 */
package com.quavafen.carlife.violate.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.quavafen.quavafen.R;
import com.quavafen.util.display.DensityUtils;

/**
 * Pull-to-refresh header of the violation list: the loading car grows while the list is pulled
 * and bounces while the query runs. The labels (and the last-update line) are the library's.
 */
public class ViolatePullRefreshLoadingLayout extends LoadingLayout {

    private static final long BOUNCE_DURATION = 300;

    private final Animation bounceAnimation;

    public ViolatePullRefreshLoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
        super(context, mode, PullToRefreshBase.Orientation.VERTICAL, attrs);

        // The image moves up by 3 dp, converted to pixels. INFINITE repeat with REVERSE mode makes
        // it go up and back down without end, until resetImpl calls clearAnimation.
        bounceAnimation = new TranslateAnimation(0, 0, 0, -DensityUtils.dip2px(3));
        bounceAnimation.setDuration(BOUNCE_DURATION);
        bounceAnimation.setRepeatCount(Animation.INFINITE);
        bounceAnimation.setRepeatMode(Animation.REVERSE);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.loading_car;
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
    }

    /**
     * Half size at rest, full size once the header is pulled all the way.
     */
    @Override
    protected void onPullImpl(float scaleOfLayout) {
        // A scaleOfLayout of 0 gives 0.5, 0.5 gives 0.75 and 1 gives 1. Over-pulling is capped, so
        // 1.4, which would give 1.2, stays at 1.
        float scale = Math.min(1f, 0.5f + scaleOfLayout / 2f);
        mHeaderImage.setScaleX(scale);
        mHeaderImage.setScaleY(scale);
    }

    @Override
    protected void pullToRefreshImpl() {
    }

    @Override
    protected void refreshingImpl() {
        // Pulling may have left the image below full size, so full size is set before the bounce
        // starts.
        mHeaderImage.setScaleX(1f);
        mHeaderImage.setScaleY(1f);
        mHeaderImage.startAnimation(bounceAnimation);
    }

    @Override
    protected void releaseToRefreshImpl() {
    }

    @Override
    protected void resetImpl() {
        // clearAnimation ends the infinite bounce, and the scale goes back to full for the next
        // pull.
        mHeaderImage.clearAnimation();
        mHeaderImage.setScaleX(1f);
        mHeaderImage.setScaleY(1f);
    }
}
