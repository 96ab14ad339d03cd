/*
 * Draws the ImageView's own image first, then a badge drawable in the top right corner, then an
 * optional text centred on the badge. Each setter stores its value and invalidates, so the next
 * onDraw uses it. Margins are pixels measured inward from the right and top edges. Every
 * constructor sets up the text paint as white, centred and 10 sp.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with a small badge icon drawn over its top right corner, optionally with a short text
 * (such as an unread count) centred on the badge. The margins place the badge's right and top
 * edges inside the view.
 */
public class IconImageView extends ImageView {

    private Drawable icon;
    private String iconText;
    private int iconMarginRight = 0;
    private int iconMarginTop = 0;
    /**
     * Shared by all text drawing. initPaint configures it, and setIconTextSize can later replace
     * its size.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IconImageView(Context context) {
        super(context);
        initPaint();
    }

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public IconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity times 10 gives 10 sp in pixels and follows the user's font scale; for
        // example, a scaledDensity of 3 gives 30 px.
        textPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 10);
    }

    /**
     * Null removes the badge.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
        invalidate();
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIconText(String text) {
        this.iconText = text;
        invalidate();
    }

    /**
     * Takes raw pixels, not sp.
     */
    public void setIconTextSize(int textSizePx) {
        textPaint.setTextSize(textSizePx);
        invalidate();
    }

    public void setIconMarginRight(int marginRight) {
        this.iconMarginRight = marginRight;
        invalidate();
    }

    public void setIconMarginTop(int marginTop) {
        this.iconMarginTop = marginTop;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (icon == null) {
            return;
        }
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        // Drawables with no intrinsic size report a width or height of zero or less (a
        // ColorDrawable reports -1). These are drawn as an 8 dp square.
        if (width <= 0 || height <= 0) {
            width = height = (int) (getResources().getDisplayMetrics().density * 8);
        }
        int right = getWidth() - iconMarginRight;
        int top = iconMarginTop;
        // For example, in a view 100 px wide with right margin 10, top margin 5 and a 20 by 20
        // badge, the bounds are (70, 5, 90, 25).
        icon.setBounds(right - width, top, right, top + height);
        icon.draw(canvas);
        if (!TextUtils.isEmpty(iconText)) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative and descent positive, so subtracting their mean from the badge's
            // middle puts the text's visual centre there. For example, a badge top of 5 and height
            // of 20 give a middle of 15; with ascent -28 and descent 8 the mean is -10, so the
            // baseline is 25.
            float baseline = top + height / 2f - (fm.ascent + fm.descent) / 2f;
            // The x position is the badge's horizontal centre, which the paint's CENTER alignment
            // uses as the middle of the text.
            canvas.drawText(iconText, right - width / 2f, baseline, textPaint);
        }
    }
}
