/*
 * Backs a ViewPager with a list of ready-made views that callers fill through addPage, removePage
 * and clearPages. Every change except destroy calls notifyDataSetChanged so the pager rebuilds its
 * pages. The object the pager holds for a page is the view itself. That is why isViewFromObject
 * compares by identity, and why getItemPosition looks the view up in the list and returns
 * POSITION_NONE for a removed view so the pager drops it.
 */
package com.quavafen.view.component;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages made of a list of views, one view a page. A view that is asked for while still on screen
 * elsewhere is moved to its new place.
 */
public class ViewListPagerAdapter extends PagerAdapter {

    private final ArrayList<View> pages = new ArrayList<View>();

    public void addPage(View page) {
        pages.add(page);
        notifyDataSetChanged();
    }

    public View getPage(int position) {
        // Out-of-range positions give null rather than throwing.
        return position >= 0 && position < pages.size() ? pages.get(position) : null;
    }

    public void removePage(int position) {
        if (position >= 0 && position < pages.size()) {
            pages.remove(position);
            notifyDataSetChanged();
        }
    }

    public void clearPages() {
        pages.clear();
        notifyDataSetChanged();
    }

    /**
     * The page index of view, or -1.
     */
    public int getPagePosition(View view) {
        return pages.indexOf(view);
    }

    /**
     * Forgets all pages without telling the pager; used when the pager goes away.
     */
    public void destroy() {
        pages.clear();
    }

    ArrayList<View> getPages() {
        return pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // After removePage shifts later views down, their new index is returned, so the pager
        // moves those pages instead of recreating them.
        int index = pages.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can have only one parent and addView throws otherwise, so the view is first taken
        // out of any parent it still has.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
