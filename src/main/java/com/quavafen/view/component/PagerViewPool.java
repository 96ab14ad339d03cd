/*
 * Gives view-named methods to the pages of ViewListPagerAdapter, forwarding each to the matching
 * page method, so an owner can fill, read and empty the pager's views.
 */
package com.quavafen.view.component;

import android.view.View;

import java.util.ArrayList;

/**
 * The pages of a pager kept as a pool of views that the owner fills, reads back and empties.
 */
public class PagerViewPool extends ViewListPagerAdapter {

    public void addView(View view) {
        addPage(view);
    }

    public void addViews(ArrayList<View> views) {
        if (views != null) {
            // The whole list is appended directly to the page list and the pager is told once; a
            // null list changes nothing.
            getPages().addAll(views);
            notifyDataSetChanged();
        }
    }

    public View getView(int position) {
        return getPage(position);
    }

    public int getViewCount() {
        return getCount();
    }

    /**
     * The pool's own list of views.
     */
    public ArrayList<View> getViews() {
        return getPages();
    }

    public void removeView(int position) {
        removePage(position);
    }

    public void clearViews() {
        clearPages();
    }
}
