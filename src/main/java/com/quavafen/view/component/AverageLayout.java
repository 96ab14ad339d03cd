/*
 * Replaces LinearLayout's own measuring and placing with an even split. onMeasure gives every
 * child the same exact width and finds the tallest child. onLayout then lines the children up from
 * the left padding using those measured sizes.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal row whose children all get the same width, the row's width shared evenly, whatever
 * their own widths. Hidden (invisible) children keep their share.
 */
public class AverageLayout extends LinearLayout {

    public AverageLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public AverageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Every child counts here, whatever its visibility. Integer division drops the rest:
        // 1000px over 3 children gives 333 each and leaves 1px unused at the right. Math.max keeps
        // padding wider than the row from giving a negative width.
        int cellWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / count);
        int cellSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(cellSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child sits at the top padding with its own height, so shorter children are
            // top-aligned.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }
}
