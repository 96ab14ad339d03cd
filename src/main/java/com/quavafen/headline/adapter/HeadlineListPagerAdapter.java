/*
 * Pager adapter that builds one HeadlineListFragment per tab of the HeadlineHomeBean passed to its
 * constructor, once, at construction. setPrimaryItem records the page in front, and finishUpdate
 * then tells pages about the change, so a page gets onPageShow only after it becomes primary and
 * has a view. getItemPosition always returns POSITION_NONE, so every page is recreated when the
 * data changes.
 */
package com.quavafen.headline.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.quavafen.fragment.BaseFragment;
import com.quavafen.fragment.HeadlineListFragment;
import com.quavafen.headline.model.HeadlineHomeBean;
import com.quavafen.headline.model.HeadlineHomeBean.HeadlineHomeTabBean;

import java.util.ArrayList;
import java.util.List;

public class HeadlineListPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;

    private HeadlineHomeBean homeBean;
    private BaseFragment primaryFragment;
    /**
     * The page last told it is shown. Comparing it with primaryFragment gives exactly one hide and
     * one show for each page change.
     */
    private BaseFragment shownFragment;

    private FragmentManager fragmentManager;

    public List<HeadlineHomeTabBean> getTabs() {
        return homeBean == null ? null : homeBean.getTablist();
    }

    /**
     * homeBean and its tab list must be non-null, since initFragments uses both without checks.
     */
    public HeadlineListPagerAdapter(FragmentManager fm, HeadlineHomeBean homeBean) {
        super(fm);
        this.homeBean = homeBean;
        this.fragmentManager = fm;
        initFragments();
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments != null && position < fragments.size()) {
            return fragments.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    private void initFragments() {
        if (fragments == null) {
            fragments = new ArrayList<BaseFragment>();
        }
        try {
            // Removes every fragment the manager holds, not only this adapter's pages, and runs
            // the removal at once so the new pages start in an empty manager.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            List<Fragment> existFragments = fragmentManager.getFragments();
            for (Fragment fragment : existFragments) {
                transaction.remove(fragment);
            }
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
            transaction.commit();
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
        }
        // Reached even when the removal above fails, for example when getFragments gives null,
        // because the empty catch ignores the failure.
        fragments.clear();
        List<HeadlineHomeTabBean> tablist = homeBean.getTablist();
        BaseFragment fragment = null;
        for (int i = 0; i < tablist.size(); i++) {
            HeadlineHomeTabBean bean = tablist.get(i);
            // Only page 0 receives the home bean; the rest get null.
            if (i == 0) {
                fragment = HeadlineListFragment.newInstance(bean.getId(), i, homeBean);
            } else {
                fragment = HeadlineListFragment.newInstance(bean.getId(), i, null);
            }
            fragments.add(fragment);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            // Catch the NullPointerException thrown inside the FragmentManager
            nullPointerException.printStackTrace();
        } catch (IllegalStateException illegalStateException) {
            // Catch the IllegalStateException thrown inside the
            // FragmentManager
            illegalStateException.printStackTrace();
        }
        // As the host of the pages, tells the page now in front that it is shown (once its view
        // exists) and the one it replaced that it is hidden.
        if (primaryFragment != null && primaryFragment != shownFragment && primaryFragment.getView() != null) {
            // Example: swiping from page 0 to page 1 makes page 1 primary while page 0 is still
            // shownFragment, so page 0 gets onPageHide and page 1 gets onPageShow. On the first
            // pass shownFragment is null, so only the show happens.
            if (shownFragment != null) {
                shownFragment.onPageHide();
            }
            shownFragment = primaryFragment;
            shownFragment.onPageShow();
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryFragment = object instanceof BaseFragment ? (BaseFragment) object : null;
    }

    public BaseFragment getPrimaryFragment() {
        return this.primaryFragment;
    }

    /**
     * 始终返回POSITION_NONE，数据刷新时所有页面都会重新创建。
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
