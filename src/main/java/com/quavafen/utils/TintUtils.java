/*
 * Applies a tint color through DrawableCompat to an ImageView's drawable, a view's background or a
 * new drawable made from a bitmap. The action-bar color comes from ThemeManager's
 * "new_actionbar_tint" entry, with opaque gray 0xFF666666 as its fallback.
 */
package com.quavafen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;

import com.quavafen.theme.ThemeManager;

public class TintUtils {

    @ColorInt
    public static int getActionBarTint(@NonNull Context context) {

        return ThemeManager.getInstance().getThemeColor("new_actionbar_tint", 0xFF666666);
    }

    public static void tintImageWithActionBarColor(@NonNull ImageView imageView) {
        if (imageView == null) {
            return;
        }
        tintImage(imageView, getActionBarTint(imageView.getContext()));
    }

    public static void tintImage(@NonNull ImageView imageView, @ColorInt int color) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        //mutate()  会解除共享引用的drawable然后再处理.
        drawable = DrawableCompat.wrap(drawable.mutate());
        if (drawable != null) {
            DrawableCompat.setTint(drawable, color);
            // The wrapped drawable has to be set back on the view for the tint to show; invalidate
            // then redraws it.
            imageView.setImageDrawable(drawable);
            imageView.invalidate();
        }
    }


    public static void tintView(@NonNull View view, @ColorInt int color) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background == null) {
            return;
        }
        // Unlike tintImage, the background is wrapped without mutate(), so the tint is applied to
        // the drawable exactly as the view holds it.
        background = DrawableCompat.wrap(background);
        if (background != null) {
            DrawableCompat.setTint(background, color);
            view.setBackgroundDrawable(background);
            view.invalidate();
        }
    }


    @SuppressWarnings("deprecation")
    public static Drawable createTintedBitmapDrawable(@NonNull Context context,
            Bitmap bitmap, int tintColor) {
        BitmapDrawable drawable = null;
        // A null bitmap gives null; if wrapping yields null, the untinted BitmapDrawable is
        // returned instead.
        if (bitmap != null) {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
            if (wrappedDrawable != null) {
                DrawableCompat.setTint(wrappedDrawable, tintColor);
                return wrappedDrawable;
            }
        }

        return drawable;
    }


}
