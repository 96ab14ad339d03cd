/*
 * Text title for a MagicIndicator tab that fades its text color between a normal and a selected
 * color as the pager scrolls, and reports the bounds of its centred text so an indicator can size
 * itself to the text. Selection callbacks change nothing; the color comes only from the onLeave
 * and onEnter interpolation.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

/**
 *
 * 可变色的title<br/>
 *
 */
public class MultiTabPagerTitleView extends TextView implements IMeasurablePagerTitleView {
    /**
     * Both colors stay 0, which is fully transparent, until the setters are called.
     */
    protected int selectedColor;        // 选中字体颜色
    protected int normalColor;          // 未选中字体颜色

    public MultiTabPagerTitleView(Context context) {
        this(context, null);
    }

    public MultiTabPagerTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiTabPagerTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSelected(int index, int totalCount) {

    }

    @Override
    public void onDeselected(int index, int totalCount) {

    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {     // 离开，从选中 -> 非选中
        // leavePercent 0 gives selectedColor and 1 gives normalColor; at 0.5 each ARGB channel
        // lies halfway between them.
        setTextColor(ArgbEvaluatorHolder.eval(leavePercent, selectedColor, normalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {     // 进入，从非选中 -> 选中
        setTextColor(ArgbEvaluatorHolder.eval(enterPercent, normalColor, selectedColor));
    }

    @Override
    public int getContentLeft() {
        // Width comes from the actual glyph bounds, centred in the view; e.g. left 100, width 200
        // and text width 80 give 160 here and 240 from getContentRight.
        Rect bound = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), bound);
        int contentWidth = bound.width();
        return getLeft() + getWidth() / 2 - contentWidth / 2;
    }

    @Override
    public int getContentTop() {
        // Height comes from the font metrics top to bottom rather than the glyphs, so it is the
        // same for any text; the result is relative to this view's own top.
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        return (int) (getHeight() / 2 - contentHeight / 2);
    }

    @Override
    public int getContentRight() {
        Rect bound = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), bound);
        int contentWidth = bound.width();
        return getLeft() + getWidth() / 2 + contentWidth / 2;
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        return (int) (getHeight() / 2 + contentHeight / 2);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }
}
