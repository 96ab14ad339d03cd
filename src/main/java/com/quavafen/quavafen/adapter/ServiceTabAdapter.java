/*
 * Feeds a ViewPager one SecondaryWebFragment per tab item and tells the visible fragment when it
 * is shown or hidden. setData replaces the list and forces every page to be rebuilt, because item
 * ids change and every old fragment reports POSITION_NONE. Show and hide calls follow the pager's
 * setPrimaryItem and finishUpdate.
 */
package com.quavafen.quavafen.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.fragment.BaseFragment;
import com.quavafen.fragment.SecondaryWebFragment;

import java.util.ArrayList;

/**
 * Pages of the secondary tab (福利): one SecondaryWebFragment per sub-tab item. The pages share the
 * tab's action bar menu container for their own menu buttons.
 */
public class ServiceTabAdapter extends FragmentPagerAdapter {

    private final LinearLayout actionBarLayout;
    private final ArrayList<ServiceItemInfo> tabList = new ArrayList<ServiceItemInfo>();
    private BaseFragment currentFragment;
    private boolean currentShown;
    private int dataVersion;

    public ServiceTabAdapter(FragmentManager fragmentManager, LinearLayout actionBarLayout) {
        super(fragmentManager);
        this.actionBarLayout = actionBarLayout;
    }

    /**
     * Copies the items into the adapter's own list, and null gives zero pages.
     */
    public void setData(ArrayList<ServiceItemInfo> tabs) {
        tabList.clear();
        if (tabs != null) {
            tabList.addAll(tabs);
        }
        dataVersion++;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags fragments by this id, so putting the data version in the high
        // 32 bits stops a new list from reusing old fragments. For example, version 2 at position
        // 3 gives 8589934595.
        return ((long) dataVersion << 32) | position;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return SecondaryWebFragment.newInstance(tabList.get(position), actionBarLayout, position);
    }

    @Override
    public int getCount() {
        return tabList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ServiceItemInfo item = tabList.get(position);
        return item != null ? item.getName() : null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this on every update, so work is done only when the primary page
        // changes. The old page is hidden before the new one is shown.
        if (object != currentFragment) {
            BaseFragment previous = currentFragment;
            currentFragment = object instanceof BaseFragment ? (BaseFragment) object : null;
            if (previous != null && previous.isAdded()) {
                previous.onPageHide();
            }
            // A fragment that is not yet added is not shown here: currentShown stays false, and
            // finishUpdate delivers onPageShow once the transaction has added it.
            currentShown = currentFragment != null && currentFragment.isAdded();
            if (currentShown) {
                currentFragment.onPageShow();
            }
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (currentFragment != null && !currentShown && currentFragment.isAdded()) {
            currentShown = true;
            currentFragment.onPageShow();
        }
    }

    /**
     * The page shown now, or null before the pager has shown one.
     */
    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }
}
