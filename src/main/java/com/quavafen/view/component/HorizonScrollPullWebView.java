/*
 * Reports every scroll of the page to a single listener, sending the top-of-page position to a
 * separate callback. Setting a listener replaces the previous one, and null stops the reports.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The WebView inside HorizonScrollPullToRefreshWebView: it also reports its page scrolling, so a
 * full-screen page can fade its title bar in as the page scrolls down.
 */
public class HorizonScrollPullWebView extends HorizonScrollWebView {

    /**
     * Told of every scroll of the page: onScrollToTop when it is back at the top, onScrollChanged
     * otherwise. Arguments are View.onScrollChanged's.
     */
    public interface OnWebScrollChangedListener {
        void onScrollToTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnWebScrollChangedListener webScrollChangedListener;

    public HorizonScrollPullWebView(Context context) {
        super(context);
    }

    public HorizonScrollPullWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebScrollChangedLinster(OnWebScrollChangedListener listener) {
        this.webScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The WebView's own scroll handling runs before the listener hears of the change.
        super.onScrollChanged(l, t, oldl, oldt);
        // Read once into a local, so the null check and the call both use the same listener.
        OnWebScrollChangedListener listener = webScrollChangedListener;
        if (listener != null) {
            // t is the new vertical scroll offset. Zero always goes to onScrollToTop, even when
            // only the horizontal offset changed.
            if (t == 0) {
                listener.onScrollToTop(l, t, oldl, oldt);
            } else {
                listener.onScrollChanged(l, t, oldl, oldt);
            }
        }
    }
}
