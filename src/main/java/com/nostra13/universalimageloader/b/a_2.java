package com.nostra13.universalimageloader.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * An ImageViewAware of a given size: the image is decoded for the width and height set here
 * instead of the view's measured size (the view may not be laid out yet). A size not set (0)
 * falls back to the view's own.
 */
public class a_2 extends ImageViewAware {

    private int width;
    private int height;

    public a_2(ImageView imageView) {
        super(imageView);
    }

    /** Sets the target width in pixels. */
    public void a(int width) {
        this.width = width;
    }

    /** Sets the target height in pixels. */
    public void b(int height) {
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width > 0 ? width : super.getWidth();
    }

    @Override
    public int getHeight() {
        return height > 0 ? height : super.getHeight();
    }
}
