/*
 * The override sizes are read on every getWidth or getHeight call, so a setter affects the next
 * read. Width and height are independent, so one can be fixed while the other follows the view.
 */
package com.nostra13.universalimageloader.core.imageaware;

import android.widget.ImageView;

/**
 * An ImageViewAware of a given size: the image is decoded for the width and height set here
 * instead of the view's measured size (the view may not be laid out yet). A size not set (0)
 * falls back to the view's own.
 */
public class SizedImageViewAware extends ImageViewAware {

    private int width;
    private int height;

    public SizedImageViewAware(ImageView imageView) {
        super(imageView);
    }

    /** Sets the target width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    /** Sets the target height in pixels. */
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getWidth() {
        // Zero or negative means not set: width 300 gives 300, and width 0 gives the view's width.
        return width > 0 ? width : super.getWidth();
    }

    @Override
    public int getHeight() {
        return height > 0 ? height : super.getHeight();
    }
}
