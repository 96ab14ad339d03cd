/*
 * Hosts the headline home screen: a MagicIndicator tab strip bound to a ViewPager of per-tab
 * pages, plus a menu icon with a badge and a tab tips popup. onPageShow parses the page tag, and
 * while no pager adapter exists it shows the progress view and starts HeadlineLoader.loadTab.
 * loadCallback then either shows the no-data view or rebuilds the tabs when the tab ids changed,
 * and selects the tab whose id equals tabId. At view creation the fragment registers with
 * HeadlineEventBus for three keys, whose messages reload data, select a tab by id, or replace the
 * tab list while keeping the current tab. The show and hide helpers post visibility changes to the
 * UI thread through the activity and do nothing while detached.
 */
package com.quavafen.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quavafen.carlife.CarLifeActionRouter;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.badge.BadgeManager;
import com.quavafen.carlife.bean.ActionItem;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.util.display.StatusBarUtils;
import com.quavafen.headline.HeadlineActivity;
import com.quavafen.headline.HeadlineEventBus;
import com.quavafen.headline.HeadlineListener;
import com.quavafen.headline.adapter.HeadlineListPagerAdapter;
import com.quavafen.headline.feed.HeadlineLoader;
import com.quavafen.headline.model.HeadlineHomeBean;
import com.quavafen.quavafen.CommonStatisticsController;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.stats.StatsReporter;
import com.quavafen.theme.ThemeManager;
import com.quavafen.utils.PreferencesHelper;
import com.quavafen.utils.ViewUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.MultiTabFrameLayout;
import com.quavafen.webview.MenuItemFactory;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadlineFragment extends BaseFragment implements HeadlineListener {

    /**
     * Inflated in onCreateView; findView resolves every child view through it, so it must be set
     * before initViews and initPager run.
     */
    private View rootView;
    private MagicIndicator indicator;
    private ViewPager viewPager;
    private CarNoDataView noDataView;
    private CarProgressbar progressBar;
    private View menuView;
    private HeadlineListPagerAdapter tabAdapter;
    private HeadlineLoader dataLoader;
    private HeadlineHomeBean homeBean;
    private boolean shareEntry;
    /**
     * Sent with loadTab and cleared after a successful tab rebuild, so later reloads go without
     * it.
     */
    private String articleIds;
    /**
     * Id of the tab to select after loading. -1 means no id was given, so the server default from
     * getTab_id is used. parseExtras sets it to 0 when the page tag lacks "secondary_key".
     */
    private long tabId = -1;
    /**
     * Set when a load starts and cleared by both callback branches, so a second request is dropped
     * while one is running.
     */
    private boolean loading = false;
    private View tipsLayout;
    /**
     * Captured on ACTION_DOWN in the tab strip before the touch hides the tips. The red packet
     * click reads it to choose between showing and hiding the tips.
     */
    private boolean tipsHidden = true;
    /**
     * Posts on the main looper; onDestroy clears pending posts and nulls this field, which is why
     * later uses check for null.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * initViews checks "extra_service" to decide whether the status bar spacer gets a height.
     */
    public static BaseFragment newInstance(ServiceItemInfo serviceItemInfo, int position) {
        Bundle args = new Bundle();
        args.putSerializable("extra_service", serviceItemInfo);
        args.putInt("extra_position", position);

        HeadlineFragment fragment = new HeadlineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root gets no layout params from the container.
        rootView = inflater.inflate(R.layout.fragment_headline, null);
        initViews();
        initPager();
        // Each call registers this fragment on the event bus for one of the keys handled in
        // onValueChanged.
        onValueCleared("refreshHeadlineTab");
        onValueCleared("setHeadlinePage");
        onValueCleared("headlineUpdateTab");
        return rootView;
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // Parsing comes first so the article ids and tab id from the page tag feed into the
        // request.
        parseExtras();
        // tabAdapter stays null until the first setupTabs, so data is fetched only until tabs
        // exist.
        if (tabAdapter == null) {
            showLoading2();
            parseLaunchParams();
        }
        // The tag is set in showMenu; the badge is refreshed on every show.
        if (menuView != null && menuView.getTag() instanceof ActionItem) {
            updateRedPoint((ActionItem) menuView.getTag());
        }
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
    }

    /**
     * Returns true when there is no previous data, when the sizes differ, or when the ids at any
     * index differ; titles and other fields are not compared. For example, old ids [1,2,3] and new
     * ids [1,3,2] differ at index 1, so this returns true.
     */
    private boolean hasTabListChanged(List<HeadlineHomeBean.HeadlineHomeTabBean> newList) {
        if (homeBean != null) {
            List<HeadlineHomeBean.HeadlineHomeTabBean> oldList = homeBean.getTablist();
            if (newList.size() != oldList.size()) {
                return true;
            }
            for (int i = 0; i < newList.size(); i++) {
                HeadlineHomeBean.HeadlineHomeTabBean oldTab = oldList.get(i);
                HeadlineHomeBean.HeadlineHomeTabBean newTab = newList.get(i);
                if (oldTab.getId() != newTab.getId()) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    private void parseLaunchParams() {
        if (loading) {
            return;
        }
        loading = true;
        if(dataLoader==null) {
            // The loader is created once and reused; its results go to loadCallback.
            dataLoader = new HeadlineLoader(loadCallback);
        }
        dataLoader.loadTab("headline", articleIds);
    }

    private void parseExtras() {
        try {
            // The page tag is a JSON string consumed once: setPageTag(null) makes later calls skip
            // parsing until a new tag is set. For example, {"share_entry":1,"secondary_key":5}
            // sets shareEntry to true and tabId to 5.
            if (!TextUtils.isEmpty(pageTag)) {
                JSONObject json = new JSONObject(pageTag);
                shareEntry = json.optInt("share_entry") == 1;
                // On the first show no adapter exists yet, so shareEntry stays set; onSuccess
                // calls updateShareEntry again after the tabs are built.
                updateShareEntry();
                articleIds = json.optString("articleids");
                tabId = json.optLong("secondary_key");
                setPageTag(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes shareEntry only when the current page is a HeadlineListFragment; otherwise the flag
     * is kept for a later call.
     */
    private void updateShareEntry() {

        if (tabAdapter == null || tabAdapter.getItem(viewPager.getCurrentItem()) == null) {
            return;
        }
        Fragment fragment = tabAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof HeadlineListFragment) {
            // The type is checked on getItem, but the animation is enabled on the adapter's
            // primary fragment.
            HeadlineListFragment listFragment = (HeadlineListFragment) tabAdapter.getPrimaryFragment();
            if (shareEntry && listFragment != null) {
                listFragment.enableShareAnimation();
            }
            shareEntry = false;
        }
    }

    private void setupTabs(final HeadlineHomeBean homeBean) {
        // The cast requires getTablist to return an ArrayList. The list is captured by the
        // navigator adapter, so a replaced list takes effect only through another setupTabs call.
        final ArrayList<HeadlineHomeBean.HeadlineHomeTabBean> tabs = (ArrayList<HeadlineHomeBean.HeadlineHomeTabBean>) homeBean.getTablist();
        try {
            // If construction throws, the exception is ignored and tabAdapter keeps its previous
            // value, which may be null.
            tabAdapter = new HeadlineListPagerAdapter(getChildFragmentManager(), homeBean);
        } catch (Exception e) {
        }
        // 设置ViewPager适配器
        viewPager.setAdapter(tabAdapter);

        // Falls back to the application context while detached.
        CommonNavigator commonNavigator = new CommonNavigator(getActivity() != null ? getActivity() : QuavafenApplication.getInstance()) {
            @Override
            public void onEnter(int position, int positionOffset, float positionOffsetPixels, boolean isSlideToHeadline) {
                super.onEnter(position, positionOffset, positionOffsetPixels, isSlideToHeadline);
                hideTips();
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // Records whether the tips were already hidden before this touch hides them.
                    tipsHidden = tipsLayout != null && tipsLayout.getVisibility() != View.VISIBLE;
                    hideTips();
                }
                return super.onInterceptTouchEvent(ev);
            }
        };
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each title view is inflated from the application context without a parent.
                MultiTabFrameLayout layout = (MultiTabFrameLayout) LayoutInflater.from(getAppContext()).inflate(R.layout.secondarytab_item_main_icon_tab, null);
                ServiceItemInfo item = new ServiceItemInfo();
                item.setName(tabs.get(index).getAscription());
                item.setAction(tabs.get(index).getAction());
                item.setValue(tabs.get(index).getValue());
                layout.setInfo(item);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewPager != null) {
                            // Only the pager is moved; the strip follows through
                            // ViewPagerHelper.bind.
                            viewPager.setCurrentItem(index);
                        }
                    }
                });

                // Only the first tab can show the red packet.
                if (index == 0 && homeBean.getTabredbag() != null) {
                    layout.showRedPacket(homeBean.getTabredbag().getUrl(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tipsLayout != null) {
                                if (tipsHidden) {
                                    int[] location = new int[2];
                                    v.getLocationOnScreen(location);
                                    // Centers the tips near the icon: the left margin is the
                                    // view's on-screen center minus 38dp. For example, x=100 and
                                    // width 60 give a center of 130; at density 2, 130 − 76 = 54.
                                    showTips(location[0] + v.getWidth() / 2 - DensityUtils.dip2px(38.0F));
                                } else {
                                    hideTips();
                                }
                            }
                        }
                    });
                }
                return layout;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(DensityUtils.dip2px(2.0F));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setRoundRadius(DensityUtils.dip2px(33.3f));
                // Uses the theme color when it is set or whenever the host is not
                // HeadlineActivity. A parse failure, including an empty value, falls back to
                // 0xFF68B8FF.
                if (!TextUtils.isEmpty(ThemeManager.getInstance().getThemeValue("secondary_tab_indicator")) || !isInHeadlineActivity()) {
                    try {
                        indicator.setColors(Color.parseColor(ThemeManager.getInstance().getThemeValue("secondary_tab_indicator")));
                    } catch (Exception e) {
                        indicator.setColors(0xFF68B8FF);
                    }
                } else {
                    indicator.setColors(0xFF68B8FF);
                }
                indicator.setMode(1);
                indicator.setYOffset(DensityUtils.dip2px(8.0F));
                return indicator;
            }
        });

        indicator.setNavigator(commonNavigator);

        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // 和ViewPager构成联动
        ViewPagerHelper.bind(indicator, viewPager);
        // Only outside HeadlineActivity does the strip take the themed action bar background.
        if (!isInHeadlineActivity()) {
            ThemeManager.getInstance().applyViewBackground(indicator, "new_actionbar_backgroud");
        }
        showMenu(homeBean.getTabmenuicon());
        // The tips text and close button are wired only when the data has a red packet; tipsLayout
        // comes from initPager.
        if (homeBean.getTabredbag() != null) {
            TextView textView = (TextView) tipsLayout.findViewById(R.id.headline_tab_tips_text);
            textView.setText(homeBean.getTabredbag().getText());
            tipsLayout.findViewById(R.id.headline_tab_tips_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideTips();
                }
            });
        }
    }

    /**
     * A null item leaves the menu view unchanged. The listener reads the item back from the view
     * tag as an ActionItem.
     */
    private void showMenu(final ServiceItemInfo infoItem) {
        if (infoItem != null) {
            menuView.setVisibility(View.VISIBLE);
            menuView.setTag(infoItem);
            MenuItemFactory.loadIcon(menuView, infoItem.getIcon());
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final ActionItem actionItem = (ActionItem) v.getTag();
                        JSONObject value = new JSONObject(actionItem.getValue());
                        JSONObject param = value.optJSONObject("launchParams");
                        String url = param.optString("htmlUrl");
                        // Appends "&currettabid=" plus the current tab's id to
                        // launchParams.htmlUrl, so "x?a=1" with tab id 7 becomes
                        // "x?a=1&currettabid=7".
                        StringBuilder sb = new StringBuilder(url);
                        sb.append("&currettabid=");
                        sb.append(homeBean.getTablist().get(viewPager.getCurrentItem()).getId());
                        String newUrl = sb.toString();
                        param.put("htmlUrl", newUrl);
                        value.put("launchParams", param);
                        // Dispatches a new item that copies the tag's name, action and id but
                        // carries the rewritten value.
                        ServiceItemInfo itemInfo = new ServiceItemInfo();
                        itemInfo.setValue(value.toString());
                        itemInfo.setName(actionItem.getName());
                        itemInfo.setAction(actionItem.getAction());
                        itemInfo.setId(actionItem.getId());
                        CarLifeActionRouter.dispatchAction(itemInfo, getContext());
                        // Records the badge click, then refreshes the dot from the badge's new
                        // state.
                        BadgeManager.getInstance().performClick(BadgeManager.BadgeType.MAIN_TAB, BadgeManager.getInstance().findBadge(BadgeManager.BadgeType.MAIN_TAB, actionItem.getAction(), actionItem.getValue()));
                        updateRedPoint(actionItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // This cast requires the runtime item to be an ActionItem.
            updateRedPoint((ActionItem) infoItem);
            // The menu hint shows only on the first time: the flag is saved at once, and the hint
            // is hidden after 3000 ms unless onDestroy removed the post first.
            if (!PreferencesHelper.getInstance().getBoolean2(getContext(), "headline_menu_tips", "isShowed")) {
                findView(R.id.headline_menu_tips_text).setVisibility(View.VISIBLE);
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final View view = findView(R.id.headline_menu_tips_text);
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }, 3000);
                }
                PreferencesHelper.getInstance().putBoolean(getContext(), "headline_menu_tips", "isShowed", true);
            }
        }
    }

    /**
     * State 0 hides both the dot and the number, 1 shows the dot, and 2 shows the item name as the
     * number text. A missing badge or any other state leaves the views as they are.
     */
    private void updateRedPoint(ActionItem actionItem) {
        BadgeInfo bInfo = BadgeManager.getInstance().findBadge(BadgeManager.BadgeType.MAIN_TAB, actionItem.getAction(), actionItem.getValue());
        if (bInfo != null) {
            final ImageView imgRedPoint = (ImageView) menuView.findViewById(R.id.red_point);
            final TextView redPointNumber = (TextView) menuView.findViewById(R.id.red_point_number);
            switch (bInfo.getState()) {
                case 0:
                    imgRedPoint.setVisibility(View.GONE);
                    redPointNumber.setVisibility(View.GONE);
                    break;
                case 1:
                    imgRedPoint.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    redPointNumber.setText(actionItem.getName());
                    redPointNumber.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private View findView(@IdRes int resId) {
        return rootView.findViewById(resId);
    }

    private void initViews() {
        View status_bar = findView(R.id.status_bar);
        // The status bar spacer gets the status bar height only when the arguments carry a service
        // item; otherwise it is removed from layout.
        if (getArguments() != null && getArguments().getSerializable("extra_service") != null) {
            status_bar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(this.getResources())));
        } else {
            status_bar.setVisibility(View.GONE);
        }

        noDataView = (CarNoDataView) findView(R.id.headline_nodata);
        // The retry button goes through the same path as the first load, so the loading flag still
        // applies.
        noDataView.setRefrshBtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading2();
                parseLaunchParams();
            }
        });

        progressBar = (CarProgressbar) findView(R.id.headline_progress);
    }

    private void initPager() {
        indicator = (MagicIndicator) findView(R.id.headline_home_indicator);
        viewPager = (ViewPager) findView(R.id.headline_home_page);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reports tab statistics with a 1-based name: position 0 is reported as
                // "headlinetab_1".
                if (tabAdapter == null || tabAdapter.getTabs() == null || tabAdapter.getTabs().get(position) == null) {
                    return;
                }
                String title = tabAdapter.getTabs().get(position).getAscription();
                if (!TextUtils.isEmpty(title)) {
                    CommonStatisticsController.getInstance().logEvent("click", "headline-native", "tab", position, title, "");
                    StatsReporter.reportEvent(getContext(), String.format("headlinetab_%s", (position + 1)));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);

        menuView = findView(R.id.headline_menu);
        tipsLayout = findView(R.id.headline_tab_tips_layout);
    }

    /**
     * This helper and the ones below only post to the UI thread, so visibility changes happen
     * after the current call returns.
     */
    private void hideTips() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.hideView(tipsLayout);
                }
            });
        }
    }

    private void showTips(final int left) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tipsLayout != null && tipsLayout.getLayoutParams() != null) {
                        ((RelativeLayout.LayoutParams) tipsLayout.getLayoutParams()).leftMargin = left;
                        ViewUtils.showView(tipsLayout);
                        CommonStatisticsController.getInstance().logView("headline-native", "tabredbagshow");
                    }
                }
            });
        }
    }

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

    private void showError() {
        // The no-data view is shown after tips, content and progress are hidden.
        hideTips();
        hideContent();
        hideProgress();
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

    private void showLoading2() {
        hideTips();
        hideNoData();
        hideContent();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.showView(progressBar);
                }
            });
        }
    }

    private void hideProgress() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.hideView(progressBar);
                }
            });
        }
    }

    private void showContent() {
        hideNoData();
        hideProgress();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.showView(findView(R.id.content_container));
                }
            });
        }
    }

    private void hideContent() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.hideView(findView(R.id.content_container));
                }
            });
        }
    }

    /**
     * Both branches clear loading first, so a refresh or retry can start again.
     */
    private HeadlineLoader.LoadCallback loadCallback = new HeadlineLoader.LoadCallback() {
        @Override
        public void onSuccess(HeadlineHomeBean bean) {
            loading = false;
            // The content comes back after a retry too. An unchanged tab list leaves the current
            // pages and selection as they are.
            showContent();
            // The views are rebuilt only when tab ids changed; an equal list keeps the existing
            // adapter.
            if (hasTabListChanged(bean.getTablist())) {
                homeBean = bean;
                // Picks up a page tag that arrived while the request was running.
                parseExtras();
                hideNoData();
                setupTabs(bean);
                updateShareEntry();
                articleIds = null;
                if (bean.getTablist() != null) {
                    // With no requested tab, the server default is used. When no id matches, the
                    // selection stays where the pager has it.
                    if (tabId == -1) {
                        tabId = bean.getTab_id();
                    }
                    for (int i = 0; i < bean.getTablist().size(); i++) {
                        if (bean.getTablist().get(i).getId() == tabId) {
                            viewPager.setCurrentItem(i);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            loading = false;
            showError();
        }
    };

    /**
     * Cancels the loader, drops pending posts such as the 3 s hint hide, and unregisters from the
     * event bus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataLoader != null) {
            dataLoader.cancel();
        }
        dataLoader = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        HeadlineEventBus.getInstance().unregister(this);
    }

    private boolean isInHeadlineActivity() {
        return getActivity() != null && getActivity() instanceof HeadlineActivity;
    }

    /**
     * 注册监听
     */
    @Override
    public void onValueCleared(String key) {
        HeadlineEventBus.getInstance().register(key, this);
    }

    /**
     * 收到消息
     */
    @Override
    public void onValueChanged(String key, String value) {
        if ("refreshHeadlineTab".equals(key)) {
            // Reloads without showing the progress view, and is dropped while another load runs.
            parseLaunchParams();
        } else if ("setHeadlinePage".equals(key)) {
            if (!TextUtils.isEmpty(value)) {
                try {
                    // A missing "tabid" gives -1, which selectTab ignores. This local shadows the
                    // field.
                    int tabId = new JSONObject(value).optInt("tabid", -1);
                    selectTab(tabId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ("headlineUpdateTab".equals(key)) {
            if (viewPager != null && homeBean != null && homeBean.getTablist() != null &&
                    homeBean.getTablist().size() > viewPager.getCurrentItem()) {
                // Remembers the current tab id before the list is replaced, then reselects it by
                // id after the rebuild if it is still present.
                long tabId = homeBean.getTablist().get(viewPager.getCurrentItem()).getId();
                List<HeadlineHomeBean.HeadlineHomeTabBean> tabList =
                        JSON.parseArray(value, HeadlineHomeBean.HeadlineHomeTabBean.class);
                homeBean.setTablist(tabList);
                setupTabs(homeBean);
                selectTab((int) tabId);
            }
        }
    }

    /**
     * Does nothing without data or for -1; the first tab whose id matches wins.
     */
    private void selectTab(int tabId) {
        if (homeBean == null || tabId == -1) {
            return;
        }

        for (int i = 0; i < homeBean.getTablist().size(); i++) {
            if (homeBean.getTablist().get(i).getId() == tabId) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }
}
