/*
 * Draws the image as usual and then paints a vertical gradient over the bottom part of the view,
 * from fully transparent at the top of that part to MASK_COLOR at the bottom edge. The gradient is
 * built in view coordinates, so it is rebuilt whenever the size changes.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture with a dark shade over its lower part, so light text laid over the picture stays
 * readable.
 */
public class MaskImageView extends ImageView {

    /**
     * Share of the height covered by the shade: with h = 500 the shade runs from y = 300 to 500.
     */
    private static final float MASK_PART = 0.4f;
    private static final int MASK_COLOR = 0x66000000;

    private final Paint maskPaint = new Paint();

    public MaskImageView(Context context) {
        super(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader's coordinates depend on the height, so a new one is made on every size
        // change.
        maskPaint.setShader(new LinearGradient(0, h * (1 - MASK_PART), 0, h, 0x00000000, MASK_COLOR, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        // Drawn after super.onDraw so the shade lies over the image.
        canvas.drawRect(0, h * (1 - MASK_PART), getWidth(), h, maskPaint);
    }
}
