/*
 * Shows banner pictures in a looping, auto-scrolling pager with a page indicator. Each constructor
 * builds the image options and one shared click listener. After inflation, the pager is wired to a
 * pool-backed adapter and to a page listener that moves the indicator. bindBanners turns a banner
 * list into image pages, reusing views already in the pool, and hides the whole layout when there
 * is nothing to show. The header's resume and pause drive startAutoScroll and stopAutoScroll, and
 * release tears down the pager and pool for good.
 */
package com.quavafen.carfriends.featured;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carfriends.CarfriendsLauncher;
import com.quavafen.carfriends.data.BannerInfo;
import com.quavafen.chaweizhang.R;
import com.quavafen.view.component.AutoScrollLoopViewPager;
import com.quavafen.view.component.IndicatorView;
import com.quavafen.view.component.PagerViewPool;

import java.util.ArrayList;

/**
 * 主页Tab头部Banner的Layout
 */
public class FeaturedMainBannerLayout extends RelativeLayout {
    
    private AutoScrollLoopViewPager pager;
    private PagerViewPool adapter;
    IndicatorView indicator;
    private OnClickListener itemClickListener;
    private DisplayImageOptions displayOptions;
    
    public FeaturedMainBannerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOptions();
    }

    public FeaturedMainBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOptions();
    }

    public FeaturedMainBannerLayout(Context context) {
        super(context);
        initOptions();
    }

    private void initOptions() {
        // One placeholder picture is used while loading, for an empty URL and on failure. Loaded
        // pictures are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
        .showImageOnFail(R.drawable.carlife_default_pic_list)
        .showImageForEmptyUri(R.drawable.carlife_default_pic_list)
        .showImageOnLoading(R.drawable.carlife_default_pic_list)
        .cacheInMemory(true)
        .cacheOnDisk(true).build();

        itemClickListener = new BannerClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pager = (AutoScrollLoopViewPager) findViewById(R.id.itemAutoScrollLoopViewPager);
        adapter = new PagerViewPool();
        pager.setAdapter(adapter);
        indicator = (IndicatorView) findViewById(R.id.bannnerIndicator);
        indicator.setIndicatorDrawables(R.drawable.carlife_detail_indicator, R.drawable.carlife_detail_indicator_down);
        pager.setOnPageChangeListener(new BannerPageChangeListener(this));
    }

    public void bindBanners(ArrayList<BannerInfo> banners) {
        // Does nothing before inflation or after release, because the pager or indicator is then
        // null.
        if (pager != null && indicator != null) {
            setVisibility(View.VISIBLE);
            if (banners != null && !banners.isEmpty() && displayOptions != null) {
                int count = banners.size();

                // With exactly two banners the list is doubled so the loop pager can wrap around
                ArrayList<BannerInfo> dataList = new ArrayList<BannerInfo>();
                dataList.addAll(banners);
                // For example, banners A and B become pages A, B, A, B, while the indicator below
                // still gets a count of 2.
                if (count == 2) {
                    dataList.addAll(dataList);
                }

                // Pool views are reused by index: the first oldSize non-null banners rebind
                // existing ImageViews, and only later ones get new views. Null banners are skipped
                // and take no page.
                int oldSize = adapter.getViewCount();
                int newSize = 0;
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                for (BannerInfo dataObject : dataList) {
                    if (dataObject != null) {
                        ImageView itemView;
                        if (newSize < oldSize) {
                            itemView = (ImageView) adapter.getView(newSize);
                        } else {
                            itemView = new ImageView(getContext());
                            itemView.setLayoutParams(lp);
                            adapter.addView(itemView);
                        }

                        itemView.setTag(dataObject);
                        itemView.setOnClickListener(itemClickListener);

                        itemView.setScaleType(ImageView.ScaleType.FIT_XY);
                        ImageLoader.getInstance().displayImage(dataObject.getImageUrl(), itemView, displayOptions);
                        newSize++;
                    }
                }

                // Surplus views are removed from the highest index down so the lower indices stay
                // valid. For example, oldSize 5 and newSize 3 removes index 4, then index 3.
                for (int i = oldSize - 1; i >= newSize; i--) {
                    adapter.removeView(i);
                }

                // Setting the same adapter again makes the pager rebuild its pages from the
                // changed pool.
                pager.setAdapter(adapter);
                pager.setCurrentItem(0);
                // count is the list size before doubling, so a single banner never auto-scrolls,
                // while two banners scroll through four pages.
                if (count > 1) {
                    pager.startAutoScroll();
                }
                // The indicator counts the banners given, not the doubled pages.
                indicator.setCount(count);
                indicator.setCurPage(0);
            } else {
                // A null or empty list clears the pool, detaches it and hides the layout with
                // GONE, so it takes no space.
                adapter.clearViews();
                pager.setAdapter(null);
                setVisibility(View.GONE);
            }
        }
    }

    public void startAutoScroll() {
        if (pager != null) {
            // This check counts views in the pool, which is the doubled count for two banners. A
            // single page never auto-scrolls.
            if (adapter != null && adapter.getViewCount() > 1) {
                pager.startAutoScroll();
            }
        }
    }

    public void stopAutoScroll() {
        if (pager != null) {
            pager.stopAutoScroll();
        }
    }

    /**
     * After release, bindBanners and startAutoScroll return at once because the pager is null.
     */
    public void release() {
        if (pager != null) {
            pager.stopAutoScroll();
            pager.setAdapter(null);
            pager = null;
        }

        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }

        indicator = null;
    }
    

    /**
     * A tapped banner opens the note it names.
     */
    static class BannerClickListener implements OnClickListener {

        private final FeaturedMainBannerLayout layout;

        BannerClickListener(FeaturedMainBannerLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // A banner whose note id is zero or less ignores taps.
            if (tag instanceof BannerInfo && ((BannerInfo) tag).getNoteId() > 0) {
                CarfriendsLauncher.openNote(layout.getContext(), ((BannerInfo) tag).getNoteId());
            }
        }
    }

    /**
     * Moves the indicator with the pager; a doubled list of two banners still shows two dots.
     */
    static class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

        private final FeaturedMainBannerLayout layout;

        BannerPageChangeListener(FeaturedMainBannerLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            IndicatorView indicator = layout.indicator;
            if (indicator != null && indicator.getCount() > 0) {
                // Taking position modulo count maps doubled pages back to dots; with two banners,
                // page 3 gives 3 % 2 = dot 1. A count of zero is skipped to avoid dividing by
                // zero.
                indicator.setCurPage(position % indicator.getCount());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
