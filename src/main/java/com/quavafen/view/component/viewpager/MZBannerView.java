/*
 * Wraps a ViewPager and a row of dot views in a RelativeLayout. setPages copies the list, installs
 * a BannerAdapter whose count is LOOP_ROUNDS times the list size, and jumps to the middle of that
 * range so the user can swipe either way for a long time. Each page view comes from a fresh holder
 * made by the creator. A main-thread handler reposts turnTask every delayedTime while playing,
 * touches hold the turning, and each page change recolours the dots so the one at position modulo
 * size is bright.
 */
package com.quavafen.view.component.viewpager;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavafen.view.component.viewpager.holder.ViewHolder;
import com.quavafen.view.component.viewpager.holder.ViewHolderCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner that goes round its pages and turns them by itself between start and pause. Pages are
 * built by view holders from a list of data; the pager's own positions (getViewPager) go on past
 * the list, the data position being the position modulo the list size. A row of dots under the
 * pages can be shown.
 */
public class MZBannerView<T> extends RelativeLayout {

    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    /**
     * With 4 items the adapter reports 2000 pages and starts at 1000, which is data item 0.
     */
    private static final int LOOP_ROUNDS = 500;
    private static final int DEFAULT_DELAY_MS = 3000;

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    /**
     * Bound to the main looper, so turnTask runs on the UI thread whichever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> datas = new ArrayList<T>();
    private ViewHolderCreator holderCreator;
    private BannerPageClickListener pageClickListener;
    private int delayedTime = DEFAULT_DELAY_MS;
    private boolean playing = false;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // With one item or none, the task stops rescheduling itself.
            if (playing && datas.size() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                PagerAdapter adapter = viewPager.getAdapter();
                // At the last adapter page it jumps back without animation to startPosition, which
                // is data item 0 again. With 3 items the count is 1500, so from 1499 (item 2) it
                // goes to 750 (item 0), the item that follows.
                if (adapter != null && next >= adapter.getCount()) {
                    viewPager.setCurrentItem(startPosition(), false);
                } else {
                    viewPager.setCurrentItem(next, true);
                }
                // Reposts itself, so one start keeps pages turning until pause, a touch-down or
                // detach removes the callback.
                handler.postDelayed(this, delayedTime);
            }
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MZBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        // A generated id lets the ViewPager's state be saved and restored, since views without an
        // id are skipped.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(8);
        addView(indicatorLayout, indicatorParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setIndicatorVisible(boolean visible) {
        indicatorLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Time each page stays, in milliseconds; zero or less keeps the current time.
     */
    public void setDelayedTime(int delayedTime) {
        if (delayedTime > 0) {
            this.delayedTime = delayedTime;
        }
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        this.pageClickListener = listener;
    }

    /**
     * Shows one page per item; each page's view comes from a holder made by creator.
     */
    public void setPages(List<T> items, ViewHolderCreator creator) {
        // The items are copied, so later changes to the caller's list do not reach the pager.
        datas.clear();
        if (items != null) {
            datas.addAll(items);
        }
        holderCreator = creator;
        // A new adapter makes the pager drop all old pages. The current item is then moved to the
        // middle and the dots rebuilt for the new count.
        viewPager.setAdapter(new BannerAdapter());
        viewPager.setCurrentItem(startPosition(), false);
        buildIndicator();
    }

    private int startPosition() {
        int count = datas.size();
        // For zero or one item there is no loop and the pager stays at 0; with 5 items it starts
        // at 1250.
        return count > 1 ? count * (LOOP_ROUNDS / 2) : 0;
    }

    private void buildIndicator() {
        indicatorLayout.removeAllViews();
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicatorLayout.addView(dot, params);
        }
        // Colours the dots for the current item right away, since the dots are added after
        // setPages has already jumped.
        updateIndicator(viewPager.getCurrentItem());
    }

    private void updateIndicator(int position) {
        int count = datas.size();
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // position % count maps a pager position back to its dot: position 1001 with 4 items
            // lights dot 1. Each dot gets a new drawable on every call.
            dot.setColor(count > 0 && i == position % count ? 0xFFFFFFFF : 0x80FFFFFF);
            ((ImageView) indicatorLayout.getChildAt(i)).setImageDrawable(dot);
        }
    }

    /**
     * Starts (or starts over) the wait before the next page.
     */
    public void start() {
        playing = true;
        // Removing first keeps a repeated start from queueing a second chain of turns, which would
        // turn pages twice as often.
        handler.removeCallbacks(turnTask);
        if (datas.size() > 1) {
            handler.postDelayed(turnTask, delayedTime);
        }
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(turnTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only while playing: a touch-down drops the pending turn so the page does not move under
        // the finger, and lifting or cancelling starts a full delay again. When not playing,
        // touches leave the timer alone, so they cannot restart a paused banner.
        if (playing) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(turnTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(turnTask);
                handler.postDelayed(turnTask, delayedTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending turn is removed and playing stays true, so nothing turns again until
        // start, or a touch while playing, reposts it.
        handler.removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = datas.size();
            return count > 1 ? count * LOOP_ROUNDS : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            // getCount is 0 for an empty list, so this is only called with at least one item and
            // the modulo is defined.
            final int realPosition = position % datas.size();
            // Each page gets its own holder, since a holder keeps the view it created; without a
            // creator the page is an empty View.
            ViewHolder<T> holder = holderCreator == null ? null : (ViewHolder<T>) holderCreator.createViewHolder();
            View view;
            if (holder != null) {
                view = holder.createView(container.getContext());
                holder.bindData(container.getContext(), realPosition, datas.get(realPosition));
            } else {
                view = new View(container.getContext());
            }
            // The click reports the data position, not the pager position.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        pageClickListener.onPageClick(v, realPosition);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
