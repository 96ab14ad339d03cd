/*
 * Passes a logo URL to the shared Universal Image Loader instance, which loads it asynchronously
 * into the target with the given display options. The class holds no state and cannot be
 * instantiated.
 */
package com.quavafen.carlife.detail.view;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Loads a car brand logo into the view an ImageAware wraps (a brand label of the 4S shop page).
 */
class BrandImageLoader {

    private BrandImageLoader() {
    }

    static void load(String url, ImageAware imageAware, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageAware, options);
    }
}
