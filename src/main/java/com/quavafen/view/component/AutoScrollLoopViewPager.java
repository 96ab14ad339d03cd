/*
 * Drives page changes from a main-thread Handler: one Runnable posts itself again after every
 * step, so at most one delayed step is pending. The autoScrolling flag is the shared state. Start
 * and stop set it, while touches and window attach or detach only pull or repost the pending step.
 * Every repost removes the old callback first, so two chains never run at once.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A looping pager that moves on by itself every few seconds between startAutoScroll and
 * stopAutoScroll. A finger on the pager holds it.
 */
public class AutoScrollLoopViewPager extends LoopViewPager {

    private static final long DEFAULT_INTERVAL_MS = 3000;

    /**
     * Main looper, so steps run on the UI thread that owns the view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long intervalMs = DEFAULT_INTERVAL_MS;
    private boolean autoScrolling = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // The flag ends the chain: once stopped, the task does not post itself again.
            if (autoScrolling) {
                showNextPage();
                handler.postDelayed(this, intervalMs);
            }
        }
    };

    public AutoScrollLoopViewPager(Context context) {
        super(context);
    }

    public AutoScrollLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Zero or less keeps the current interval.
     */
    public void setIntervalForSeconds(double seconds) {
        if (seconds > 0) {
            // Seconds to milliseconds, truncated: 1.5 gives 1500 and 2.0004 gives 2000. A step
            // already waiting keeps the old delay, and the new one applies from the next post.
            intervalMs = (long) (seconds * 1000);
        }
    }

    public void startAutoScroll() {
        startAutoScroll(false);
    }

    /**
     * restart also starts the wait for the next page over when already scrolling.
     */
    public void startAutoScroll(boolean restart) {
        if (autoScrolling && !restart) {
            return;
        }
        autoScrolling = true;
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, intervalMs);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(scrollTask);
    }

    /**
     * Stops scrolling and lets go of the adapter.
     */
    public void release() {
        stopAutoScroll();
        setAdapter(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScrolling) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // A finger down cancels the pending step. Lift or cancel then waits a full
                // interval again, so a page never turns right after the user lets go.
                handler.removeCallbacks(scrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(scrollTask);
                handler.postDelayed(scrollTask, intervalMs);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending step is dropped; autoScrolling stays set, so onAttachedToWindow can
        // resume.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrolling) {
            handler.removeCallbacks(scrollTask);
            handler.postDelayed(scrollTask, intervalMs);
        }
    }
}
