/*
 * A horizontal, centred LinearLayout with one ImageView child per page. setCount rebuilds the
 * children, setCurPage moves the selection and setIndicatorDrawables changes the images. Each of
 * them ends in updateMarks, which reapplies an image to every child. A resource id of 0 for either
 * state means that state falls back to a generated dot.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of page marks for a pager, the current page's mark drawn with the selected drawable. Until
 * drawables are set, marks are small grey and white dots.
 */
public class IndicatorView extends LinearLayout {

    /**
     * Never negative; after setCount it equals the number of children.
     */
    private int count = 0;
    /**
     * Stays between 0 and count - 1 while there are pages, and is 0 when there are none.
     */
    private int curPage = 0;
    private int normalResId = 0;
    private int selectedResId = 0;

    public IndicatorView(Context context) {
        super(context);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * The converted value is truncated: 3 dp at density 2.75 gives 8.25, which becomes 8 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setIndicatorDrawables(int normalResId, int selectedResId) {
        this.normalResId = normalResId;
        this.selectedResId = selectedResId;
        updateMarks();
    }

    public int getCount() {
        return count;
    }

    /**
     * Rebuilds the marks; the current page moves back into range if needed.
     */
    public void setCount(int count) {
        // A negative count is treated as zero, which just clears all the marks.
        this.count = Math.max(0, count);
        removeAllViews();
        for (int i = 0; i < this.count; i++) {
            ImageView mark = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            addView(mark, params);
        }
        // Keeps the selection valid when the page count shrinks. For example, page 4 with a new
        // count of 3 goes back to 0, not to the last page.
        if (curPage >= this.count) {
            curPage = 0;
        }
        updateMarks();
    }

    public void setCurPage(int page) {
        // Pages out of range are ignored and leave the selection unchanged; while count is 0,
        // every page is out of range.
        if (page >= 0 && page < count) {
            curPage = page;
            updateMarks();
        }
    }

    private void updateMarks() {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView mark = (ImageView) getChildAt(i);
            boolean selected = i == curPage;
            // Each state picks its source separately, so one state can use a resource while the
            // other uses a generated dot.
            int resId = selected ? selectedResId : normalResId;
            if (resId != 0) {
                mark.setImageResource(resId);
            } else {
                mark.setImageDrawable(createDot(selected));
            }
        }
    }

    /**
     * A new drawable on every call. setSize gives it a 6 dp intrinsic size, which the wrap_content
     * ImageView takes as its size.
     */
    private Drawable createDot(boolean selected) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(selected ? 0xFFFFFFFF : 0x80999999);
        dot.setSize(dp(6), dp(6));
        return dot;
    }
}
