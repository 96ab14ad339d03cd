/*
 * Page transformer that stacks ViewPager pages like overlapping cards. The centered page is drawn
 * at maxScale, and pages to either side shrink toward minScale and shift inward so they tuck under
 * it. The pager padding and the first page's width are measured on the first calls and cached in
 * fields, so one instance suits one pager with one page size. Pages within one step of center are
 * interpolated, and pages further away are pinned at the end values, so motion stays continuous.
 */
package com.quavafen.view.component.viewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 一堆卡片，只有顶部的卡片是完整的，其余的都覆盖着前一张
 */

public class OverlapPageTransformer implements ViewPager.PageTransformer {
    private ViewPager viewPager;
    private float    offsetX        = 0;
    private float    pageWidth      = 0;
    /**
     * Left padding as a fraction of the content width, subtracted from every position. For
     * example, width 1080 with 90 px of padding on each side gives 90 / 900 = 0.1, so the page
     * aligned with the content area gets position 0.
     */
    private float    paddingRatio   = 0;
    private float    maxScale       = 1.0f;//两个卡片相重叠时最大的缩放大小
    private float    minScale       = 0.9f;//两个卡片相重叠时最小的缩放大小，重叠系数=2f - maxScale - minScale，系数的范围为[0,1]
    /**
     * Extra shift added at the outer positions and ramped in between them.
     */
    private int      pageMargin;//page之间的margin

    public OverlapPageTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(View page, float position) {
        if (paddingRatio == 0) {//用于解决左右加padding后的动画效果
            float leftpadding  = viewPager.getPaddingLeft();
            float rightpadding = viewPager.getPaddingRight();

            paddingRatio = leftpadding / (viewPager.getMeasuredWidth() - leftpadding - rightpadding);
        }
        position = position - paddingRatio;

        if (pageWidth == 0) {
            pageWidth = page.getWidth();
            // The defaults give (2 - 1.0 - 0.9) / 2 = 0.05, so a 1000 px page shifts by up to 50
            // px toward the center.
            offsetX = pageWidth * (2 - maxScale - minScale) / 2;//根据重叠率计算出偏移
        }

        // Pages one or more steps to the left stay at minScale and are shifted right by offsetX
        // plus pageMargin. That is the same value the middle branch reaches at position -1.
        if (position <= -1) {//当前页左侧页
            page.setTranslationX(offsetX + pageMargin);
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        } else if (position <= 1) {//当前页及滑动中的相邻页
            // Scale runs linearly from maxScale at 0 to minScale at ±1. At -0.5 it is 0.9 + 0.1 *
            // 0.5 = 0.95 with the defaults.
            float scale    = maxScale - minScale;
            float value    = 1 - Math.abs(position);
            float absValue = scale * Math.abs(value);
            // The shift is opposite in sign to position, so neighbours move toward the center. At
            // -0.5 on a 1000 px page it is +25 px.
            float offSet   = -offsetX * position;

            // Beyond half a step, the margin term ramps from 0 at |position| 0.5 to the full
            // pageMargin at 1, meeting the outer branches without a jump.
            if (position <= -0.5) {//分三段设置偏移，这段是向左滑动开始滑动一半时的情况
                page.setTranslationX(offSet + pageMargin * Math.abs((Math.abs(position) - 0.5f)) / 0.5f);
            } else if (position <= 0) {
                page.setTranslationX(offSet);
            } else if (position >= 0.5) {
                page.setTranslationX(offSet - pageMargin * Math.abs((Math.abs(position) - 0.5f)) / 0.5f);
            } else {
                page.setTranslationX(offSet);
            }

            page.setScaleX(minScale + absValue);
            page.setScaleY(minScale + absValue);
        } else {//当前页右侧页
            page.setScaleX(minScale);
            page.setScaleY(minScale);
            page.setTranslationX(-offsetX - pageMargin);
        }
    }
}
