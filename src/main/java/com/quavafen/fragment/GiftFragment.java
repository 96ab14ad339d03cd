/*
 * Shows one banner image inside a pager page. The data is a serialized CommonBannerInfo and an
 * index, both carried in the argument bundle. newInstance packs those arguments, and onCreateView
 * reads them back and loads the image with rounded corners and a fade-in. When the banner has a
 * launch URL, tapping the image dispatches that URL, reports the click with the index, and
 * finishes the host activity.
 */
package com.quavafen.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.gift.CommonBannerInfo;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;
import com.quavafen.stats.StatsReporter;

public class GiftFragment extends Fragment {
    /**
     * Images are cached on disk but not in memory. The same default drawable covers both a failed
     * load and an empty URI. The displayer rounds corners with a 4dp radius converted to pixels.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
            .showImageOnFail(R.drawable.gift_default_image).showImageForEmptyUri(R.drawable.gift_default_image)
            .displayer(new RoundedBitmapDisplayer(DensityUtils.dip2px(4.0F)) { // 图片淡入效果


                @Override
                public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, LoadedFrom
                        loadedFrom) {
                    super.display(bitmap, imageAware, loadedFrom);
                    // The fade runs after super.display, so the rounded bitmap is already on the
                    // view when the 500 ms animation starts.
                    FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), 500);
                }
            })
            .build();
    /**
     * Both fields are filled from the argument bundle in onCreateView; position is the index sent
     * with the click statistic.
     */
    CommonBannerInfo bannerInfo;
    int position = 0;


    /**
     * The keys "CommonBannerInfo" and "index" must match the ones read back in onCreateView.
     */
    public static GiftFragment newInstance(CommonBannerInfo mBannerInfo, int index) {
        GiftFragment myFragment = new GiftFragment();

        Bundle args = new Bundle();
        args.putSerializable("CommonBannerInfo", mBannerInfo);
        args.putInt("index", index);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle
            savedInstanceState) {
        Bundle args = getArguments();
        // getArguments() is not null-checked, so instances must be created through newInstance.
        position = args.getInt("index");
        bannerInfo = (CommonBannerInfo) args.getSerializable("CommonBannerInfo");
        View layout = inflater.inflate(R.layout.layout_car_life_gift_vp, container, false);
        ImageView ivnailsTogether = (ImageView) layout.findViewById(R.id.iv);
        ImageLoader.getInstance().displayImage(bannerInfo.getImageUrl(), ivnailsTogether, imageOptions);
        // With an empty or null launch URL no listener is set, and the image is not clickable.
        if (!TextUtils.isEmpty(bannerInfo.getLaunchUrl())) {
            ivnailsTogether.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LaunchDispatcher.dispatchJson(getActivity(), bannerInfo.getLaunchUrl());
                    StatsReporter.logBannerClick(getActivity(), position);
                    // The host activity is closed only after the launch has been dispatched and
                    // the click reported.
                    getActivity().finish();
                }
            });
        }
        return layout;

    }

    /**
     * onCreateView overwrites this field from the arguments, so a value set here lasts only until
     * the view is created.
     */
    public void setBannerInfo(CommonBannerInfo bannerInfo) {
        this.bannerInfo = bannerInfo;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
