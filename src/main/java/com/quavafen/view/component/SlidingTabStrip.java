/*
 * Keeps the selected position and the fraction scrolled towards the next tab, set by
 * SlidingTabLayout through onViewPagerPageChanged, and redraws from them. onDraw paints, in order,
 * the indicator under the selected tab, the bottom border across the full width and a divider at
 * the right edge of each tab but the last. Colours come from the TabColorizer when one is set and
 * from fixed defaults otherwise.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside a SlidingTabLayout. It draws a border along its bottom, a thin
 * divider between tabs and a line under the selected tab that follows the pager while it scrolls.
 */
public class SlidingTabStrip extends LinearLayout {

    private final Paint borderPaint = new Paint();
    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();

    private int bottomBorderHeight;
    private int selectedIndicatorHeight;
    private int selectedPosition;
    private float selectionOffset;
    private SlidingTabLayout.TabColorizer tabColorizer;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; this turns it back on so the lines get drawn.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        bottomBorderHeight = (int) (1 * density);
        selectedIndicatorHeight = (int) (2 * density);
        borderPaint.setColor(0x1A000000);
        // At least one pixel wide, even where density is below 1.
        dividerPaint.setStrokeWidth(Math.max(1, (int) density));
    }

    void setTabColorizer(SlidingTabLayout.TabColorizer colorizer) {
        this.tabColorizer = colorizer;
        invalidate();
    }

    void setBottomBorderHeight(int height) {
        this.bottomBorderHeight = height;
        invalidate();
    }

    void setSelectedIndicatorHeight(int height) {
        this.selectedIndicatorHeight = height;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    private int indicatorColor(int position) {
        return tabColorizer != null ? tabColorizer.getIndicatorColor(position) : 0xFF33B5E5;
    }

    private int dividerColor(int position) {
        return tabColorizer != null ? tabColorizer.getDividerColor(position) : 0x20000000;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int childCount = getChildCount();

        // The position is checked against the tab count because it can be left over from tabs that
        // were since rebuilt.
        if (childCount > 0 && selectedPosition < childCount) {
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            int color = indicatorColor(selectedPosition);
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                int nextColor = indicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The next tab's colour weighs as much as the scroll offset, so at 0.25 the
                    // colour is a quarter of the way there.
                    color = blend(nextColor, color, selectionOffset);
                }
                View next = getChildAt(selectedPosition + 1);
                // The indicator moves linearly between the two tabs: left 0 to 200 and right 200
                // to 500 at offset 0.25 give left 50 and right 275.
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
            }
            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - selectedIndicatorHeight, right, height, indicatorPaint);
        }

        if (bottomBorderHeight > 0) {
            // Drawn after the indicator, so where they overlap the border covers it.
            canvas.drawRect(0, height - bottomBorderHeight, getWidth(), height, borderPaint);
        }

        // Dividers span the middle half of the height, e.g. 12 to 36 on a 48 px strip.
        int dividerTop = height / 4;
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(dividerColor(i));
            canvas.drawLine(child.getRight(), dividerTop, child.getRight(), height - dividerTop, dividerPaint);
        }
    }

    /**
     * Channel by channel, color1 weighted by ratio and color2 by the rest, with fractions cut off.
     */
    private static int blend(int color1, int color2, float ratio) {
        float inverse = 1f - ratio;
        return Color.argb((int) (Color.alpha(color1) * ratio + Color.alpha(color2) * inverse),
                (int) (Color.red(color1) * ratio + Color.red(color2) * inverse),
                (int) (Color.green(color1) * ratio + Color.green(color2) * inverse),
                (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse));
    }
}
