/*
 * Shows one headline channel as a paged list, switching between a progress bar, the list and a
 * no-data page. Loads start from a first page show on an empty list, pull-to-refresh, the retry
 * button, or scrolling near the end. Each load goes through loadNextPage to a lazily created
 * HeadlineLoader, whose loadCallback hands results to onHeadlinesLoaded. That method replaces the
 * list for page 1, appends for later pages, and stores the next page number from the response. The
 * shared loading flag blocks new requests until the callback clears it, and onPageHide logs how
 * long the page was visible.
 */
package com.quavafen.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.quavafen.headline.HeadlineException;
import com.quavafen.headline.adapter.HeadlineHomeAdapter;
import com.quavafen.headline.feed.HeadlineApi;
import com.quavafen.headline.feed.HeadlineLoader;
import com.quavafen.headline.model.HeadlineHomeBean;
import com.quavafen.headline.view.HeadlineFooterView;
import com.quavafen.quavafen.R;
import com.quavafen.utils.ViewUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;

public class HeadlineListFragment extends BaseFragment implements OnRefreshListener {
    /**
     * Channel id passed to every loader request and to the stay log event.
     */
    private long headlineId;

    private View rootView;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HeadlineHomeAdapter adapter;
    private HeadlineFooterView footerView;
    private View scrollTopView;
    private CarNoDataView noDataView;
    private CarProgressbar progressBar;
    private View shareView;

    /**
     * Page to request next: 1 means the result replaces the list, and a value below 1 (taken from
     * the response) means there are no more pages.
     */
    private int nextPage = 1;
    /**
     * Time of the last onPageShow; 0 means no visit is being timed, so a second onPageHide logs
     * nothing.
     */
    private long lastResumeTime;
    /**
     * True from the start of a request until loadCallback reports back; scroll, refresh and
     * loadNextPage all check it.
     */
    private boolean loading = false;
    private HeadlineLoader loader;
    /**
     * Set by enableShareAnimation and cleared by showShareAnimation, so the share hint plays once
     * per request.
     */
    private boolean shareAnimationPending;
    /**
     * Preloaded first page shown on the first onPageShow instead of a network load; cleared once
     * used.
     */
    private HeadlineHomeBean pendingBean;

    private HeadlineLoader.LoadCallback loadCallback = new HeadlineLoader.LoadCallback() {
        @Override
        public void onSuccess(HeadlineHomeBean data) {
            loading = false;
            onHeadlinesLoaded(data);
        }

        @Override
        public void onFailure(Exception e) {
            loading = false;
            // Only error code 1 is handled: with an empty list it shows the error page, otherwise
            // the footer switches to status 2 and the loaded items stay. Other HeadlineException
            // codes only clear the loading flag and stop the refresh spinner.
            if (e instanceof HeadlineException) {
                stopRefresh();
                if (((HeadlineException) e).getErrorCode() == 1) {
                    if (adapter == null || adapter.getItemCount() == 0) {
                        showLoadError();
                    } else {
                        if (footerView != null)
                            footerView.setLoadStatus(2);
                    }
                }
            } else {
                // Any other exception shows the full error page, even when items are already
                // listed.
                showLoadError();
            }
        }
    };

    /**
     * Arguments are stored directly in fields rather than in a Bundle.
     */
    public static HeadlineListFragment newInstance(long headlineId, int pos, HeadlineHomeBean bean) {
        HeadlineListFragment fragment = new HeadlineListFragment();
        fragment.setHeadlineArgs(headlineId, pos, bean);
        return fragment;
    }

    public void setHeadlineArgs(long headlineId, int pos, HeadlineHomeBean bean) {
        this.headlineId = headlineId;
        this.pendingBean = bean;
        this.position = pos;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_headline_list, null);

        initNoData();
        initViews();
        return rootView;
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // adapter is only created in onCreateView, so a show before the view exists loads nothing.
        if (adapter != null && adapter.getItemCount() == 0) {
            nextPage = 1;
            if (pendingBean == null) {
                showLoading();
                loadNextPage();
            } else {
                // nextPage was just reset to 1, so onHeadlinesLoaded replaces the list with the
                // preloaded data.
                onHeadlinesLoaded(pendingBean);
                pendingBean = null;
            }
        }
        // Called here as well as after page 1 loads, so the hint plays whichever of the two
        // happens once the list has items.
        showShareAnimation();
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        if (lastResumeTime > 0) {
            // Whole seconds: 2500 ms gives 2 and is logged, 800 ms gives 0 and is skipped.
            long stayTime = (System.currentTimeMillis() - lastResumeTime) / 1000;
            lastResumeTime = 0;
            if (stayTime > 0) {
                HeadlineApi.getInstance().sendLogEvent("stay", "headline-native",
                        String.format("%s", headlineId), position, String.format("%s", stayTime));
            }
        }
    }

    public void enableShareAnimation() {
        shareAnimationPending = true;
    }

    private void onHeadlinesLoaded(HeadlineHomeBean data) {
        // The list is shown even when data is null or no more pages remain, which hides the
        // progress bar and error page.
        showList();
        // a next page below 1 means there is nothing more to load
        if (data == null || nextPage < 1) return;

        if (nextPage == 1) {
            adapter.setData(data);
            showShareAnimation();
        } else {
            adapter.appendData(data);
        }
        // When the response returns a page below 1, later scrolls to the end only set the footer
        // to status 2.
        nextPage = data.getNextpage();
    }

    private void showShareAnimation() {
        // adapter must already exist; shareView is assigned after adapter in initViews, so a
        // non-null shareView implies it.
        if (getActivity() != null && shareView != null &&
                adapter.getItemCount() != 0 &&
                shareAnimationPending) {
            shareAnimationPending = false;
            shareView.setVisibility(View.VISIBLE);
            shareView.clearAnimation();
            Animation shareAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.headline_share_out);
            // The hint stays visible for 2000 ms before the out animation starts.
            shareAnimation.setStartOffset(2 * 1000);
            shareAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is hidden after the animation so it does not reappear at its end
                    // state.
                    shareView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            shareView.startAnimation(shareAnimation);
        }
    }

    private void loadNextPage() {
        if (loading) return;
        loading = true;
        // The loader is built on first use and reused, always with the same callback.
        if (loader == null) loader = new HeadlineLoader(loadCallback);
        loader.load("headline", headlineId, nextPage);
    }

    private View findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    private void initNoData() {
        noDataView = (CarNoDataView) findView(R.id.headline_nodata);
        noDataView.setRefrshBtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts from page 1 so the result replaces the list.
                nextPage = 1;
                showLoading();
                loadNextPage();
            }
        });
        progressBar = (CarProgressbar) findView(R.id.headline_progress);
    }

    private void initViews() {
        swipeLayout = (SwipeToLoadLayout) findView(R.id.headline_swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findView(R.id.swipe_target);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Count of items up to and including the last visible one; with 20 items (footer
                // included) and last visible index 16, pos is 17 and 17 + 3 >= 20 triggers a load.
                int pos = layoutManager.findLastVisibleItemPosition() + 1;
                // Only downward scrolls trigger, and not while a request is in progress.
                if (pos + 3 >= layoutManager.getItemCount()
                        && dy > 0
                        && !loading) {
                    if (nextPage < 1) {
                        footerView.setLoadStatus(2);
                    } else {
                        footerView.setLoadStatus(1);
                        loadNextPage();
                    }
                }

                // The scroll-to-top button appears once the tenth item has been reached and hides
                // again above that.
                if (pos >= 10) {
                    showScrollTop();
                } else {
                    hideScrollTop();
                }
            }
        });

        adapter = new HeadlineHomeAdapter();
        recyclerView.setAdapter(adapter);
        // Inflated with recyclerView as parent only for layout params; the adapter owns the
        // footer.
        footerView = (HeadlineFooterView) LayoutInflater.from(getContext())
                .inflate(R.layout.headline_footer_view, recyclerView, false);
        adapter.setFooterView(footerView);

        scrollTopView = findView(R.id.headline_scroll_top);
        scrollTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView != null) {
                    // Jumping to item 5 first keeps the smooth scroll to the top short on a long
                    // list.
                    recyclerView.scrollToPosition(5);
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        shareView = findView(R.id.share_view);
    }

    private void hideScrollTop() {
        ViewUtils.hideView(scrollTopView);
    }

    private void showScrollTop() {
        ViewUtils.showView(scrollTopView);
    }

    /**
     * These show and hide helpers post their view change with runOnUiThread, so they run on the UI
     * thread whatever thread calls them, and do nothing once the fragment has no activity.
     */
    private void hideNoData() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.hideView(noDataView);
                }
            });
        }
    }

    /**
     * Hides list, spinner and progress bar, then shows the no-data view in its type 2 state with
     * the retry button.
     */
    private void showLoadError() {
        hideList();
        stopRefresh();
        hideLoading();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.showView(noDataView);
                    noDataView.setNoDataType(2);
                }
            });
        }
    }

    /**
     * Used for loads that begin on an empty screen: the list and error page are hidden and only
     * the progress bar shows.
     */
    private void showLoading() {
        hideNoData();
        hideList();
        stopRefresh();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.showView(progressBar);
                }
            });
        }
    }

    private void hideLoading() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.hideView(progressBar);
                }
            });
        }
    }

    private void showList() {
        hideNoData();
        hideLoading();
        stopRefresh();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.showView(swipeLayout);
                }
            });
        }
    }

    private void hideList() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.hideView(swipeLayout);
                }
            });
        }
    }

    /**
     * Cancels any running request and drops the loader, so a later load builds a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingBean = null;
        if (loader != null) loader.cancel();
        loader = null;
    }

    /**
     * Only touches the refresh spinner when it is running.
     */
    private void stopRefresh() {
        if (swipeLayout != null && swipeLayout.isRefreshing())
            swipeLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // A refresh during a load is ignored; the spinner stops when that load's callback runs
        // showList, stopRefresh or showLoadError.
        if (loading) return;
        nextPage = 1;
        loadNextPage();
    }
}
