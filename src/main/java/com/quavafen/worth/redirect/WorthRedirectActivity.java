/*
 * Shows the page whose address arrives in the intent in a WebView, with an animated progress bar,
 * a 30-second timeout and a no-data view that offers a retry. Every load goes through loadUrl,
 * which resets the failure flags and restarts the timeout. The chrome client feeds the bar and, at
 * 100%, chooses between the page and the error view. The view client intercepts every navigation,
 * hands app-scheme and download links to other activities, and delays the finish step by 500 ms so
 * a redirect can cancel it. The loadFailed and timedOut flags and one shared Handler tie these
 * callbacks together, and onDestroy removes every queued runnable before dropping the handler.
 */
package com.quavafen.worth.redirect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.activity.ReloadHost;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.quavafen.worth.utils.TaobaoUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareAPI;

/**
 * Implements ReloadHost so a host can show or hide the page spinner and call reloadPage, which
 * repeats the last URL passed to loadUrl.
 */
public class WorthRedirectActivity extends BaseDialogActivity implements
        ReloadHost {
    private View backButton;
    private WebView webView;
    private CarProgressbar pageProgressBar;
    private ProgressBar progressBar;
    private CarNoDataView noDataView;
    private String url = null;
    private String title = null;
    public final static String EXTRA_URL = "key_url";
    public final static String EXTRA_TITLE = "key_title";
    /**
     * Set by a receive error, by losing the network during a load, or by the timeout; cleared at
     * the start of each loadUrl and after finishLoading, and read to choose between the page and
     * the no-data view.
     */
    private boolean loadFailed = false;
    private Handler handler;
    private Runnable timeoutRunnable;
    private Runnable pageFinishedRunnable;
    /**
     * Marks that the timeout already showed the error, so the late 100% progress callback returns
     * without touching the views; that callback also clears it.
     */
    private boolean timedOut = false;
    private final long timeoutMs = 30000;
    /**
     * Counts completed progress cycles since the bar was last reset: stage 1 maps progress to half
     * scale, and later stages only add small steps on top of what is shown.
     */
    private int progressStage = 1;
    private static final float PROGRESS_FACTOR = 0.5f;
    private static final int POST_DELAY_MS = 500;
    private static final int MAX_PROGRESS = 95;
    private Runnable progressRunnable;
    /**
     * The value the progress runnable climbs toward, one point per post; only finishLoading raises
     * it to 100, which also triggers the reset.
     */
    private int targetProgress = 0;

    private static final boolean DEBUG = false;

    private static final String TAG = "WorthRedirectActivity";

    private WebAppInterface appInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worth_outlink_detail_activity_layout);
        // Order matters: the timeout runnable and the handler must exist before initTitleAndUrl
        // calls loadUrl, because loadUrl schedules the timeout only when both are non-null.
        readIntentExtras();
        initTimeoutRunnable();
        initViews();
        initHandler();
        initTitleAndUrl();
    }

    private void initTimeoutRunnable() {
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs 30 s after the last loadUrl unless a 100% progress callback removed it
                // first, and leaves the no-data view up so the user can retry.
                timedOut = true;
                loadFailed = true;
                hideWebView();
                hideProgressBar();
                showNoData();
            }
        };
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra(EXTRA_TITLE);
            // A literal "undefined" title counts as no title, which leaves the header blank.
            if (title != null && title.equals("undefined")) {
                title = null;
            }
            url = intent.getStringExtra(EXTRA_URL);
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        appInterface = new WebAppInterface(this, webView);
        // Page scripts reach appInterface under the name Platform; onDestroy releases it after the
        // WebView.
        webView.addJavascriptInterface(appInterface, "Platform");
        WebViewInterfaceUtils.setFullFunctionForWebView(
                getApplicationContext(), webView, false);
        WebChromeClient client = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
                // Only the 100% callback settles the outcome; lower values just feed the bar and
                // check the network.
                if (newProgress >= 100) {
                    if (timedOut) {
                        timedOut = false;
                        return;
                    }
                    // there might already be an error when the page finished
                    if (!loadFailed) {
                        hideNoData();
                        injectCss();
                    } else {
                        showNoData();
                    }
                    if (handler != null && timeoutRunnable != null) {
                        // remove timeout anyway
                        handler.removeCallbacks(timeoutRunnable);
                    }
                } else {
                    // Losing the network mid-load marks the load failed, so the coming 100%
                    // callback shows the no-data view instead of injecting CSS.
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext()) == false) {
                        loadFailed = true;
                    }
                }
            }
        };
        webView.setWebChromeClient(client);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL means the WebView never navigates on its own, so
                // each in-page hop goes back through loadUrl and gets fresh flags and a fresh
                // timeout.
                final WebView.HitTestResult result = view.getHitTestResult();

                // A Taobao link that opens in the Taobao app closes this page;
                // anything else keeps the usual WebView handling
                if (TaobaoUtils.isTaobaoUrl(url)
                        && TaobaoUtils.openInTaobao(getApplicationContext(),
                        url)) {
                    finish();
                } else if (shouldLoadInPage(url, result)) {
                    loadUrl(url);
                    if (handler != null && pageFinishedRunnable != null) {
                        // cancel onpagefinished event if the url is redirected
                        handler.removeCallbacks(pageFinishedRunnable);
                    }
                }

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadFailed = true;
            }

            @Override
            public void onPageStarted(WebView view, String inUrl, Bitmap favicon) {
                super.onPageStarted(view, inUrl, favicon);
                // Each new page hides the content, shows the spinner and drops any pending finish
                // step from the previous page, so a half-loaded redirect is never revealed.
                hideWebView();
                showProgressBar();
                if (handler != null && pageFinishedRunnable != null) {
                    handler.removeCallbacks(pageFinishedRunnable);
                }
            }

            @Override
            public void onPageFinished(WebView view, String inUrl) {
                super.onPageFinished(view, inUrl);
                if (handler != null) {
                    if (pageFinishedRunnable == null) {
                        pageFinishedRunnable = new Runnable() {
                            @Override
                            public void run() {
                                finishLoading();
                            }
                        };
                    }

                    // The finish step runs 500 ms later; a redirect or a new onPageStarted in that
                    // window removes it, so only the last page of a redirect chain reaches
                    // finishLoading.
                    handler.postDelayed(pageFinishedRunnable, POST_DELAY_MS);
                }
            }
        });

        pageProgressBar = (CarProgressbar) findViewById(R.id.page_progressbar);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        noDataView = (CarNoDataView) findViewById(R.id.no_data_view);
        noDataView.setRefrshBtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry loads the current url field, which loadUrl updates on every navigation, so
                // it repeats the last page tried rather than the first.
                loadUrl(url);
            }
        });
    }

    private void initTitleAndUrl() {
        TextView titleTv = (TextView) findViewById(R.id.toptitle);
        titleTv.setText(null);

        // The title view is cleared first, so a missing or empty extra leaves it blank; likewise a
        // missing or empty url loads nothing.
        if (null != title && !TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        if (null != url && !TextUtils.isEmpty(url)) {
            updateProgress(0);
            loadUrl(url);
        }
    }

    private void initHandler() {
        handler = new Handler();
    }

    private void loadUrl(String url) {
        if (webView != null) {
            // Resets per-load state before starting: both flags, the error view, and a fresh 30 s
            // timeout that replaces any earlier one.
            loadFailed = false;
            timedOut = false;
            hideNoData();
            if (handler != null && timeoutRunnable != null) {
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, timeoutMs);
            }

            // Storing the address here keeps retry and reloadPage pointed at the latest page.
            this.url = url;
            webView.loadUrl(url);
        }
    }

    private boolean shouldLoadInPage(String url, WebView.HitTestResult result) {
        boolean shouldLoad = true;

        if (url != null) {
            if (url.startsWith("tmall://") || url.startsWith("suning://")) {
                shouldLoad = false;
            }
        } else {
            shouldLoad = false;
        }

        // with Taobao installed, its download page is not shown
        if (shouldLoad && AppUtils.isPackageInstalled(getApplicationContext(),
                "com.taobao.taobao")) {
            if (url != null
                    && url.startsWith("http://h5.m.taobao.com")
                    && url.contains("downLoad")) {
                shouldLoad = false;
            }
        }

        if (shouldLoad && result != null && url.startsWith("taobao://")) {
            Uri data = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.taobao.taobao");
            AppUtils.startActivitySafely(getApplicationContext(), intent);
            shouldLoad = false;
        } else if (shouldLoad && result != null && url.endsWith(".apk")) {
            Uri data = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.startActivitySafely(getApplicationContext(), intent);
            shouldLoad = false;
        }

        return shouldLoad;
    }

    private void injectCss() {
        if (webView != null) {
            try {
                // Builds a javascript: URL that appends a stylesheet link to the first head
                // element; it runs after each successful 100% callback, and an exception here only
                // skips the styling.
                String script = "javascript:{ var head = document.getElementsByTagName('head'); "
                        + " var link=document.createElement('link');  "
                        + " link.setAttribute('rel', 'stylesheet'); "
                        + " link.setAttribute('type', 'text/css'); "
                        + " link.setAttribute('href', '"
                        + "http://static.example/js_css/site_inject.css"
                        + "');   head[0].appendChild(link); }";
                webView.loadUrl(script);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The visibility helpers change a view only when its state differs; the WebView and spinner
     * use INVISIBLE so they keep their layout space, while the no-data view and page spinner use
     * GONE.
     */
    private void showWebView() {
        if (webView != null) {
            if (webView.getVisibility() != View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideWebView() {
        if (webView != null) {
            if (webView.getVisibility() != View.INVISIBLE) {
                webView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showNoData() {
        if (noDataView != null) {
            if (noDataView.getVisibility() != View.VISIBLE) {
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideNoData() {
        if (noDataView != null) {
            if (noDataView.getVisibility() != View.GONE) {
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    private void showProgressBar() {
        if (progressBar != null) {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideProgressBar() {
        if (progressBar != null) {
            if (progressBar.getVisibility() != View.INVISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Maps WebView progress onto the bar through targetProgress: at stage 1, 60 becomes 30; at
     * later stages, 60 with 40 shown becomes 3 + 40 = 43. Results are capped at 95, only a rise
     * above the shown value schedules the animation, and targetProgress never moves backward here.
     */
    private void updateProgress(int inProgress) {
        if (progressBar != null) {
            int currentProgress = progressBar.getProgress();
            int newProgress = inProgress;
            if (progressStage == 1) {
                newProgress = (int) (inProgress * PROGRESS_FACTOR);
            } else if (progressStage > 1) {
                // later loads only nudge the bar forward
                newProgress = (int) (inProgress * 5 / 100.0F) + currentProgress;
            }

            // A 100% report ends the current stage, so further loads before the reset use the
            // small-step formula.
            if (inProgress >= 100) {
                ++progressStage;
            }

            if (newProgress >= MAX_PROGRESS) {
                newProgress = MAX_PROGRESS;
            }

            if (newProgress > currentProgress) {
                int oldProgress = targetProgress;
                if (newProgress > oldProgress) {
                    targetProgress = newProgress;
                }

                scheduleProgressUpdate();
            }
        }
    }

    /**
     * Advances the bar one point per posted run until it meets targetProgress; the runnable is
     * created once and reused, and the handler, view and destroyed checks stop it after onDestroy.
     */
    private void scheduleProgressUpdate() {
        if (handler == null || progressBar == null || destroyed) {
            return;
        }
        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        int currentProgress = progressBar.getProgress();
                        if (currentProgress < targetProgress) {
                            progressBar.setProgress(++currentProgress);
                            scheduleProgressUpdate();
                        } else if (targetProgress == 100) {
                            hideProgressBar();
                            progressStage = 1;
                            progressBar.setProgress(0);
                            targetProgress = 0;
                        }
                    }
                }
            };
        }
        handler.post(progressRunnable);
    }

    private void finishLoading() {
        if (handler == null || destroyed) {
            return;
        }

        // Setting 100 lets the bar pass the 95 cap from updateProgress and complete its reset.
        targetProgress = 100;
        scheduleProgressUpdate();

        // The WebView appears only when no error was recorded; loadFailed is then cleared, while a
        // no-data view that is already shown is not hidden here.
        if (!loadFailed) {
            showWebView();
        }
        loadFailed = false;
    }

    @Override
    public void showPageLoading() {
        if (pageProgressBar != null) {
            if (pageProgressBar.getVisibility() != View.VISIBLE) {
                pageProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hidePageLoading() {
        if (pageProgressBar != null) {
            if (pageProgressBar.getVisibility() != View.GONE) {
                pageProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void reloadPage() {
        loadUrl(url);
    }

    /**
     * Ignores any title passed in; the header text is set only in initTitleAndUrl.
     */
    @Override
    public void setTitle(String title) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so share flows started from the page get their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void releaseWebView() {
        // Nulling the field after destroying makes the helper methods that check webView do
        // nothing.
        if (webView != null) {
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        UMShareAPI.get(this).release();
        releaseWebView();

        if (appInterface != null) {
            appInterface.destory();
            appInterface = null;
        }

        if (backButton != null) {
            backButton.setOnClickListener(null);
            backButton = null;
        }

        if (pageProgressBar != null) {
            pageProgressBar = null;
        }
        if (noDataView != null) {
            noDataView.setRefrshBtClickListner(null);
        }

        // Removing all three runnables before dropping the handler keeps a queued timeout, finish
        // or progress step from touching released views; with handler null, later scheduling calls
        // return early.
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacks(pageFinishedRunnable);
            handler.removeCallbacks(progressRunnable);
            handler = null;
        }

        timeoutRunnable = null;
        pageFinishedRunnable = null;
        progressRunnable = null;
    }
}
