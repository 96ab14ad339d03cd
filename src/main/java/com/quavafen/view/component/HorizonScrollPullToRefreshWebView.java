/*
 * Plugs a HorizonScrollWebView into the pull-to-refresh library's base class. The base calls
 * createRefreshableView to build the inner view and createLoadingLayout to build each end's
 * indicator. It then polls isReadyForPullStart and isReadyForPullEnd to decide whether a vertical
 * drag should pull out an indicator or scroll the page. The page's scroll listener is handed down
 * to the inner HorizonScrollPullWebView.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Pull-to-refresh wrapper around a HorizonScrollPullWebView, using the custom header for
 * pull-from-start. The web tabs refresh their page from the refresh listener.
 */
public class HorizonScrollPullToRefreshWebView extends PullToRefreshBase<HorizonScrollWebView> {

    public HorizonScrollPullToRefreshWebView(Context context) {
        super(context);
    }

    public HorizonScrollPullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizonScrollPullToRefreshWebView(Context context, Mode mode) {
        super(context, mode);
    }

    public HorizonScrollPullToRefreshWebView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    /**
     * Always builds the HorizonScrollPullWebView subtype, which is what lets
     * setWebScrollChangedLinster cast getRefreshableView to it.
     */
    @Override
    protected HorizonScrollWebView createRefreshableView(Context context, AttributeSet attrs) {
        HorizonScrollPullWebView webView = new HorizonScrollPullWebView(context, attrs);
        // Its own id, so the id given in the layout finds this wrapper, as in PullToRefreshWebView.
        webView.setId(com.handmark.pulltorefresh.library.R.id.webview);
        return webView;
    }

    @Override
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        // Only the top indicator is QuavafenHeaderLayout; the bottom one uses the library's
        // default.
        if (mode == Mode.PULL_FROM_START) {
            return new QuavafenHeaderLayout(context, mode, attrs);
        } else {
            return super.createLoadingLayout(context, mode, attrs);
        }
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    /**
     * Passes the page's scroll listener on to the WebView.
     */
    public void setWebScrollChangedLinster(HorizonScrollPullWebView.OnWebScrollChangedListener listener) {
        ((HorizonScrollPullWebView) getRefreshableView()).setWebScrollChangedLinster(listener);
    }

    /**
     * A pull from the top may begin only while the page is scrolled exactly to its top.
     */
    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getWebScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        HorizonScrollWebView webView = getRefreshableView();
        // Content height is in page units, so it is multiplied by the zoom scale and floored to
        // get pixels. For example, content height 1000 at scale 2 gives 2000 px; with a view 800
        // px high, the pull from the end becomes possible once the page scroll reaches 1200.
        float contentHeight = (float) Math.floor(webView.getContentHeight() * webView.getScale());
        return webView.getWebScrollY() >= contentHeight - webView.getHeight();
    }
}
