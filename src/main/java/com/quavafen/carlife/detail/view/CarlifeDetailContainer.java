/*
 * Shows one merchant or goods detail: a paged photo header with name and rating, an action bar
 * that animates with scrolling, a content area that callers fill through addView, a dock of action
 * tabs and, for goods with a detail URL, a second page holding a web view. Views are looked up in
 * onFinishInflate; the host then calls setActivity and setProductId before bindDetail supplies the
 * data. Scroll, page and click callbacks drive the header, the pinned price bar, sharing,
 * favourites, the gallery, comments and the report and correction dialogs. Favourite state comes
 * back through a handler registered with CollectManager, which releaseVelocityTracker unregisters.
 */
package com.quavafen.carlife.detail.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.view.MainTabContainer;
import com.quavafen.base.view.MainTabView;
import com.quavafen.carlife.comment.CommentActivity;
import com.quavafen.carlife.detail.check.DetailChecks;
import com.quavafen.carlife.detail.data.GoodsDetailBean;
import com.quavafen.carlife.detail.data.ServiceDetailBean;
import com.quavafen.carlife.detail.data.ShopDetailBean;
import com.quavafen.carlife.edit.AddInfoActivity;
import com.quavafen.carlife.edit.bean.OfferOptionInfo;
import com.quavafen.carlife.edit.bean.ParkingPriceBean;
import com.quavafen.carlife.edit.bean.ParkingPriceDetailBean;
import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.carlife.edit.bean.ShopPhone;
import com.quavafen.carlife.edit.submit.ShopInfoRequest;
import com.quavafen.carlife.type.CarlifeTypeNames;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.gallery.EditGalleryActivity;
import com.quavafen.gallery.OnlineGalleryActivity;
import com.quavafen.mine.collect.CollectItem;
import com.quavafen.mine.collect.CollectManager;
import com.quavafen.share.ShareContentHelper;
import com.quavafen.share.ShareController;
import com.quavafen.share.model.ShareContentBean;
import com.quavafen.quavafen.R;
import com.quavafen.stats.StatsReporter;
import com.quavafen.utils.AppUtils;
import com.quavafen.utils.ImageUrlUtils;
import com.quavafen.utils.RateLimiter;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.IndicatorView;
import com.quavafen.view.component.ItemScrollerViewGroup;
import com.quavafen.view.component.MTextView;
import com.quavafen.view.component.MaskImageView;
import com.quavafen.view.component.ObservableScrollView;
import com.quavafen.view.component.ScrollViewPager;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class CarlifeDetailContainer extends ScrollViewPager
        implements View.OnClickListener, MainTabContainer.OnTabClickListener,
        ItemScrollerViewGroup.ScreenChangeListener, ObservableScrollView.ScrollListener {

    // 评论
    protected static final int ACTION_COMMENT = 0;
    // 图库
    protected static final int ACTION_GALLERY = 1;
    // 举报
    protected static final int ACTION_REPORT = 2;
    // 纠错
    protected static final int ACTION_FINDBUG = 3;

    // 图片加载工具类
    private ImageLoader imageLoader;
    // 图片加载设置
    private DisplayImageOptions displayOptions;
    // 按服务类型选择的缺省图片
    private int defaultImageRes;

    /**
     * Holds the photo pages; bindDetail refills it on each bind, and ensureVelocityTracker hides
     * it until the next bind makes it visible again.
     */
    private ItemScrollerViewGroup galleryContainer;

    /**
     * Set by bindDetail; it picks the placeholder image, the dock and price layout, the dialog
     * labels and the editor options, and it goes into every intent and submit.
     */
    protected int serviceType;
    /**
     * Copied from the bound detail; only the comment tab and the report dialog's comment item read
     * this field instead of detailInfo.merchantId.
     */
    protected long merchantId;
    private CarProgressbar progressBar;
    private MTextView nameText;
    private RatingBar ratingBar;
    private ImageView galleryMask;
    private IndicatorView galleryIndicator;

    private View backButton;
    private ImageView shareButton;
    private ImageView favButton;

    private DetailAnimActionBar actionBar;

    protected FrameLayout contentLayout;

    private View statusBar;
    private MainTabContainer dockTabs;

    /**
     * Host activity set through setActivity; share actions, dialogs, gallery transitions and
     * type-name lookups all use it, so it must be set before any of them run.
     */
    private Activity activity;

    /**
     * Floating copy of the price bar that onScrolled moves by hand; it stays null until
     * showPriceLayout runs, and onScrolled skips pinning while it or priceLayout is null.
     */
    private DetailPriceLayout priceLayoutTop;
    private View priceLayout;

    /**
     * Becomes null after releaseVelocityTracker destroys it; bindDetail checks for null before
     * touching it.
     */
    private WebView moreWebView;
    private ProgressBar webProgress;

    /**
     * True once the detail page has been loaded into moreWebView; onScrollFinished reads it so the
     * URL loads at most once.
     */
    private boolean moreLoaded;
    /**
     * Detail URL taken from a GoodsDetailBean in bindDetail; a later bind without a URL leaves the
     * old value in place.
     */
    private String moreHtml;
    private ObservableScrollView scrollView2;

    /**
     * Shared by both gallery entry points, so a tap on the container and a gallery click callback
     * are gated by the same limiter.
     */
    private RateLimiter clickThrottle;

    /**
     * Sends the close, repeat and park-type corrections; each submit passes its own supply type
     * code.
     */
    private ShopInfoRequest shopEditor;

    private RelativeLayout galleryGuide;

    /**
     * Read only by bindDetail before it sets the findbug tab's label.
     */
    private boolean findbugShown;

    /**
     * Last bound detail; most click, tab and dialog paths dereference it, so they need bindDetail
     * to have run first.
     */
    private ShopDetailBean detailInfo;

    /**
     * Matched against CollectItem.getBusiId() in the handler and passed to CollectManager.addItem;
     * it is set from outside through setProductId and is separate from merchantId.
     */
    private long productId;

    private Handler handler;

    public CarlifeDetailContainer(Context context) {
        super(context);
        initState();
    }

    public CarlifeDetailContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    /**
     * Runs from both constructors before inflation finishes, so nothing here touches child views;
     * those are looked up later in initViews.
     */
    private void initState() {
        imageLoader = ImageLoader.getInstance();

        clickThrottle = new RateLimiter();

        shopEditor = new ShopInfoRequest();

        initHandler();
    }

    /**
     * The handler is made with no Looper argument, so it runs on the thread that builds this view,
     * normally the main thread, and can change favButton directly.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A 1001 message carries a list of CollectItem in obj and the favourite state
                    // in arg1, where 1 means collected. The icon changes only when some item in
                    // the list has this page's productId. Example: with productId 42, a list
                    // holding busiIds 7 and 42 and arg1 1 sets collected to true and shows the
                    // light icon, while a list holding only 7 changes nothing.
                    case 1001:
                        if (detailInfo != null && favButton != null) {
                            ArrayList<CollectItem> collectData = (ArrayList<CollectItem>) msg.obj;
                            boolean found = false;
                            for (CollectItem item : collectData) {
                                if (item != null && item.getBusiId() == productId) {
                                    found = true;
                                    break;
                                }
                            }

                            boolean isFaved = msg.arg1 == 1;

                            if (found) {
                                detailInfo.collected = isFaved;

                                if (detailInfo.collected) {
                                    favButton.setImageResource(R.drawable.carlife_fav_icon_light);
                                } else {
                                    favButton.setImageResource(R.drawable.carlife_fav_icon);
                                }
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        };
        // Registered from the constructor, so the handler starts receiving 1001 messages before
        // any detail is bound; the null check on detailInfo covers that window.
        // releaseVelocityTracker undoes this registration.
        CollectManager.getInstance(getContext().getApplicationContext()).registerHandlerForWhat(1001, handler);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, so every findViewById lookup waits for this
        // callback.
        initViews();
    }

    private void initViews() {
        progressBar = (CarProgressbar) findViewById(R.id.carlife_detail_progressbar);

        contentLayout = (FrameLayout) findViewById(R.id.carlife_detail_content);

        nameText = (MTextView) findViewById(R.id.carlife_detail_name);
        ratingBar = (RatingBar) findViewById(R.id.carlife_detail_star);

        galleryContainer = (ItemScrollerViewGroup) findViewById(R.id.carlife_detail_gallery);
        galleryContainer.setScreenChangeListner(this);
        galleryMask = (ImageView) findViewById(R.id.carlife_detail_gallery_mask);
        galleryIndicator = (IndicatorView) findViewById(R.id.carlife_detail_gallery_indicator);

        backButton = findViewById(R.id.carlife_detail_back);
        backButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.carlife_detail_action_share);
        shareButton.setOnClickListener(this);
        favButton = (ImageView) findViewById(R.id.carlife_detail_action_fav);
        favButton.setOnClickListener(this);

        galleryGuide = (RelativeLayout) findViewById(R.id.carlife_detail_gallery_guide);

        actionBar = (DetailAnimActionBar) findViewById(R.id.carlife_detail_actionbar);
        statusBar = findViewById(R.id.status_bar);

        webProgress = (ProgressBar) findViewById(R.id.carlife_detail_webview_progress);

        moreWebView = (WebView) findViewById(R.id.carlife_detail_more_web);
        // Every link opens inside the same web view rather than handing off to another app, and
        // the spinner is hidden once a page finishes loading.
        moreWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                webProgress.setVisibility(GONE);
            }
        });
        // Wide viewport with overview mode makes the page lay out at its own width and then scale
        // to fit the view.
        moreWebView.getSettings().setUseWideViewPort(true);
        moreWebView.getSettings().setLoadWithOverviewMode(true);

        scrollView2 = (ObservableScrollView) findViewById(R.id.carlife_detail_scollview);
        scrollView2.setOnScrollChangeCallback(this);
        // Over-scroll effects are turned off for the inner scroll view; it reports its scroll
        // position to onScrolled through the callback set just above.
        scrollView2.setOverScrollMode(OVER_SCROLL_NEVER);
        dockTabs = (MainTabContainer) findViewById(R.id.carlife_detail_dock);
        // The dock is used as a row of buttons rather than tabs with a selection state; onTabClick
        // receives the tapped index.
        dockTabs.setSelectedMode(false);
        dockTabs.setTabClickListner(this);

        // Sizes are only known after the first layout pass, so the action bar's thresholds are
        // computed here and the listener removes itself, running once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
                // The start offset is the scroll distance at which the name's bottom edge reaches
                // the action bar's bottom. Example: gallery 600 px, name 60 px, bottom margin 20
                // px and action bar 100 px give 600 − 60 − 20 − 100 = 420 px.
                actionBar.setStartOffset(galleryContainer.getMeasuredHeight() - nameText.getMeasuredHeight() - nameParams.bottomMargin - actionBar.getMeasuredHeight());
                actionBar.setHeaderHeight(nameText.getMeasuredHeight());

                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Only the single-argument addView is rerouted into contentLayout; it needs initViews to have
     * set contentLayout.
     */
    @Override
    public void addView(View child) {
        contentLayout.addView(child);
    }

    /**
     * Counterpart of the addView override; it removes the view from contentLayout rather than from
     * this container.
     */
    public void removeContentView(View view) {
        contentLayout.removeView(view);
    }

    /**
     * Picks the placeholder drawable for the service type, with the shop image for any unlisted
     * type, and rebuilds displayOptions so that loading images show that placeholder, fade in over
     * 300 ms and are cached in memory and on disk.
     */
    private void setDefaultImage(int serviceType) {
        switch (serviceType) {
            case 1:
                defaultImageRes = R.drawable.default_detail_park;
                break;
            case 2:
                defaultImageRes = R.drawable.default_detail_shop;
                break;
            case 4:
                defaultImageRes = R.drawable.default_detail_gas;
                break;
            case 5:
                defaultImageRes = R.drawable.default_detail_4sshop;
                break;
            case 6:
                defaultImageRes = R.drawable.default_detail_claimss;
                break;
            case 8:
                defaultImageRes = R.drawable.default_detail_vehicle;
                break;
            case 9:
                defaultImageRes = R.drawable.default_detail_police;
                break;
            default:
                defaultImageRes = R.drawable.default_detail_shop;
                break;
        }

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImageRes)
                .cacheInMemory(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .cacheOnDisk(true).build();
    }

    public void bindDetail(ShopDetailBean detail, int serviceType) {
        // Must come before the image loop below, because both defaultImageRes and displayOptions
        // are read there.
        setDefaultImage(serviceType);

        ratingBar.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        favButton.setVisibility(View.VISIBLE);
        galleryMask.setVisibility(View.VISIBLE);

        this.serviceType = serviceType;
        this.detailInfo = detail;
        // The comment tab and the comment report item read merchantId; other actions read
        // detailInfo.merchantId.
        merchantId = detail.merchantId;

        actionBar.setName(detail.shopName);
        nameText.setMText(detail.shopName);
        ratingBar.setRating(detail.star);

        // Only the collected case sets the icon here; the handler's 1001 messages switch it either
        // way.
        if (detail.collected) {
            favButton.setImageResource(R.drawable.carlife_fav_icon_light);
        }

        // The second page is reachable only for a GoodsDetailBean with a non-empty detail URL.
        // slidingEnabled gates paging for every other detail.
        if (detail instanceof GoodsDetailBean
                && !TextUtils.isEmpty(((GoodsDetailBean) detail).detailUrl)) {
            // slidingEnabled is inherited from ScrollViewPager; the show-more layout and
            // moreWebView are shown or hidden together with it.
            slidingEnabled = true;
            if (moreWebView != null) {
                moreWebView.setVisibility(VISIBLE);
            }
            findViewById(R.id.carlife_detail_showmore_layout).setVisibility(VISIBLE);
            moreHtml = ((GoodsDetailBean) detail).detailUrl;
        } else {
            slidingEnabled = false;
            if (moreWebView != null) {
                moreWebView.setVisibility(GONE);
            }
            findViewById(R.id.carlife_detail_showmore_layout).setVisibility(GONE);
        }

        // 仅加载前5张图片
        List<String> filterList;
        // The header shows at most five photos.
        if (detail.imageUrls != null && detail.imageUrls.size() > 5) {
            // subList is a view backed by detail.imageUrls, not a copy. openOnlineGallery still passes
            // the full list. Example: 8 pics give 5 gallery pages, while the gallery activity
            // receives all 8.
            filterList = detail.imageUrls.subList(0, 5);
        } else {
            filterList = detail.imageUrls;
        }

        // ensureVelocityTracker may have hidden the gallery, so each bind makes it visible again.
        if (galleryContainer.getVisibility() == GONE) {
            galleryContainer.setVisibility(VISIBLE);
        }
        galleryContainer.setOnClickListener(this);

        // Old pages are cleared first, so rebinding never stacks photos. A null or empty list gets
        // one placeholder page, which keeps the indicator count at 1 or more.
        galleryContainer.removeAllViews();
        if (filterList == null || filterList.isEmpty()) {
            MaskImageView defaultImg = new MaskImageView(getContext());
            defaultImg.setImageResource(defaultImageRes);
            defaultImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            galleryContainer.addView(defaultImg);
        } else {
            for (String url : filterList) {
                MaskImageView img = new MaskImageView(getContext());
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each URL is rewritten by ImageUrlUtils.getWebpUrl for the screen width before
                // loading; the placeholder from displayOptions shows until the image arrives.
                imageLoader.displayImage(
                        ImageUrlUtils.getWebpUrl(DensityUtils.screenWidth, 0, url), img, displayOptions);
                galleryContainer.addView(img);
            }
        }
        galleryIndicator.setCount(galleryContainer.getChildCount());

        // Type 13 keeps the dock and both scroll offset views in whatever state the layout gives
        // them; every other type shows them.
        if (this.serviceType != 13) {
            dockTabs.setVisibility(VISIBLE);
            findViewById(R.id.carlife_detail_topscoll_offsetview).setVisibility(VISIBLE);
            findViewById(R.id.carlife_detail_bottomscoll_offsetview).setVisibility(VISIBLE);
        }

        // The findbug tab's label is the type name followed by the findbug suffix, the same text
        // the findbug dialog uses as its title.
        if (!findbugShown) {
            ((MainTabView) findViewById(R.id.carlife_detail_findbug)).setName(
                    CarlifeTypeNames.getTypeName(activity, serviceType) + getContext()
                            .getString(R.string.carlife_detail_findbug));
            findbugShown = false;
        }
        // 购物详情显示价格
        if (this.serviceType == 13
                && detail instanceof GoodsDetailBean) {
            // Runs only for type 13 with a GoodsDetailBean; other details never create the price
            // views.
            showPriceLayout((GoodsDetailBean) detail);
        }
    }

    /**
     * Looks up both price views once and keeps them; later binds only rebind the price data.
     */
    private void showPriceLayout(GoodsDetailBean detail) {
        if (priceLayoutTop == null) {
            priceLayoutTop = (DetailPriceLayout) findViewById(R.id.carlife_detail_price_toplayout);
            priceLayoutTop.setVisibility(VISIBLE);
        }

        if (priceLayout == null) {
            priceLayout = findViewById(R.id.carlife_detail_price_layout);
            priceLayout.setVisibility(View.VISIBLE);

            // Puts the content below the in-flow price layout so the two do not overlap; the rule
            // is added only once because priceLayout is null only on the first call.
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout
                    .getLayoutParams();
            contentLayoutParams.addRule(RelativeLayout.BELOW, R.id.carlife_detail_price_layout);
        }

        priceLayoutTop.bindPrice(detail);

        // Places the floating price bar for the current scroll position right away instead of
        // waiting for the next scroll.
        onScrolled(scrollView2.getScrollY());
    }

    public void setProgressBarVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public void onScrolled(int scrolledY) {
        // The action bar works out its own fade ratio from the offset, and the status bar takes
        // the same ratio as its alpha so the two fade together.
        actionBar.setOffset(scrolledY);
        statusBar.setAlpha(actionBar.getRadio());

        if (priceLayout != null && priceLayoutTop != null) {
            // The floating bar sits at the lower of the in-flow price layout's top and the line
            // just below the action bar. Example: action bar 100 px and price layout top 500 px;
            // at scrollY 0 the bar sits at 500, over the in-flow layout, and at scrollY 450 it
            // sits at 550, pinned under the action bar.
            int targetPos = Math.max(scrolledY + actionBar.getHeight(), priceLayout.getTop());
            priceLayoutTop.layout(0, targetPos, priceLayoutTop.getWidth(),
                    targetPos + priceLayoutTop.getHeight());
        }
    }

    // 首次展示下一页时加载详情网页
    @Override
    protected void onScrollFinished() {
        // moreLoaded is set only when a URL is present, so a later bind that supplies one can
        // still load it. Once loaded, it is never reset, and a new URL from a later bind is not
        // shown.
        if (!moreLoaded) {
            // An empty or null URL leaves moreLoaded false, so paging to the second page does
            // nothing until a bind supplies a URL.
            if (!TextUtils.isEmpty(moreHtml)) {
                moreLoaded = true;
                moreWebView.setVisibility(VISIBLE);
                // moreHtml holds the goods detail page's address.
                moreWebView.loadUrl(moreHtml);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.carlife_detail_gallery:
                // Same throttle as onGalleryClick; a tap that comes too soon after the last
                // accepted one is dropped.
                if (clickThrottle.isGlobalIntervalElapsed()) {
                    openOnlineGallery();
                }
                break;
            // Finishes through getContext(), so it needs this view to be inflated inside an
            // Activity context.
            case R.id.carlife_detail_back:
                ((Activity) getContext()).finish();
                break;
            case R.id.carlife_detail_action_fav:
                // Nothing happens before a bind. The icon is not changed here; it changes when the
                // handler receives a 1001 message naming productId.
                if (detailInfo != null) {
                    final AccountManager account = AccountManager.getInstance();
                    if (account.isLoggedIn()) {
                        // The first argument is 2 for a detail already marked collected and 1
                        // otherwise, so each tap asks for the opposite of the current state.
                        CollectManager.getInstance(getContext().getApplicationContext()).addItem(
                                detailInfo.collected ? 2 : 1,
                                serviceType, productId, detailInfo.merchantId);
                    } else {
                        // No listener is passed, so after logging in the user has to tap again;
                        // nothing reruns here.
                        account.requireLogin(null);
                    }
                }
                break;
            case R.id.carlife_detail_action_share:
                // The share board opens only when the detail has at least one share entry; the
                // entries are saved first so the board callback can look them up by platform.
                if (detailInfo != null && detailInfo.shares != null && !detailInfo.shares.isEmpty()) {
                    ShareContentHelper.saveShareContents(getContext(), detailInfo.shares);

                    // Offers the five platforms plus a copy-link button whose keyword is copy_url;
                    // the callback tells the two apart by whether share_media is null.
                    new ShareAction(activity)
                            .setDisplayList(
                                    SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                                    SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                                    SHARE_MEDIA.SINA
                            ).addButton(
                            "share_panel_button_copy_link", "copy_url",
                            "umeng_socialize_copyurl", null
                    ).setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                            if (share_media != null) {
                                ShareContentBean shareContentBean = ShareContentHelper
                                        .getShareContent(share_media);

                                if (shareContentBean != null) {
                                    int shareType;
                                    // Maps the platform to the numeric code that shareTo maps back
                                    // again. Example: WEIXIN gives 2, and shareTo turns 2 back
                                    // into WEIXIN. Any other platform gives -1, which shareTo
                                    // ignores.
                                    switch (share_media) {
                                        case SINA:
                                            shareType = 3;
                                            break;
                                        case WEIXIN_CIRCLE:
                                            shareType = 1;
                                            break;
                                        case WEIXIN:
                                            shareType = 2;
                                            break;
                                        case QZONE:
                                            shareType = 4;
                                            break;
                                        case QQ:
                                            shareType = 5;
                                            break;
                                        default:
                                            shareType = -1;
                                            break;
                                    }
                                    shareTo(shareContentBean.getTitle(), shareContentBean.getContent(),
                                            shareContentBean.getTargetUrl(), shareContentBean.getIconUrl(),
                                            shareContentBean.getShareId(), shareType);
                                }
                            } else if ("copy_url".equals(snsPlatform.mKeyword)) {
                                // Copy-link always uses the first share entry's target URL; an
                                // empty URL shows the failure toast instead of writing to the
                                // clipboard.
                                final String link = detailInfo.shares.get(0).getTargetUrl();
                                if (!TextUtils.isEmpty(link)) {
                                    final ClipboardManager clipboard =
                                            (ClipboardManager) getContext().getSystemService(
                                                    Context.CLIPBOARD_SERVICE);
                                    clipboard.setPrimaryClip(
                                            ClipData.newPlainText(null, link)
                                    );
                                    Toast.makeText(
                                            getContext(),
                                            R.string.share_panel_copylink_success,
                                            Toast.LENGTH_SHORT
                                    ).show();
                                } else {
                                    Toast.makeText(
                                            getContext(),
                                            R.string.share_panel_copylink_failed_empty,
                                            Toast.LENGTH_SHORT
                                    ).show();
                                }
                            }
                        }
                    }).open();
                }
                break;
        }
    }

    /**
     * Only codes 1 to 5 share anything; any other dest returns before a share is built. The
     * thumbnail is added only for a non-empty imageUrl.
     */
    public void shareTo(final String title, final String description, final String targetUrl,
            String imageUrl, final String id, final int dest) {
        SHARE_MEDIA platform;

        if (dest == 3) {
            platform = SHARE_MEDIA.SINA;
        } else if (dest == 1) {
            platform = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (dest == 2) {
            platform = SHARE_MEDIA.WEIXIN;
        } else if (dest == 4) {
            platform = SHARE_MEDIA.QZONE;
        } else if (dest == 5) {
            platform = SHARE_MEDIA.QQ;
        } else {
            return;
        }

        UMImage thumb = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            thumb = new UMImage(getContext(), imageUrl);
        }
        UMWeb web = new UMWeb(targetUrl, title, description, thumb);
        new ShareAction(activity)
                .withMedia(web)
                .setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA platformVar) {
                // Only a successful result reports the share and, when id is non-empty, notifies
                // ShareController; start, error and cancel do nothing.
                StatsReporter.reportShare(getContext(), platformVar, title);
                if (!TextUtils.isEmpty(id)) {
                    ShareController.getInstance(getContext()).onShared(id);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).share();
    }

    /**
     * Needs a bound detail, because detailInfo.merchantId is read directly.
     */
    private void openEditGallery() {
        Intent intent = new Intent(activity, EditGalleryActivity.class);
        // Requires a bound detail, since detailInfo.merchantId is read directly.
        intent.putExtra("service_type", serviceType);
        intent.putExtra("merchantid", detailInfo.merchantId);
        activity.startActivity(intent);
    }

    @Override
    public void onTabClick(int index) {
        switch (index) {
            case ACTION_COMMENT: {
                Intent intent = new Intent(getContext(), CommentActivity.class);
                intent.putExtra("service_type", serviceType);
                intent.putExtra("merchantid", merchantId);
                AppUtils.startActivitySafely(activity, intent);
                break;
            }
            case ACTION_GALLERY:
                openEditGallery();
                break;
            case ACTION_REPORT:
                showReportDialog();
                break;
            case ACTION_FINDBUG:
                showFindbugDialog();
                break;
        }
    }

    @Override
    public void onPageSelected(int current, int last) {
        // The swipe-on guide appears only on the last page and only when the detail has an image
        // list, so the placeholder shown for a null list never gets it.
        if (current == galleryContainer.getChildCount() - 1 && detailInfo.imageUrls != null) {
            galleryGuide.setVisibility(View.VISIBLE);
        } else {
            galleryGuide.setVisibility(View.GONE);
        }
        galleryIndicator.setCurPage(current);
        // The title fades only when moving between the first two pages. Example: 0→1 fades out and
        // 1→0 fades in, while 2→1 or 3→0 leave the title as it is.
        if (current == 1 && last == 0) {
            fadeOutTitle();
        } else if (current == 0 && last == 1) {
            fadeInTitle();
        }
    }

    private void fadeInTitle() {
        // One animation object drives all three views, so the listener below restores all three
        // when it ends.
        final AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(250);
        nameText.startAnimation(animation);
        galleryMask.startAnimation(animation);
        ratingBar.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation workspace) {
                nameText.setVisibility(VISIBLE);
                galleryMask.setVisibility(VISIBLE);
                ratingBar.setVisibility(VISIBLE);
            }
        });
    }

    private void fadeOutTitle() {
        // Skips the fade when the name is already hidden, so a title that is already gone is not
        // animated again.
        if (nameText.getVisibility() != GONE) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(250);
            // The rating bar is not animated but is hidden together with the other two when the
            // fade ends, and fadeInTitle brings all three back.
            nameText.startAnimation(animation);
            galleryMask.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation workspace) {
                    nameText.setVisibility(GONE);
                    galleryMask.setVisibility(GONE);
                    ratingBar.setVisibility(GONE);
                }
            });
        }
    }

    @Override
    public void onGalleryClick() {
        if (clickThrottle.isGlobalIntervalElapsed()) {
            openOnlineGallery();
        }
    }

    private void openOnlineGallery() {
        Intent intent = new Intent(
                getContext(), OnlineGalleryActivity.class);
        // Both extras get the full image list, including photos past the five shown in the header.
        intent.putStringArrayListExtra("thumb_pics", detailInfo.imageUrls);
        intent.putStringArrayListExtra("big_pics", detailInfo.imageUrls);
        intent.putExtra("service_type", serviceType);
        intent.putExtra("merchantid", detailInfo.merchantId);
        getContext().startActivity(intent);
        // Opens with the gallery entry animation; this goes through the activity field, so
        // setActivity must have been called.
        activity.overridePendingTransition(R.anim.gallary_enteranim, 0);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Labels and the handling of each item come from FindbugDialogHelper, built fresh each time so
     * they reflect the current detail.
     */
    private void showFindbugDialog() {
        String serviceTypeLabel = CarlifeTypeNames.getTypeName(activity, serviceType);

        final FindbugDialogHelper helper = new FindbugDialogHelper(activity);
        new AlertDialog.Builder(activity)
                .setTitle(
                        serviceTypeLabel + activity.getString(R.string.carlife_detail_findbug))
                .setItems(helper.getLabels(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        helper.onItemSelected(which);
                    }
                })
                .show();
    }

    private void showReportDialog() {
        String serviceTypeLabel = CarlifeTypeNames.getTypeName(activity, serviceType);

        final ReportDialogHelper helper = new ReportDialogHelper(activity);

        String[] items = helper.getLabels();
        // When no report item applies, a notice dialog replaces the list.
        if (items.length == 0) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.kindly_notice)
                    .setMessage(R.string.carlife_detail_has_reported_all)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(serviceTypeLabel + activity.getString(R.string.carlife_detail_report))
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            helper.onItemSelected(which);
                        }
                    })
                    .show();
        }
    }

    /**
     * Asks for confirmation; on OK it submits right away when logged in, or asks for login and
     * submits once the account attaches. Cancel only dismisses the dialog.
     */
    private void showCloseShopDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(CarlifeTypeNames.getTypeName(activity, serviceType) + activity
                        .getString(R.string.carlife_detail_shop_close))
                .setMessage(activity.getString(R.string.carlife_detail_shop_close_confirm,
                        CarlifeTypeNames.getTypeName(activity, serviceType)))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountManager account = AccountManager.getInstance();
                        if (account.isLoggedIn()) {
                            submitCloseShop();
                        } else {
                            account.requireLogin(new AccountManager.OnAccountAttachListener() {
                                @Override
                                public void onAccountAttach() {
                                    submitCloseShop();
                                }
                            });
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Sends only the merchant id and type with supply type 101. The toast shows right after the
     * submit call returns, without looking at any result.
     */
    private void submitCloseShop() {
        ShopInfoBean bean = new ShopInfoBean();
        bean.merchantId = detailInfo.merchantId;
        bean.type = serviceType;
        shopEditor.submitWithSupplyType(bean, 101);

        Toast.makeText(activity, activity.getString(R.string.carlife_detail_shop_close_appreciate),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Same confirm-then-login flow as showCloseShopDialog, ending in submitRepeatShop.
     */
    private void showRepeatShopDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(CarlifeTypeNames.getTypeName(activity, serviceType) + activity
                        .getString(R.string.carlife_detail_shop_repeat))
                .setMessage(activity.getString(R.string.carlife_detail_shop_repeat_confirm,
                        CarlifeTypeNames.getTypeName(activity, serviceType)))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final AccountManager account = AccountManager.getInstance();
                        if (account.isLoggedIn()) {
                            submitRepeatShop();
                        } else {
                            account.requireLogin(new AccountManager.OnAccountAttachListener() {
                                @Override
                                public void onAccountAttach() {
                                    submitRepeatShop();
                                }
                            });
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Same as submitCloseShop except for supply type 102; it shows the same thank-you toast.
     */
    private void submitRepeatShop() {
        ShopInfoBean bean = new ShopInfoBean();
        bean.merchantId = detailInfo.merchantId;
        bean.type = serviceType;
        shopEditor.submitWithSupplyType(bean, 102);

        Toast.makeText(activity, activity.getString(R.string.carlife_detail_shop_close_appreciate),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the report dialog's items from the bound detail and service type. Each ITEM_ constant
     * is both the item id and its index in R.array.detail_report_items, so that array has to keep
     * the same order.
     */
    private class ReportDialogHelper {
        String[] items;

        final int ITEM_PARKING_PRICE = 0;
        final int ITEM_TIME_SLOT = 1;
        final int ITEM_SERVICE_INFO = 2;
        final int ITEM_PRICE_DETAIL = 3;
        final int ITEM_GAS_BRAND = 4;
        final int ITEM_COMMENT = 5;
        final int ITEM_PHONE = 6;

        String[] itemLabels;
        Integer[] itemIds;

        ReportDialogHelper(Context context) {
            items = context.getResources().getStringArray(R.array.detail_report_items);

            ArrayList<Integer> viewItems = new ArrayList<Integer>();
            // Type-specific items come first, then service info, then time slot. Example: type 2
            // with an empty groupon list and incomplete info gives ids 5, 6, 2, 1, so the labels
            // show comment, phone, service info and time slot in that order.
            if (serviceType == 1) {
                // 停车场
                if (detailInfo instanceof ServiceDetailBean && DetailChecks
                        .isImageListEmpty((ServiceDetailBean) detailInfo)) {
                    viewItems.add(ITEM_PARKING_PRICE);
                }
            } else if (serviceType == 4) {
                if (detailInfo instanceof ServiceDetailBean) {
                    if (DetailChecks.hasFreePrice((ServiceDetailBean) detailInfo)) {
                        viewItems.add(ITEM_PRICE_DETAIL);
                    }
                    if (DetailChecks.isTypeZero((ServiceDetailBean) detailInfo)) {
                        viewItems.add(ITEM_GAS_BRAND);
                    }
                    if (DetailChecks.isGrouponListEmpty((ServiceDetailBean) detailInfo)) {
                        viewItems.add(ITEM_PHONE);
                    }
                }
            } else {
                if (serviceType == 5
                        || serviceType == 2) {
                    viewItems.add(ITEM_COMMENT);
                }
                // This branch casts detailInfo to ServiceDetailBean with no instanceof check, so
                // it needs that type.
                if (DetailChecks.isGrouponListEmpty((ServiceDetailBean) detailInfo)) {
                    viewItems.add(ITEM_PHONE);
                }

            }
            if (detailInfo instanceof ServiceDetailBean && DetailChecks
                    .isInfoIncomplete((ServiceDetailBean) detailInfo, serviceType)) {
                viewItems.add(ITEM_SERVICE_INFO);
            }
            // Every service type except 6, 8 and 9 gets the time slot item.
            if (serviceType != 9 &&
                    serviceType != 8
                    && serviceType != 6) {
                viewItems.add(ITEM_TIME_SLOT);
            }

            itemIds = viewItems.toArray(new Integer[viewItems.size()]);
            for (int i = 0; i < viewItems.size(); i++) {
                itemIds[i] = viewItems.get(i);
            }

            // The labels line up with itemIds by position, so the dialog's which index maps
            // straight back to an item id in onItemSelected.
            itemLabels = new String[itemIds.length];
            int i = 0;
            for (Integer id : itemIds) {
                itemLabels[i++] = items[id];
            }
        }

        String[] getLabels() {
            return itemLabels;
        }

        void onItemSelected(int which) {
            // which is the position in the shown list, not an ITEM_ value; itemIds turns it into
            // one.
            int itemId = itemIds[which];

            Intent intent = new Intent(getContext(), AddInfoActivity.class);
            // Opens AddInfoActivity in report mode; the switch fills the bean and picks the
            // edit_type for each item.
            intent.putExtra("is_edit", true);
            intent.putExtra("service_type", serviceType);
            intent.putExtra("editmode_report", true);
            ShopInfoBean bean = new ShopInfoBean();
            bean.type = serviceType;
            bean.merchantId = detailInfo.merchantId;

            switch (itemId) {
                case ITEM_PARKING_PRICE:
                    // 默认全天时段
                    bean.priceList = new ArrayList<>();
                    // The price list is seeded with one price of type 1 whose single period runs
                    // from 00:00 to 24:00.
                    ParkingPriceBean price = new ParkingPriceBean();
                    price.type = 1;
                    price.details = new ArrayList<>();
                    ParkingPriceDetailBean detail = new ParkingPriceDetailBean();
                    detail.beginTime = "00:00";
                    detail.endTime = "24:00";
                    price.details.add(detail);
                    bean.priceList.add(price);
                    intent.putExtra("edit_type", 3);
                    intent.putExtra("edit_title", items[ITEM_PARKING_PRICE]);
                    break;
                case ITEM_TIME_SLOT:
                    intent.putExtra("edit_type", 4);
                    intent.putExtra("edit_title", items[ITEM_TIME_SLOT]);
                    break;
                case ITEM_SERVICE_INFO:
                    ServiceDetailBean serviceDetail = (ServiceDetailBean) detailInfo;
                    bean.name = detailInfo.shopName;
                    bean.summary = serviceDetail.introduce;
                    bean.openTime = serviceDetail.opTime;
                    intent.putExtra("edit_type", 6);
                    intent.putExtra("edit_title", items[ITEM_SERVICE_INFO]);
                    break;
                case ITEM_PRICE_DETAIL:
                    ServiceDetailBean serviceDetail3 = (ServiceDetailBean) detailInfo;
                    bean.gasPrices = serviceDetail3.gasPrices;
                    intent.putExtra("edit_type", 9);
                    intent.putExtra("edit_title", items[ITEM_PRICE_DETAIL]);
                    break;
                case ITEM_GAS_BRAND:
                    intent.putExtra("edit_type", 7);

                    intent.putExtra("edit_title", items[ITEM_GAS_BRAND]);
                    break;
                case ITEM_COMMENT:
                    // The comment item opens CommentActivity with its broke flag and returns, so
                    // AddInfoActivity is not started for it.
                    Intent it = new Intent(getContext(), CommentActivity.class);
                    it.putExtra("service_type", serviceType);
                    it.putExtra("merchantid", merchantId);
                    it.putExtra("comment_with_broke", true);
                    AppUtils.startActivitySafely(activity, it);

                    intent.putExtra("edit_title", items[ITEM_COMMENT]);
                    return;

                case ITEM_PHONE:
                    // Starts the phone editor with one blank phone entry; this item sets no
                    // edit_title.
                    bean.phones = new ArrayList<>();
                    bean.phones.add(new ShopPhone());
                    intent.putExtra("edit_type", 2);
                    break;
            }
            intent.putExtra("shopinfo", bean);
            getContext().startActivity(intent);
        }
    }

    /**
     * Builds the correction dialog's items. As in ReportDialogHelper, each ITEM_ value indexes
     * R.array.detail_findbug_items. The constructor casts detailInfo to ServiceDetailBean, so it
     * needs one.
     */
    private class FindbugDialogHelper {
        String[] items;

        final int ITEM_BASIC = 0;
        final int ITEM_PARKING_PRICE = 1;
        final int ITEM_PHONE = 2;
        final int ITEM_OFFER = 3;
        final int ITEM_SERVICE_INFO = 4;
        final int ITEM_SHOP_CLOSE = 5;
        final int ITEM_SHOP_REPEAT = 6;
        final int ITEM_GAS_BRAND = 7;
        final int ITEM_PRICE_DETAIL = 8;
        final int ITEM_CAR_BRAND = 9;
        final int ITEM_PARK_TYPE_A = 10;
        final int ITEM_PARK_TYPE_B = 11;

        String[] itemLabels;
        Integer[] itemIds;

        FindbugDialogHelper(Context context) {
            items = context.getResources().getStringArray(R.array.detail_findbug_items);

            ArrayList<Integer> viewItems = new ArrayList<Integer>();
            // The basic item is listed first for every service type.
            viewItems.add(ITEM_BASIC);
            // Example: type 4 with a non-empty groupon list, a non-zero type and no offers gives
            // basic, phone, gas brand, price detail, service info, close and repeat, in that
            // order.
            if (serviceType == 1) {
                // 停车场
                if (!DetailChecks.isImageListEmpty((ServiceDetailBean) detailInfo)) {
                    viewItems.add(ITEM_PARKING_PRICE);
                }
            } else {
                if (!DetailChecks.isGrouponListEmpty((ServiceDetailBean) detailInfo)) {
                    viewItems.add(ITEM_PHONE);
                }
                if (serviceType == 4) {
                    if (!DetailChecks.isTypeZero((ServiceDetailBean) detailInfo)) {
                        viewItems.add(ITEM_GAS_BRAND);
                    }
                    viewItems.add(ITEM_PRICE_DETAIL);
                } else if (serviceType == 5) {
                    viewItems.add(ITEM_CAR_BRAND);
                }
            }
            if (DetailChecks.hasOfferOptions((ServiceDetailBean) detailInfo)) {
                viewItems.add(ITEM_OFFER);
            }
            // Service info, close and repeat follow the type-specific items for every type, and
            // parking adds one park-type item after them.
            viewItems.add(ITEM_SERVICE_INFO);
            viewItems.add(ITEM_SHOP_CLOSE);
            viewItems.add(ITEM_SHOP_REPEAT);
            // Parking shows one of two items depending on open; both lead to the same park
            // type dialog.
            if (serviceType == 1) {
                // 停车场
                if (((ServiceDetailBean) detailInfo).open) {
                    viewItems.add(ITEM_PARK_TYPE_A);
                } else {
                    viewItems.add(ITEM_PARK_TYPE_B);
                }
            }

            itemIds = viewItems.toArray(new Integer[viewItems.size()]);

            itemLabels = new String[itemIds.length];
            int i = 0;
            for (Integer id : itemIds) {
                // Basic, close and repeat labels get the type name in front; all other labels come
                // from the array unchanged.
                if (id == ITEM_SHOP_REPEAT || id == ITEM_SHOP_CLOSE || id == ITEM_BASIC) {
                    itemLabels[i++] = CarlifeTypeNames.getTypeName(activity, serviceType)
                            + items[id];
                } else {
                    itemLabels[i++] = items[id];
                }

            }
        }

        String[] getLabels() {
            return itemLabels;
        }

        void onItemSelected(int which) {
            // which is the position in the shown list; itemIds maps it back to an ITEM_ value.
            int itemId = itemIds[which];

            Intent intent = new Intent(getContext(), AddInfoActivity.class);
            intent.putExtra("is_edit", true);
            intent.putExtra("service_type", serviceType);

            ShopInfoBean bean = new ShopInfoBean();
            bean.type = serviceType;
            bean.merchantId = detailInfo.merchantId;
            // Most items copy the matching fields of the detail into the bean for AddInfoActivity;
            // close, repeat and the two park-type items open their own dialogs and return without
            // starting it.
            switch (itemId) {
                case ITEM_BASIC:
                    ServiceDetailBean serviceDetail2 = (ServiceDetailBean) detailInfo;
                    bean.address = serviceDetail2.address;
                    bean.summary = serviceDetail2.introduce;
                    bean.openTime = serviceDetail2.opTime;
                    intent.putExtra("edit_type", 1);

                    intent.putExtra("edit_title",
                            CarlifeTypeNames.getTypeName(activity, serviceType) + items[ITEM_BASIC]);
                    break;
                case ITEM_PARKING_PRICE:
                    ServiceDetailBean serviceDetail = (ServiceDetailBean) detailInfo;
                    bean.priceList = serviceDetail.parkingPrices;
                    bean.priceAdd = serviceDetail.priceAdd;
                    intent.putExtra("edit_type", 3);
                    intent.putExtra("edit_title", items[ITEM_PARKING_PRICE]);
                    break;
                case ITEM_PHONE:
                    // bean.phones refers to the detail's own list, so when that list exists but is
                    // empty, the blank entry is added to that same list object.
                    bean.phones = ((ServiceDetailBean) detailInfo).phones;
                    if (bean.phones == null) {
                        bean.phones = new ArrayList<>();
                    }
                    if (bean.phones.isEmpty()) {
                        bean.phones.add(new ShopPhone());
                    }
                    intent.putExtra("edit_type", 2);
                    intent.putExtra("edit_title", items[ITEM_PHONE]);
                    break;
                case ITEM_OFFER:
                    // 类型为6的服务项不列入
                    ServiceDetailBean serviceDetail5 = (ServiceDetailBean) detailInfo;
                    // Only id and content of each recommendation are copied, and a null list gives
                    // an empty offer list.
                    ArrayList<OfferOptionInfo> serviceItems = new ArrayList<>();
                    if (serviceDetail5.recommends != null) {
                        for (ServiceDetailBean.ServiceItem item : serviceDetail5.recommends) {
                            if (item.type != 6) {
                                OfferOptionInfo info = new OfferOptionInfo();
                                info.content = item.content;
                                info.id = item.id;
                                serviceItems.add(info);
                            }
                        }
                    }
                    bean.offers = serviceItems;
                    intent.putExtra("edit_type", 5);
                    intent.putExtra("edit_title", items[ITEM_OFFER]);
                    break;
                case ITEM_SERVICE_INFO:
                    bean.name = detailInfo.shopName;
                    ServiceDetailBean serviceDetail3 = (ServiceDetailBean) detailInfo;
                    bean.summary = serviceDetail3.introduce;
                    bean.openTime = serviceDetail3.opTime;
                    intent.putExtra("edit_type", 6);
                    intent.putExtra("edit_title", items[ITEM_SERVICE_INFO]);
                    break;
                case ITEM_SHOP_CLOSE:
                    showCloseShopDialog();
                    return;
                case ITEM_SHOP_REPEAT:
                    showRepeatShopDialog();
                    return;
                case ITEM_GAS_BRAND:
                    ServiceDetailBean serviceDetail4 = (ServiceDetailBean) detailInfo;
                    bean.brandIds = new ArrayList<Long>();
                    // The detail's single brandId is widened to long and wrapped in a one-item
                    // list.
                    bean.brandIds.add((long) serviceDetail4.brandId);
                    intent.putExtra("edit_type", 7);
                    intent.putExtra("edit_title", items[ITEM_GAS_BRAND]);
                    break;
                case ITEM_PRICE_DETAIL:
                    ServiceDetailBean serviceDetail6 = (ServiceDetailBean) detailInfo;
                    bean.gasPrices = serviceDetail6.gasPrices;
                    // Uses edit_type 8 here, while the report dialog's price item uses 9.
                    intent.putExtra("edit_type", 8);
                    intent.putExtra("edit_title",
                            items[ITEM_PRICE_DETAIL]);
                    break;
                case ITEM_PARK_TYPE_A:
                case ITEM_PARK_TYPE_B:
                    showParkTypeDialog();
                    return;
                case ITEM_CAR_BRAND:
                    ServiceDetailBean serviceDetail7 = (ServiceDetailBean) detailInfo;
                    bean.car4sBrands = serviceDetail7.brands;
                    intent.putExtra("edit_type", 10);
                    intent.putExtra("edit_title", items[ITEM_CAR_BRAND]);
                    break;
            }
            intent.putExtra("shopinfo", bean);
            getContext().startActivity(intent);
        }
    }

    private void showParkTypeDialog() {
        // Confirmation for switching the parking open state; on confirm it follows the same
        // login-then-submit flow as the close and repeat dialogs.
        String message;
        // The message depends on the current open value, matching the value that
        // submitParkType will flip.
        if (((ServiceDetailBean) detailInfo).open) {
            message = activity.getString(R.string.carlife_detail_park_type_change_not_opening);
        } else {
            message = activity.getString(R.string.carlife_detail_park_type_change_opening);
        }
        new AlertDialog.Builder(activity)
                .setTitle(
                        activity.getString(R.string.carlife_detail_park_type_change))
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountManager account = AccountManager.getInstance();
                        if (account.isLoggedIn()) {
                            submitParkType();
                        } else {
                            account.requireLogin(new AccountManager.OnAccountAttachListener() {
                                @Override
                                public void onAccountAttach() {
                                    submitParkType();
                                }
                            });
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private void submitParkType() {
        ShopInfoBean bean = new ShopInfoBean();
        bean.merchantId = detailInfo.merchantId;
        bean.type = serviceType;
        // Submits the opposite of the current open. detailInfo itself is not changed, so a
        // second submit sends the same value again.
        bean.oprType = !((ServiceDetailBean) detailInfo).open;
        // Supply type 6 carries the park-type change; the toast reuses the close-shop thank-you
        // text.
        shopEditor.submitWithSupplyType(bean, 6);

        Toast.makeText(activity, activity.getString(R.string.carlife_detail_shop_close_appreciate),
                Toast.LENGTH_LONG).show();
    }

    /**
     * The same alpha value goes to the action bar background and the status bar.
     */
    public void setActionBarAlpha(int alpha) {
        actionBar.setBgAlpha(alpha);
        statusBar.setAlpha(alpha);
    }

    public void ensureVelocityTracker() {
        // Only hides the photo header; the next bindDetail makes it visible again.
        galleryContainer.setVisibility(GONE);
    }

    /**
     * Reaching the bottom of the scroll view does nothing here.
     */
    @Override
    public void onReachBottom() {

    }

    public long getProductId() {
        return productId;
    }

    /**
     * Call before the favourite button or a 1001 message is handled, since both read productId.
     */
    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void releaseVelocityTracker() {
        // Tears down the page's web view and favourite handler; after this, handler is null and
        // moreWebView is null, which bindDetail's null checks tolerate.
        if (moreWebView != null) {
            WebViewInterfaceUtils.destroyWebView(moreWebView);
            moreWebView = null;
        }
        // Matches the registration in initHandler, so CollectManager stops delivering 1001
        // messages to this view.
        CollectManager.getInstance(getContext().getApplicationContext()).unregisterHandlerForWhat(1001, handler);
        handler = null;
    }
}
