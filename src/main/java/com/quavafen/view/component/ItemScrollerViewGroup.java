/*
 * Places each child one container width further along x and changes page by scrolling the
 * container itself, so page i shows when scrollX is i times the width. onInterceptTouchEvent
 * watches touches and takes them over once a horizontal move passes the touch slop. onTouchEvent
 * then drags the scroll position. On release, snapToPage picks a page from the fling velocity or
 * from the nearest position and animates there with a Scroller, which computeScroll advances each
 * frame. currentPage changes, and the listener is told, when the snap starts, before the animation
 * ends.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows its children as full-width pages side by side, swiped one page at a time. A tap that is
 * not a swipe is reported to the screen change listener and clicks the container. Before a swipe forward, the scroll checker may keep the
 * current page (for instance while its form is not valid).
 */
public class ItemScrollerViewGroup extends ViewGroup {

    public interface ScreenChangeListener {
        /**
         * The page at current is now shown; last is the page shown before.
         */
        void onPageSelected(int current, int last);

        /**
         * A tap on the pages (the container's click listener hears of it too).
         */
        default void onGalleryClick() {
        }
    }

    public interface ScrollChecker {
        /**
         * Asked before moving forward from the current page; false keeps the page.
         */
        boolean checkAndSaveCurrentPage();

        /**
         * The user started dragging the pages.
         */
        void onScrollStarted();
    }

    /**
     * Length of every settle animation, including programmatic moves through scrollToNextPage.
     */
    private static final int SNAP_DURATION_MS = 300;

    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Four times the system minimum, so only a clear fling changes page; slower releases snap to
     * the nearest page instead.
     */
    private final int minFlingVelocity;
    /**
     * Created on the first onTouchEvent of a gesture and recycled by endTouch after release or
     * cancel.
     */
    private VelocityTracker velocityTracker;

    private ScreenChangeListener screenChangeListener;
    private ScrollChecker scrollChecker;
    /**
     * The page shown, or the page being animated to; set when a snap starts.
     */
    private int currentPage = 0;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * True once a horizontal drag has begun, or when a press lands during an animation. While it
     * is true, interception returns true and children stop getting the gesture.
     */
    private boolean dragging = false;

    public ItemScrollerViewGroup(Context context) {
        this(context, null);
    }

    public ItemScrollerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setScreenChangeListner(ScreenChangeListener listener) {
        this.screenChangeListener = listener;
    }

    public void setScrollChecker(ScrollChecker checker) {
        this.scrollChecker = checker;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Moves to the next page, if there is one, without asking the scroll checker.
     */
    public void scrollToNextPage() {
        // On the last page the clamp in snapToPage keeps the current page, so no listener call is
        // made, though the scroll still settles on that page's offset.
        snapToPage(currentPage + 1, false);
    }

    @Override
    public void removeAllViews() {
        // Back to page 0 with any running animation stopped, so a new set of children starts at
        // its first page.
        super.removeAllViews();
        currentPage = 0;
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        // With an exact height, every child is forced to that height.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(childWidthSpec, childHeightSpec);
            }
        } else {
            // Otherwise two passes are made: each child is first measured at its own layout height
            // to find the tallest, then all are measured again at that height so every page is the
            // same height. For example, children 200 and 350 px tall are both measured at 350.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
                height = Math.max(height, child.getMeasuredHeight());
            }
            int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(childWidthSpec, childHeightSpec);
            }
        }
        // resolveSize keeps the tallest child's height but caps it at an AT_MOST limit.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // For example, with a width of 1080, child 2 occupies x 2160 to 3240.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // After a size change, jumps to the current page's offset at the new width, unless an
        // animation is running, since the scroller would overwrite the jump.
        if (changed && scroller.isFinished()) {
            scrollTo(currentPage * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // A press during a settle animation is taken at once, so the user can catch the
                // moving pages.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Only a move that is beyond the slop and more sideways than vertical starts a
                // drag, and a single page never drags. Once this returns true, later events go to
                // onTouchEvent.
                if (!dragging && dx > touchSlop && dx > dy && getChildCount() > 1) {
                    startDrag(ev);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastX = ev.getX();
        if (getParent() != null) {
            // Stops enclosing views, such as vertical lists, from taking the gesture away
            // mid-drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (scrollChecker != null) {
            scrollChecker.onScrollStarted();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                // Catching the animation stops the pages where they are and counts as a drag, so
                // the release snaps from that spot.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    dragging = true;
                }
                // Taking the press makes the rest of the gesture arrive here when no child took
                // it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = Math.abs(event.getX() - downX);
                    if (dx > touchSlop && dx > Math.abs(event.getY() - downY) && getChildCount() > 1) {
                        startDrag(event);
                    }
                }
                if (dragging) {
                    int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                    // Scroll moves against the finger: a finger moving 30 px left raises scrollX
                    // by 30. The clamp keeps it between 0 and the last page's offset; with 3 pages
                    // 1000 px wide, that is 0 to 2000.
                    int target = (int) (getScrollX() + lastX - event.getX());
                    scrollTo(Math.max(0, Math.min(maxScroll, target)), 0);
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity is in pixels per second. A negative value means the finger moved
                    // left, which goes to the next page.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int page = currentPage;
                    if (velocity < -minFlingVelocity) {
                        page = currentPage + 1;
                    } else if (velocity > minFlingVelocity) {
                        page = currentPage - 1;
                    } else if (getWidth() > 0) {
                        // Rounds to the nearest page: scrollX 1600 at width 1000 gives (1600 +
                        // 500) / 1000 = 2, and 1400 gives 1. A zero width keeps the current page.
                        page = (getScrollX() + getWidth() / 2) / getWidth();
                    }
                    // Only a user release passes true, so only here can the scroll checker refuse
                    // a forward move.
                    snapToPage(page, true);
                } else {
                    // A gesture that never became a drag counts as a tap: the listener hears
                    // first, then the container's click runs.
                    if (screenChangeListener != null) {
                        screenChangeListener.onGalleryClick();
                    }
                    performClick();
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled drag returns to the current page without asking the checker.
                    snapToPage(currentPage, false);
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void snapToPage(int page, boolean check) {
        // Clamps to the real pages. With no children, getChildCount() - 1 is -1 and the max makes
        // it 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        // The checker is asked only about forward moves, and never when going back. A false answer
        // keeps currentPage and animates back to it.
        if (check && page > currentPage && scrollChecker != null && !scrollChecker.checkAndSaveCurrentPage()) {
            page = currentPage;
        }
        int last = currentPage;
        currentPage = page;
        // The distance is measured from the present scroll, so a partial drag settles from where
        // it stopped.
        int dx = page * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION_MS);
        invalidate();
        // Called only on a real change, after currentPage is updated, so getCurrentPage inside the
        // callback returns the new page.
        if (page != last && screenChangeListener != null) {
            screenChangeListener.onPageSelected(page, last);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame while the scroller runs, the new position is applied and another frame is
        // requested. It stops once computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
