/*
 * Builds the home list header: a banner carousel with a page indicator, an HTML ad area, a row of
 * up to five large icons and up to two rows of five service icons. setHeaderData fills every
 * section and reports ad exposures; onResume and onPause start and stop the carousel and icon
 * animations, and onDestroy releases the WebView, the package receiver and the handler. A
 * package-added receiver rebuilds the carousel when an app tied to a show-type-2 banner is
 * installed. updateBadges and refreshBadges set or clear badge state on icons by walking each icon
 * layout two levels deep, matching icons through the ServiceItemInfo stored as their tag.
 */
package com.quavafen.carlife.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.stats.StatsReporter;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.CarLifeActionRouter;
import com.quavafen.carlife.net.CarlifeServiceClient;
import com.quavafen.carlife.util.AnimationUtil;
import com.quavafen.carlife.util.SettingsPrefs;
import com.quavafen.gift.CommonBannerInfo;
import com.quavafen.gift.GiftDataInfo;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.CommonStatisticsController;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.QuavafenManager;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.utils.LogUtils;
import com.quavafen.utils.RateLimiter;
import com.quavafen.view.component.IndicatorView;
import com.quavafen.view.component.ServiceItemContainer;
import com.quavafen.view.component.SmallIconView;
import com.quavafen.view.component.viewpager.MZBannerView;
import com.quavafen.view.component.viewpager.holder.ViewHolder;
import com.quavafen.view.component.viewpager.holder.ViewHolderCreator;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClHomeHeaderView extends LinearLayout {

    static final String TAG = ClHomeHeaderView.class.toString();

    /**
     * The banner list last applied to the carousel, never doubled; click lookup, exposure
     * reporting and the package-added refresh all read it.
     */
    private ArrayList<CommonBannerInfo> bannerList;
    private MZBannerView<CommonBannerInfo> bannerView;
    private IndicatorView indicatorView;
    private View bannerLayout;
    private LinearLayout fiveIconLayout;
    private LinearLayout serviceIconLayout;
    private WebView adWebView;
    /**
     * HTML last loaded into the ad WebView; loadAdHtml skips reloading when the same text arrives
     * again.
     */
    private String adHtml;
    private WebAppInterface adWebAppInterface;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Both click listeners act only when isGlobalIntervalElapsed returns true, so clicks that
     * arrive too soon after one another are dropped.
     */
    private RateLimiter helper;
    private CarlifeServiceClient iconActionListener;
    private Handler handler;
    private BroadcastReceiver packageReceiver;
    /**
     * Package names of show-type-2 banners whose app data resolved; the receiver rebuilds the
     * carousel when one of these is installed.
     */
    private ArrayList<String> installedPackages;
    /**
     * The five-icon and service lists are kept so reportExposure can report them again on every
     * onResume.
     */
    private List<ServiceItemInfo> fiveIconItems;
    private List<ServiceItemInfo> serviceItems;

    public ClHomeHeaderView(Context context) {
        this(context, null);
    }

    public ClHomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WebView getAdContainer() {
        return adWebView;
    }

    public WebAppInterface getAdWebAppInterface() {
        return adWebAppInterface;
    }

    private void initView() {
        inflate(getContext(), R.layout.carlife_home_list_header, this);
        // Top padding equal to the action bar height is the layout used when no banner is shown;
        // updateBanner removes or restores it.
        setPadding(0, getResources().getDimensionPixelOffset(R.dimen.actionbar_height), 0, 0);

        adWebView = (WebView) findViewById(R.id.ad_service);
        bannerLayout = findViewById(R.id.banner_layout);
        bannerView = (MZBannerView<CommonBannerInfo>) findViewById(R.id.banner_contaienr);
        indicatorView = (IndicatorView) findViewById(R.id.banner_indicator);
        indicatorView.setIndicatorDrawables(R.drawable.indicator_round, R.drawable.indicator_round_selected);
        bannerView.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                if (indicatorView != null) {
                    int count = indicatorView.getCount();
                    if (count != 0) {
                        if (position >= count) {
                            // The pager can hold more pages than the indicator has dots, so the
                            // position wraps: with 3 dots, page 4 becomes dot 1.
                            position = position % count;
                        }
                        indicatorView.setCurPage(position);

                        // Restarts the carousel after every page change, including manual swipes.
                        bannerView.start();
                    }
                }
            }
        });
        fiveIconLayout = (LinearLayout) findViewById(R.id.five_icon_layout);
        serviceIconLayout = (LinearLayout) findViewById(R.id.service_icon_list_layout);
        imageLoader = ImageLoader.getInstance();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 decodes banner bitmaps at 2 bytes per pixel instead of 4 and has no alpha
        // channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The same placeholder image shows while loading, on failure and for an empty URI; images
        // are cached in memory and on disk and fade in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.default_banner)
                .showImageForEmptyUri(R.drawable.default_banner)
                .showImageOnLoading(R.drawable.default_banner)
                .decodingOptions(options)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .cacheOnDisk(true).build();
        helper = new RateLimiter();
        // The receiver is registered at construction and stays registered until onDestroy runs.
        registerPackageReceiver();
        iconActionListener = new CarlifeServiceClient();

        // The handler is handed to QuavafenManager under code 110000; a message with that code
        // restarts the carousel.
        initHandler();
    }

    /**
     * 设置头部数据
     *
     * @param banners      轮播图列表
     * @param serviceItems 服务图列表
     * @param fiveItems    五个推荐图列表
     * @param adHtml       广告html数据
     */
    public void setHeaderData(ArrayList<CommonBannerInfo> banners, List<ServiceItemInfo> serviceItems,
                              List<ServiceItemInfo> fiveItems, String adHtml) {
        // Stored before reportExposure below reads them.
        this.fiveIconItems = fiveItems;
        this.serviceItems = serviceItems;
        updateBanner(banners, false);
        loadAdHtml(adHtml);
        // Icons are appended to the current layouts, not replacing them; clearIcons must run first
        // when the header is filled again, or rows stack up.
        addFiveIcons(fiveItems);
        addServiceIcons(serviceItems);
        // The divider shows only when both icon lists are non-empty.
        if (serviceItems != null && !serviceItems.isEmpty() && fiveItems != null && !fiveItems.isEmpty()) {
            findViewById(R.id.icons_divide).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.icons_divide).setVisibility(GONE);
        }

        reportExposure();
    }

    private void registerPackageReceiver() {
        packageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && getContext() != null) {
                    // PACKAGE_ADDED carries a package: URI, whose scheme-specific part is the
                    // package name.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    if (installedPackages != null && installedPackages.contains(packageName)) {
                        // isRefresh=true forces a rebuild even though the list is unchanged, so
                        // getShowApp is asked again now that the app exists.
                        updateBanner(bannerList, true);
                    }
                }
            }
        };

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // An intent filter with no data scheme matches only intents without data, so this scheme
        // is needed to receive PACKAGE_ADDED, which carries a package: URI.
        packageFilter.addDataScheme("package");
        getContext().registerReceiver(packageReceiver, packageFilter);
    }

    /**
     * 添加五个图标到五图容器中
     *
     * @param icons
     */
    private void addFiveIcons(List<ServiceItemInfo> icons) {
        // A null or empty list adds nothing and leaves the layout as it was.
        if (icons != null && !icons.isEmpty()) {
            int size = icons.size();
            // Items past the fifth are ignored; e.g. 7 items give one row of 5.
            size = size > 5 ? 5 : size;
            ServiceItemContainer fourIconContainer = new ServiceItemContainer(getContext());
            for (int i = 0; i < size; i++) {
                SmallIconView fiveViewOne = new SmallIconView(getContext());
                // The 0-based position stored here is reported as position+1 in the click
                // statistics.
                icons.get(i).setPosition(i);
                fiveViewOne.setServiceItemInfo(icons.get(i));
                fiveViewOne.setTag(icons.get(i));
                fiveViewOne.setOnClickListener(iconClickListener);
                fourIconContainer.addView(fiveViewOne);
            }
            fiveIconLayout.addView(fourIconContainer);
        }
    }

    /**
     * 添加服务图标
     *
     * @param icons
     */
    private void addServiceIcons(List<ServiceItemInfo> icons) {
        // A null list hides the service layout, while an empty list only adds no rows.
        if (icons != null) {
            if (!icons.isEmpty()) {
                if (icons.size() <= 5) {
                    ServiceItemContainer fourIconContainer = new ServiceItemContainer(getContext());
                    for (int i = 0; i < icons.size(); i++) {
                        SmallIconView fiveViewOne = new SmallIconView(getContext(), buildIconStyle());
                        icons.get(i).setPosition(i);
                        fiveViewOne.setServiceItemInfo(icons.get(i));
                        fiveViewOne.setTag(icons.get(i));
                        fiveViewOne.setOnClickListener(serviceClickListener);
                        fourIconContainer.addView(fiveViewOne);
                    }
                    serviceIconLayout.addView(fourIconContainer);
                } else {
                    ServiceItemContainer fourIconContainer1 = new ServiceItemContainer(getContext());
                    ServiceItemContainer fourIconContainer2 = new ServiceItemContainer(getContext());
                    for (int i = 0; i < icons.size() && i < 10; i++) {
                        SmallIconView fiveViewOne = new SmallIconView(getContext(), buildIconStyle());
                        icons.get(i).setPosition(i);
                        fiveViewOne.setServiceItemInfo(icons.get(i));
                        fiveViewOne.setTag(icons.get(i));
                        fiveViewOne.setOnClickListener(serviceClickListener);
                        if (i < 5) {
                            fourIconContainer1.addView(fiveViewOne);
                        } else {
                            fourIconContainer2.addView(fiveViewOne);
                        }
                    }
                    serviceIconLayout.addView(fourIconContainer1);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // Only the second row gets a 16 dp top margin, separating it from the first.
                    params.topMargin = DensityUtils.dip2px(16);
                    serviceIconLayout.addView(fourIconContainer2, params);
                }
            }
        } else {
            serviceIconLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 构建图标样式
     *
     * @return
     */
    private SmallIconView.SmallIconData buildIconStyle() {
        // Service icons use this smaller style, while the five-icon row uses SmallIconView's
        // default constructor.
        SmallIconView.SmallIconData data = new SmallIconView.SmallIconData();
        data.setIconSize(DensityUtils.dip2px(24));
        data.setIconAreaSize(DensityUtils.dip2px(32));
        data.setTitleColor(0XFF606060);
        data.setTitleTextSize(12);
        data.setTitleTopMargin(DensityUtils.dip2px(8));
        data.setBadgeTextSize(DensityUtils.dip2px(10));
        data.setBadgePadding(DensityUtils.dip2px(5));
        data.setBadgeHeight(DensityUtils.dip2px(15));
        data.setRedNumberStyle(SmallIconView.SmallIconData.RedNumber.SERVICE_ICON);

        return data;
    }

    /**
     * 更新Banner
     *
     * @param banners
     */
    private void updateBanner(ArrayList<CommonBannerInfo> banners, boolean isRefresh) {
        // Returns early when the views are missing, including after onDestroy has cleared
        // bannerView.
        if (this.bannerLayout == null || bannerView == null || imageLoader == null || indicatorView == null) {
            return;
        }

        // The carousel is paused on every call, even when nothing is rebuilt below, so it stays
        // paused until startBanner, onResume or a 110000 message restarts it.
        stopBanner();

        int size = banners == null ? 0 : banners.size();
        // With no banners the section hides and the top padding returns, while bannerList keeps
        // its previous value.
        if (size <= 0) {
            bannerLayout.setVisibility(View.GONE);
            setPadding(0, getResources().getDimensionPixelOffset(R.dimen.actionbar_height), 0, 0);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
            setPadding(0, 0, 0, 0);
            // Rebuilds on the first non-empty list, when the new list differs element by element
            // from bannerList, or when a refresh is forced; an equal list otherwise keeps the
            // current pages.
            if ((bannerList == null
                    && banners != null)
                    ||
                    (bannerList != null
                            && (!bannerList.equals(banners) || isRefresh))) {
                bannerList = banners;
                // Keeps every real banner page alive off screen.
                bannerView.getViewPager().setOffscreenPageLimit(bannerList.size());
                if (size >= 2) {
                    // The clone keeps bannerList unchanged: [a,b,c] becomes the local
                    // [a,b,c,a,b,c]. Only the package scan below walks this doubled list; setPages
                    // receives bannerList.
                    banners = (ArrayList<CommonBannerInfo>) banners.clone();
                    banners.addAll(banners);
                }

                Map<String, Boolean> pkgNames = new HashMap<>();
                for (CommonBannerInfo banner : banners) {
                    // A show-type-2 banner whose getShowApp returns null lowers size once per
                    // distinct banner, keyed by toString, so its doubled copy is not counted
                    // twice; e.g. 3 banners with one unresolved leave size at 2.
                    if (banner.getShowType() == 2) {
                        CommonBannerInfo.BannerAppData data = banner.getShowApp(getContext());
                        Boolean isExist = pkgNames.get(banner.toString());
                        if (data == null) {
                            if (isExist != null && isExist) {
                                continue;
                            } else {
                                pkgNames.put(banner.toString(), true);
                                --size;
                                continue;
                            }
                        }
                        if (installedPackages == null) {
                            installedPackages = new ArrayList<String>();
                        }
                        // Resolved banners record their package, and the doubled list records it
                        // twice.
                        installedPackages.add(data.getPkgName());
                    }
                }

                bannerView.setIndicatorVisible(false);
                // The stored interval is in seconds; multiplying by 1000 gives the carousel delay
                // in milliseconds.
                bannerView.setDelayedTime((int) SettingsPrefs.getBannerInterval(getContext()) * 1000);
                bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
                    @Override
                    public void onPageClick(View view, int position) {
                        Context context = getContext().getApplicationContext();

                        // position indexes bannerList directly.
                        GiftDataInfo banner = bannerList.get(position);

                        // The pre-value is dispatched only when the preference named by its event
                        // is set; otherwise, or when there is no pre-value, the launch URL is
                        // used.
                        if (!TextUtils.isEmpty(banner.getPreValue())) {
                            if (SettingsPrefs.getPreference(getContext(), banner.getPreValueEvent())) {
                                LaunchDispatcher.dispatchJson(context, banner.getPreValue());
                            } else {
                                LaunchDispatcher.dispatchJson(context, banner.getLaunchUrl());
                            }
                        } else {
                            LaunchDispatcher.dispatchJson(context, banner.getLaunchUrl());
                        }

                        // Statistics use the 1-based banner position, so the first banner reports
                        // 1.
                        StatsReporter.reportEvent(getContext(), String.format("330banner_%s", position + 1));
                        StatsReporter.reportEvent(getContext(), "330bannerTotal", position + 1);

                        CommonStatisticsController.getInstance().logEvent("click", "main", "330banner", position + 1, bannerList.get(position).getTitle(), bannerList.get(position).getId());
                        if (banner.getAds_model() != null) {
                            // false marks this as a click report; the exposure reports in
                            // reportExposure pass true.
                            CommonStatisticsController.getInstance().reportAdEvent(banner.getAds_model(), false);
                        }
                    }

                });
                bannerView.setPages(bannerList, new ViewHolderCreator() {

                    @Override
                    public ViewHolder createViewHolder() {
                        return createBannerHolder();
                    }

                    public com.quavafen.view.component.viewpager.BannerViewHolder createBannerHolder() {
                        return new com.quavafen.view.component.viewpager.BannerViewHolder(imageLoader, displayOptions);
                    }
                });
                // Worked cases: 3 banners with one unresolved give size 2, so the indicator shows
                // all 3; 2 banners both unresolved give size 0, so the indicator count is 0 and
                // onPageSelected does nothing.
                if (size > 1 && bannerList != null && bannerList.size() > 0) {
                    indicatorView.setCount(bannerList.size());
                } else {
                    indicatorView.setCount(size);
                }
            }
        }
    }

    /**
     * 开始轮播
     */
    public void startBanner() {
        // Null check needed because onDestroy clears bannerView.
        if (bannerView != null) {
            bannerView.start();
        }
    }

    /**
     * 停止轮播
     */
    public void stopBanner() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }


    public void onDestroy() {
        // Releases the WebView and its script interface, unregisters the receiver, pauses the
        // carousel before dropping it and removes pending handler messages; later update calls
        // then return early on the null fields.
        destroyAdWebView();
        if (adWebAppInterface != null) {
            adWebAppInterface.destory();
            adWebAppInterface = null;
        }
        if (packageReceiver != null) {
            getContext().unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        stopBanner();
        if (bannerView != null) {
            bannerView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void destroyAdWebView() {
        if (adWebView != null) {
            WebViewInterfaceUtils.destroyWebView(adWebView);
            adWebView = null;
        }
    }

    /**
     * 加载Html广告信息
     *
     * @param html
     */
    private void loadAdHtml(String html) {
        // adWebView is null after onDestroy.
        if (adWebView == null) {
            return;
        }
        // Blank or whitespace-only HTML hides the ad area; adHtml still records it at the end.
        if (html == null || TextUtils.isEmpty(html.trim())) {
            adWebView.setVisibility(View.GONE);
        } else {
            if (html.equals(adHtml)) {
                LogUtils.info("TAG_DEBUG_PULL_MAIN", "HTML 数据一致，不刷新");
                return;
            }

            adWebView.setVisibility(View.VISIBLE);

            // When a page finishes, its rendered body height is passed to the interface registered
            // as "Platform".
            adWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String s) {
                    if (webView != null) {
                        webView.loadUrl("javascript:Platform.resize(document.body.getBoundingClientRect().height)");
                    }
                    super.onPageFinished(webView, s);
                }
            });
            // A new script interface is created for each new HTML and registered under the name
            // the page script calls.
            adWebAppInterface = new WebAppInterface(getContext(), adWebView);
            adWebView.addJavascriptInterface(adWebAppInterface, "Platform");

            WebViewInterfaceUtils.setFullFunctionForWebView(getContext(), adWebView, false);

            if (adHtml == null || !adHtml.equals(html)) {
                // The HTML is loaded from a string with an empty base URL and UTF-8 encoding.
                adWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
            }
        }
        adHtml = html;
    }

    /**
     * 清理图标
     */
    public void clearIcons() {
        // Removes every icon row and forgets the installed-banner packages, so the receiver no
        // longer triggers refreshes for them.
        if (fiveIconLayout != null) {
            fiveIconLayout.removeAllViews();
        }
        if (serviceIconLayout != null) {
            serviceIconLayout.removeAllViews();
        }
        if (installedPackages != null) {
            installedPackages.clear();
        }
    }

    /**
     * 当页面不可见时回调
     */
    public void onPause() {
        // Pairs with onResume: the host should call these as the page hides and shows.
        stopBanner();
        setIconAnimation(false);
    }

    /**
     * 当页面可见时回调
     */
    public void onResume() {
        startBanner();
        setIconAnimation(true);

        // Exposures are reported again every time the page becomes visible.
        reportExposure();
    }

    /**
     * 曝光上报
     */
    private void reportExposure() {
        if (fiveIconItems != null) {
            int size = fiveIconItems.size();
            // The caps of 5 and 10 match how many icons the add methods display, so only visible
            // icons are reported.
            size = size > 5 ? 5 : size;
            for (int i = 0; i < size; i++) {
                ServiceItemInfo item = fiveIconItems.get(i);
                if (item.getAds_model() != null) {
                    // true marks an exposure report; the click listeners pass false.
                    CommonStatisticsController.getInstance().reportAdEvent(item.getAds_model(), true);
                }
            }
        }
        if (serviceItems != null) {
            int size = serviceItems.size();
            size = size > 10 ? 10 : size;
            for (int i = 0; i < size; i++) {
                ServiceItemInfo item = serviceItems.get(i);
                if (item.getAds_model() != null) {
                    CommonStatisticsController.getInstance().reportAdEvent(item.getAds_model(), true);
                }
            }
        }
        if (bannerList != null) {
            int size = bannerList.size();
            for (int i = 0; i < size; i++) {
                GiftDataInfo item = bannerList.get(i);
                if (item.getAds_model() != null) {
                    CommonStatisticsController.getInstance().reportAdEvent(item.getAds_model(), true);
                }
            }
        }
    }

    /**
     * 设置图标动画
     *
     * @param visible
     */
    private void setIconAnimation(boolean visible) {
        if (fiveIconLayout != null) {
            int count = fiveIconLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                // The casts rely on the structure the add methods build: each layout holds
                // ServiceItemContainer rows, each row holds only SmallIconView children.
                ViewGroup iconParent = (ViewGroup) fiveIconLayout.getChildAt(i);
                int fourChildCount = iconParent.getChildCount();
                for (int j = 0; j < fourChildCount; j++) {
                    SmallIconView child = (SmallIconView) iconParent.getChildAt(j);
                    if (visible) {
                        child.startAnimation();
                    } else {
                        child.stopAnimation();
                    }
                }
            }
        }

        if (serviceIconLayout != null) {
            int count = serviceIconLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                ViewGroup iconParent = (ViewGroup) serviceIconLayout.getChildAt(i);
                int fourChildCount = iconParent.getChildCount();
                for (int j = 0; j < fourChildCount; j++) {
                    SmallIconView child = (SmallIconView) iconParent.getChildAt(j);
                    if (visible) {
                        child.startAnimation();
                    } else {
                        child.stopAnimation();
                    }
                }
            }
        }
    }

    /**
     * 图标点击
     */
    private OnClickListener iconClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a network, a toast appears and the click is dropped before the rate limiter
            // is consulted.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), "没有网络，请检查您的网络设置",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (helper.isGlobalIntervalElapsed()) {
                if (v.getTag() instanceof ServiceItemInfo) {
                    ServiceItemInfo item = (ServiceItemInfo) v.getTag();
                    if (item != null) {
                        CarLifeActionRouter.dispatchAction(item, getContext());
                        // Icons with animate_click_mode 1 are told their click animation has
                        // ended.
                        if (((ServiceItemInfo) v.getTag()).getAnimate_click_mode() == 1) {
                            AnimationUtil.notifyAnimationEnd(v);
                        }
                        // Five-icon clicks report under the "330bigicon" keys with the 1-based
                        // position.
                        StatsReporter.reportEvent(getContext(), String.format("330bigicon_%s", item.getPosition() + 1));
                        StatsReporter.reportEvent(getContext(), "330bigiconTotal", item.getPosition() + 1);
                        CommonStatisticsController.getInstance().logEvent("click", "main", "330bigicon", item.getPosition() + 1, item.getName(), String.format("%s", item.getId()));
                        if (item.getAds_model() != null) {
                            CommonStatisticsController.getInstance().reportAdEvent(item.getAds_model(), false);
                        }
                    }
                }
            }
        }
    };

    private OnClickListener serviceClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), "没有网络，请检查您的网络设置",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (helper.isGlobalIntervalElapsed()) {
                if (v.getTag() instanceof ServiceItemInfo) {
                    ServiceItemInfo item = (ServiceItemInfo) v.getTag();
                    if (item != null) {
                        CarLifeActionRouter.dispatchAction(item,
                                getContext());

                        if (item.getAnimate_click_mode() == 1) {
                            AnimationUtil.notifyAnimationEnd(v);
                        }
                        StatsReporter.reportEvent(getContext(),
                                String.format("330icon_%s", item.getPosition() + 1));
                        StatsReporter.reportEvent(getContext(), "330iconTotal",
                                item.getPosition() + 1);

                        CommonStatisticsController.getInstance().logEvent("click",
                                "main",
                                "330icon",
                                item.getPosition() + 1,
                                item.getName(),
                                String.format("%s", item.getId()));

                        if (iconActionListener != null) {
                            // Service clicks also pass the item's action and name to
                            // saveServiceIcon; five-icon clicks do not.
                            iconActionListener.saveServiceIcon(((ServiceItemInfo) v.getTag()).getAction(), ((ServiceItemInfo) v.getTag()).getName());
                        }
                        if (item.getAds_model() != null) {
                            CommonStatisticsController.getInstance().reportAdEvent(item.getAds_model(), false);
                        }
                    }
                }
            }
        }
    };

    /**
     * 初始化Handler
     */
    private void initHandler() {
        // The no-argument Handler binds to the looper of the constructing thread, the thread that
        // builds this view.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Code 110000 is the same code the handler is registered under below.
                    case 110000:
                        if (bannerView != null) {
                            bannerView.start();
                        }
                        break;
                }
            }
        };

        QuavafenManager.getInstance().addHandler(
                110000, handler);
    }

    /**
     * 刷新图标上垒
     */
    public void refreshBadges() {
        // Resets every icon's badge to state 0 with no text.
        clearBadgeViews(fiveIconLayout);
        clearBadgeViews(serviceIconLayout);
    }

    /**
     * 更新图标上垒
     *
     * @param badges
     */
    public void updateBadges(List<BadgeInfo> badges) {
        if (badges == null || badges.isEmpty()) {
            return;
        }

        // 先拷贝一份再遍历
        ArrayList<BadgeInfo> tempBadges = new ArrayList<BadgeInfo>();
        // Each badge is applied to both layouts, and an exception for one badge is printed and
        // skipped so the rest still apply.
        tempBadges.addAll(badges);
        for (BadgeInfo b : tempBadges) {
            if (b != null) {
                try {
                    applyBadge(fiveIconLayout, b);
                    applyBadge(serviceIconLayout, b);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 清理Badge View
     */
    private void clearBadgeViews(ViewGroup parent) {
        if (parent != null) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                ViewGroup iconParent = (ViewGroup) parent.getChildAt(i);
                int fourChildCount = iconParent.getChildCount();
                for (int j = 0; j < fourChildCount; j++) {
                    SmallIconView child = (SmallIconView) iconParent.getChildAt(j);
                    // State 0 with null text is the cleared badge state.
                    child.setRedStatus(0, null);
                }
            }
        }
    }

    /**
     * 绑定Bage
     *
     * @param parent
     * @param badge
     */
    private void applyBadge(ViewGroup parent, BadgeInfo badge) {
        if (parent == null || badge == null) {
            return;
        }

        String text = badge.getText();
        int action = badge.getAction();
        int type = badge.getState();
        String pkgName = badge.getValue();

        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup iconParent = (ViewGroup) parent.getChildAt(i);
            int fourChildCount = iconParent.getChildCount();
            for (int j = 0; j < fourChildCount; j++) {
                SmallIconView child = (SmallIconView) iconParent.getChildAt(j);
                ServiceItemInfo tag = (ServiceItemInfo) child.getTag();
                // An icon matches when its item's action equals the badge action and its value
                // equals the badge value.
                if (tag.getAction() == action && tag.getValue().equals(pkgName)) {
                    // A state-2 badge without text falls back to state 1: state 2 with "" becomes
                    // setRedStatus(1, ""). The change sticks for the remaining matches in this
                    // call.
                    if (type == 2 && TextUtils.isEmpty(text)) {
                        type = 1;
                    }

                    child.setRedStatus(type, text);
                }
            }
        }
    }
}
