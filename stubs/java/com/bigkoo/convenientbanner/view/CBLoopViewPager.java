// Small working replacement of ConvenientBanner (com.bigkoo:convenientbanner 2.0.x, JCenter only,
// not served here): the banner's ViewPager. With looping on, it starts on the first item of the
// second round of the in-tree LoopPagerAdapter, so it can be swiped either way; a tap (a touch
// that hardly moved) reports the real item to the click listener; paging by hand can be turned off.
package com.bigkoo.convenientbanner.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bigkoo.convenientbanner.adapter.LoopPagerAdapter;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

public class CBLoopViewPager extends ViewPager {

    private static final float TAP_SLOP = 5f;

    private LoopPagerAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private boolean canScroll = true;
    private boolean canLoop = true;
    private float downX;

    public CBLoopViewPager(Context context) {
        super(context);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(LoopPagerAdapter adapter, boolean canLoop) {
        this.adapter = adapter;
        this.canLoop = canLoop;
        adapter.setCanLoop(canLoop);
        adapter.setViewPager(this);
        super.setAdapter(adapter);
        setCurrentItem(getFristItem(), false);
    }

    /** The page a loop starts on: the first item of the second round (0 without looping). */
    public int getFristItem() {
        return canLoop && adapter != null ? adapter.getRealCount() : 0;
    }

    /** The page the end of the virtual range moves back to: the last item of the first round. */
    public int getLastItem() {
        return adapter == null ? 0 : adapter.getRealCount() - 1;
    }

    /** The item shown, as an index into the real items. */
    public int getRealItem() {
        return adapter == null ? 0 : adapter.getRealPosition(super.getCurrentItem());
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        if (adapter == null) {
            return;
        }
        int realItem = getRealItem();
        adapter.setCanLoop(canLoop);
        adapter.notifyDataSetChanged();
        setCurrentItem(canLoop ? getFristItem() + realItem : realItem, false);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        if (onItemClickListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(downX - ev.getX()) < TAP_SLOP) {
                        onItemClickListener.onItemClick(getRealItem());
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }
}
