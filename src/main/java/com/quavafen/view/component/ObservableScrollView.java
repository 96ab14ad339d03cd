/*
 * A ScrollView that reports each vertical scroll position and reaching the bottom to one listener,
 * and lets mostly horizontal drags pass to its children.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrolled(int scrollY);
        void onReachBottom();
    }

    private ScrollListener scrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float downX = 0;
    private float downY = 0;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(t);
            // The bottom counts as reached when the visible bottom edge meets the content height,
            // and every further scroll event there fires onReachBottom again.
            if ((getScrollY() + getHeight()) >= computeVerticalScrollRange()) {
                scrollListener.onReachBottom();
            }
        }
    }

    public void setOnScrollChangeCallback(ScrollListener listener) {
        this.scrollListener = listener;
    }

    // 横向滑动大于纵向滑动时不拦截，交给子View处理
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Down stores the start point. On a move, a larger horizontal than vertical distance from
        // that point returns false, so a child keeps the gesture. Every other case uses the
        // ScrollView default.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float moveX = ev.getX() - downX;
                float moveY = ev.getY() - downY;
                if (Math.abs(moveX)> Math.abs(moveY)) {
                    return false;
                }
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
