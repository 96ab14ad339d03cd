/*
 * Draws two filled sine waves across the bottom of the view, one with each paint, and shifts them
 * sideways by a shared phase. startWave runs an endless linear animator that sweeps phase from 0
 * to 2π every WAVE_PERIOD_MS and invalidates on each step, so onDraw repaints with the new phase.
 * stopWave cancels and drops the animator, and detaching from the window calls stopWave so the
 * animation ends with the view.
 */
package com.quavafen.view.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Two translucent waves along the bottom of a header; they roll sideways between startWave and
 * stopWave.
 */
public class WaveView extends View {

    private static final long WAVE_PERIOD_MS = 3000;

    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ValueAnimator animator;
    private float phase = 0f;

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        frontPaint.setColor(0x4DFFFFFF);
        backPaint.setColor(0x26FFFFFF);
    }

    public void startWave() {
        // A second call while running keeps the current animator instead of stacking another one.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(WAVE_PERIOD_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopWave() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopWave();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // Amplitude scales with height: a 200 px tall view gives amplitude 10, and drawWave puts
        // the baseline at 180, so crests reach 170 and troughs 190.
        float amplitude = height / 20f;
        // The back wave is drawn first, a quarter period ahead, so the front wave paints over it
        // and the two crests stay apart.
        drawWave(canvas, backPaint, width, height, amplitude, phase + (float) Math.PI / 2);
        drawWave(canvas, frontPaint, width, height, amplitude, phase);
    }

    private void drawWave(Canvas canvas, Paint paint, int width, int height, float amplitude, float offset) {
        float baseline = height - amplitude * 2;
        path.reset();
        path.moveTo(0, height);
        // One point every 4 px; x/width spans exactly one period across the view, so the wave
        // wraps seamlessly as phase rolls over. Starting and ending at the bottom corners makes
        // the closed path fill everything under the curve.
        for (int x = 0; x <= width; x += 4) {
            double angle = 2 * Math.PI * x / width + offset;
            path.lineTo(x, (float) (baseline + amplitude * Math.sin(angle)));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
