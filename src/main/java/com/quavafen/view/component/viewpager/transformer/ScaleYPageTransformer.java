/*
 * Shrinks each page's height linearly with its distance from the current position: scaleY is 1 -
 * 0.23 * |position|. A neighbour at ±1 is drawn at 0.77 height and one at ±0.5 at 0.885.
 */
package com.quavafen.view.component.viewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 沿Y轴缩放页面，离当前位置越远越矮
 */

public class ScaleYPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.77f;

    @Override
    public void transformPage(View page, float position) {
        float scale = position < 0 ? 1 + (1 - MIN_SCALE) * position : 1 - (1 - MIN_SCALE) * position;
        page.setScaleY(scale);
    }
}
