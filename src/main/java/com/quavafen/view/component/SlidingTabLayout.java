/*
 * Builds one tab view per page from the pager adapter's titles, places them in a SlidingTabStrip
 * and listens to the pager. Pager scroll events move the strip's indicator and scroll this view so
 * the selected tab sits titleOffset from the left edge; tab clicks go back to the pager. Every
 * pager callback is also passed to the listener set through setOnPageChangeListener. Tabs are
 * built once in setViewPager; later changes to the adapter are not followed until it is called
 * again.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * A horizontally scrolling row of tabs for a ViewPager, one per page title. Tapping a tab shows
 * its page, and the selected tab is kept in view while the pager moves. Tabs are plain text views
 * unless a custom tab layout is given.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colours of the selected-tab line and of the dividers, per tab position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final SlidingTabStrip tabStrip;
    private final int titleOffset;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * One instance for the whole life of the view, so the same object can be removed from an old
     * pager and added to a new one.
     */
    private final InternalPageChangeListener internalListener = new InternalPageChangeListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Makes the strip at least as wide as this view, so a few short tabs still fill it.
        setFillViewport(true);
        // 24 dp in pixels, e.g. 72 at density 3.
        titleOffset = (int) (24 * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.setTabColorizer(colorizer);
    }

    public void setSelectedIndicatorHeight(int height) {
        tabStrip.setSelectedIndicatorHeight(height);
    }

    public void setBottomBorderHeight(int height) {
        tabStrip.setBottomBorderHeight(height);
    }

    /**
     * Tabs are inflated from layoutResId; the page title goes into its text view textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Also told of the pager's page changes.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public SlidingTabStrip getSlidingTabStrip() {
        return tabStrip;
    }

    /**
     * Builds one tab per page of the pager's adapter; null detaches from the current pager.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Detached first so an old pager no longer moves these tabs.
            viewPager.removeOnPageChangeListener(internalListener);
        }
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(internalListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // With a LoopViewPager this is the real adapter, so there is one tab per real page, and
        // its callbacks already carry real positions.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView titleView = null;
            if (tabViewLayoutId != 0) {
                // Inflated with the strip as parent for its layout params but not attached; the
                // strip adds it at the end of the loop.
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            }
            // Only reached with no custom layout, since inflate returns a view.
            if (tabView == null) {
                titleView = createDefaultTabView();
                tabView = titleView;
            }
            // A custom layout whose text view id is not found still gets the title if its root is
            // itself a TextView; otherwise that tab has no title.
            if (titleView == null && tabView instanceof TextView) {
                titleView = (TextView) tabView;
            }
            if (titleView != null) {
                titleView.setText(adapter.getPageTitle(i));
            }
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        // The one-argument form, so a tab tap scrolls the pager smoothly; a
                        // LoopViewPager moves to that page within its current round.
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            tabStrip.addView(tabView);
        }
    }

    private TextView createDefaultTabView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Brings the current tab into view when attached, as a pager set earlier may already
            // be on a later page.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabCount = tabStrip.getChildCount();
        if (tabCount == 0 || tabIndex < 0 || tabIndex >= tabCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Example at density 3: a tab at left 300 with no offset scrolls to 300 - 72 = 228,
            // leaving part of the previous tab visible; the first tab at rest scrolls to 0.
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= titleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Last scroll state seen, read by onPageSelected.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabCount = tabStrip.getChildCount();
            // Positions without a tab are ignored, e.g. when the pager has more pages than the
            // tabs built earlier.
            if (tabCount == 0 || position < 0 || position >= tabCount) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // Scrolls part-way to the next tab: position 2, offset 0.5 and a 200 px tab give 100
            // px beyond tab 2's left edge.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only a selection made while idle moves the indicator here; during a drag or settle
            // onPageScrolled is already moving it.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }
}
