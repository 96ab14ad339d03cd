/*
 * Universal Image Loader displayer that shows a loaded bitmap as a drawable tinted with one color.
 * A color of 0 means none was given. On the first display it is replaced by the action-bar tint
 * from TintUtils and kept for every later display by the same instance.
 */
package com.quavafen.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorInt;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.quavafen.utils.TintUtils;

public class TintedBitmapDisplayer implements BitmapDisplayer {

    /**
     * 0 doubles as "not set", so a fully transparent tint cannot be requested explicitly.
     */
    private int tintColor;


    public TintedBitmapDisplayer() {

    }

    public TintedBitmapDisplayer(@ColorInt int tintColor) {
        this.tintColor = tintColor;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        Context context = imageAware.getWrappedView().getContext();
        if (tintColor == 0) {
            // The resolved tint is stored in the field, so a later theme change does not reach an
            // existing instance.
            tintColor = TintUtils.getActionBarTint(context);
        }
        imageAware.setImageDrawable(TintUtils.createTintedBitmapDrawable(context, bitmap, tintColor));
    }
}
