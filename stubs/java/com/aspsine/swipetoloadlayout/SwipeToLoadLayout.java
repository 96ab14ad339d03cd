// Small working replacement of SwipeToLoadLayout (com.aspsine.swipetoloadlayout, JitPack only,
// not served here): pull-to-refresh only. Its children are a refresh header (the child that
// implements SwipeTrigger / SwipeRefreshTrigger) and the target (the first other child). Pulling
// the target down from its top moves both by half the finger's distance; let go past the header's
// height, the header stays shown and the refresh starts; setRefreshing(false) puts it back.
package com.aspsine.swipetoloadlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {

    private static final float DRAG_RATIO = 0.5f;
    private static final int SCROLL_DURATION = 200;
    private static final int COMPLETE_DELAY = 300;

    private View headerView;
    private View targetView;
    private OnRefreshListener refreshListener;

    private final int touchSlop;
    private int offset;
    private boolean refreshing;
    private boolean swiping;
    private float downY;
    private boolean dragging;
    private ValueAnimator animator;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * true shows the header and starts a refresh (the listener is called) unless one runs;
     * false ends the running refresh and hides the header.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (this.refreshing || headerView == null) {
                return;
            }
            if (!swiping) {
                swiping = true;
                trigger().onPrepare();
            }
            animateTo(headerHeight(), true, new Runnable() {
                @Override
                public void run() {
                    trigger().onRelease();
                    startRefresh();
                }
            });
        } else {
            if (!this.refreshing) {
                return;
            }
            this.refreshing = false;
            if (headerView == null) {
                return;
            }
            trigger().onComplete();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateTo(0, true, null);
                }
            }, COMPLETE_DELAY);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Header and target are chosen by interface and child order here, whereas the library's
        // SwipeToLoadLayout finds them by the ids swipe_refresh_header and swipe_target.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (headerView == null && (child instanceof SwipeTrigger || child instanceof SwipeRefreshTrigger)) {
                headerView = child;
            } else if (targetView == null) {
                targetView = child;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (headerView != null) {
            measureChild(headerView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        if (targetView != null) {
            targetView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (headerView != null) {
            headerView.layout(left, top + offset - headerView.getMeasuredHeight(),
                    left + headerView.getMeasuredWidth(), top + offset);
        }
        if (targetView != null) {
            targetView.layout(left, top + offset, left + targetView.getMeasuredWidth(),
                    top + offset + targetView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || headerView == null || targetView == null || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && !targetView.canScrollVertically(-1)) {
                    dragging = true;
                    downY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!swiping) {
                    swiping = true;
                    trigger().onPrepare();
                }
                setOffset(Math.max(0, (int) ((ev.getY() - downY) * DRAG_RATIO)), false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= headerHeight() && headerHeight() > 0) {
                    trigger().onRelease();
                    animateTo(headerHeight(), false, new Runnable() {
                        @Override
                        public void run() {
                            startRefresh();
                        }
                    });
                } else {
                    animateTo(0, false, null);
                }
                return true;
        }
        return true;
    }

    private void startRefresh() {
        refreshing = true;
        if (headerView instanceof SwipeRefreshTrigger) {
            ((SwipeRefreshTrigger) headerView).onRefresh();
        }
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private int headerHeight() {
        return headerView == null ? 0 : headerView.getMeasuredHeight();
    }

    private SwipeTrigger trigger() {
        if (headerView instanceof SwipeTrigger) {
            return (SwipeTrigger) headerView;
        }
        return NO_TRIGGER;
    }

    private void setOffset(int newOffset, boolean automatic) {
        if (newOffset == offset) {
            return;
        }
        offset = newOffset;
        trigger().onMove(offset, refreshing, automatic);
        requestLayout();
    }

    /** Moves the header to the given offset; back at 0 the swipe is over (onReset). */
    private void animateTo(final int target, final boolean automatic, final Runnable end) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(SCROLL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue(), automatic);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                setOffset(target, automatic);
                if (target == 0 && end == null && swiping) {
                    swiping = false;
                    trigger().onReset();
                }
                if (end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    private static final SwipeTrigger NO_TRIGGER = new SwipeTrigger() {
        @Override
        public void onPrepare() {
        }

        @Override
        public void onMove(int y, boolean isComplete, boolean automatic) {
        }

        @Override
        public void onRelease() {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onReset() {
        }
    };
}
