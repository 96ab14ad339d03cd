/*
 * Holds the vertical band of a page's sideways list and tests whether a page y-coordinate falls
 * inside it.
 */
package com.quavafen.quavafen.adapter;

import java.io.Serializable;

/**
 * The horizontally scrolling list a web page reports through Platform.setHorizontalScrollableList,
 * e.g. {"top":120,"height":90}: its top and height in page (CSS) pixels. Swipes that start on it
 * scroll the list instead of switching the page's tab.
 */
public class HorizontalScrollBean implements Serializable {

    private int top;

    private int height;

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Whether a point at pageY page pixels from the top of the page lies on the list.
     */
    public boolean containsPageY(float pageY) {
        // The band is half-open: with top 120 and height 90, y values 120 and 209.5 match but 210
        // does not. A height of 0, the default, never matches.
        return height > 0 && pageY >= top && pageY < top + height;
    }
}
