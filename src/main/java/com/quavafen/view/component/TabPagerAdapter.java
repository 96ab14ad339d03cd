/*
 * Serves the views in the given list as pages, the page object being the view itself, and gives
 * titles from a second list by the same index. Both lists are held as given, not copied.
 */
package com.quavafen.view.component;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages made of given views, each with a title for the tabs above the pager.
 */
public class TabPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;
    private ArrayList<String> titles;

    public void setViews(ArrayList<View> views) {
        this.views = views;
    }

    public ArrayList<View> getViews() {
        return views;
    }

    public View getView(int position) {
        // Out-of-range positions and a missing list give null.
        return views != null && position >= 0 && position < views.size() ? views.get(position) : null;
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position >= 0 && position < titles.size() ? titles.get(position) : null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view may have only one parent, so it is taken out of any earlier one before being
        // added to the pager.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Forgets the pages and titles.
     */
    public void release() {
        // getCount then reports zero and every title is null.
        views = null;
        titles = null;
    }
}
