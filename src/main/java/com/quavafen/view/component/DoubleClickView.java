/*
 * Watches every touch passing through this container to spot two quick taps close together, then
 * calls the listener without taking the touches away from the children. dispatchTouchEvent records
 * where each press went down. On release it first checks that the finger stayed within the
 * double-tap slop, then compares this tap's time and place with the pending first tap. A match
 * fires the listener and clears the pending tap; anything else makes this release the new first
 * tap. The fields lastTapTime, lastTapX and lastTapY carry that state from one tap to the next.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A title bar container that reports two quick taps on it (used to scroll a list back to the
 * top). The taps are only observed, so the children still get them.
 */
public class DoubleClickView extends RelativeLayout {

    public interface DoubleClickListener {
        void onDoubleClick();
    }

    private DoubleClickListener doubleClickListener;
    /**
     * Zero means no first tap is waiting. Otherwise it holds the event time of the first tap, and
     * it goes back to zero after a double tap so that a third tap starts a new pair.
     */
    private long lastTapTime;
    private float lastTapX;
    private float lastTapY;
    private float downX;
    private float downY;

    public DoubleClickView(Context context) {
        super(context);
    }

    public DoubleClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleClickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDoubleClickListner(DoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (doubleClickListener != null) {
            // Read on every event, so the slop is in pixels scaled for the screen.
            int slop = ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A release that moved the slop or more from its press counts as a drag: it
                    // neither fires the listener nor replaces the pending first tap.
                    if (Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop) {
                        long now = ev.getEventTime();
                        // For example, with a 300 ms timeout, a first tap released at 1000 ms and
                        // a second at 1200 ms, within slop of each other, fire the listener; a
                        // second tap released at 1400 ms instead becomes a new first tap.
                        if (lastTapTime > 0 && now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()
                                && Math.abs(ev.getX() - lastTapX) < slop && Math.abs(ev.getY() - lastTapY) < slop) {
                            lastTapTime = 0;
                            doubleClickListener.onDoubleClick();
                        } else {
                            lastTapTime = now;
                            lastTapX = ev.getX();
                            lastTapY = ev.getY();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Children get every event whatever the tap tracking above decided.
        boolean handled = super.dispatchTouchEvent(ev);
        // Without this the container would not see the rest of a tap that no child takes.
        return handled || (doubleClickListener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN);
    }
}
