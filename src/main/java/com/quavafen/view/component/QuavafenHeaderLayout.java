/*
 * Builds the library's vertical loading layout, clears its header image and puts a LoadingView of
 * 85 by 45 dp into the same parent, at the header image's index. The hooks for pulling and for
 * release-to-refresh do nothing, so the car stays still while pulling; refreshingImpl starts it
 * and resetImpl stops it.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * The app's pull-to-refresh header: the library's labels with the car animation in place of the
 * rotating arrow. The car runs while refreshing and stops when the header is reset.
 */
public class QuavafenHeaderLayout extends LoadingLayout {

    private LoadingView carView;

    public QuavafenHeaderLayout(Context context, Mode mode, TypedArray attrs) {
        super(context, mode, Orientation.VERTICAL, attrs);
        mHeaderImage.setImageDrawable(null);
        carView = new LoadingView(context);
        ViewGroup imageParent = (ViewGroup) mHeaderImage.getParent();
        // Sizes in dp turned into pixels for this screen's density.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        // Inserted at the header image's index, so the car takes the image's place in the parent's
        // child order and the image follows it.
        imageParent.addView(carView, imageParent.indexOfChild(mHeaderImage),
                new FrameLayout.LayoutParams(width, height));
    }

    @Override
    protected int getDefaultDrawableResId() {
        // A transparent default, so the base layout has no arrow drawable to show.
        return android.R.color.transparent;
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
    }

    @Override
    protected void pullToRefreshImpl() {
    }

    @Override
    protected void releaseToRefreshImpl() {
    }

    @Override
    protected void refreshingImpl() {
        if (carView != null) {
            carView.start();
        }
    }

    @Override
    protected void resetImpl() {
        // Also called from the base constructor, before the car view exists.
        if (carView != null) {
            carView.stop();
        }
    }
}
