/*
 * Wraps the given adapter in an inner adapter that repeats its pages many times over, starts the
 * pager in the middle of those repeats, and turns pager positions back into adapter positions with
 * a modulo wherever they leave the class: in getCurrentItem, in page-change callbacks and in calls
 * made on the real adapter. setCurrentItem keeps the pager in its current round and changes only
 * the page within it. When the real adapter reports a change, the inner adapter passes it on, and
 * the pager rebuilds every page.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager that goes round: after the last page comes the first again, in both directions. Item
 * numbers given to and reported by it are those of the adapter. With view-per-page adapters the
 * adapter needs at least three pages, as neighbours must be different views.
 */
public class LoopViewPager extends ViewPager {

    /**
     * Number of times the pages are repeated; starting at the middle round leaves about half of
     * them for swiping either way, e.g. 5 pages give 1000 positions and a start at 500.
     */
    private static final int LOOP_ROUNDS = 200;

    private PagerAdapter realAdapter;
    private LoopAdapter loopAdapter;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (loopAdapter != null) {
            // Unregisters the old wrapper from its real adapter, so that adapter no longer
            // triggers refreshes here.
            loopAdapter.detach();
        }
        realAdapter = adapter;
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(loopAdapter);
        if (loopAdapter != null) {
            // Goes through super so the middle-round position is used as it is, not mapped a
            // second time by the override below.
            super.setCurrentItem(loopAdapter.startPosition(0), false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        // Callers, such as SlidingTabLayout, see the real adapter and so its real page count.
        return realAdapter;
    }

    int realCount() {
        return realAdapter == null ? 0 : realAdapter.getCount();
    }

    int toRealPosition(int position) {
        int count = realCount();
        // E.g. pager position 503 with 5 pages gives real page 3; with no pages every position
        // maps to 0.
        return count <= 0 ? 0 : position % count;
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // With no adapter or fewer than two pages no looping is in place, so the item goes
        // straight to the pager.
        if (loopAdapter == null || realCount() <= 1 || item >= realCount()) {
            // Item numbers past the adapter's count are the pager's own (from its key handling).
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        int current = super.getCurrentItem();
        // Stays in the current round: at 503 with 5 pages, item 1 gives 503 - 3 + 1 = 501, so
        // going from the last page to the first moves back through the round rather than one step
        // on.
        int target = current - toRealPosition(current) + toRealPosition(item);
        super.setCurrentItem(target, smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        return toRealPosition(super.getCurrentItem());
    }

    /**
     * Moves one page on, going round after the last page.
     */
    void showNextPage() {
        if (loopAdapter != null && realCount() > 1) {
            int next = super.getCurrentItem() + 1;
            // At the very end of the repeats the pager jumps back to the middle round without
            // animation; the page shown there is the first one, as going round requires.
            if (next >= loopAdapter.getCount()) {
                next = loopAdapter.startPosition(0);
                super.setCurrentItem(next, false);
            } else {
                super.setCurrentItem(next, true);
            }
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener == null ? null : new RealPositionListener(listener));
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener == null ? null : new RealPositionListener(listener));
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        // A new wrapper is enough for removal because RealPositionListener's equals and hashCode
        // compare the wrapped listener, so it matches the wrapper added earlier.
        super.removeOnPageChangeListener(listener == null ? null : new RealPositionListener(listener));
    }

    /**
     * Hands page positions to the wrapped listener as real adapter positions; offsets and scroll
     * states pass through unchanged.
     */
    private class RealPositionListener implements OnPageChangeListener {
        private final OnPageChangeListener listener;

        RealPositionListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof RealPositionListener && ((RealPositionListener) o).listener.equals(listener);
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            listener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            listener.onPageSelected(toRealPosition(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Repeats the real adapter's pages LOOP_ROUNDS times.
     */
    private class LoopAdapter extends PagerAdapter {
        private final PagerAdapter adapter;
        /**
         * Passes changes in the real adapter on to this adapter, so the pager rereads the repeated
         * count.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        LoopAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void detach() {
            adapter.unregisterDataSetObserver(observer);
        }

        int startPosition(int realPosition) {
            int count = adapter.getCount();
            // Zero or one page is not repeated, so the pager then starts at the real position
            // itself.
            return count > 1 ? count * (LOOP_ROUNDS / 2) + realPosition : realPosition;
        }

        @Override
        public int getCount() {
            int count = adapter.getCount();
            // A single page keeps a count of 1 and no looping happens; 5 pages give 1000.
            return count > 1 ? count * LOOP_ROUNDS : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The real adapter only ever sees positions below its own count.
            return adapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, toRealPosition(position), object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone, so after any change the pager destroys and recreates
            // all pages it holds instead of matching the old ones.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(toRealPosition(position));
        }

        @Override
        public void startUpdate(ViewGroup container) {
            // Both update brackets are forwarded so the real adapter sees each batch of
            // instantiate and destroy calls begin and end.
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }
    }
}
