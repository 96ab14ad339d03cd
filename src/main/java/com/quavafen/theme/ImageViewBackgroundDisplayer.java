/*
 * Wraps an ImageView for Universal Image Loader so that a null drawable or bitmap is dropped and
 * the view keeps whatever it already shows, while a non-null image goes through the inherited
 * ImageViewAware path. ThemeManager uses it to show themed images in ImageViews.
 */
package com.quavafen.theme;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class ImageViewBackgroundDisplayer extends ImageViewAware {

    public ImageViewBackgroundDisplayer(ImageView imageView) {
        super(imageView);
    }

    public ImageViewBackgroundDisplayer(ImageView imageView, boolean checkActualViewSize) {
        super(imageView, checkActualViewSize);
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View imageAware) {
        if (drawable != null) {
            super.setImageDrawableInto(drawable,imageAware);
        }
    }

    @Override
    protected void setImageBitmapInto(Bitmap loadedBitmap, View imageAware) {
        if (loadedBitmap != null) {
            super.setImageBitmapInto(loadedBitmap,imageAware);
        }
    }
}
