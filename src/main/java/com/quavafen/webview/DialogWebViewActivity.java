/*
 * Shows a web page in a dialog-style screen: a transparent WebView over a layout whose background
 * stays clear until loading ends, plus a close button, a spinner and a retry view. onCreate reads
 * the launch extras, arms a 30 second timeout, sets the loading state and calls loadUrl, which
 * sends either a POST with a JSON body or a GET with extra headers. The progress callback, the
 * error callback and the timeout task share the loadFailed and timedOut flags, and these decide
 * whether the page or the no-data view ends up visible. The retry view resets the flags, re-arms
 * the timeout and loads again.
 */
package com.quavafen.webview;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quavafen.base.activity.BaseActivity;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogWebViewActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "DialogWebViewActivity";

    /**
     * Extra keys read by readIntent. KEY_USE_POST and KEY_WITH_HEAD default to true and
     * KEY_IS_ADD_POINT to false; KEY_URL and KEY_DATA may be absent.
     */
    public static final String KEY_URL              = "key_url";
    public static final String KEY_IS_ADD_POINT     = "key_isaddpoint";
    public static final String KEY_DATA             = "key_data";
    public static final String KEY_WITH_HEAD        = "key_with_head";
    public static final String KEY_USE_POST         = "key_use_post";

    private final boolean keepAlive      = false;
    /**
     * Delay before timeoutTask switches to the no-data view: 1000 * 30 ms, that is 30 seconds.
     */
    private final long TIMEOUT_MILLIS = 1000 * 30;
    private              WebView          webView;

    private              ProgressBar      progressBar;

    private              CarNoDataView    noDataView;

    /**
     * Body for the POST path. It lives across retries, and JSONObject.put replaces an existing
     * key, so a repeated loadUrl rewrites the same fields instead of adding new ones.
     */
    private              JSONObject       postParams = new JSONObject();

    private              String           url;

    private              WebAppInterface  webAppInterface;

    private Handler handler = new Handler();
    private Runnable timeoutTask;

    private View rootView;
    private ImageView closeButton;

    private boolean addPoint;
    /**
     * Set by the error callback, by the progress callback when the network is unavailable, or by
     * the timeout. It is read once progress reaches 100.
     */
    private boolean loadFailed = false;
    /**
     * Set only by timeoutTask, so that the progress callback arriving after a timeout leaves the
     * no-data view in place and just clears this flag.
     */
    private boolean timedOut = false;
    private boolean usePost = true;
    private boolean withHead = true;
    private String requestData = null;


    /**
     * Order matters: the timeout task must exist before it is posted, and the views must be found
     * before showProgress and hideWebView, whose null checks would otherwise skip them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
        setContentView(R.layout.dialog_webview_layout);
        readIntent();
        createTimeoutTask();
        initViews();
        loadFailed = false;
        showProgress();
        hideWebView();

        // Removing first keeps at most one pending run of the timeout.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, TIMEOUT_MILLIS);

        loadUrl();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra(KEY_URL);
            addPoint = intent.getBooleanExtra(KEY_IS_ADD_POINT,false);
            usePost = intent.getBooleanExtra(KEY_USE_POST,true);
            withHead = intent.getBooleanExtra(KEY_WITH_HEAD,true);
            requestData = intent.getStringExtra(KEY_DATA);
        }
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        rootView = findViewById(R.id.dialog_webview_layout);
        // The background starts fully transparent and only gets alpha 255 when progress reaches
        // 100, so the backdrop becomes opaque only when loading ends.
        rootView.getBackground().setAlpha(0);
        rootView.setOnClickListener(this);

        closeButton = (ImageView) findViewById(R.id.dialog_webview_close_bt);
        closeButton.setOnClickListener(this);

        noDataView = (CarNoDataView) findViewById(R.id.no_data_view);
        noDataView.setRefrshBtClickListner(this);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        webView = (WebView) findViewById(R.id.dialog_webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);

        webAppInterface = new WebAppInterface(this);
        webAppInterface.setWebView(webView);
        // Page scripts reach webAppInterface under the global name Platform.
        webView.addJavascriptInterface(webAppInterface, "Platform");
        WebViewInterfaceUtils.setFullFunctionForWebView(getApplicationContext(), webView, false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view,int progress) {
                // Progress 100 marks the end of a load whether it succeeded or not, so the outcome
                // is taken from loadFailed.
                if (progress >= 100) {
                    closeButton.setVisibility(View.VISIBLE);
                    rootView.getBackground().setAlpha(255);

                    // A timeout already showed the no-data view. This late completion only clears
                    // timedOut, and loadFailed stays true until a retry resets it.
                    if(timedOut){
                        timedOut = false;
                    }else {

                        if (!loadFailed) {
                            hideProgress();
                            hideNoData();
                            showWebView();
                        } else {
                            showNoData();
                            hideProgress();
                            hideWebView();
                            // Cleared so the next completion without errors shows the page.
                            loadFailed = false;
                        }

                        // The load finished in time, so the pending timeout is cancelled.
                        if (handler != null && timeoutTask != null) {
                            handler.removeCallbacks(timeoutTask);
                        }
                    }

                } else {
                    // While loading, a lost connection counts as a failure even if no error
                    // callback arrives.
                    if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        loadFailed = true;
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView,int errorCode,String description,String failingUrl) {
                super.onReceivedError(webView,errorCode,description,failingUrl);

                // Only records the failure; the views switch when progress reaches 100 or the
                // timeout fires.
                loadFailed = true;
            }



            @Override
            public boolean shouldOverrideUrlLoading(WebView webView,String url) {
                boolean isIntercept = false;
                if (WebViewInterfaceUtils.handleUrlIntent(DialogWebViewActivity.this,url)) {
                    isIntercept = true;
                } else {
                    webView.loadUrl(url);
                }

                return isIntercept;
            }

        });

    }

    /**
     * Both paths send phead only when withHead is set and data only when KEY_DATA is non-empty.
     * add_or_check, as the string 1, is sent only on the POST path.
     */
    private void loadUrl() {
        if(usePost){
            try {
                if(withHead){
                    postParams.put("phead",BaseNetController.getPheadJson());
                }
                if(addPoint)
                    postParams.put("add_or_check","1");

                if(requestData != null && !TextUtils.isEmpty(requestData)){
                    postParams.put("data",requestData);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

            WebViewInterfaceUtils.postUrlData(webView, url, postParams);
        } else {
            // On the GET path the same values travel as request headers, with phead as its JSON
            // text.
            HashMap<String,String> headMap = new HashMap<>();
            if(withHead){
                headMap.put("phead",BaseNetController.getPheadJson().toString());
            }
            if(requestData != null && !TextUtils.isEmpty(requestData)){
                headMap.put("data",requestData);
            }
            // With no extra headers, the one-argument load is used.
            if(headMap.isEmpty())
                webView.loadUrl(url);
            else
                webView.loadUrl(url, headMap);
        }
    }

    /**
     * Posted through handler TIMEOUT_MILLIS after each load starts. It flags both timedOut and
     * loadFailed and shows the no-data view.
     */
    private void createTimeoutTask() {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                timedOut = true;
                loadFailed = true;
                hideWebView();
                hideProgress();
                showNoData();
            }
        };
    }

    /**
     * The show and hide helpers check for null and skip setVisibility when the view is already in
     * the target state. The WebView is hidden with INVISIBLE, the other views with GONE.
     */
    private void showWebView() {
        if (webView != null && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void hideWebView() {
        if (webView != null && webView.getVisibility() != View.INVISIBLE) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    private void showProgress() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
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
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Every result is also forwarded to UMShareAPI.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Nulls webView after destroying it, so the second call, from onDetachedFromWindow or
     * onDestroy, does nothing.
     */
    private void destroyWebView(){
        if(webView!=null){
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        destroyWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        UMShareAPI.get(this).release();
        destroyWebView();
        if (webAppInterface != null) {
            webAppInterface.destory();
            webAppInterface = null;
        }
        webView = null;

        if (progressBar != null) {
            progressBar.clearAnimation();
            progressBar = null;
        }

        if (noDataView != null) {
            noDataView.setRefrshBtClickListner(null);
            noDataView = null;
        }

        // The handler is cleared and nulled here, which is why the progress callback and onClick
        // check it before use.
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
            handler = null;
        }
        timeoutTask = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retry path. It runs only while the WebView and interface still exist, repeats
            // onCreate's reset of flags and views, re-arms the timeout and loads again.
            case R.id.no_data_view:
                if (webView != null && webAppInterface != null) {
                    loadFailed = false;
                    timedOut = false;
                    showProgress();
                    hideNoData();
                    hideWebView();

                    if(handler!=null && timeoutTask!=null){
                        handler.removeCallbacks(timeoutTask);
                        handler.postDelayed(timeoutTask, TIMEOUT_MILLIS);
                    }

                    loadUrl();
                }
                break;
            // A tap on the root layout itself, outside child views that take the click, closes the
            // screen just like the close button.
            case R.id.dialog_webview_layout:
            case R.id.dialog_webview_close_bt:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * The same fade pair as in onCreate is applied on exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
    }

}
