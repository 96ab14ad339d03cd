/*
 * Moves the inflated children into an inner panel and opens or closes that panel by animating its
 * horizontal translation: the full width when closed, a quarter of the width when open. toggle
 * flips the state, animates, and tells the listener at once, not when the slide ends. While open,
 * touches that reach the layer itself are consumed, and a tap left of the panel closes it.
 */
package com.quavafen.view.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A panel that slides in from the right over the screen, leaving the left quarter uncovered. The
 * children given in the layout make up the panel; views added later lie behind it across the
 * whole layer (such as a dimming mask). While closed the panel is out of sight and the layer lets
 * touches through.
 */
public class SlideLayer extends FrameLayout {

    public static final int STATE_OPENED = 0;
    public static final int STATE_CLOSED = 1;

    public interface OnSlideListener {
        void onSlideStateChanged(int state);
    }

    private static final long SLIDE_DURATION_MS = 250;

    private FrameLayout panel;
    private boolean open = false;
    private boolean canTrigger = true;
    private OnSlideListener slideListener;

    public SlideLayer(Context context) {
        super(context);
    }

    public SlideLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        panel = new FrameLayout(getContext());
        // Always takes the first child, so the children keep their order inside the panel; each is
        // removed before being added because a view can have only one parent.
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            removeViewAt(0);
            panel.addView(child, params);
        }
        // Clickable so touches on the panel stop there instead of reaching the layer's
        // onTouchEvent or the views behind.
        panel.setClickable(true);
        panel.setVisibility(INVISIBLE);
        super.addView(panel, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Before inflation ends panel is null and children are added as given; after it, any add
        // without an explicit index, which the shorter addView overloads pass as -1, lands at the
        // panel's index and so under it.
        if (panel != null && child != panel && index < 0) {
            // Later views go behind the panel.
            index = indexOfChild(panel);
        }
        super.addView(child, index, params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (panel != null) {
            // Keeps the panel at its resting place for the new width: e.g. 1080 px wide puts it at
            // 270 when open and at 1080, just out of sight, when closed.
            panel.setTranslationX(open ? openOffset() : w);
        }
    }

    private float openOffset() {
        return getWidth() / 4f;
    }

    public void setCanTrigger(boolean canTrigger) {
        this.canTrigger = canTrigger;
    }

    public void setSlideListener(OnSlideListener listener) {
        this.slideListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Opens the panel when closed, closes it when open.
     */
    public void toggle() {
        if (panel == null) {
            return;
        }
        open = !open;
        // Fixed for this call, so the end callback acts on the direction this slide took.
        final boolean opening = open;
        panel.animate().cancel();
        if (opening) {
            // An opening slide always starts from just off the right edge.
            panel.setTranslationX(getWidth());
            panel.setVisibility(VISIBLE);
        }
        panel.animate().translationX(opening ? openOffset() : getWidth())
                .setDuration(SLIDE_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!opening && panel != null) {
                            // Only a closing slide hides the panel once it is out of sight.
                            panel.setVisibility(INVISIBLE);
                        }
                    }
                }).start();
        if (slideListener != null) {
            slideListener.onSlideStateChanged(opening ? STATE_OPENED : STATE_CLOSED);
        }
    }

    /**
     * With triggering on, a tap on the uncovered part closes the open panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (open && canTrigger) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() < openOffset()) {
                toggle();
            }
            // Every touch reaching the layer is consumed while open, so nothing behind it reacts.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
