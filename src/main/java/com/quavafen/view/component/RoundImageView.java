/*
 * ImageView that paints its image only as a rounded rectangle filled through a BitmapShader.
 * Setting a drawable or resource rebuilds the shader from a bitmap of the image, onMeasure sizes
 * the rectangle to the view, and onDraw maps the shader with the image matrix and draws the
 * rounded rectangle in place of the normal image.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.quavafen.util.display.DensityUtils;

public class RoundImageView extends AppCompatImageView {
    private Paint paint;
    private BitmapShader shader;
    private RectF rect;
    private float cornerRadius;
    private float defaultRadius;

    final private int borderWidth = 4;

    public RoundImageView(Context context) {
        super(context);
        paint = new Paint();
        rect = new RectF();
        cornerRadius = 8f;
        defaultRadius = 8f;
        initPaint();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        rect = new RectF();
        cornerRadius = 8f;
        defaultRadius = 8f;
        initPaint();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        paint.setAntiAlias(true);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateShader();
    }

    private void updateShader() {
        // The shader is cleared first, so a null drawable leaves onDraw nothing to paint.
        shader = null;
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        } else {
            // 非位图的Drawable先绘制到位图上
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // Drawables with no intrinsic size fall back to the view's size, at least 1px, because
            // createBitmap rejects a zero size.
            if (w <= 0) w = Math.max(getWidth(), 1);
            if (h <= 0) h = Math.max(getHeight(), 1);
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(c);
            shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The rectangle covers the whole measured view, so the image shows only where it falls
        // inside it.
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas c) {

        // super.onDraw is never called, so nothing appears without a drawable and a shader.
        if (getDrawable() == null) {
            return;
        }

        if (shader == null)
            return;

        // Using the image matrix as the shader's local matrix places the bitmap as the ImageView
        // would; without one, an identity matrix draws the bitmap unscaled from the top left.
        final Matrix mat = getImageMatrix();
        Matrix localMatrix;
        if (mat != null)
            localMatrix = mat;
        else
            localMatrix = new Matrix();

        shader.setLocalMatrix(localMatrix);
        paint.setShader(shader);

        // The radius is reset to 4dp on every draw, replacing the 8 set in the constructors.
        cornerRadius = DensityUtils.dip2px(4.0F);
        c.drawRoundRect(rect, cornerRadius, cornerRadius, paint); // Draw the rounded rect

    }
}
