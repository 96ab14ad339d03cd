/*
 * A NestedScrollView holding a head layout and a ViewPager of headline lists decides which of them
 * gets each vertical drag. onInterceptTouchEvent records where a gesture starts and takes over a
 * move when it is more vertical than horizontal while the head is still partly on screen, or when
 * it pulls down past the touch slop while the current page's list shows its first item fully.
 * onFinishInflate must have found the head layout and pager before a move arrives, and
 * setCanTouch(false) makes the view swallow every touch without scrolling.
 */
package com.quavafen.carlife.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quavafen.util.display.DensityUtils;
import com.quavafen.headline.adapter.CarlifeHeadlineListPagerAdapter;
import com.quavafen.quavafen.R;

public class CarlifeScrollView extends NestedScrollView {

    private int downX;
    private int downY;
    /**
     * Smallest move the platform treats as a drag, in pixels, read once for the device.
     */
    private int touchSlop;

    private int headHeight = DensityUtils.dip2px(48)+ DensityUtils.getStatusBarHeight();

    private ViewPager headlinePager;
    private LinearLayoutManager layoutManager;
    private View headLayout;

    private boolean touchEnabled = true;
    public CarlifeScrollView(Context context) {
        this(context,null);
    }

    public CarlifeScrollView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CarlifeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    private void initTouchSlop(){
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headLayout = findViewById(R.id.headLayout);
        headlinePager = (ViewPager) findViewById(R.id.headline_home_page);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When touch is disabled every event is intercepted, so children get none, and
        // onTouchEvent then consumes it without scrolling.
        if(touchEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used so the start point stays comparable while
                    // this view itself scrolls.
                    downX = (int) ev.getRawX();
                    downY = (int) ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) ev.getRawX();
                    int moveY = (int) ev.getRawY();

                    // 纵向滑动且头部未滚出时拦截，
                    // 或向下滑动超过阈值且列表第一项完整可见时拦截
                    if ((Math.abs(moveX - downX) < Math.abs(moveY - downY) && !isHeadScrolledOut())
                            || ((moveY - downY >= touchSlop) && isFirstItemVisible())) {
                        // E.g. down at y 500 and a move to x+10, y 540: dy 40 beats dx 10, so with
                        // the head visible this view scrolls; once the head is out, the same pull
                        // still goes here if 40 is at least the slop and the list is at its top.
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }else
        return true;
    }

    /**
     * 判断头部的view是否被滚出屏幕
     * @return
     */
    private boolean isHeadScrolledOut(){
        // True once scrolled further than the head's current height, so a head scrolled exactly
        // out still counts as shown.
        return getScrollY()>headLayout.getHeight();
    }

    /**
     * 判断界面上滑动的列表项第一条是否被全部展示出来，因为是横向的viewpager，所以使用item的child
     * @return
     */
    private boolean isFirstItemVisible(){
        boolean isFirstItemVisible;
        try {
            // Takes the page the adapter reports as shown and assumes it holds a swipe_target
            // RecyclerView with a LinearLayoutManager.
            View childView = ((CarlifeHeadlineListPagerAdapter) headlinePager.getAdapter())
                    .getPrimaryFragment().getView();
            RecyclerView scrollTarget = (RecyclerView) childView.findViewById(R.id.swipe_target);
            LinearLayoutManager layoutManager = (LinearLayoutManager) scrollTarget.getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            isFirstItemVisible= firstVisibleItem == 0;
        }catch (Exception e){
            // Any failure along the chain, such as no adapter, no current fragment or a missing
            // list, counts as the list being at its top.
            isFirstItemVisible = true;
        }

        return isFirstItemVisible;
    }

    /**
     * Passing false blocks scrolling and all touches to children until true is passed again.
     */
    public void setCanTouch(boolean touch){
        touchEnabled = touch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!touchEnabled){
            return true;
        }else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return super.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return super.dispatchNestedFling(velocityX, velocityY, consumed);
    }
}
