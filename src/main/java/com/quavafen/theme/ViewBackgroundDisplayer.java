/*
 * Universal Image Loader target that puts the loaded image into any View's background instead of
 * its content. A null drawable is ignored, and a bitmap is wrapped in a BitmapDrawable that uses
 * the view's resources.
 */
package com.quavafen.theme;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.imageaware.ViewAware;

public class ViewBackgroundDisplayer extends ViewAware {


    public ViewBackgroundDisplayer(View imageView) {
        super(imageView);
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View imageAware) {
        if (drawable != null) {
            imageAware.setBackground(drawable);
        }
    }

    @Override
    protected void setImageBitmapInto(Bitmap loadedBitmap, View imageAware) {
        // The view's resources give the drawable the screen density, so the bitmap is scaled for
        // the display.
        imageAware.setBackground(new BitmapDrawable(imageAware.getResources(), loadedBitmap));
    }
}
