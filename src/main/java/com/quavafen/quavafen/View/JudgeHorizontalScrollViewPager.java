/*
 * Hands a horizontal swipe to a HorizonScrollWebView whose own check accepts the touch's y
 * position; other swipes go through ViewPager's usual test.
 */
package com.quavafen.quavafen.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.quavafen.view.component.HorizonScrollWebView;

/**
 * A ViewPager over web pages that judges whether a horizontal swipe belongs to the page: a swipe
 * that starts on the page's horizontally scrolling list (HorizonScrollWebView) scrolls the list
 * instead of switching pages.
 */
public class JudgeHorizontalScrollViewPager extends ViewPager {

    public JudgeHorizontalScrollViewPager(Context context) {
        super(context);
    }

    public JudgeHorizontalScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // ViewPager walks the touched views, passing coordinates local to each one, and true here
        // keeps the pager from taking the drag. dx is ignored, so a swipe in either direction goes
        // to the page.
        if (v instanceof HorizonScrollWebView && ((HorizonScrollWebView) v).isHorizontalScrollArea(y)) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
