/*
 * Draws a stroked arc of 270 degrees whose start angle is driven by a repeating ValueAnimator.
 * Each update stores the angle and invalidates, so onDraw repaints the arc turned. The animation
 * runs from startLoading until stopLoading is called or the view leaves its window.
 */
package com.quavafen.view.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.quavafen.quavafen.R;

/**
 * A page loading indicator: an arc that turns between startLoading and stopLoading.
 */
public class LoadingView extends View {

    /**
     * One full turn per second.
     */
    private static final long TURN_MS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * 40 dp in pixels, the size used when the parent does not set an exact one.
     */
    private final int defaultSize;
    /**
     * Non-null only between startLoading and stopLoading.
     */
    private ValueAnimator animator;
    private float angle = 0f;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        defaultSize = (int) (40 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A 3 dp stroke.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        paint.setColor(getResources().getColor(R.color.actionbar_background));
    }

    public void startLoading() {
        // Repeated starts while running do not stack a second animator.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(TURN_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Linear timing keeps the turning speed constant, and 360 and 0 degrees look the same, so
        // each repeat joins without a jump.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopLoading() {
        if (animator != null) {
            // Cancelling stops the updates, and the arc keeps its last angle until it is next
            // drawn.
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An infinite animator would otherwise keep invalidating a view that is no longer shown.
        stopLoading();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact spec wins, an AT_MOST limit caps the size at the smaller of the two, and an
        // unspecified spec gets 40 dp.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the arc's path, so insetting by the whole stroke width keeps it
        // inside the view with a margin of half a stroke.
        float inset = paint.getStrokeWidth();
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Angles are degrees measured clockwise from the 3 o'clock position. The 270-degree sweep
        // leaves a 90-degree gap that turns with the start angle.
        canvas.drawArc(arcBounds, angle, 270f, false, paint);
    }
}
