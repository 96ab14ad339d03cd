/*
 * A hand-drawn checkable label that paints a state-dependent background, a text label and an
 * optional fixed-size icon. A touch that ends in ACTION_UP goes through performClick, toggle and
 * setChecked, then refreshDrawableState. That makes onCreateDrawableState add state_checked,
 * drawableStateChanged choose the text colour and background state, and onDraw repaint. Width
 * comes from the measured text plus paddings and icon, raised to a minimum, while height is a
 * fixed dimension. Measure and draw both read the text, so setText is expected before layout.
 */
package com.quavafen.carlife.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import com.quavafen.quavafen.R;

/**
 * 新过滤配置界面CheckBox组件，支持带图标和不带图标两种显示样式，背景随选中状态变化。
 *
 */
public class FilterCheckBox extends ImageView {

    /**
     * Merged into the drawable state only while checked, so the background and the text colour
     * list can react to it.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    /**
     * Shared by measuring and drawing; its text size is set once in initAttributes, and
     * fontMetrics is cached from it there.
     */
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its bounds are forced to an iconSize square in setImageDrawable, whatever the drawable's own
     * size.
     */
    private Drawable image;

    private String text;
    private Drawable background;
    private Paint.FontMetricsInt fontMetrics;
    private ColorStateList textColors;

    private int textColor;
    private int leftPadding;
    private int iconSize;
    private int textSize;
    /**
     * Fixed measured height from a dimension resource; onMeasure ignores the parent's height spec.
     */
    private int height;
    /**
     * Extra width added in onMeasure on top of leftPadding: twice leftPadding with an icon, once
     * without it.
     */
    private int horizontalPadding;
    private int iconGap; // gap between icon and text
    private int minWidth;
    private float textWidth;
    private boolean hasIcon;
    private boolean checked;
    /**
     * Set only while the listener runs, so a listener that calls setChecked again changes state
     * without a nested callback.
     */
    private boolean notifying;
    private OnCheckedChangeListener listener;

    public FilterCheckBox(Context context, boolean hasImage) {
        super(context);
        this.hasIcon = hasImage;
        initAttributes();
    }

    /**
     * 初始化文字颜色，选中时为蓝色，未选中为灰色，尺寸值
     */
    private void initAttributes() {
        // textColor是根据状态指定的，所以使用色值列表，选中时为0xFF5AA1EF, 未选中状态0xFF686868
        // 字体颜色在drawableStateChanged进行设置
        textColors = new ColorStateList(new int[][]{
                {android.R.attr.state_checked},
                new int[]{}
        }, new int[]{
                0xFF5AA1EF,
                0xFF686868
        });

        // hasIcon must already be assigned, because it picks the padding set below; the
        // constructor sets it before calling this.
        iconSize = getResources().getDimensionPixelSize(R.dimen.carlife_filter_checkbox_iconsize);
        textSize = getResources().getDimensionPixelSize(R.dimen.text_subtitle_size);
        background = getResources().getDrawable(R.drawable.calife_list_filter_advance_checkbox_bg);
        textPaint.setTextSize(textSize);
        fontMetrics = textPaint.getFontMetricsInt();
        height = getResources().getDimensionPixelSize(R.dimen.carlife_filter_checkbox_height);
        minWidth = getResources().getDimensionPixelSize(R.dimen.carlife_filter_checkbox_min_width);
        // With an icon the gap equals leftPadding and the extra padding is double it; without one
        // iconGap stays 0.
        if (hasIcon) {
            leftPadding = getResources().getDimensionPixelSize(R.dimen.carlife_filter_checkbox_left_padding);
            iconGap = leftPadding;
            horizontalPadding = leftPadding * 2;
        } else {
            leftPadding = getResources().getDimensionPixelSize(R.dimen.carlife_filter_checkbox_left_noicon_padding);
            horizontalPadding = leftPadding;
        }
    }

    public void setText(String text) {
        if (text != null) {
            this.text = text;
            // Width is cached here because onDraw needs it to centre iconless text; a null text is
            // ignored and the old text stays.
            textWidth = textPaint.measureText(text);
            requestLayout();
            invalidate();
        }
    }

    /**
     * {@inheritDoc}
     * 图标按固定尺寸绘制
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            this.image = drawable;
            // A null drawable is ignored, so the previous icon keeps being drawn.
            image.setBounds(0, 0, iconSize, iconSize);
            invalidate();
        }
    }

    /**
     * {@inheritDoc}<br>
     * 不设置大小了,由内容大小决定
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored. For example, text 100.2 px wide, leftPadding 10, icon
        // 24: ceil gives 101, plus 10 and 20 gives 131, plus 24 and 10 gives 165, then minWidth is
        // applied if larger.
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint)) + leftPadding+ horizontalPadding;
        if (hasIcon) {
            width += (iconSize + iconGap);
            width = Math.max(minWidth, width);
        } else {
            width = Math.max(minWidth, width);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        background.setBounds(0, 0, getWidth(), getHeight());
        background.draw(canvas);
        // Centres the font's top-to-bottom box vertically. With height 40, top -20 and bottom 5:
        // 20 - 25/2 (12 in integer division) + 20 gives a baseline of 28.
        int baseline = getHeight() / 2 - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top;
        float leftX;
        // With an icon the text starts after the icon and its gap; otherwise it is centred using
        // the width cached in setText.
        if (hasIcon) {
            // 有图标，左ALIGN
            leftX = leftPadding + iconSize + iconGap;
        } else {
            // 左右居中
            leftX = (getWidth() - textWidth) / 2;
        }
        // textColor is kept current by drawableStateChanged, so no colour lookup is done here.
        textPaint.setColor(textColor);
        textPaint.drawableState = getDrawableState();
        canvas.drawText(text, leftX, baseline, textPaint);
        // The icon is drawn last, at leftPadding and centred vertically, by translating the canvas
        // and restoring it afterwards.
        if (image != null) {
            canvas.save();
            canvas.translate(leftPadding, (getHeight() - iconSize) / 2);
            image.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * {@inheritDoc} 根据状态更新文字颜色与背景
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final int[] drawableState = getDrawableState();
        // The empty state set in textColors matches any state, so an unchecked box gets the grey
        // entry rather than the default 0.
        final int color = textColors.getColorForState(drawableState, 0);
        if (color != textColor) {
            textColor = color;
        }
        // 更新背景色
        background.setState(drawableState);
        invalidate();
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        background.jumpToCurrentState();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The background is not a standard View drawable, so it is accepted here to allow its
        // invalidations and animations.
        return super.verifyDrawable(who) || (who == background);
    }

    /**
     * {@inheritDoc}
     * 附加选中状态
     */
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked can be merged without overflowing the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        // Calls that do not change the state do nothing and fire no callback.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            // The guard stays set during the callback; a re-entrant setChecked from the listener
            // updates the state but skips notifying.
            if (!notifying) {
                notifying = true;
                if (listener != null) {
                    listener.onCheckedChanged(this, this.checked);
                }
                notifying = false;
            }
        }
    }

    /**
     * 直接设置选中状态，不触发回调
     *
     * @param checked 选中状态
     */
    public void setCheckedWithoutCallback(boolean checked) {
        // Used to adjust sibling boxes from inside a listener without triggering another round of
        // callbacks.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // Toggles before super so that any click listener already sees the new checked state.
        toggle();
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed so the whole gesture keeps arriving, and a click fires on any
        // ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(FilterCheckBox.class.getName());
        // Reports the checked state so accessibility services announce the box as checked or
        // unchecked.
        event.setChecked(checked);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(FilterCheckBox.class.getName());
        info.setCheckable(true);
        info.setChecked(checked);
    }

    /**
     * Called from setChecked with the new state, but not from setCheckedWithoutCallback or nested
     * changes.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(FilterCheckBox buttonView, boolean isChecked);
    }
}
