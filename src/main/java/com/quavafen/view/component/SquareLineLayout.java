/*
 * Measures every child as an exact square of one shared cell size taken from the available width,
 * then lays them out left to right from the left padding, childPadding apart, each at its measured
 * size.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of square cells of equal width, childPadding apart, together filling the row's width.
 * The row is as tall as one cell.
 */
public class SquareLineLayout extends LinearLayout {

    private int childPadding = 0;

    public SquareLineLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SquareLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public SquareLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setChildPadding(int childPadding) {
        this.childPadding = childPadding;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width is used; the height spec is ignored and the row's height comes from the
        // cell.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(width, getPaddingTop() + getPaddingBottom());
            return;
        }
        // E.g. width 1000, no padding, childPadding 20 and 4 children give content 940 and cell
        // 235; any remainder from the division stays empty at the right end.
        int content = width - getPaddingLeft() - getPaddingRight() - childPadding * (count - 1);
        // Clamped at zero when the gaps alone exceed the width.
        int cell = Math.max(0, content / count);
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(width, cell + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cell = child.getMeasuredWidth();
            child.layout(x, y, x + cell, y + cell);
            x += cell + childPadding;
        }
    }
}
