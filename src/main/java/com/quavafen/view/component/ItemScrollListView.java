/*
 * A PullToRefreshListView subclass that passes header and footer adds and removes to the inner
 * ListView from getRefreshableView. It also estimates how far the content has scrolled using the
 * first visible row.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A pull-to-refresh list that also takes header and footer views and reports how far its content
 * has scrolled.
 */
public class ItemScrollListView extends PullToRefreshListView {

    public ItemScrollListView(Context context) {
        super(context);
    }

    public ItemScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemScrollListView(Context context, Mode mode) {
        super(context, mode);
    }

    public ItemScrollListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    public void addHeaderView(View view) {
        getRefreshableView().addHeaderView(view);
    }

    /**
     * Returns the inner ListView's own result.
     */
    public boolean removeHeaderView(View view) {
        return getRefreshableView().removeHeaderView(view);
    }

    public void addFooterView(View view) {
        getRefreshableView().addFooterView(view);
    }

    public boolean removeFooterView(View view) {
        return getRefreshableView().removeFooterView(view);
    }

    /**
     * How far the list content has scrolled up from its top, in pixels: 0 at the top, the first
     * row's hidden part while it is the top row. Rows further down count as whole rows of the top
     * row's height.
     */
    public int getListScrollY() {
        ListView listView = getRefreshableView();
        View first = listView.getChildAt(0);
        if (first == null) {
            return 0;
        }
        // For example, with first visible position 3, a top row 120 px tall and that row's top at
        // -40, the result is 3 * 120 + 40 = 400. The value is exact only when every row above has
        // the top row's height. Header rows count as rows too.
        return listView.getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }
}
