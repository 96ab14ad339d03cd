/*
 * Measuring runs the same left-to-right wrapping that layout later applies. Each child is measured
 * and added to a line until the next one would exceed the available width. The measured width is
 * the widest line plus padding, and the height is the sum of line heights plus the gaps between
 * lines. onLayout repeats the placement at the final width, and its wrap test is equivalent to the
 * one in measuring. GONE children are skipped in both passes and take no gap.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line when the next child does not fit.
 * itemPadding is the gap between children on a line, linePadding the gap between lines.
 */
public class LinesLayout extends ViewGroup {

    private int itemPadding = 0;
    private int linePadding = 0;

    public LinesLayout(Context context) {
        super(context);
    }

    public LinesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemPadding(int itemPadding) {
        this.itemPadding = itemPadding;
        requestLayout();
    }

    public void setLinePadding(int linePadding) {
        this.linePadding = linePadding;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width, lines never wrap and all children share one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        boolean firstLine = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // For example, with room for 300, item padding 10 and a line already 200 wide, a 100
            // px child needs 310 and wraps. The lineWidth > 0 check puts a child wider than the
            // whole line alone on a line rather than leaving an empty line before it.
            if (lineWidth > 0 && lineWidth + itemPadding + w > maxLineWidth) {
                // The line gap is added before every line except the first.
                height += (firstLine ? 0 : linePadding) + lineHeight;
                firstLine = false;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = 0;
                lineHeight = 0;
            }
            // Item padding goes only between children, never before the first child on a line.
            lineWidth += (lineWidth > 0 ? itemPadding : 0) + w;
            lineHeight = Math.max(lineHeight, h);
        }
        // Closes the last line, which the loop leaves open; with no visible children, the content
        // height stays 0.
        if (lineWidth > 0) {
            height += (firstLine ? 0 : linePadding) + lineHeight;
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact spec win and caps the size at an AT_MOST limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the inner right edge. Because x already includes the gap after the
        // previous child, x + w > maxRight matches the measuring test lineWidth + itemPadding + w
        // > available width.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x > getPaddingLeft() means the line already holds a child, so a child too wide for
            // any line is still placed alone rather than after an empty line.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                // A line is as tall as its tallest child, and children are top-aligned within it.
                y += lineHeight + linePadding;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + itemPadding;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
