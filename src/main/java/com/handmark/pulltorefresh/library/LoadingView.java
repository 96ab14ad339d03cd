/*
 * Draws a looping loading scene: a ring of four arc segments that turns, a car that bounces on two
 * spinning wheels, and a sun and moon that orbit opposite each other and fade. A single
 * ValueAnimator runs a 5-second linear cycle with no end. onAnimationUpdate turns its fraction
 * into angles, offsets and alphas held in fields, and onDraw only reads those fields. start and
 * stop control the animator, and onLayout sizes the arc rectangle that onDraw uses.
 */
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.quavafen.utils.graphics.BitmapMaskUtil;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.utils.AppResourceIds;

public class LoadingView extends ImageView implements ValueAnimator.AnimatorUpdateListener {
    private Bitmap carBitmap;
    private Bitmap wheelBitmap;
    private Bitmap sunBitmap;
    private Bitmap moonBitmap;

    /**
     * The oval extends 40dp below the bottom edge and starts 6dp above it, so only a thin top
     * slice is visible.
     */
    private RectF arcRect = new RectF();
    /**
     * Degrees added to each arc's start angle; it goes from 0 to -360 every cycle, so the ring
     * turns counter-clockwise.
     */
    private float arcOffset;

    private float wheelRotation;

    /**
     * Radians; 0 puts the body straight below the orbit center, because the x offset uses sin and
     * the y offset uses cos.
     */
    private float sunAngle;
    private float sunRotation;
    private int sunAlpha;

    private float moonAngle;
    private int moonAlpha;

    private float carBounce;

    private Paint paint = new Paint();

    private ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

    public LoadingView(Context context) {
        super(context);
        initBitmaps();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmaps();
    }

    /**
     * Decodes and scales each drawable to a fixed dp size once per instance. The same 1dp stroke
     * paint serves the arcs and the bitmaps.
     */
    private void initBitmaps() {
        carBitmap = BitmapMaskUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), AppResourceIds.DrawableIds.loading_car),
                DensityUtils.dip2px(85), DensityUtils.dip2px(31));
        wheelBitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), AppResourceIds.DrawableIds.loading_wheel), DensityUtils.dip2px(13), DensityUtils.dip2px(13), true);
        sunBitmap = BitmapMaskUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), AppResourceIds.DrawableIds.loading_sun),
                DensityUtils.dip2px(27), DensityUtils.dip2px(27));
        moonBitmap = BitmapMaskUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), AppResourceIds.DrawableIds.loading_moon),
                DensityUtils.dip2px(24), DensityUtils.dip2px(24));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dip2px(1));
        paint.setColor(0xFF8BC1EC);

        animator.addUpdateListener(this);
        animator.setDuration(5000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
    }

    public void start() {
        animator.start();
    }

    public void stop() {
        animator.cancel();
        // Only the orbit angles are reset; the other fields keep their last values for the redraw.
        sunAngle = moonAngle = 0;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: a 300x100 px view at density 1 gives the rect (20, 94, 280, 140).
        arcRect.set(DensityUtils.dip2px(20), getHeight() - DensityUtils.dip2px(6),
                getWidth() - DensityUtils.dip2px(20), getHeight() + DensityUtils.dip2px(40));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Four 85-degree arcs spaced 90 degrees apart leave 5-degree gaps, so the ring looks
        // dashed.
        canvas.drawArc(arcRect, arcOffset + 0, 85, false, paint);
        canvas.drawArc(arcRect, arcOffset + 90, 85, false, paint);
        canvas.drawArc(arcRect, arcOffset + 180, 85, false, paint);
        canvas.drawArc(arcRect, arcOffset + 270, 85, false, paint);

        // The sun draws on its own layer at sunAlpha, so its fade does not change the paint used
        // by later draws.
        canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), sunAlpha, Canvas.ALL_SAVE_FLAG);
        // The sun's center lies on a circle with a radius of half the width, centered 30dp below
        // the bottom edge. It can only rise into view near the top of the orbit, where the angle
        // is near pi.
        canvas.translate(getWidth() / 2 + (getWidth() / 2) * (float) Math.sin(sunAngle),
                getHeight() + (getWidth() / 2) * (float) Math.cos(sunAngle) + DensityUtils.dip2px(30));
        canvas.rotate(sunRotation);
        canvas.drawBitmap(sunBitmap, -sunBitmap.getWidth() / 2, -sunBitmap.getHeight() / 2, paint);
        canvas.restore();

        canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), moonAlpha, Canvas.ALL_SAVE_FLAG);
        // Same orbit as the sun, but given as the top-left corner, so half the bitmap size is
        // subtracted instead of translating.
        canvas.drawBitmap(moonBitmap, getWidth() / 2 + (getWidth() / 2) * (float) Math.sin(moonAngle) - moonBitmap.getWidth() / 2,
                getHeight() + (getWidth() / 2) * (float) Math.cos(moonAngle) + DensityUtils.dip2px(30) - moonBitmap.getHeight() / 2, paint);
        canvas.restore();

        canvas.drawBitmap(carBitmap, getWidth() / 2 - carBitmap.getWidth() / 2,
                getHeight() - carBitmap.getHeight() - DensityUtils.dip2px(11) + carBounce, paint);

        canvas.save();
        // The wheels sit 20dp left and 22.5dp right of center, 12dp above the bottom, and each
        // turns about its own center.
        canvas.translate(getWidth() / 2 - DensityUtils.dip2px(20), getHeight() - DensityUtils.dip2px(12));
        canvas.rotate(wheelRotation);
        canvas.drawBitmap(wheelBitmap, -wheelBitmap.getWidth() / 2.0f, -wheelBitmap.getHeight() / 2.0f, paint);
        canvas.restore();

        canvas.save();
        canvas.translate(getWidth() / 2 + DensityUtils.dip2px(22.5f), getHeight() - DensityUtils.dip2px(12));
        canvas.rotate(wheelRotation);
        canvas.drawBitmap(wheelBitmap, -wheelBitmap.getWidth() / 2.0f, -wheelBitmap.getHeight() / 2.0f, paint);
        canvas.restore();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Example at fraction 0.5: arcOffset is -180 and wheelRotation is 900 degrees. The shifted
        // fraction becomes 0.75, giving sunAngle 1.5 pi, sunAlpha (1 - 0.75) * 4 * 255 = 255 and
        // moonAlpha 0.
        float fraction = animation.getAnimatedFraction();
        arcOffset = -360 * fraction;
        wheelRotation = 5 * 360 * fraction;
        // Ten sine periods per cycle move the car by at most 0.5dp up or down.
        carBounce = (float) Math.sin(fraction * Math.PI * 10) * DensityUtils.dip2px(0.5f);
        // Shifting by a quarter and wrapping keeps the value in (0, 1]; at fraction 0 the sun
        // cycle starts a quarter of the way through.
        fraction = fraction + 0.25f;
        if (fraction > 1) {
            fraction--;
        }
        sunAngle = (float) (fraction * Math.PI * 2);
        sunRotation = 2.5f * 360 * fraction;
        sunAlpha = (int) (fraction < 0.5 ? (fraction - 0.25) * 2 * 255 : (1 - fraction) * 4 * 255);
        // The moon stays half a turn from the sun, so one rises as the other sets.
        moonAngle = (float) (sunAngle + Math.PI);
        moonAlpha = (int) ((fraction < 0.5 ? (0.25 - fraction) * 4 : (fraction - 0.75) * 4) * 255);
        invalidate();
    }
}
