package com.quavafen.carlife.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Scales height only. Width is untouched, so page spacing does not change.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {
    
    private static final float MIN_SCALE = 0.8f;
    
    @Override
    public void transformPage(View view, float position) {
        float scaleFactor = MIN_SCALE;
        if (position < -1) {// [-Infinity,-1)
            // This page is way off-screen to the left.
            scaleFactor = MIN_SCALE;
        } else if (position >= -1 && position < 0) {// [-1,0)
            // Linear from 0.8 at -1 up to 1.0 at 0. Example: position -0.5 gives 0.8 + 0.5 * 0.2 =
            // 0.9.
            scaleFactor = MIN_SCALE + (float) (position + 1) * (1 - MIN_SCALE);
        } else if (position <= 1) {// [0,1]
            scaleFactor = MIN_SCALE + (float) (1 - position) * (1 - MIN_SCALE);
        } else if (position > 1) {// (1,+Infinity]
            // This page is way off-screen to the right.
            scaleFactor = MIN_SCALE;
        } else {
            // Reached only when position is NaN, since every other value falls into a branch
            // above.
            scaleFactor = 1;
        }
        view.setScaleY(scaleFactor);
    }
}
