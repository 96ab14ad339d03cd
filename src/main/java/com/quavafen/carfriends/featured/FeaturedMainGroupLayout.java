/*
 * Shows groups as pages of a looping pager, with a page indicator below. Each page is an inflated
 * AverageLayout whose child slots each hold one group's icon, name and formatted user count. init
 * prepares the image options, an inflater on the application context, the count format string and
 * one shared click listener. After inflation, the pager is wired to a pool adapter and a page
 * listener. bindGroups fills pages slot by slot, reusing pages from the previous bind before
 * inflating new ones, then hides leftover slots and puts the result in the pool. release detaches
 * and destroys the pool, while resume and pause do nothing.
 */
package com.quavafen.carfriends.featured;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carfriends.CarfriendsImageConfigHelper;
import com.quavafen.carfriends.CarfriendsLauncher;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.chaweizhang.R;
import com.quavafen.view.component.AverageLayout;
import com.quavafen.view.component.IndicatorView;
import com.quavafen.view.component.LoopViewPager;
import com.quavafen.view.component.PagerViewPool;

import java.util.ArrayList;

/**
 * 主页Tab头部Group Layout
 */
public class FeaturedMainGroupLayout extends RelativeLayout {

    private LoopViewPager pager;
    private PagerViewPool adapter;
    IndicatorView indicator;
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    private String countFormat;
    private OnClickListener itemClickListener;
    
    public FeaturedMainGroupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FeaturedMainGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeaturedMainGroupLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        Context context = getContext().getApplicationContext();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.carlife_default_pic_list)
                .showImageForEmptyUri(R.drawable.carlife_default_pic_list)
                .showImageOnLoading(R.drawable.carlife_default_pic_list).cacheInMemory(true)
                .bitmapConfig(CarfriendsImageConfigHelper.getImageConfig(context)).cacheOnDisk(true).build();
        inflater = LayoutInflater.from(context);
        // The format string is applied below with one argument, the group's user count.
        countFormat = getContext().getString(R.string.carfriends_featured_grouplayout_item_count_format);
        itemClickListener = new GroupClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pager = (LoopViewPager) findViewById(R.id.groupViewPager);
        adapter = new PagerViewPool();
        pager.setAdapter(adapter);
        indicator = (IndicatorView) findViewById(R.id.groupIndicator);
        indicator.setIndicatorDrawables(R.drawable.carfriends_indicator, R.drawable.carfriends_indicator_selected);
        pager.setOnPageChangeListener(new GroupPageChangeListener(this));
    }

    public void bindGroups(ArrayList<GroupInfo> groups) {
        // Does nothing before inflation or after release, when the pager, adapter or indicator is
        // null.
        if (pager != null && adapter != null && indicator != null) {
            setVisibility(View.VISIBLE);
            if (groups != null && !groups.isEmpty() && displayOptions != null && inflater != null && countFormat != null) {
                int groupsCount = groups.size();

                // Pages from the previous bind are taken from the front of this list and refilled,
                // so a rebind inflates only the pages it has no old one for.
                ArrayList<View> visibleViews = adapter.getViews();
                ArrayList<View> dataViews = new ArrayList<View>();

                AverageLayout pageLayout;
                if (visibleViews != null && !visibleViews.isEmpty()) {
                    pageLayout = (AverageLayout) visibleViews.remove(0);
                } else {
                    pageLayout = (AverageLayout) inflater.inflate(
                            R.layout.carfriends_featured_main_groups_page_layout, null);
                }
                dataViews.add(pageLayout);

                // Slots per page come from the first page's child count, and pageCount is the
                // division rounded up. For example, 7 groups on 4 slots give 7 / 4 + 1 = 2 pages.
                int itemCountPerPage = pageLayout.getChildCount();
                int pageCount = (groupsCount % itemCountPerPage == 0) ? (groupsCount / itemCountPerPage)
                        : (groupsCount / itemCountPerPage + 1);

                // With exactly two pages the pages are built twice so the loop pager can wrap around
                int loopTime = pageCount == 2 ? 2 : 1;
                // For example, 7 groups on 4 slots with loopTime 2 give four pages, where pages 3
                // and 4 repeat pages 1 and 2, while the indicator keeps 2 dots.
                for (int i = 0; i < loopTime; i++) {
                    int position = 0;
                    for (GroupInfo group : groups) {
                        // Null groups take no slot, but they still count toward pageCount above.
                        if (group != null) {
                            // A new page starts when the current one is full, or when it is null
                            // at the start of the second pass. The slot position then restarts at
                            // 0.
                            if (pageLayout == null || position >= pageLayout.getChildCount()) {
                                if (visibleViews != null && !visibleViews.isEmpty()) {
                                    pageLayout = (AverageLayout) visibleViews.remove(0);
                                } else {
                                    pageLayout = (AverageLayout) inflater.inflate(
                                            R.layout.carfriends_featured_main_groups_page_layout, null);
                                }
                                dataViews.add(pageLayout);
                                position = 0;
                            }
                            RelativeLayout holderView = (RelativeLayout) pageLayout.getChildAt(position);
                            holderView.setVisibility(View.VISIBLE);
                            holderView.setTag(group);
                            holderView.setOnClickListener(itemClickListener);

                            ImageView icon = (ImageView) holderView.findViewById(R.id.icon);
                            ImageLoader.getInstance().displayImage(group.getIconUrl(), icon, displayOptions);
                            ((TextView) holderView.findViewById(R.id.name)).setText(group.getName());
                            ((TextView) holderView.findViewById(R.id.count)).setText(String.format(countFormat,
                                    group.getUserCount()));
                            position++;
                        }
                    }

                    // Slots left over on the last page become INVISIBLE, which keeps their space.
                    // They also lose their tag and listener, so tapping them opens nothing. For
                    // example, 7 groups on 4 slots leave slot 3 of the second page empty.
                    if (pageLayout != null) {
                        int totalCount = pageLayout.getChildCount();
                        for (int j = position; j < totalCount; j++) {
                            RelativeLayout holderView = (RelativeLayout) pageLayout.getChildAt(j);
                            holderView.setVisibility(View.INVISIBLE);
                            holderView.setTag(null);
                            holderView.setOnClickListener(null);

                            ImageView icon = (ImageView) holderView.findViewById(R.id.icon);
                            icon.setImageDrawable(null);
                            ((TextView) holderView.findViewById(R.id.name)).setText(null);
                            ((TextView) holderView.findViewById(R.id.count)).setText(null);
                        }
                    }

                    // Clearing the page makes the next pass start on a fresh page instead of
                    // continuing the half-filled one.
                    pageLayout = null;
                }

                // The pool is refilled only with the pages used now. Old pages that were not taken
                // from the list above are dropped.
                adapter.clearViews();
                adapter.addViews(dataViews);
                // Setting the adapter again makes the pager rebuild from the refilled pool. The
                // indicator gets the single-pass page count.
                pager.setAdapter(adapter);
                pager.setCurrentItem(0);
                indicator.setCount(pageCount);
                indicator.setCurPage(0);
            } else {
                // A null or empty list clears the pool and hides the whole layout with GONE.
                adapter.clearViews();
                pager.setAdapter(null);
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * The header calls this on resume, but this layout has nothing to start.
     */
    public void resume() {
        
    }

    public void pause() {
        
    }


    /**
     * After this, bindGroups returns at once because the pager and adapter are null.
     */
    public void release() {
        if (pager != null) {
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
     * A tapped group opens its notes.
     */
    static class GroupClickListener implements OnClickListener {

        private final FeaturedMainGroupLayout layout;

        GroupClickListener(FeaturedMainGroupLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof GroupInfo) {
                // Any GroupInfo tag opens that group by its id. Cleared slots carry no tag and no
                // listener.
                CarfriendsLauncher.openGroup(layout.getContext(), ((GroupInfo) tag).getId());
            }
        }
    }

    /**
     * Moves the indicator with the pager; doubled pages still show their own count of dots.
     */
    static class GroupPageChangeListener implements ViewPager.OnPageChangeListener {

        private final FeaturedMainGroupLayout layout;

        GroupPageChangeListener(FeaturedMainGroupLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            IndicatorView indicator = layout.indicator;
            if (indicator != null && indicator.getCount() > 0) {
                // Taking position modulo count maps repeated pages back to dots; with 2 pages
                // shown as four, page 3 gives dot 1. A count of zero is skipped.
                indicator.setCurPage(position % indicator.getCount());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
