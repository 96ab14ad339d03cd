/*
 * Shows a floating picture that starts hidden and, once visible, can be rocked by swing() and
 * halted by stopSwing(). Every constructor runs init, so a view inflated from XML also starts
 * hidden.
 */
package com.quavafen.newuserRedPicket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The mine tab's floating button (a red packet, a gift ...): hidden until FloatWindowManager
 * gives it a picture; swing() rocks it about its top edge to draw the eye.
 */
public class SwingView extends ImageView {

    private static final long SWING_DURATION_MS = 1200;
    private static final float SWING_DEGREES = 15f;

    public SwingView(Context context) {
        super(context);
        init();
    }

    public SwingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setVisibility(View.GONE);
    }

    /**
     * One swing: three rocks either way, ending where it began. Does nothing while hidden.
     */
    public void swing() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        // Pivot at half the width and the top edge, so the view rocks from its top centre; the
        // angle is 15 degrees scaled by the interpolator's output.
        RotateAnimation animation = new RotateAnimation(0f, SWING_DEGREES,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(SWING_DURATION_MS);
        // CycleInterpolator(3) gives sin(2π·3·t), so the factor swings between 1 and -1 three
        // times: the view tilts to +15 and -15 degrees, 400 ms per cycle over 1200 ms, and ends at
        // 0.
        animation.setInterpolator(new CycleInterpolator(3));
        startAnimation(animation);
    }

    public void stopSwing() {
        clearAnimation();
    }
}
