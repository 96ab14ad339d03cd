/*
 * Renders one CommonBannerInfo as a center-cropped image, loaded through the given ImageLoader
 * with the given display options. The banner pager calls createView once for the page and then
 * bindData with that page's item. The ImageView created is kept in a field so that bindData knows
 * where to load.
 */
package com.quavafen.view.component.viewpager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.gift.CommonBannerInfo;
import com.quavafen.gift.GiftDataInfo;
import com.quavafen.view.component.viewpager.holder.ViewHolder;

/**
 * A banner page: the banner's picture. A banner that shows an app (show type 2) shows the app's
 * picture when there is one.
 */
public class BannerViewHolder implements ViewHolder<CommonBannerInfo> {

    private final ImageLoader imageLoader;
    private final DisplayImageOptions displayOptions;
    private ImageView imageView;

    public BannerViewHolder(ImageLoader imageLoader, DisplayImageOptions displayOptions) {
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
    }

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void bindData(Context context, int position, CommonBannerInfo data) {
        // A null item, or bindData called before createView, does nothing.
        if (data == null || imageView == null) {
            return;
        }
        // The banner itself is used as a GiftDataInfo; only for show type 2 with an app found is
        // the image taken from the app instead.
        GiftDataInfo shown = data;
        if (data.getShowType() == 2) {
            GiftDataInfo app = data.getShowApp(context);
            if (app != null) {
                shown = app;
            }
        }
        imageLoader.displayImage(shown.getImageUrl(), imageView, displayOptions);
    }
}
