/*
 * Adds to HeadlineListFragment the show and hide hooks a ViewPager page needs, plus list controls
 * for the home. onPageShow and onPageHide follow both the pager's visible hint and the resume
 * state, so each fires only when the page becomes both visible and resumed, or stops being so.
 * scrollToTop, flingList and refresh reach the RecyclerView swipe_target through getView() and do
 * nothing before the view exists.
 */
package com.quavafen.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavafen.headline.model.HeadlineHomeBean;
import com.quavafen.quavafen.R;

/**
 * One headline channel's feed on the carlife home, a page of CarlifeHeadlineListPagerAdapter. It
 * loads like HeadlineListFragment, shown when the pager makes it the visible page; the home
 * scrolls it to the top, hands it the flings of its scroll view and reloads it.
 */
public class CarlifeHeadlineListFragment extends HeadlineListFragment {

    public static CarlifeHeadlineListFragment newInstance(long headlineId, int pos, HeadlineHomeBean bean) {
        CarlifeHeadlineListFragment fragment = new CarlifeHeadlineListFragment();
        fragment.setHeadlineArgs(headlineId, pos, bean);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Read before super changes it, so a repeated call with the same value fires nothing.
        // Example: the pager moves from page 0 to page 1; page 0 goes from true to false and
        // hides, and page 1 goes from false to true and shows.
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // While the fragment is not resumed, only the hint changes; onResume or onPause fires the
        // hook later.
        if (isResumed() && wasVisible != isVisibleToUser) {
            if (isVisibleToUser) {
                onPageShow();
            } else {
                onPageHide();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onPageShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onPageHide();
        }
    }

    private RecyclerView getList() {
        View root = getView();
        // Null before onCreateView and after the view is destroyed; every caller checks for it.
        return root == null ? null : (RecyclerView) root.findViewById(R.id.swipe_target);
    }

    public void scrollToTop() {
        RecyclerView list = getList();
        if (list != null) {
            list.scrollToPosition(0);
        }
    }

    /**
     * Continues a fling of the home's scroll view in the list; velocityY in pixels per second.
     */
    public void flingList(int velocityY) {
        RecyclerView list = getList();
        if (list != null) {
            list.fling(0, velocityY);
        }
    }

    /**
     * Back to the top and the first page loaded again; nothing before the list exists.
     */
    public void refresh() {
        if (getList() == null) {
            return;
        }
        scrollToTop();
        onRefresh();
    }
}
