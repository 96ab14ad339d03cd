/*
 * Draws a filter tab: centered text colored by view state, an arrow placed just right of the text,
 * a bottom border, a bottom-center arrow while selected, and an optional right-side separator.
 * Both arrow drawables get their bounds in the constructor and are drawn by hand in onDraw. The
 * drawable-state overrides pass the view's state on to the text-side arrow and redraw it. The
 * FilterData it holds is only stored and returned here.
 */
package com.quavafen.carlife.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.quavafen.carlife.bean.FilterData;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;

public class FilterCategoryView extends TextView {
    
    private FilterData data;
    private boolean needDrawLine;
    private Paint rightLinePaint = new Paint();
    private Paint bottomLinePaint = new Paint();
    private Drawable categoryArrow;
    private Drawable selectedArrow;
    private int arrowPadding;

    public FilterCategoryView(Context context) {
        super(context);
        // A state set matches only when every state in it is present. Each state therefore sits
        // in its own set, so any one of selected, checked, pressed or focused gets the main
        // color, and any other state gets the second color.
        int[][] states = new int[][] {
            {android.R.attr.state_selected},
            {android.R.attr.state_checked},
            {android.R.attr.state_pressed},
            {android.R.attr.state_focused},
            new int[] {}};
        int[] colors = new int[] {
            getResources().getColor(R.color.maincolor),
            getResources().getColor(R.color.maincolor),
            getResources().getColor(R.color.maincolor),
            getResources().getColor(R.color.maincolor),
            getResources().getColor(R.color.choose_auxiliary_text_color),
        };
        this.setTextColor(new ColorStateList(states, colors));
        // A drawable's bounds start empty, so each arrow gets its intrinsic size here; onDraw then
        // positions it by translating the canvas.
        categoryArrow = getResources().getDrawable(R.drawable.filter_category_arrow);
        categoryArrow.setBounds(0, 0, categoryArrow.getIntrinsicWidth(), categoryArrow.getIntrinsicHeight());
        selectedArrow = getResources().getDrawable(R.drawable.carlife_listfilter_bottom_arrow);
        selectedArrow.setBounds(0, 0, selectedArrow.getIntrinsicWidth(), selectedArrow.getIntrinsicHeight());
        arrowPadding = getResources().getDimensionPixelSize(R.dimen.filtercategoryview_padding);
        this.setCompoundDrawablePadding(0);
        this.setGravity(Gravity.CENTER);
        // Size in scaled pixels, the unit used by setTextSize(float).
        this.setTextSize(15);
        rightLinePaint.setColor(0xffafb1b1);
        bottomLinePaint.setColor(0xffdadada);
    }

    public void setData(FilterData data) {
        this.data = data;
    }

    public FilterData getData() {
        return data;
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (categoryArrow != null) {// 绘制箭头
            float textWidth = getPaint().measureText(getText().toString());
            // Centered text ends at (width + textWidth) / 2, so the arrow starts half its width
            // plus arrowPadding past it. Example: width 200, text 60 and arrow 10 give 135 +
            // arrowPadding, while the text ends at 130.
            float left = (textWidth + (getWidth() + categoryArrow.getIntrinsicWidth())) / 2f + arrowPadding;
            float top = getHeight() / 2 - categoryArrow.getIntrinsicHeight() / 2;
            // Save and restore keep the translation from shifting the lines drawn afterwards.
            canvas.save();
            canvas.translate(left, top);
            categoryArrow.draw(canvas);
            canvas.restore();
        }
        
        // Drawn at height - 1, the last pixel row inside the view.
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, bottomLinePaint);
        
        if (isSelected()) {// 绘制底部箭头
            canvas.save();
            canvas.translate((getWidth() - selectedArrow.getIntrinsicWidth()) / 2,
                    getHeight() - selectedArrow.getIntrinsicHeight());
            selectedArrow.draw(canvas);
            canvas.restore();
        }
        
        if (needDrawLine) {// 绘制右侧分割线
            // Inset 8 dp at top and bottom, converted to pixels.
            canvas.drawLine(getWidth() - 1, DensityUtils.dip2px(8f),
                    getWidth() - 1, getHeight() - DensityUtils.dip2px(8f), rightLinePaint);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // categoryArrow is neither a background nor a compound drawable, so the superclass does
        // not update its state; it is forwarded here and the view redrawn.
        categoryArrow.setState(this.getDrawableState());
        invalidate();
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        categoryArrow.jumpToCurrentState();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the view accept categoryArrow as one of its own drawables.
        return super.verifyDrawable(who) || who == categoryArrow;
    }
}
