/*
 * Shows one product's outside shop page in a WebView, with a price-trend overlay and a list of
 * other sources for the same product. onCreate reads the Intent. If the redirect extra is set, it
 * hands off to TaokeLauncher and finishes; otherwise it builds the views, loads any given URL and
 * asks WorthDataManager for the ProductDetail, whose answer arrives as messages on
 * ProgressHandler. That answer picks the selected SourceInfo, which drives the title, the page
 * URL, the price panel and the other-source rows; tapping a row swaps the selection and redraws
 * both. PageClient and ChromeClient feed page events into a two-stage progress bar, a 30-second
 * timeout and a retry view, and webViewPending keeps a failed page hidden when later events would
 * show it. Every listener, runnable and handler is a static nested class that holds the activity
 * through a WeakReference, so a pending callback does not keep a finished activity reachable.
 */
package com.quavafen.worth.detail;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.login.WebViewService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.LeftDrawableAware;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.activity.LoadingListener;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.chaweizhang.R;
import com.quavafen.share.ShareManager;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.utils.AppUtils;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.quavafen.worth.detail.model.PriceRecord;
import com.quavafen.worth.detail.model.ProductDetail;
import com.quavafen.worth.detail.model.SourceInfo;
import com.quavafen.worth.utils.TaokeLauncher;
import com.quavafen.worth.utils.WorthDataHelper;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * As its own LoadingListener, showPageLoading and hidePageLoading toggle the full-page spinner
 * while the detail request runs.
 */
public class WorthOutLinkDetailActivity extends BaseDialogActivity implements LoadingListener{
    private static final String TAG = "WorthOutLinkDetailActivity";
    
    public static final String EXTRA_TITLE = "key_title"; 
    public static final String EXTRA_URL = "key_url";
    public static final String EXTRA_SOURCE_TYPE = "key_source_type";
    public static final String EXTRA_ID = "key_id";
    public static final String EXTRA_FROM = "key_from";
    public static final String EXTRA_STAT_URL = "key_stat_url";
    public static final String EXTRA_EMPTY_KEY = "";
    
    /**
     * During the first stage the bar shows half of the WebView's reported progress, so a report of
     * 100 maps to 50.
     */
    private static final float PROGRESS_FACTOR = 0.5f;
    /**
     * Pause between the bar reaching 100 and the delayed task that hides and resets it.
     */
    private static final int PROGRESS_DELAY_MS = 500;
    /**
     * Cap for targets that come from page progress reports; only finishProgress sets the target to
     * 100, so the bar reaches 100 only after onPageFinished.
     */
    private static final int MAX_PRELOAD_PROGRESS = 95;
    private static final boolean FLAG_ENABLED = false;
    
    private WebViewClient webViewClient;
    /**
     * 30 000 ms; loadUrl restarts this timeout on each call and onPageFinished cancels it.
     */
    private final long loadTimeoutMs = 30* 1000;
    private WebViewService webViewService;
    
    /**
     * Both productId and sourceType default to -1 when missing from the Intent; both go to
     * requestDetail, and sourceType also picks the initial source in showDetail.
     */
    private long productId;
    private int sourceType;
    private WorthDataManager worthManager;
    
    /**
     * Null until MSG_DETAIL_LOADED arrives; ShareClickListener and NoDataRetryListener test it to
     * tell whether the detail has come in.
     */
    ProductDetail detail;
    /**
     * Source whose URL and prices are shown; null when the detail has no sources, in which case
     * the detail's own title and URL are used.
     */
    SourceInfo selectedSource;
    
    private String title = null;
    /**
     * Last URL passed to loadUrl; updateSelectedSource compares against it so the same page is not
     * reloaded.
     */
    String currentUrl = null;
    
    private String from = null;
    private String redirectUrl = null;
    private String statUrl = null;
    
    private WebView webView;
    private WebAppInterface webAppInterface;
    private View backButton ;
    private View shareButton ;
    ProgressBar progressBar;
    private TextView priceStatusButton;
    private CarNoDataView noDataView;
    private CarProgressbar  pageProgressbar;
    View priceContainer;//价格走势
    private View priceContent;//价格走势透明content
    private View interceptionView;//拦截点击
    private WorthPriceForm priceForm;
    private View.OnClickListener otherSourceClickListener;
    
    private DisplayImageOptions priceDisplayOptions;
    private DisplayImageOptions sourceLogoOptions;
    
    private boolean bound = false;
    
    /**
     * Serves two roles: WorthDataManager posts detail messages to it, and the timeout and progress
     * runnables run on it; onDestroy removes them and drops it.
     */
    Handler handler;
    Runnable timeoutTask;
    private Runnable progressTask;
    Runnable delayedTask;
    
    /**
     * True after a timeout or load error; it stops finishProgress and MSG_DETAIL_LOADED from
     * showing the hidden WebView again until loadUrl clears it.
     */
    boolean webViewPending = false;
    /**
     * Set by onPageFinished and cleared by onPageStarted; TimeoutTask skips a page that already
     * finished.
     */
    boolean isLoaded = false;
    /**
     * Counts pages that reported 100 since the last reset; stage 1 halves reports, later stages
     * only creep forward.
     */
    int progressStage = 1;
    /**
     * Target value that ProgressRunnable moves the bar toward.
     */
    int maxProgress = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before anything else because a redirect URL replaces the whole screen.
        loadIntentExtras();

        if(!TextUtils.isEmpty(redirectUrl)){
            // With a redirect the page opens through TaokeLauncher instead, and the activity ends
            // before any layout or WebView is created.
            TaokeLauncher.openTaobaoPage(this, redirectUrl, statUrl);
            finish();
            return;
        }
        
        setContentView(R.layout.worth_outlink_detail_activity_layout);
        
        // May be null; bindWebService and destroyWebView both check it.
        webViewService = AlibabaSDK.getService(WebViewService.class);
        
        // Both option sets cache in memory and on disk and show the same placeholder while
        // loading, on failure and for an empty URI.
        priceDisplayOptions = new DisplayImageOptions.Builder()
        .showImageOnFail(R.drawable.worth_outlink_detail_price_normal)
        .showImageForEmptyUri(R.drawable.worth_outlink_detail_price_normal)
        .showImageOnLoading(R.drawable.worth_outlink_detail_price_normal)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
        
        sourceLogoOptions = new DisplayImageOptions.Builder()
        .showImageOnFail(R.drawable.carlife_default_pic_list)
        .showImageForEmptyUri(R.drawable.carlife_default_pic_list)
        .showImageOnLoading(R.drawable.carlife_default_pic_list)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();

        // Shared instance; onDestroy drops it with destroyInstance.
        worthManager = WorthDataManager.getInstance(getApplicationContext());
        
        createTimeoutTask();
        
        initViews();
        
        initTitleAndUrl();
        
        // The handler becomes the manager's callback target before requestDetail runs, so the
        // detail messages reach ProgressHandler.
        initProgressHandler();

        requestDetail();
    }

    private void createTimeoutTask() {
        timeoutTask = new TimeoutTask(this);
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            productId = intent.getLongExtra(EXTRA_ID, -1);
            sourceType = intent.getIntExtra(EXTRA_SOURCE_TYPE, -1);
            title = intent.getStringExtra(EXTRA_TITLE);
            // A title that is the literal string "undefined" counts as no title.
            if (title != null && title.equals("undefined")) {
                title = null;
            }
            
            currentUrl = intent.getStringExtra(EXTRA_URL);
            from = intent.getStringExtra(EXTRA_FROM);
            
            // The redirect URL is read under EXTRA_EMPTY_KEY; a non-empty value makes onCreate
            // hand off and finish.
            redirectUrl = intent.getStringExtra(EXTRA_EMPTY_KEY);
            statUrl = intent.getStringExtra(EXTRA_STAT_URL);
        }
    }
    
    private void initViews() {
        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(new ShareClickListener(this));
        
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new BackClickListener(this));
        
        priceStatusButton = (TextView)findViewById(R.id.price_status_button);
        priceStatusButton.setOnClickListener(new PriceStatusClickListener(this));

        priceContainer = findViewById(R.id.priceContainer);
        priceContent = findViewById(R.id.priceContent);
        // Touches inside priceContent are consumed, while touches on interceptionView close
        // priceContainer when the finger lifts.
        priceContent.setOnTouchListener(new PriceContentTouchListener(this));
        
        interceptionView = findViewById(R.id.interceptionView);
        interceptionView.setOnTouchListener(new InterceptTouchListener(this));
        
        priceForm = (WorthPriceForm)findViewById(R.id.priceForm);

        Resources resources = getResources();
        int rowPaddingVertical = resources.getDimensionPixelSize(
                R.dimen.worth_outlink_detail_price_form_row_padding_top_bottom);
        int rowNamePaddingBottom = resources.getDimensionPixelSize(
                R.dimen.worth_outlink_detail_price_form_row_name_padding_bottom);
        
        int columnLeftPadding = resources.getDimensionPixelSize(
                R.dimen.worth_outlink_detail_price_form_column_value_padding_left);
        int columnRightPadding = resources.getDimensionPixelSize(
                R.dimen.worth_outlink_detail_price_form_column_value_padding_right);
        
        int textSize = resources.getDimensionPixelSize(
                R.dimen.worth_outlink_detail_price_form_textsize);
        
        // The same vertical padding goes above and below each row, and the column paddings are
        // reused for the value cells.
        priceForm.setRowPaddingTop(rowPaddingVertical);
        priceForm.setRowPaddingBottom(rowPaddingVertical);
        priceForm.setRowNamePaddingBottom(rowNamePaddingBottom);
        priceForm.setColumnPaddingLeft(columnLeftPadding);
        priceForm.setColumnPaddingRight(columnRightPadding);
        priceForm.setValuePaddingLeft(columnLeftPadding);
        priceForm.setValuePaddingRight(columnRightPadding);
        
        priceForm.setTextSize((float) textSize);
        
        // The layout holds a com.tencent.smtt WebView; its getView result is cast to
        // android.webkit.WebView, which the rest of this class drives.
        webView = (WebView) ((com.tencent.smtt.sdk.WebView) findViewById(R.id.webView)).getView();
        webAppInterface = new WebAppInterface(this);
        // Page scripts reach the WebAppInterface methods through the JavaScript object named
        // Platform; onDestroy releases it.
        webView.addJavascriptInterface(webAppInterface, "Platform");
        WebViewInterfaceUtils.setFullFunctionForWebView(getApplicationContext(),
                webView, false);
        ChromeClient chromeClient = new ChromeClient(this);
        webView.setWebChromeClient(chromeClient);

        // The same client instance is later handed to WebViewService.bindWebView, so it is kept in
        // a field.
        webViewClient = new PageClient(this);
        webView.setWebViewClient(webViewClient);
        
        pageProgressbar = (CarProgressbar)findViewById(R.id.page_progressbar);
        
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        
        noDataView = (CarNoDataView) findViewById(R.id.no_data_view);
        noDataView.setRefrshBtClickListner(new NoDataRetryListener(this));
    }
    
    /**
     * Called from the first onPageStarted. bound turns true even without a service, so binding is
     * tried once per activity.
     */
    private void bindWebService() {
        if (webViewService != null) {
            webViewService.bindWebView(webView, webViewClient);
        }
        bound = true;
    }
    
    /**
     * Shows the Intent title and starts loading the Intent URL before the detail arrives;
     * updateSelectedSource replaces either one later if the detail carries a different value.
     */
    private void initTitleAndUrl() {
        final TextView toptitle = (TextView) findViewById(R.id.toptitle);
        toptitle.setText(null);

        if (title != null && !TextUtils.isEmpty(title)) {
            toptitle.setText(title);
        }

        if (currentUrl != null && !TextUtils.isEmpty(currentUrl)) {
            // With the bar at 0 this computes a target of 0, which is not ahead of the bar, so
            // nothing is posted.
            updateProgress(0);
            loadUrl(currentUrl);
        }
    }
    
    private void initProgressHandler() {
        handler = new ProgressHandler(this);
        worthManager.setCallbackHandler(handler);
    }

    private void showDetail(ProductDetail detail) {
        if (null != detail) {
            
            if (null != shareButton) {
                shareButton.setVisibility(View.VISIBLE);
            }

            // Cleared first so a detail without sources falls back to its own title and URL.
            selectedSource = null;

            ArrayList<SourceInfo> sources = detail.getSourceInfoList();
            int count = sources == null ? 0 : sources.size();
            if (count > 0) {
                // find selected source
                for (SourceInfo source : sources) {
                    // The first non-null source whose type equals the Intent's sourceType wins,
                    // and the first list entry is used if none matches. Example: types [2, 5, 5]
                    // with sourceType 5 pick index 1.
                    if (source != null && source.getSourceType() ==  sourceType) {
                        selectedSource = source;
                        break;
                    }
                }

                if (null == selectedSource) {
                    selectedSource = sources.get(0);
                }
            }

            updateSelectedSource();
            updateOtherSources();
        }
    }
    
    /**
     * Applies selectedSource, or the detail itself when there is none, to the title, the WebView,
     * the price button and the price panel; it runs on detail load and on each source tap.
     */
    final void updateSelectedSource() {
        String newTitle = null;
        if (selectedSource == null) {
            if (detail != null) {
                newTitle = detail.getTitle();
            }
        } else {
            newTitle = selectedSource.getTopTitle();
        }

        // Because && binds tighter than ||, this reads as (new title null and old title set) or
        // (new title set and different), so equal values, nulls included, leave the title bar
        // alone.
        if (newTitle == null && title != null || newTitle != null
                && !newTitle.equals(title)) {
            TextView toptitle = (TextView) findViewById(R.id.toptitle);
            toptitle.setText(newTitle);
            
            title = newTitle;
        }
        
        String newUrl = null;
        if (selectedSource == null) {
            if (detail != null) {
                newUrl = detail.getUrl();
            }
        } else {
            newUrl = selectedSource.getUrl();
        }

        // Reloading only on a different URL keeps a repeat call with the same source from
        // restarting the page; the running load is stopped first.
        if (newUrl == null && currentUrl != null || newUrl != null
                && !newUrl.equals(currentUrl)) {
            updateProgress(0);
            if (null != webView) {
                webView.stopLoading();
            }
            loadUrl(newUrl);
            currentUrl = newUrl;
        }
        
        if (selectedSource != null) {
            if (null != priceStatusButton) {
                priceStatusButton.setVisibility(View.VISIBLE);
                // Text and compound drawables are reset before the new source's values are set.
                priceStatusButton.setText(null);
                priceStatusButton.setCompoundDrawables(null, null, null, null);
                
                priceStatusButton.setText(selectedSource.getText());
                priceStatusButton.setTextColor(Color.parseColor(selectedSource.getTextColor()));

                final int iconSize = getResources().getDimensionPixelSize(
                        R.dimen.worth_outlink_detail_price_trend_icon_size);
                
                // LeftDrawableAware lets ImageLoader place the trend icon as the button's left
                // drawable, iconSize pixels square.
                LeftDrawableAware target =  new LeftDrawableAware(priceStatusButton, iconSize, iconSize); 
                ImageLoader.getInstance().displayImage(selectedSource.getTrendIcon(), target, priceDisplayOptions);
            }
            
            // The tip shows how many history records exist, 0 when the list is null; for example,
            // 30 records format the string with 30.
            ArrayList<PriceRecord> points = selectedSource.getHistoryList();
            int priceSize = points == null ? 0 : points.size();
            TextView priceTrendTips = (TextView) findViewById(R.id.price_trend_tips);
            priceTrendTips.setText(String.format(
                    getString(R.string.worth_outlink_detail_price_trend_tips_format), priceSize));

            if (null != priceForm) {
                // WorthDataHelper turns the source into the chart data shown by priceForm.
                priceForm.setData(WorthDataHelper.buildChartData(selectedSource));
            }
            
            ImageView logo = (ImageView) findViewById(R.id.currentSouceLogo);
            ImageLoader.getInstance().displayImage(selectedSource.getSourceIcon(), logo, sourceLogoOptions);
            
            TextView name = (TextView) findViewById(R.id.currentSouceName);
            name.setText(selectedSource.getTopTitle());

            TextView price = (TextView) findViewById(R.id.currentSoucePrice);
            String priceText = String.format(
                    getString(R.string.worth_outlink_detail_price_current_format), selectedSource.getRealPay());
            SpannableString styledPriceText = new SpannableString(priceText);
            styledPriceText.setSpan(new ForegroundColorSpan(Color.parseColor("")),
                    5, priceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The size span covers index 5 to the end of the formatted price, so setSpan throws if
            // the formatted text has fewer than five characters.
            Resources resources = getResources();
            int currentSourcePriceNumTextSize = resources.getDimensionPixelSize(
                    R.dimen.worth_outlink_detail_currentsource_price_num_textsize);
            styledPriceText.setSpan(
                    new AbsoluteSizeSpan(currentSourcePriceNumTextSize),
                          5, priceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            price.setText(styledPriceText);

            TextView minmax = (TextView) findViewById(R.id.currentSouceMaxMin);
            // Max and min prices are passed as strings, in that order.
            minmax.setText(String.format(
                    getString(R.string.worth_outlink_detail_price_history_format),
                    String.valueOf(selectedSource.getMaxPrice()), String.valueOf(selectedSource.getMinPrice())));

            View lowTag = findViewById(R.id.lowPriceTag);
            if (selectedSource.isFloorPrice()) {
                lowTag.setVisibility(View.VISIBLE);
            } else {
                lowTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the rows for the sources other than the selected one; removeAllViews runs first,
     * even without a detail, so repeated calls never stack rows.
     */
    final void updateOtherSources() {
        ViewGroup container = (ViewGroup) findViewById(R.id.otherSourceContainer);
        
        container.removeAllViews();
        
        if (null == detail) {
            return;
        }

        ArrayList<SourceInfo> sources = detail.getSourceInfoList();
        if (sources != null) {
            // One listener instance serves every row and reads the SourceInfo back from the row's
            // tag.
            if (null == otherSourceClickListener) {
                otherSourceClickListener = new SourceItemClickListener(this);
            }
            
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            // Rows fill the width and take a fixed height from the dimen resource.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.worth_outlink_detail_source_item_height));

            // Rows are matched by id, so the selected source is skipped even when it is a
            // different object with the same id.
            for (SourceInfo source : sources) {
                // skip current selected one
                if (source != null && selectedSource != null &&
                        source.getId() == selectedSource.getId()) {
                    continue;
                }

                // add item
                ViewGroup item = (ViewGroup) inflater.
                        inflate(R.layout.worth_outlink_detail_source_item_layout, null);

                // The tag carries the source to SourceItemClickListener.
                item.setTag(source);
                item.setOnClickListener(otherSourceClickListener); 
                
                ImageView logo = (ImageView) item.findViewById(R.id.logo);
                ImageLoader.getInstance().displayImage(source.getSourceIcon(), logo, sourceLogoOptions);
                TextView name = (TextView) item.findViewById(R.id.name);
                name.setText(source.getSource());
                TextView price = (TextView) item.findViewById(R.id.price);
                price.setText(source.getRealPay());
                View lowTag = item.findViewById(R.id.lowPriceTag);
                if (source.isFloorPrice()) {
                    lowTag.setVisibility(View.VISIBLE);
                } else {
                    lowTag.setVisibility(View.GONE);
                }
                
                container.addView(item, lp);
            }
        }
    }
    
    /**
     * Hides the retry view and the WebView, then asks WorthDataManager for the detail; the reply
     * arrives as MSG_DETAIL_* messages on ProgressHandler, which shows the WebView again. Does
     * nothing once the activity is destroyed or worthManager was dropped.
     */
    final void requestDetail() {
        if (destroyed) {
            return;
        }

        if (null != worthManager) {
            hideNoData();
            hideWebView();
            
            worthManager.requestDetail(productId, sourceType, from);
        }
    }

    /**
     * Every page load goes through here: it clears webViewPending, hides the retry view and
     * restarts the timeout before loading, so only the latest load can time out.
     */
    final void loadUrl(String url) {
        if (null != webView) {
            webViewPending = false;
            hideNoData();
            
            if (null != handler && null != timeoutTask) {
                // Removing first keeps at most one pending timeout on the handler.
                handler.removeCallbacks(timeoutTask);
                handler.postDelayed(timeoutTask, loadTimeoutMs);
            }

            currentUrl = url;
            webView.loadUrl(url);
        }
    }

    final boolean shouldOverrideUrl(String url_, WebView.HitTestResult result) {
        if (url_ != null && !url_.startsWith("tmall://")
                && !url_.startsWith("suning://")
                && !url_.startsWith("openapp.jdmobile://")) {
            if (url_.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url_, 1);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return AppUtils.startActivitySafely(getApplicationContext(), intent);
                }catch (Exception e) {
                    
                }
                
            } else if (AppUtils.isPackageInstalled(getApplicationContext(), "")
                    && url_.startsWith("") && url_.contains("downLoad")) {
                // left to the WebView
            } else if (result != null && url_.startsWith("")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("");
                AppUtils.startActivitySafely(getApplicationContext(), intent);
            } else if (result != null && url_.endsWith(".apk")) {
                // download apk
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_));
                // A link ending in .apk with a hit-test result is handed to a view intent; the
                // method still returns false afterwards.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppUtils.startActivitySafely(getApplicationContext(), intent);
            } else {
                // Any URL that no branch above takes returns true, so the WebView stays on the
                // current page.
                return true;
            }
        }

        return false;
    }

    /**
     * Runs a javascript: URL that appends a stylesheet link to the page's first head element; it
     * is called after each finished page, and any exception is dropped.
     */
    final void injectCss() {
        if (null != webView) {
            try {
                webView.loadUrl("javascript:{ var head = document.getElementsByTagName('head');  var link=document.createElement('link');   link.setAttribute('rel', 'stylesheet');  link.setAttribute('type', 'text/css');  link.setAttribute('href', 'http://static.example/js_css/page_inject.css');   head[0].appendChild(link); }");
            } catch (Exception e) {
            }
        }
    }
    
    private void showWebView() {
        if (null != webView && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Hiding uses INVISIBLE, so the WebView keeps its layout space, while the retry view below
     * uses GONE.
     */
    final void hideWebView() {
        if (null != webView && webView.getVisibility() != View.INVISIBLE) {
            webView.setVisibility(View.INVISIBLE);
        }
    }
    
    final void showNoData() {
        if (null != noDataView && noDataView.getVisibility() != View.VISIBLE) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }
    
    final void hideNoData() {
        if (null != noDataView && noDataView.getVisibility() != View.GONE) {
            noDataView.setVisibility(View.GONE);
        }
    }

    final void showProgressBar() {
        if (null != progressBar && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    final void hideProgressBar() {
        if (null != progressBar && progressBar.getVisibility() != View.INVISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Turns a WebView progress report into a bar target and starts ProgressRunnable when that
     * target is ahead of the bar.
     */
    private void updateProgress(final int newProgress) {
        if (null != progressBar) {
            int refProgress = progressBar.getProgress();
            // The local maxProgress shadows the field. Stage 1 halves the report; later stages add
            // 5% of it to the bar's current value; a stage below 1 passes it through. Example:
            // stage 1 with 60 gives 30; stage 2 with 60 and the bar at 50 gives 3 + 50 = 53.
            int maxProgress = progressStage == 1 ? (int) (newProgress *
                    PROGRESS_FACTOR) : (progressStage > 1 ? (int) (newProgress * 5 / 100f)
                            + refProgress
                            : newProgress);

            // The stage advances after the value was computed, so a first page's 100 still gives
            // 50.
            if (newProgress >= 100) {
                progressStage++;
            }

            // Capped at 95. The field only ever rises here, and only when the target is ahead of
            // the bar.
            maxProgress = maxProgress < MAX_PRELOAD_PROGRESS ? maxProgress : MAX_PRELOAD_PROGRESS;
            if (maxProgress > refProgress) {
                if (maxProgress > this.maxProgress) {
                    this.maxProgress = maxProgress;
                }
                postProgressUpdate();
            }
        }
    }

    /**
     * ProgressRunnable is created once and reused; it reposts itself until the bar reaches
     * maxProgress.
     */
    final void postProgressUpdate() {
        if (null != handler && null != progressBar && !destroyed) {

            if (null == progressTask) {
                progressTask = new ProgressRunnable(this);
            }
            
            handler.post(progressTask);
        }
    }
    
    /**
     * Runs on page finish: the target becomes 100 so the bar completes and is later hidden, and
     * the WebView is shown unless a timeout or error marked it pending. The flag is cleared either
     * way.
     */
    final void finishProgress() {
        if (null != handler && !destroyed) {
            maxProgress = 100;

            postProgressUpdate();
            
            if (!webViewPending) {
                showWebView();
            }
            
            webViewPending = false;
        }
    }
    
    @Override
    public void showPageLoading() {
        if (null != pageProgressbar) {
            if (pageProgressbar.getVisibility() != View.VISIBLE) {
                pageProgressbar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hidePageLoading() {
        if (null != pageProgressbar) {
            if (pageProgressbar.getVisibility() != View.GONE) {
                pageProgressbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Drops the data manager, the WebView and the JavaScript interface, detaches the listeners,
     * and removes every runnable from the handler so none runs later.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        worthManager = null;
        // Releases the shared WorthDataManager instance.
        WorthDataManager.destroyInstance();
        
        // destroy webView
        destroyWebView();
        webViewService = null;
        
        if (null != webAppInterface) {
            webAppInterface.destory();
            webAppInterface = null;
        }
        
        if (null != shareButton) {
            shareButton.setOnClickListener(null);
            shareButton = null;
        }
        
        if (null != backButton) {
            backButton.setOnClickListener(null); 
            backButton = null;
        }
        
        pageProgressbar = null;
        
        if (null != noDataView) {
            noDataView.setRefrshBtClickListner((View.OnClickListener) null);
        }

        // The runnables are removed before their fields are cleared, because removeCallbacks needs
        // the same instances.
        if (null != handler) {
            handler.removeCallbacks(timeoutTask);
            handler.removeCallbacks(delayedTask);
            handler.removeCallbacks(progressTask);
            handler = null;
        }
        
        detail = null;
        timeoutTask = null;
        delayedTask = null;
        progressTask = null;
    }

    /**
     * Runs only when both the WebView and the WebViewService exist: the service releases the view
     * before WebViewInterfaceUtils destroys it.
     */
    private void destroyWebView() {
        if (null != webView && null != webViewService) {
            releaseWebView(webView);
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }

    }

    private void releaseWebView(WebView webView) {
        if (null != webView  && null != webViewService) {
            webViewService.releaseWebView(webView);
        }
    }

    @Override
    public void onUrlChanged(String url_) {
    }
    
    /**
     * Reached from NoDataRetryListener when no detail has arrived yet.
     */
    @Override
    public void onRetry() {
        requestDetail();
    }

    /**
     * Results go to the sharing SSO handler registered for this request code, if any, and then to
     * the Alibaba CallbackContext together with the WebView.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       
         UMSsoHandler ssoHandler = ShareManager.getSocialService().getConfig().getSsoHandler(requestCode);
         if(ssoHandler != null){
        	 ssoHandler.authorizeCallBack(requestCode, resultCode, data);
         }
         
        CallbackContext.onActivityResult(requestCode, resultCode, data, webView);
    }

    /**
     * Back closes the price overlay first, and only leaves when the overlay is not showing; the
     * on-screen back button takes the same path.
     */
    @Override
    public void onBackPressed() {
        if (null != priceContainer && priceContainer.getVisibility() == View.VISIBLE) {
            priceContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Gives up on a page that did not finish within loadTimeoutMs: the retry view takes its place.
     */
    static class TimeoutTask implements Runnable {
        private final WeakReference<WorthOutLinkDetailActivity> ref;

        TimeoutTask(WorthOutLinkDetailActivity activity) {
            ref = new WeakReference<WorthOutLinkDetailActivity>(activity);
        }

        @Override
        public void run() {
            WorthOutLinkDetailActivity activity = ref.get();
            // A page that finished before the timeout is left alone, because onPageFinished set
            // isLoaded.
            if (activity == null || activity.destroyed || activity.isLoaded) {
                return;
            }
            if (null != activity.webView) {
                activity.webView.stopLoading();
            }
            // Marking the WebView pending keeps later detail or finish events from showing the
            // stopped page.
            activity.webViewPending = true;
            activity.hideWebView();
            activity.hideProgressBar();
            activity.showNoData();
        }
    }

    /**
     * Shares the product's share page with the apps that take text.
     */
    static class ShareClickListener implements View.OnClickListener {
        private final WeakReference<WorthOutLinkDetailActivity> ref;

        ShareClickListener(WorthOutLinkDetailActivity activity) {
            ref = new WeakReference<WorthOutLinkDetailActivity>(activity);
        }

        @Override
        public void onClick(View v) {
            WorthOutLinkDetailActivity activity = ref.get();
            if (activity == null || activity.detail == null) {
                return;
            }
            // The detail's share URL is preferred, and an empty one falls back to the page now
            // loaded. The text is the title, a space and the URL, or the URL alone when there is
            // no title.
            String url = TextUtils.isEmpty(activity.detail.getShareUrl())
                    ? activity.currentUrl : activity.detail.getShareUrl();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.title);
            intent.putExtra(Intent.EXTRA_TEXT, activity.title == null ? url : activity.title + " " + url);
            AppUtils.startActivitySafely(activity, Intent.createChooser(intent, activity.title));
        }
    }

    /**
     * Sends the on-screen back button through onBackPressed, so it also closes the price overlay
     * first.
     */
    static class BackClickListener implements View.OnClickListener {
        private final WeakReference<WorthOutLinkDetailActivity> ref;

        BackClickListener(WorthOutLinkDetailActivity activity) {
            ref = new WeakReference<WorthOutLinkDetailActivity>(activity);
        }

        @Override
        public void onClick(View v) {
            WorthOutLinkDetailActivity activity = ref.get();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Opens the price trend over the page; back or a tap outside closes it.
     */
    static class PriceStatusClickListener implements View.OnClickListener {
        private final WeakReference<WorthOutLinkDetailActivity> ref;

        PriceStatusClickListener(WorthOutLinkDetailActivity activity) {
            ref = new WeakReference<WorthOutLinkDetailActivity>(activity);
        }

        @Override
        public void onClick(View v) {
            WorthOutLinkDetailActivity activity = ref.get();
            // Opens only once a source is selected, because the overlay's contents come from
            // selectedSource.
            if (activity != null && null != activity.priceContainer && activity.selectedSource != null) {
                activity.priceContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps touches on the price trend itself from reaching the view behind it.
     */
    static class PriceContentTouchListener implements View.OnTouchListener {
        private final WeakReference<WorthOutLinkDetailActivity> ref;

        PriceContentTouchListener(WorthOutLinkDetailActivity activity) {
            ref = new WeakReference<WorthOutLinkDetailActivity>(activity);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consumes the touch only while the activity still exists.
            return ref.get() != null;
        }
    }

    /**
     * A tap on the dimmed area around the price trend closes it.
     */
    static class InterceptTouchListener implements View.OnTouchListener {
        private final WeakReference<WorthOutLinkDetailActivity> ref;

        InterceptTouchListener(WorthOutLinkDetailActivity activity) {
            ref = new WeakReference<WorthOutLinkDetailActivity>(activity);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WorthOutLinkDetailActivity activity = ref.get();
            if (activity == null) {
                return false;
            }
            // Only ACTION_UP closes the overlay, but every event is consumed while the activity
            // exists.
            if (event.getAction() == MotionEvent.ACTION_UP && null != activity.priceContainer) {
                activity.priceContainer.setVisibility(View.GONE);
            }
            return true;
        }
    }

    /**
     * Passes the WebView's progress reports to updateProgress while the activity lives.
     */
    static class ChromeClient extends WebChromeClient {
        private final WeakReference<WorthOutLinkDetailActivity> ref;

        ChromeClient(WorthOutLinkDetailActivity activity) {
            ref = new WeakReference<WorthOutLinkDetailActivity>(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            WorthOutLinkDetailActivity activity = ref.get();
            if (activity != null && !activity.destroyed) {
                activity.updateProgress(newProgress);
            }
        }
    }

    /**
     * Link decisions go through shouldOverrideUrl, and page start and finish drive the bar, the
     * timeout and the one-time service binding; errors switch to the retry view.
     */
    static class PageClient extends WebViewClient {
        private final WeakReference<WorthOutLinkDetailActivity> ref;

        PageClient(WorthOutLinkDetailActivity activity) {
            ref = new WeakReference<WorthOutLinkDetailActivity>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WorthOutLinkDetailActivity activity = ref.get();
            if (activity == null) {
                return false;
            }
            return activity.shouldOverrideUrl(url, view.getHitTestResult());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            WorthOutLinkDetailActivity activity = ref.get();
            if (activity == null || activity.destroyed) {
                return;
            }
            // A new page clears isLoaded, so a pending timeout can fire for it.
            activity.isLoaded = false;
            activity.showProgressBar();
            if (!activity.bound) {
                activity.bindWebService();
            }
            activity.onUrlChanged(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            WorthOutLinkDetailActivity activity = ref.get();
            if (activity == null || activity.destroyed) {
                return;
            }
            activity.isLoaded = true;
            // Finishing cancels the timeout, then the stylesheet is injected and the bar is driven
            // to 100.
            if (null != activity.handler && null != activity.timeoutTask) {
                activity.handler.removeCallbacks(activity.timeoutTask);
            }
            activity.injectCss();
            activity.finishProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            WorthOutLinkDetailActivity activity = ref.get();
            if (activity == null || activity.destroyed) {
                return;
            }
            // Marking the WebView pending keeps finishProgress and a late detail from showing the
            // failed page.
            activity.webViewPending = true;
            activity.hideWebView();
            activity.showNoData();
        }
    }

    /**
     * Without a detail the detail is asked for again; otherwise the page is loaded again.
     */
    static class NoDataRetryListener implements View.OnClickListener {
        private final WeakReference<WorthOutLinkDetailActivity> ref;

        NoDataRetryListener(WorthOutLinkDetailActivity activity) {
            ref = new WeakReference<WorthOutLinkDetailActivity>(activity);
        }

        @Override
        public void onClick(View v) {
            WorthOutLinkDetailActivity activity = ref.get();
            if (activity == null) {
                return;
            }
            if (activity.detail == null) {
                activity.onRetry();
            } else if (!TextUtils.isEmpty(activity.currentUrl)) {
                // Stage and target are reset so the reload counts progress like a first page.
                activity.progressStage = 1;
                activity.maxProgress = 0;
                activity.loadUrl(activity.currentUrl);
            }
        }
    }

    /**
     * Takes the detail answers of WorthDataManager.
     */
    static class ProgressHandler extends Handler {
        private final WeakReference<WorthOutLinkDetailActivity> ref;

        ProgressHandler(WorthOutLinkDetailActivity activity) {
            ref = new WeakReference<WorthOutLinkDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WorthOutLinkDetailActivity activity = ref.get();
            if (activity == null || activity.destroyed) {
                return;
            }
            switch (msg.what) {
                case WorthDataManager.MSG_DETAIL_START:
                    activity.showPageLoading();
                    break;
                case WorthDataManager.MSG_DETAIL_LOADED:
                    activity.hidePageLoading();
                    activity.detail = (ProductDetail) msg.obj;
                    activity.showDetail(activity.detail);
                    // A page that already timed out or failed stays hidden behind the retry view.
                    if (!activity.webViewPending) {
                        activity.showWebView();
                    }
                    break;
                case WorthDataManager.MSG_DETAIL_FAILED:
                    activity.hidePageLoading();
                    // Without a URL there is nothing to show, so the retry view appears; with a
                    // URL, the page stays usable without the detail.
                    if (TextUtils.isEmpty(activity.currentUrl)) {
                        activity.showNoData();
                    } else {
                        activity.showWebView();
                    }
                    NetErrorHandler.handleError(activity.getApplicationContext(), msg.obj);
                    break;
            }
        }
    }

    /**
     * Moves the bar a step towards maxProgress; at 100 it is hidden a moment later.
     */
    static class ProgressRunnable implements Runnable {
        private static final int STEP = 5;
        private static final int STEP_DELAY_MS = 30;
        private final WeakReference<WorthOutLinkDetailActivity> ref;

        ProgressRunnable(WorthOutLinkDetailActivity activity) {
            ref = new WeakReference<WorthOutLinkDetailActivity>(activity);
        }

        @Override
        public void run() {
            final WorthOutLinkDetailActivity activity = ref.get();
            if (activity == null || activity.destroyed || null == activity.progressBar || null == activity.handler) {
                return;
            }
            activity.showProgressBar();
            int progress = activity.progressBar.getProgress();
            // Each run moves 5 points, capped at maxProgress, and reposts after 30 ms. Example:
            // bar 0, target 47 gives 5, 10, ... 45, 47 over ten runs, about 300 ms. Between the
            // target and 100 the chain stops until the next post.
            if (progress < activity.maxProgress) {
                activity.progressBar.setProgress(Math.min(progress + STEP, activity.maxProgress));
                activity.handler.postDelayed(this, STEP_DELAY_MS);
            } else if (progress >= 100) {
                // At 100 the hide-and-reset task is posted after 500 ms; it is built once and
                // reused.
                if (null == activity.delayedTask) {
                    activity.delayedTask = new Runnable() {
                        @Override
                        public void run() {
                            WorthOutLinkDetailActivity target = ref.get();
                            if (target != null && !target.destroyed && null != target.progressBar) {
                                target.hideProgressBar();
                                target.progressBar.setProgress(0);
                                // Resetting stage and target lets the next page start in the
                                // halving stage.
                                target.progressStage = 1;
                                target.maxProgress = 0;
                            }
                        }
                    };
                }
                activity.handler.postDelayed(activity.delayedTask, PROGRESS_DELAY_MS);
            }
        }
    }

    /**
     * A tap on another source shows that source.
     */
    static class SourceItemClickListener implements View.OnClickListener {
        private final WeakReference<WorthOutLinkDetailActivity> ref;

        SourceItemClickListener(WorthOutLinkDetailActivity activity) {
            ref = new WeakReference<WorthOutLinkDetailActivity>(activity);
        }

        @Override
        public void onClick(View v) {
            WorthOutLinkDetailActivity activity = ref.get();
            if (activity != null && v.getTag() instanceof SourceInfo) {
                // The page and the list are both redrawn, so the previously selected source
                // reappears as a row.
                activity.selectedSource = (SourceInfo) v.getTag();
                activity.updateSelectedSource();
                activity.updateOtherSources();
            }
        }
    }
}
