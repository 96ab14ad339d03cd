/*
 * Shows gift banners at the top of the violation main screen in an auto-scrolling loop pager with
 * a page indicator. onFinishInflate finds the banner views and creates the adapter, and setGifts
 * does nothing until those exist. Each setGifts call stops scrolling and hides the banner area for
 * an empty list. It rebuilds one ImageView per gift only when the list differs from the stored
 * one, and restarts scrolling when there are at least two gifts. BannerPageChangeListener reads
 * the shared count to keep the indicator in step, and release tears the pager and adapter down.
 */
package com.quavafen.carlife.violate;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.chaweizhang.R;
import com.quavafen.gift.GiftDataInfo;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.view.component.AutoScrollLoopViewPager;
import com.quavafen.view.component.BannerPagerAdapter;
import com.quavafen.view.component.IndicatorView;

import java.util.ArrayList;

public class ViolateMainHeaderView extends LinearLayout {

    private View bannerLayout;
    private AutoScrollLoopViewPager bannerPager;
    /**
     * Package-visible so BannerPageChangeListener can reach it through its header reference.
     */
    IndicatorView indicatorView;    
    private BannerPagerAdapter bannerAdapter;
    private ArrayList<GiftDataInfo> gifts;
    
    private DisplayImageOptions displayOptions;
    
    /**
     * Holds the number of real gifts, not pages, even when two gifts are doubled to four pages.
     * The page listener divides by it.
     */
    int count=0;
    
    public ViolateMainHeaderView(Context context) {
        super(context);
        initOptions();
    }

    public ViolateMainHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);      
        initOptions();
    }

    public ViolateMainHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);        
        initOptions();
    }
    
    private void initOptions() {
        // Every failed load, empty URL and load in progress shows default_banner. Images are
        // cached both in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.default_banner).showImageForEmptyUri(R.drawable.default_banner).showImageOnLoading(R.drawable.default_banner)
                .cacheOnDisk(true).build();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bannerLayout = findViewById(R.id.violate_banner_layout);
        bannerPager = (AutoScrollLoopViewPager) findViewById(R.id.violate_banner_contaienr);
        indicatorView = (IndicatorView) findViewById(R.id.violate_banner_indicator);        
        
        bannerPager.setOnPageChangeListener(new BannerPageChangeListener(this));
        
        bannerAdapter = new BannerPagerAdapter();   
    }
    
    public void setGifts(ArrayList<GiftDataInfo> gifts){
        
        // Before onFinishInflate, or after release has nulled the pager, the call is ignored and
        // the stored list is left unchanged.
        if (bannerLayout != null && bannerPager != null && bannerAdapter != null && indicatorView != null) {
            
            // Scrolling is stopped first so the pager is not moving while its views are replaced.
            stopAutoScroll();
            count = gifts == null ? 0 : gifts.size();
            
            if (count <=0 ) {
                bannerLayout.setVisibility(View.GONE);
            }else{
                bannerLayout.setVisibility(View.VISIBLE);
                // ArrayList.equals compares element by element, so the same gifts in a new list
                // skip the rebuild. A null list never reaches here, because count is then 0.
                if ((this.gifts == null && gifts != null) || (this.gifts != null && !this.gifts.equals(gifts))) {
                    // The old views are dropped from both the pager and the adapter before the new
                    // ones are added.
                    bannerPager.removeAllViews();
                    bannerAdapter.clear();
                    
                    // two banners are doubled so the loop pager can scroll
                    if (count == 2) {
                        // This makes a copy of the caller's list grown from 2 entries to 4. The copy
                        // is stored below, so a later 2-item list never equals it and always triggers
                        // a rebuild.
                        gifts = new ArrayList<GiftDataInfo>(gifts);
                        gifts.addAll(gifts);
                    }
                    
                    for(GiftDataInfo info : gifts){
                        
                        ImageView imagev = new ImageView(getContext());
                        
                        imagev.setScaleType(ImageView.ScaleType.FIT_XY);
                        ImageLoader.getInstance().displayImage(info.getImageUrl(), imagev, displayOptions);
                        bannerAdapter.addView(imagev);                                                
                        
                        // Only gifts that have a launch URL get a click listener.
                        if (!TextUtils.isEmpty(info.getLaunchUrl())) {
                            imagev.setOnClickListener(new BannerClickListener(this, info));
                        }
                    }

                    // Setting the adapter again and returning to page 0 makes the pager pick up
                    // the new page set.
                    bannerPager.setAdapter(bannerAdapter);
                    bannerPager.setCurrentItem(0);
                    // The indicator gets the real count, e.g. 2 dots for two gifts shown as four
                    // pages.
                    indicatorView.setCount(count);
                }
            }
            
            // A single banner is shown without scrolling.
            if (count>1) {
                startAutoScroll();
            }  
            
            // Stored even when null or empty, so hasGifts and the next comparison see the latest
            // list.
            this.gifts = gifts;
        }
    }
    
    public void startAutoScroll(){
        if(bannerPager != null){
            bannerPager.startAutoScroll();
        }
    }
    
    public void stopAutoScroll(){
        if(bannerPager != null){
            bannerPager.stopAutoScroll();
        }
    }
    
    public boolean hasGifts(){        
        // For two gifts this sees the doubled four-entry list, while getCount still reports 2.
        return gifts != null && !gifts.isEmpty();
    }
    
    public int getCount(){
        return count;
    }
    
    public void release(){
        // After this, bannerPager and bannerAdapter are null, so setGifts returns early and the
        // auto-scroll methods do nothing.
        stopAutoScroll();
        if (bannerPager != null) {
            bannerPager.release();
            bannerPager.setAdapter(null);
            bannerPager = null;
        }        
        if (bannerAdapter != null) {
            bannerAdapter.destroy();
            bannerAdapter = null;
        }
    }

    /**
     * Moves the indicator with the pager. Two banners are shown as four pages, so the page is
     * taken modulo the real count.
     */
    private static class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

        private final ViolateMainHeaderView header;

        BannerPageChangeListener(ViolateMainHeaderView header) {
            this.header = header;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (header.indicatorView != null && header.count > 0) {
                // The count check prevents a modulo by zero after an empty list. For example, with
                // two gifts on pages 0 to 3, page 3 gives 3 % 2 = 1, the second dot.
                header.indicatorView.setCurPage(position % header.count);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Opens the banner's launch target.
     */
    private static class BannerClickListener implements OnClickListener {

        private final ViolateMainHeaderView header;
        private final GiftDataInfo info;

        BannerClickListener(ViolateMainHeaderView header, GiftDataInfo info) {
            this.header = header;
            // Each banner's listener captures its own gift when the views are built, so a tap
            // opens the target of the image tapped.
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            LaunchDispatcher.dispatchJson(header.getContext(), info.getLaunchUrl());
        }
    }

}
