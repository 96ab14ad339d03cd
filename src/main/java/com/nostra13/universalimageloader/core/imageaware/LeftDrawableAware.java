/*
 * The fixed width and height are used twice: as the size the loader gets from getWidth and
 * getHeight, and as the bounds of the drawable placed in the view. Bitmaps are wrapped in a
 * BitmapDrawable with the view's resources and then take the same drawable path.
 */
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the loaded image as the left compound drawable of a TextView, at a fixed size. The
 * other compound drawables of the view are kept.
 */
public class LeftDrawableAware extends ViewAware {

    private final int width;
    private final int height;

    public LeftDrawableAware(TextView textView, int width, int height) {
        super(textView);
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        if (drawable != null) {
            // setCompoundDrawables draws with the bounds already set, so they must be set first; a
            // null drawable clears the left slot.
            drawable.setBounds(0, 0, width, height);
        }
        TextView textView = (TextView) view;
        Drawable[] drawables = textView.getCompoundDrawables();
        textView.setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3]);
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        setImageDrawableInto(new BitmapDrawable(view.getResources(), bitmap), view);
    }
}
