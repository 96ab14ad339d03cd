/*
 * Shows the worth-buy feed: a header with banners, boxes and tag tabs above a paged item list for
 * the selected tag, with pull-to-refresh, load-more on scroll and per-tag scroll memory.
 * onCreateView() builds the views, wires a Handler into WorthMainLoader and starts the initial
 * load; the loader reports progress as Message codes, which handleMessage() turns into view
 * changes and passes to handleResponse() to fill the header and adapter. loadState acts as a
 * single-request gate: LOAD_TYPE_FIRST means idle, each request path sets another value before
 * calling the loader, and only the handler's completion and failure cases set it back.
 */
package com.quavafen.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.list.view.WorthBuyListAdapter;
import com.quavafen.quavafen.R;
import com.quavafen.stats.StatsReporter;
import com.quavafen.theme.ThemeManager;
import com.quavafen.util.display.StatusBarUtils;
import com.quavafen.utils.AppUtils;
import com.quavafen.utils.TintUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.DoubleClickView;
import com.quavafen.view.component.ItemScrollListView;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.worth.main.WorthMainHeaderView;
import com.quavafen.worth.main.WorthMainLoader;
import com.quavafen.worth.main.WorthTagListTitleContainer;
import com.quavafen.worth.main.model.WorthMainData;
import com.quavafen.worth.utils.LoadingViews;
import com.quavafen.worth.utils.TaobaoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 值得买
 */
public class WorthFragment extends BaseFragment implements WorthTagListTitleContainer.OnTagSelectedListener {

    /**
     * These values are also stored in loadState, where LOAD_TYPE_FIRST means no request is running
     * and the other two mean one is.
     */
    public final static int LOAD_TYPE_FIRST = 1;
    public final static int LOAD_TYPE_MORE = 2;
    public final static int LOAD_TYPE_REFRESH = 3;

    private final boolean isDebug = false;
    private final String TAG = "WorthFragment";
    /**
     * 30 minutes, i.e. 1,800,000 ms; onPageShow() refreshes once more time than this has passed
     * since lastRefreshTime.
     */
    private final long REFRESH_INTERVAL_MS = 30 * 60 * 1000;

    private ViewGroup rootView;

    private ItemScrollListView listView;
    private WorthBuyListAdapter listAdapter;
    private WorthMainHeaderView headerView;

    private View tagTitleContainer;

    private DoubleClickView actionBarView;
    private ImageView titleImage;
    private ImageView searchImage;
    private View loadingView;
    private CarProgressbar progressBar;
    private CarNoDataView noDataView;

    private View scrollTopView;

    private WorthMainLoader mainLoader;
    private Handler handler;

    /**
     * Per tag id, the first visible list position and that row's pixel top, saved when leaving a
     * tag and used to restore scrolling on return.
     */
    private HashMap<Integer, Integer> firstPositionMap;
    private HashMap<Integer, Integer> topPositionMap;

    /**
     * Tag whose items the adapter shows; next-page requests and appended results are matched
     * against its tag id.
     */
    private WorthMainData currentTag;
    private String tagUrl;
    /**
     * Taken from the last first-page response; while empty, the search button opens the built-in
     * search page instead.
     */
    private String aitaobaoUrl;
    /**
     * Set at construction, so the refresh interval in onPageShow() counts from fragment creation
     * until the first refresh.
     */
    private long lastRefreshTime = System.currentTimeMillis();
    /**
     * Account token seen at page show, compared on later shows to detect login or logout.
     */
    private String accountId;
    /**
     * Set in onDestroy(); the handler and scroll listener check it so late messages or scroll
     * events don't touch released views.
     */
    private boolean destroyed = false;
    private int loadState = LOAD_TYPE_FIRST;
    /**
     * Page to request next, from the last response; 0 means no further pages (see hasNextPage())
     * and also routes the next response to the first-page branch of handleResponse().
     */
    private int nextPage = 0;
    /**
     * True after initial data arrives (100401) until a page load succeeds; a page show or reaching
     * the list end then calls refreshFirstPage().
     */
    private boolean needsRefresh = false;
    private LinearLayout actionBarWithoutStatus;

    /**
     * A position of -1 makes initViews() use the standalone action bar with a back button; the
     * service is stored only when not null.
     */
    public static WorthFragment newInstance(@Nullable ServiceItemInfo service, int position) {
        Bundle bundle = new Bundle();
        if (service != null) {
            bundle.putSerializable("extra_service", service);
        }
        bundle.putInt("extra_position", position);
        WorthFragment fragment = new WorthFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.worth_main_layout, null);
        mainLoader = new WorthMainLoader(getActivity().getApplicationContext());
        initData();
        initHandler();
        initViews();

        // loadState leaves idle before the initial load, so pull-to-refresh, load-more and
        // refreshFirstPage() are refused until the handler reports 100401 or 100402.
        loadState = LOAD_TYPE_REFRESH;
        mainLoader.loadInitialData();

        onLaunchParamsChanged();
        return rootView;
    }

    private void initData() {
        topPositionMap = new HashMap<Integer, Integer>();
        firstPositionMap = new HashMap<Integer, Integer>();

        // Both first-page and next-page requests go to this one endpoint; the page number and tag
        // id passed to loadPage() select the content.
        tagUrl = TaobaoUtils.buildH5Url("discovery_service/discovery");
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages can still arrive after onDestroy() has nulled the views, so they are
                // dropped once destroyed.
                if (destroyed) {
                    return;
                }

                final int what = msg.what;
                final int arg1 = msg.arg1;
                switch (what) {
                    // loading started
                    case 100300:
                        // For a first-type load with nothing on screen the full-screen progress
                        // bar shows; otherwise only the footer spinner animates and content stays
                        // in place.
                        if (arg1 == LOAD_TYPE_FIRST) {
                            if (!parseLaunchParams()) {
                                showLoading();
                            }
                        } else {
                            if (loadingView != null && loadingView instanceof ViewGroup) {
                                View v = ((ViewGroup) loadingView).findViewById(R.id.loadingImg);
                                if (v != null) {
                                    v.startAnimation(LoadingViews.createLoadingAnimation());
                                }
                            }
                        }
                        break;
                    // page loaded
                    case 100301:
                        // Clearing needsRefresh keeps the pending refresh from repeating;
                        // loadState returns to idle only after the data is merged.
                        needsRefresh = false;
                        hideLoading();
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        showList();
                        handleResponse(msg);
                        loadState = LOAD_TYPE_FIRST;
                        break;
                    // loading failed
                    case 100302:
                        hideLoading();
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        // For a first-type load, an empty screen gets the no-data view with its
                        // retry button, while existing content stays and the error goes to
                        // NetErrorHandler; other loads stop the footer spinner and report the
                        // error.
                        if (arg1 == LOAD_TYPE_FIRST) {
                            if (!parseLaunchParams()) {
                                showNoData();
                            } else {
                                NetErrorHandler.handleError(getActivity().getApplicationContext(), msg.obj);
                            }
                        } else {
                            if (loadingView != null && loadingView instanceof ViewGroup) {
                                View v = ((ViewGroup) loadingView).findViewById(R.id.loadingImg);
                                if (v != null) {
                                    v.clearAnimation();
                                }
                            }
                            NetErrorHandler.handleError(getActivity().getApplicationContext(), msg.obj);
                        }
                        loadState = LOAD_TYPE_FIRST;
                        break;
                    // initial load started
                    case 100400:
                        showLoading();
                        hideList();
                        hideNoData();
                        break;
                    // initial data loaded, a refresh follows
                    case 100401:
                        // The initial data shows at once, but needsRefresh marks it for a
                        // follow-up fetch from onPageShow() or on reaching the list end.
                        loadState = LOAD_TYPE_FIRST;
                        needsRefresh = true;
                        handleResponse(msg);
                        hideLoading();
                        hideNoData();
                        showList();
                        break;
                    // initial load failed
                    case 100402:
                        // loadState must be idle first, otherwise refreshFirstPage() would return
                        // without fetching.
                        loadState = LOAD_TYPE_FIRST;
                        hideLoading();
                        refreshFirstPage();
                        break;
                }
            }
        };
        // The loader posts its progress messages here, so the handler has to be set before
        // loadInitialData() runs in onCreateView().
        mainLoader.setHandler(handler);
    }

    private void initViews() {
        actionBarView = (DoubleClickView) rootView.findViewById(R.id.action_bar);
        actionBarView.setDoubleClickListner(new DoubleClickView.DoubleClickListener() {
            @Override
            public void onDoubleClick() {
                if (listView != null) {
                    listView.getRefreshableView().setSelection(0);
                }
            }
        });
        // The status bar spacer and the action bar content's top margin both take the status bar
        // height, placing content below the status bar in this full-screen layout.
        rootView.findViewById(R.id.status_bar).setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        StatusBarUtils.getStatusBarHeight(getResources())));
        View actionBarContent = rootView.findViewById(R.id.actionbar_content);
        ViewGroup.MarginLayoutParams actionBarcContentLayoutParams =
                (ViewGroup.MarginLayoutParams) actionBarContent.getLayoutParams();
        actionBarcContentLayoutParams.topMargin = StatusBarUtils.getStatusBarHeight(getResources());
        actionBarContent.requestLayout();
        View divider = rootView.findViewById(R.id.divider);
        // The divider shows only when the theme has no background set.
        divider.setVisibility(ThemeManager.getInstance().isBackgroundUnset(getContext()) ? View.VISIBLE : View.GONE);
        ThemeManager.getInstance().applyActionBarBackground(actionBarView);

        noDataView = (CarNoDataView) rootView.findViewById(R.id.no_data_view);
        noDataView.setRefrshBtClickListner(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshFirstPage();
            }
        });
        progressBar = (CarProgressbar) rootView.findViewById(R.id.progressbar);

        listView = (ItemScrollListView) rootView.findViewById(R.id.pull_refresh_view);
        listView.setShowIndicator(false);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnScrollListener(createScrollListener());
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull while any request runs is ended at once, keeping one request in flight;
                // otherwise it fetches page 1 with tag id 0, the same call refreshFirstPage()
                // makes, and restarts the refresh interval.
                if (loadState != LOAD_TYPE_FIRST) {
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                    return;
                }
                if (mainLoader != null) {
                    loadState = LOAD_TYPE_MORE;
                    mainLoader.loadPage(tagUrl, 1, 0);
                    lastRefreshTime = System.currentTimeMillis();
                }
            }
        });

        listAdapter = new WorthBuyListAdapter(getActivity());
        listView.setAdapter(listAdapter);

        titleImage = (ImageView) rootView.findViewById(R.id.title_image);
        searchImage = (ImageView) rootView.findViewById(R.id.search);
        TintUtils.tintImageWithActionBarColor(searchImage);
        searchImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // aitaobaoUrl from the last first-page response is opened when present; otherwise
                // the built-in search page.
                if (TextUtils.isEmpty(aitaobaoUrl)) {
                    openSearchPage();
                } else {
                    openAitaobaoPage();
                }
            }
        });

        tagTitleContainer = rootView.findViewById(R.id.tag_title_conatiner);

        // The footer holds the spinner that handler case 100300 animates for loads other than
        // first-type ones.
        loadingView = LoadingViews.createLoadingFooter(getActivity());
        listView.addFooterView(loadingView);

        scrollTopView = rootView.findViewById(R.id.scroll_top);
        scrollTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays clickable while faded out by the scroll listener, so taps only
                // count when it is mostly visible.
                if (scrollTopView.getAlpha() > 0.5F) {
                    listView.getRefreshableView().setSelection(0);
                }
            }
        });


        actionBarWithoutStatus = (LinearLayout) rootView.findViewById(R.id.action_bar_without_status);

        // getInt() returns 0 for a missing key, so only an explicit position of -1 selects the
        // standalone action bar with a back arrow and its own search button.
        if (getArguments() != null && getArguments().getInt("extra_position") == -1) {
            actionBarView.setVisibility(View.GONE);
            actionBarWithoutStatus.setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.worth_buy_actionbar_up_to_home)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    });

            View searchWithoutStatus = rootView.findViewById(R.id.search_without_status);
            searchWithoutStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAitaobaoPage();
                }
            });

            TextView title = (TextView) rootView.findViewById(R.id.actionbar_title);
            title.setText(R.string.worth_buy);
        }
    }

    /**
     * Loads the themed title and search images from the inherited titleUrl and rightUrl, falling
     * back to the bundled drawables.
     */
    @Override
    void onLaunchParamsChanged() {
        super.onLaunchParamsChanged();
        ThemeManager.getInstance().loadImage(titleImage, titleUrl,
                R.drawable.title_worthbuy, false);
        ThemeManager.getInstance().loadImage(searchImage, rightUrl,
                R.drawable.icon_search, true);
    }

    private AbsListView.OnScrollListener createScrollListener() {
        // PauseOnScrollListener pauses image loading while scrolling and flinging, and forwards
        // each event to the inner listener.
        return new PauseOnScrollListener(ImageLoader.getInstance(), true, true,
                new AbsListView.OnScrollListener() {

                    private boolean animating = false;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollState == SCROLL_STATE_IDLE && mainLoader != null && !destroyed) {
                            // Banner auto-scroll is driven only when there is more than one
                            // banner, and stops once the last visible position reaches 5.
                            if (headerView != null && headerView.getBannerCount() > 1) {
                                if (view.getLastVisiblePosition() >= 5) {
                                    headerView.stopBannerScroll();
                                } else {
                                    headerView.startBannerScroll();
                                }
                            }

                            // Reaching the last two positions triggers loading: e.g. with
                            // getCount() 30, which counts header and footer rows, position 28 or
                            // later qualifies. A pending needsRefresh takes priority over the next
                            // page.
                            if (view.getLastVisiblePosition() >= view.getCount() - 2) {
                                if (needsRefresh) {
                                    refreshFirstPage();
                                } else if (hasNextPage()) {
                                    loadNextPage();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
                        updateTagTitleVisibility();

                        // animating blocks new animations until the current one ends, so steady
                        // scroll events don't restart it; the button grows in when the first
                        // visible item is 2 or more and shrinks out otherwise.
                        if (scrollTopView != null && !animating) {
                            animating = true;
                            if (firstVisibleItem > 1) {
                                scrollTopView.animate().scaleX(1)
                                        .scaleY(1).alpha(1)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                animating = false;
                                            }
                                        });
                            } else {
                                scrollTopView.animate().scaleX(0)
                                        .scaleY(0).alpha(0)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                animating = false;
                                            }
                                        });
                            }
                        }
                    }
                });
    }

    /**
     * Only a HashMap in msg.obj is handled; anything else, or released list views, makes this a
     * no-op.
     */
    private void handleResponse(Message msg) {
        if (listView == null || listAdapter == null) {
            return;
        }
        HashMap<String, Object> values = null;
        if (msg.obj != null && msg.obj instanceof HashMap) {
            values = (HashMap<String, Object>) msg.obj;
        }
        if (values == null) {
            return;
        }

        ArrayList<WorthMainData> list = null;
        Object obj = values.get("key_list_data");
        if (obj != null) {
            list = (ArrayList<WorthMainData>) obj;
        }
        // Responses are told apart by shape: while nextPage is non-zero, a list of at most one tag
        // is a next page, and anything else rebuilds header and list. E.g. nextPage 3 with one tag
        // appends; nextPage 0 always rebuilds.
        if (nextPage != 0
                && (list == null || list.size() <= 1)) {
            // next page result
            WorthMainData tempData = findValidTag(list);
            // Items are appended only when the page's tag id matches currentTag, so a page
            // arriving after the user switched tags is dropped; nextPage advances only then.
            if (tempData != null && tempData.getTagId() == currentTag.getTagId()) {
                WorthMainData data = listAdapter.getData();
                if (data == null) {
                    data = tempData;
                } else {
                    data.getItems().addAll(tempData.getItems());
                }
                listAdapter.setData(data);
                listAdapter.notifyDataSetChanged();

                nextPage = tempData.getNextPage();
            }
        } else {
            // first page result
            if (headerView == null) {
                headerView = (WorthMainHeaderView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.worth_main_header_view, null);
                listView.addHeaderView(headerView);
            }

            obj = values.get("key_banner_data");
            ArrayList bannerList = obj == null ? null
                    : (ArrayList) obj;
            obj = values.get("key_box_data");
            ArrayList boxList = obj == null ? null : (ArrayList) obj;
            obj = values.get("key_zuihuimai_data");
            String zuiHuiMaiUrl = obj == null ? null : String.valueOf(obj);
            obj = values.get("key_aitaobao_url");
            aitaobaoUrl = obj == null ? null : String.valueOf(obj);

            headerView.setBannerData(bannerList);
            headerView.setBoxData(boxList);
            headerView.setZuihuimaiData(zuiHuiMaiUrl);
            // The header gets the tag list, the pinned title container for its sticky copy, and
            // this fragment as listener, so tag taps reach onTagSelected().
            headerView.setTagData(list, (ViewGroup) tagTitleContainer, this);

            // The first valid tag becomes the shown tag; a list with none leaves the previous tag
            // and adapter data in place.
            WorthMainData tempData = findValidTag(list);
            if (tempData != null) {
                currentTag = tempData;
                nextPage = currentTag.getNextPage();
                listAdapter.setData(currentTag);
                listAdapter.notifyDataSetChanged();

                StatsReporter.onWorthTagShow(getActivity(), currentTag.getTagId());
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first non-null valid entry, or null for a null list or one without a valid
     * entry.
     */
    private WorthMainData findValidTag(ArrayList<WorthMainData> list) {
        if (list != null) {
            for (WorthMainData data : list) {
                if (data != null && data.isValid()) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing while a request runs. With content on screen it starts the pull-to-refresh
     * indicator and keeps the list visible; with nothing on screen it hides the list and requests
     * page 1 with tag id 0 directly.
     */
    private void refreshFirstPage() {
        if (loadState != LOAD_TYPE_FIRST) {
            return;
        }
        hideNoData();
        hideLoading();
        if (parseLaunchParams()) {
            if (listView != null) {
                listView.setRefreshing(true);
            }
        } else {
            hideList();
            if (mainLoader != null) {
                loadState = LOAD_TYPE_MORE;
                mainLoader.loadPage(tagUrl, 1, 0);
                lastRefreshTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Requests nextPage for currentTag only when idle; the scroll listener calls this only after
     * hasNextPage() is true.
     */
    private void loadNextPage() {
        if (loadState == LOAD_TYPE_FIRST && mainLoader != null) {
            loadState = LOAD_TYPE_MORE;
            mainLoader.loadPage(tagUrl, nextPage, currentTag.getTagId());
        }
    }

    private void openSearchPage() {
        // Starts from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set on the
        // intent.
        Context context = getActivity().getApplicationContext();
        Intent intent = new Intent();
        intent.setClass(context, ContentWebViewActivity.class);
        intent.putExtra("key_title",
                getString(R.string.worth_to_buy_search));
        intent.putExtra("key_url",
                TaobaoUtils.buildH5Url("discovery_service/pages/worthBuyingFilterPage.jsp?type=search"));
        intent.putExtra("key_can_block_network_img", false);
        intent.putExtra("key_with_head", true);
        intent.putExtra("key_show_title", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(context, intent);
    }

    private void openAitaobaoPage() {
        AppUtils.openWebView(getActivity(), aitaobaoUrl,
                getString(R.string.worth_to_buy_search));
    }

    /**
     * These helpers change visibility only when it differs; the list hides as INVISIBLE, while the
     * progress bar and no-data view hide as GONE.
     */
    private void showList() {
        if (listView != null && listView.getVisibility() != View.VISIBLE) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void hideList() {
        if (listView != null && listView.getVisibility() != View.INVISIBLE) {
            listView.setVisibility(View.INVISIBLE);
        }
    }

    private void showLoading() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showNoData() {
        if (noDataView != null && noDataView.getVisibility() != View.VISIBLE) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoData() {
        if (noDataView != null && noDataView.getVisibility() != View.GONE) {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        if (headerView != null) {
            headerView.onShow();
        }
        // The first page show records the token; later shows compare against it.
        String tempAccountId = AccountManager.getInstance().getToken();
        if (accountId == null) {
            accountId = tempAccountId;
        }
        // A pending refresh runs first; since refreshFirstPage() returns while a request runs, the
        // calls below may then do nothing.
        if (needsRefresh) {
            // refresh first
            refreshFirstPage();
        }
        // A changed token, including a logout to null, reloads the first page. Otherwise, once
        // more than 30 minutes have passed, e.g. lastRefreshTime 1,800,001 ms ago, the pull
        // indicator starts so the list stays visible.
        if (accountId != null && (tempAccountId == null || !tempAccountId.equals(accountId))) {
            // login or logout
            accountId = tempAccountId;
            refreshFirstPage();
        } else if (System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL_MS) {
            // refresh with interval
            if (listView != null) {
                listView.setRefreshing(true);
            } else {
                refreshFirstPage();
            }
        }
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        if (headerView != null) {
            headerView.onHide();
        }
    }

    /**
     * Once the list has scrolled past the header's own tag title, the pinned copy shows and the
     * in-list one turns INVISIBLE, keeping its space so rows don't shift; before that the reverse
     * holds.
     */
    private void updateTagTitleVisibility() {
        if (tagTitleContainer != null && headerView != null
                && headerView.getVisualTagTitle() != null) {
            int itemHeadViewTop = listView.getListScrollY();
            if (headerView.getVisualTagTitle().getTop() > itemHeadViewTop) {
                tagTitleContainer.setVisibility(View.GONE);
                headerView.getVisualTagTitle().setVisibility(View.VISIBLE);
            } else {
                headerView.getVisualTagTitle().setVisibility(View.INVISIBLE);
                tagTitleContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True when the header or adapter already shows data; load and failure paths use it to choose
     * between keeping content and showing full-screen states.
     */
    public boolean parseLaunchParams() {
        return (headerView != null && headerView.hasData())
                || (listAdapter != null && listAdapter.hasItems());
    }

    public boolean hasNextPage() {
        return nextPage > 0;
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    /**
     * destroyed is set first so later handler messages and scroll events are ignored; views,
     * listeners and the loader are then released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;

        if (rootView != null) {
            rootView = null;
        }

        if (listView != null) {
            listView.removeFooterView(loadingView);
            listView.removeHeaderView(headerView);
            listView.setAdapter(null);
            listView.onRefreshComplete();
            listView.clearAnimation();
            listView = null;
        }

        if (listAdapter != null) {
            listAdapter.clearData();
            listAdapter = null;
        }

        if (headerView != null) {
            headerView.destroy();
            headerView = null;
        }

        if (loadingView != null) {
            if (loadingView instanceof ViewGroup) {
                View loading = ((ViewGroup) loadingView).findViewById(R.id.loadingImg);
                if (loading != null) {
                    loading.clearAnimation();
                }
                loadingView = null;
            }
        }

        if (progressBar != null) {
            progressBar.clearAnimation();
            progressBar = null;
        }

        if (noDataView != null) {
            noDataView.setRefrshBtClickListner(null);
            noDataView = null;
        }

        if (actionBarView != null) {
            actionBarView.setDoubleClickListner(null);
            actionBarView = null;
        }

        if (searchImage != null) {
            searchImage.setOnClickListener(null);
            searchImage = null;
        }

        if (mainLoader != null) {
            mainLoader.destroy();
            mainLoader = null;
        }

        handler = null;
    }

    @Override
    public void onTagSelected(WorthMainData data) {
        // Read before switching, since saveScrollPosition() stores the leaving tag's place under
        // currentTag.
        int firstPosition = listView.getRefreshableView().getFirstVisiblePosition();
        saveScrollPosition();

        currentTag = data;
        nextPage = currentTag.getNextPage();
        listAdapter.setData(currentTag);
        listAdapter.notifyDataSetChanged();

        Integer indexValue = firstPositionMap.get(currentTag.getTagId());
        Integer topValue = topPositionMap.get(currentTag.getTagId());
        // A saved place is restored only when both the current position and the saved index are 2
        // or more; e.g. leaving tag A at index 10, then returning from B at index 7, restores
        // index 10 with its pixel top, while returning from index 1 leaves the list where it is.
        if (indexValue != null && topValue != null && firstPosition >= 2 && indexValue >= 2) {
            listView.getRefreshableView().setSelectionFromTop(indexValue, topValue);
        }

        StatsReporter.onWorthTagShow(getActivity(), data.getTagId());
    }

    /**
     * The first visible child's top gives the pixel offset of that row, 0 when no child is laid
     * out; both values are keyed by currentTag's id, overwriting earlier ones.
     */
    private void saveScrollPosition() {
        int firstPosition = listView.getRefreshableView().getFirstVisiblePosition();
        View view = listView.getRefreshableView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        firstPositionMap.put(currentTag.getTagId(), firstPosition);
        topPositionMap.put(currentTag.getTagId(), top);
    }
}
