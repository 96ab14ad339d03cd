/*
 * A WebView from the Tencent X5 SDK (com.tencent.smtt.sdk) that holds a HorizontalScrollBean
 * describing where the page's horizontally scrolling list lies. isHorizontalScrollArea turns a
 * touch's y position into page coordinates and asks the bean whether that point is on the list.
 * The bean is set from outside; while it is null, no point counts.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.quavafen.quavafen.adapter.HorizontalScrollBean;
import com.tencent.smtt.sdk.WebView;

/**
 * A WebView that knows where its page has a horizontally scrolling list (set by the page through
 * Platform.setHorizontalScrollableList), so a pager around it can leave swipes on that list to the
 * page.
 */
public class HorizonScrollWebView extends WebView {

    private HorizontalScrollBean horizontalScrollBean;

    public HorizonScrollWebView(Context context) {
        super(context);
    }

    public HorizonScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizonScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalScrollBean getHorizontalScrollBean() {
        return horizontalScrollBean;
    }

    public void setHorizontalScrollBean(HorizontalScrollBean horizontalScrollBean) {
        this.horizontalScrollBean = horizontalScrollBean;
    }

    /**
     * Whether the point y (pixels, in this view's coordinates) lies on the page's horizontally
     * scrolling list. Page pixels are converted with the screen density and the page's scroll.
     */
    public boolean isHorizontalScrollArea(float y) {
        // Read once into a local so the null check and the call use the same bean.
        HorizontalScrollBean bean = horizontalScrollBean;
        if (bean == null) {
            return false;
        }
        float density = getResources().getDisplayMetrics().density;
        // The view-relative y is shifted by the page scroll and divided by density. For example, y
        // 100 px with scroll 200 at density 2 gives (100 + 200) / 2 = 150, which is what
        // containsPageY receives.
        return bean.containsPageY((y + getWebScrollY()) / density);
    }
}
