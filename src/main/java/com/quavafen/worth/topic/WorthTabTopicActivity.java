/*
 * Shows a topic as sliding tabs over a ViewPager, with one ListView of items per category.
 * onCreate reads the URL and title from the Intent, builds the views, installs a Handler on the
 * controller and asks it to load the topic. The controller then posts numbered messages, and the
 * handler turns them into progress, content, empty or offline states and into page loads for
 * single lists. Lists page on scroll: reaching the bottom asks for the next page, and the reply
 * finds its list again by the category tcid. When the pager comes to rest, only the selected page
 * and its neighbours keep their data.
 */
package com.quavafen.worth.topic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.view.component.SlidingTabLayout;
import com.quavafen.view.component.SlidingTabStrip;
import com.quavafen.view.component.TabPagerAdapter;
import com.quavafen.worth.topic.model.TopicCategory;
import com.quavafen.worth.topic.model.TopicCategoryGroup;
import com.quavafen.worth.topic.model.TopicItem;
import com.quavafen.worth.utils.LoadingViews;
import com.quavafen.worth.utils.TaokeLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class WorthTabTopicActivity extends BaseActivity
{

    /** 链接地址 */
    public static final String KEY_URL = "key_url";
    /** 标题 */
    public static final String KEY_TITLE = "key_title";

    private WorthTabTopicController controller;
    private Handler handler;
    private String topicUrl;
    private String title;

    private CompActionBar actionBar;
    private View contentContainer;
    private SlidingTabLayout slidingTab;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    private CarNoDataView noDataView;   // 断网提示
    private View progressBar;           // 加载中视图
    private ViewGroup emptyDataView;

    /**
     * Last group delivered by a successful topic load, or null when the reply was not a
     * TopicCategoryGroup.
     */
    private TopicCategoryGroup topicData;

    /**
     * Used both for the tab indicator and for the selected tab's text; unselectedColor colours the
     * other tab names.
     */
    private int selectedColor = Color.parseColor("#028fd6");
    private int unselectedColor = Color.parseColor("#898989");

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worth_tab_topic_activity_layout);

        controller = new WorthTabTopicController(getApplicationContext());
        // Order matters: readIntent runs before initViews, which shows the title, and initHandler
        // runs before loadTopic, because the controller posts nothing while it has no handler, so
        // the loading state and the result would never reach the views.
        readIntent();
        initViews();
        initHandler();
        controller.loadTopic(topicUrl);
    }

    /**
     * Leaves title and topicUrl null when there is no Intent or the extras are missing.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            title = intent.getStringExtra(KEY_TITLE);
            topicUrl = intent.getStringExtra(KEY_URL);
        }
    }

    private void initViews() {
        actionBar = (CompActionBar) findViewById(R.id.actionBar);
        actionBar.setMenuItemDrawable(0);
        actionBar.setTitle(title);
        actionBar.setUpDefaultToBack(this);

        contentContainer = findViewById(R.id.contentContainer);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        slidingTab = (SlidingTabLayout) findViewById(R.id.slideTab);
        // Tab colours and list caching are updated only when the pager comes to rest, not on every
        // scroll frame, so a swipe across several pages releases and restores lists once.
        slidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int scrollState) {
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    int position = viewPager.getCurrentItem();
                    updateTabColors(position);
                    releaseListViewCache(position);
                }
            }
        });
        Resources resources = getApplicationContext().getResources();
        slidingTab.setSelectedIndicatorHeight(resources.getDimensionPixelSize(R.dimen.worth_tab_topic_tab_selected_indicator_height));
        // With no bottom border and transparent dividers, only the indicator in selectedColor and
        // the text colour mark the current tab.
        slidingTab.setBottomBorderHeight(0);
        // Each tab is inflated from its own layout, and its title goes into the TextView with id
        // name, which updateTabColors recolours later.
        slidingTab.setCustomTabView(R.layout.worth_tab_topic_tab_item,
                R.id.name);
        slidingTab.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
        {

            @Override
            public int getIndicatorColor(int position)
            {
                return selectedColor;
            }

            @Override
            public int getDividerColor(int position)
            {
                return Color.TRANSPARENT;
            }
        });

        noDataView = (CarNoDataView) findViewById(R.id.no_data_view);
        // Both retry buttons, this one and the empty view's, reload the whole topic from the same
        // URL; the controller check covers clicks that come after onDestroy.
        noDataView.setRefrshBtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != controller) {
                    controller.loadTopic(topicUrl);
                }
            }
        });
        progressBar = findViewById(R.id.progressbar);
        emptyDataView = (ViewGroup) findViewById(R.id.all_empty_data_view);
        emptyDataView.findViewById(R.id.empty_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != controller) {
                    controller.loadTopic(topicUrl);
                }
            }
        });
    }

    /**
     * Keeps adapters only for the current page and its neighbours;
     * the others drop their category data and remember their scroll position.
     */
    private void releaseListViewCache(int position) {
        if (null != pagerAdapter && null != viewPager) {
            int count = pagerAdapter.getCount();
            // The window is clamped to the list. With 5 pages and position 0 it covers pages 0 to
            // 1. With position 3 it covers pages 2 to 4, so pages 0 and 1 are released.
            int leftPosition = Math.max(position - 1, 0);
            int rightPosition = Math.min(position + 1, count - 1);
            for (int i = 0; i < count; i++) {
                // Each page is a ListView whose tag holds its category, set in showTopic; the tag
                // outlives a release, so the data can be put back later.
                ListView listView = (ListView) pagerAdapter.getView(i);
                TopicCategory category = (TopicCategory) listView.getTag();
                TopicListAdapter adapter = adapterOf(listView);
                if (i < leftPosition || i > rightPosition) {
                    if (null != adapter && adapter.hasCategory()) {
                        // The first visible row is saved in the adapter's mode before the data is
                        // dropped, and setSelection restores it when the page comes back into
                        // range.
                        adapter.setMode(listView.getFirstVisiblePosition());
                        View footerView = adapter.getFooterView();
                        if (null != footerView) {
                            // The old footer is removed because a returning page gets a fresh one
                            // that matches whether more pages remain.
                            listView.removeFooterView(footerView);
                        }
                        adapter.setCategory(null);
                        listView.setAdapter(adapter);
                    }
                } else {
                    // Only pages without data are refilled, meaning pages that were released or
                    // were never filled when the tabs were built. Pages that still hold data keep
                    // their rows and footer.
                    if (null != adapter && !adapter.hasCategory()) {
                        adapter.setCategory(category);
                        View newFooterView = null;
                        // Uses a no-more footer if the category has no further pages, and
                        // otherwise a loading footer that the page-load messages animate.
                        if (!adapter.hasMore()) {
                            newFooterView = LoadingViews.createNoMoreFooter(getApplicationContext());
                        } else {
                            newFooterView = LoadingViews.createLoadingFooter(getApplicationContext());
                        }
                        adapter.setFooterView(newFooterView);
                        listView.addFooterView(newFooterView);
                        // The adapter is set again after the footer is added, so the list picks up
                        // the new footer and the restored category together.
                        listView.setAdapter(adapter);

                        // Jumps back to the row saved when the page was released.
                        listView.setSelection(adapter.getMode());
                    }
                }
            }
        }
    }

    private void initHandler() {
        // Created in onCreate, so it runs messages on the main thread's looper; the controller
        // posts every load state here by its what code.
        handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                // Messages that arrive after the activity is marked destroyed are dropped, since
                // onDestroy has already nulled the views they would touch.
                if (WorthTabTopicActivity.this.destroyed) {
                    return;
                }

                switch (msg.what) {
                    // Topic load started: all other views are hidden and only the progress view
                    // shows.
                    case 100100:
                        hideContent();
                        hideNoData();
                        hideEmptyView();
                        showProgress();
                        break;
                    // Topic load finished. A TopicCategoryGroup fills the tabs; anything else,
                    // including null, shows the empty view with its retry button.
                    case 100101:
                        Object object = msg.obj;
                        if (null != object && object instanceof TopicCategoryGroup) {
                            topicData = (TopicCategoryGroup) object;
                            showTopic(topicData);
                            showContent();
                        } else {
                            topicData = null;
                            showEmptyView();
                        }
                        hideNoData();
                        hideProgress();
                        break;
                    // Topic load failed: the offline view with its retry button replaces
                    // everything. The error object goes to the shared error handler and is null
                    // when the request threw.
                    case 100102:
                        showNoData();
                        hideProgress();
                        hideContent();
                        hideEmptyView();
                        NetErrorHandler.handleError(getApplicationContext(), msg.obj);
                        break;
                    // A page load started: the loading image in the footer of the list with that
                    // tcid starts its animation.
                    case 100200:
                        HashMap<String, Object> startedParams = (HashMap<String, Object>) msg.obj;
                        long startedTcid = (Long) startedParams.get(WorthTabTopicController.KEY_PARAM_TCID);

                        ListView listView = findListViewByTcid(startedTcid);
                        View footerView = adapterOf(listView).getFooterView();
                        if (null != footerView && footerView instanceof ViewGroup) {
                            View imageView = ((ViewGroup) footerView).findViewById(R.id.loadingImg);
                            if (null != imageView) {
                                imageView.startAnimation(LoadingViews.createLoadingAnimation());
                            }
                        }
                        break;
                    // A page arrived, and its items are appended by appendItems.
                    case 100201:
                        HashMap<String, Object> successParams = (HashMap<String, Object>) msg.obj;
                        appendItems(successParams);
                        break;
                    // A page failed: the footer animation stops and the error, if present, is
                    // reported.
                    case 100202:
                        HashMap<String, Object> failedParams = (HashMap<String, Object>) msg.obj;
                        long failedTcid = (Long) failedParams.get(WorthTabTopicController.KEY_PARAM_TCID);
                        TopicListAdapter failedAdapter = adapterOf(findListViewByTcid(failedTcid));
                        // Allows the same page to be requested again on the next idle scroll.
                        failedAdapter.setStartPage(1);
                        View failedFooter = failedAdapter.getFooterView();
                        if (failedFooter instanceof ViewGroup) {
                            View failedImage = ((ViewGroup) failedFooter).findViewById(R.id.loadingImg);
                            if (null != failedImage) {
                                failedImage.clearAnimation();
                            }
                        }
                        NetErrorHandler.handleError(getApplicationContext(),
                                failedParams.get(WorthTabTopicController.KEY_PARAM_ERROR));
                        break;
                }
            }
        };
        // Until this runs the controller has no handler, and its loads post nothing.
        controller.setHandler(handler);
    }

    /**
     * Appends a fetched page to the list whose category has the given tcid. The params map carries
     * the tcid, the page number and the item list, all put there by the controller.
     */
    private void appendItems(HashMap<String, Object> params) {
        if (null != params) {
            long tcid = (Long) params.get(WorthTabTopicController.KEY_PARAM_TCID);
            int page = (Integer) params.get(WorthTabTopicController.KEY_PARAM_PAGE);
            ArrayList<TopicItem> list = (ArrayList<TopicItem>) params.get(WorthTabTopicController.KEY_PARAM_ITEM_LIST);

            ListView listView = findListViewByTcid(tcid);
            TopicListAdapter adapter = adapterOf(listView);
            // The page number is recorded so the next scroll asks for page + 1; after page 3
            // arrives, the next request is for page 4.
            adapter.setCurrentPage(page);
            TopicCategory category = adapter.getCategory();
            // Items go into the category's own list, which the adapter displays, and
            // notifyDataSetChanged then redraws the rows.
            if (null != category) {
                ArrayList<TopicItem> itemList = category.getItemList();
                if (null != itemList) {
                    itemList.addAll(list);
                }
            }
            adapter.notifyDataSetChanged();
            // Setting the start page back to 1 marks the list idle again, so the next scroll to
            // the bottom may request another page.
            adapter.setStartPage(1);
            View footerView = adapter.getFooterView();
            View imageView = null;
            if (null != footerView && footerView instanceof ViewGroup) {
                imageView = ((ViewGroup) footerView).findViewById(R.id.loadingImg);
            }
            if (null != imageView) {
                imageView.clearAnimation();
            }

            // Once the adapter reports no more pages, the loading footer is swapped for a no-more
            // footer.
            if (!adapter.hasMore()) {
                if (null != footerView) {
                    listView.removeFooterView(footerView);
                }
                listView.addFooterView(LoadingViews.createNoMoreFooter(getApplicationContext()));
            }
        }
    }

    /**
     * Builds one ListView page and one tab title for each non-null category, then hands them to
     * the pager and the tabs. Only the first two categories get their data and footer here, which
     * matches the range releaseListViewCache keeps for position 0; the rest are filled when the
     * pager comes to rest near them.
     */
    private void showTopic(TopicCategoryGroup category) {
        if (null == category || null == viewPager || null == pagerAdapter) {
            return;
        }

        // One click listener serves every row and opens the TopicItem stored in the clicked view's
        // tag.
        final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tagObj = v.getTag();
                if (null != tagObj && tagObj instanceof TopicItem) {
                    TopicItem itemBean = (TopicItem) tagObj;
                    TaokeLauncher.openTopicItem(WorthTabTopicActivity.this, itemBean);
                }
            }
        };

        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The check for loading more runs only when scrolling stops.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (null != controller && !WorthTabTopicActivity.this.destroyed) {
                        // getCount includes the footer. With 20 items plus a footer the count is
                        // 21, so the load starts once the last visible position reaches 19, the
                        // last item.
                        if (view.getLastVisiblePosition() >= (view.getCount() - 2)) {
                            // 加载更多
                            ListView listView = (ListView) view;
                            TopicListAdapter adapter = adapterOf(listView);
                            if (null != adapter && adapter.hasMore()) {
                                // The start page works as an in-flight flag: 1 means idle and 2
                                // means a request is out. Setting it to 2 before loadPage keeps a
                                // second idle scroll from requesting the same page again, and
                                // appendItems and the failure message set it back to 1.
                                if (adapter.getStartPage() == 1) {
                                    TopicCategory category = adapter.getCategory();
                                    if (null != category) {
                                        adapter.setStartPage(2);
                                        controller.loadPage(topicUrl,
                                                category.getTcid(), adapter.getCurrentPage() + 1);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        };
        // Image loading pauses while the list scrolls or flings, and the load-more listener still
        // receives scroll events through this wrapper.
        final PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(
                ImageLoader.getInstance(), true, true, onScrollListener);

        final ArrayList<View> listViewList = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();

        ArrayList<TopicCategory> categoryList = category.getSublist();
        // A group without a sublist closes the activity instead of showing empty tabs.
        if (null == categoryList) {
            finish();
            return;
        }
        int count = categoryList.size();
        Context context = getApplicationContext();
        for (int j = 0; j < count; j++) {
            TopicCategory categoryBean = categoryList.get(j);
            // Null entries get neither a page nor a tab title, so views and names stay the same
            // length.
            if (null != categoryBean) {

                ListView listView = new ListView(context);
                TopicListAdapter adapter = new TopicListAdapter(context);
                adapter.setItemClickListener(itemClickListener);
                if (j <= 1) {
                    adapter.setCategory(categoryBean);
                    View footerView;
                    if (!adapter.hasMore()) {
                        footerView = LoadingViews.createNoMoreFooter(context);
                    } else {
                        footerView = LoadingViews.createLoadingFooter(context);
                    }
                    adapter.setFooterView(footerView);
                    listView.addFooterView(footerView);
                }
                listView.setAdapter(adapter);
                // The tag keeps the category on the ListView, so findListViewByTcid and
                // releaseListViewCache can find it even after the adapter has dropped it.
                listView.setTag(categoryBean);
                listView.setOnScrollListener(pauseOnScrollListener);
                listView.setDivider(null);
                listView.setCacheColorHint(Color.TRANSPARENT);
                listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
                listView.setFooterDividersEnabled(false);
                listView.setHeaderDividersEnabled(false);
                listView.setBackgroundColor(Color.parseColor("#f0f0f0"));

                listViewList.add(listView);

                names.add(categoryBean.getCategoryName());
            }
        }
        pagerAdapter.setViews(listViewList);
        pagerAdapter.setTitles(names);
        pagerAdapter.notifyDataSetChanged();
        // Tabs are attached only once the adapter holds the new pages and titles. The first tab is
        // then coloured as selected, since no idle scroll event has happened yet.
        slidingTab.setViewPager(viewPager);
        updateTabColors(0);
    }

    /**
     * Returns the TopicListAdapter behind a list and unwraps the HeaderViewListAdapter that
     * ListView puts around it when a footer is present. Returns null if the list has no adapter.
     */
    private TopicListAdapter adapterOf(ListView listView) {
        TopicListAdapter topicListAdapter = null;
        ListAdapter listAdapter = listView.getAdapter();
        if (null != listAdapter) {
            if (listAdapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listAdapter;
                topicListAdapter = (TopicListAdapter) headerViewListAdapter.getWrappedAdapter();
            } else {
                topicListAdapter = (TopicListAdapter) listAdapter;
            }
        }
        return topicListAdapter;
    }

    /**
     * Searches the pager's pages in order for the ListView whose tag is the category with that
     * tcid, and returns null when no page matches.
     */
    private ListView findListViewByTcid(long tcid) {
        if (null != pagerAdapter) {
            ArrayList<View> list = pagerAdapter.getViews();
            if (null != list) {
                Iterator<View> iterator = list.iterator();
                while (iterator.hasNext()) {
                    View view = iterator.next();
                    Object object = view.getTag();
                    if (null != object) {
                        if (object instanceof TopicCategory) {
                            TopicCategory category = (TopicCategory) object;
                            if (category.getTcid() == tcid) {
                                if (view instanceof ListView) {
                                    return (ListView) view;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Colours the tab title at position with selectedColor and every other title with
     * unselectedColor. Each tab child must hold the TextView with id name from the custom tab
     * layout.
     */
    private void updateTabColors(int position) {
        if (null != slidingTab) {
            SlidingTabStrip slidingTabStrip = slidingTab.getSlidingTabStrip();
            int childCount = slidingTabStrip.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = slidingTabStrip.getChildAt(i);
                TextView nameView = (TextView) childAt.findViewById(R.id.name);
                if (i == position) {
                    nameView.setTextColor(selectedColor);
                } else {
                    nameView.setTextColor(unselectedColor);
                }
            }
        }
    }

    /**
     * The show and hide helpers change visibility only when it differs, and they skip views
     * already nulled by onDestroy.
     */
    private void showProgress() {
        if (null != progressBar && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (null != progressBar && progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showNoData() {
        if (null != noDataView && noDataView.getVisibility() != View.VISIBLE) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoData() {
        if (null != noDataView && noDataView.getVisibility() != View.GONE) {
            noDataView.setVisibility(View.GONE);
        }
    }

    private void showContent() {
        if (null != contentContainer && contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideContent() {
        if (null != contentContainer && contentContainer.getVisibility() != View.GONE) {
            contentContainer.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (null != emptyDataView && emptyDataView.getVisibility() != View.VISIBLE) {
            emptyDataView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        if (null != emptyDataView && emptyDataView.getVisibility() != View.GONE) {
            emptyDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Releases the controller first, so its handler is cleared and late network replies post
     * nothing. It then detaches and releases every list adapter, the pager adapter and the tabs,
     * drops the view references and shuts down the Alibaba trade SDK.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        title = null;
        topicUrl = null;
        if (null != controller) {
            controller.release();
            controller = null;
        }
        handler = null;

        actionBar = null;

        if (null != slidingTab) {
            slidingTab.removeAllViews();
            slidingTab.setViewPager(null);
            slidingTab = null;
        }

        if (null != pagerAdapter) {
            ArrayList<View> viewList = pagerAdapter.getViews();
            for (View childView : viewList) {
                if (childView instanceof ListView) {
                    ListView listView = (ListView) childView;
                    TopicListAdapter adapter = adapterOf(listView);
                    if (null != adapter) {
                        adapter.release();
                    }
                    listView.setAdapter(null);
                }
            }
            pagerAdapter.release();
            pagerAdapter = null;
        }
        if (null != viewPager) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (null != noDataView) {
            noDataView.setRefrshBtClickListner(null);
            noDataView = null;
        }
        progressBar = null;
        emptyDataView = null;
        topicData = null;
        AlibcTradeSDK.destory();
    }

}
