package com.quavafen.webview.appinterface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.quavafen.utils.AppUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Set-up, loading and tear-down shared by the app's web pages.
 */
public class WebViewInterfaceUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Save-data mode (settings: no images over mobile data); pages that allow it then load without
     * network images.
     */
    private static volatile boolean blockNetworkImage = false;

    public static void setWebViewBlockNetworkImage(boolean block) {
        blockNetworkImage = block;
    }

    public static void setFullFunctionForWebView(Context context, WebView webView) {
        setFullFunctionForWebView(context, webView, true);
    }

    /**
     * Turns on what the app's pages use: JavaScript, DOM storage, databases and the app cache, wide
     * viewport. canBlockNetworkImg lets save-data mode block the page's network images.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setFullFunctionForWebView(Context context, WebView webView, boolean canBlockNetworkImg) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        if (context != null) {
            settings.setAppCachePath(context.getApplicationContext().getDir("webview_cache", Context.MODE_PRIVATE).getPath());
        }
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBlockNetworkImage(canBlockNetworkImg && blockNetworkImage);
    }

    /**
     * The same set-up for pages shown in the system WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setFullFunctionForWebView(Context context, android.webkit.WebView webView, boolean canBlockNetworkImg) {
        if (webView == null) {
            return;
        }
        android.webkit.WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBlockNetworkImage(canBlockNetworkImg && blockNetworkImage);
    }

    /**
     * POSTs data (a JSON object, sent as its text) to url and shows the answer.
     */
    public static void postUrlData(WebView webView, String url, JSONObject data) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        String body = data != null ? data.toString() : "{}";
        webView.postUrl(url, body.getBytes(UTF_8));
    }

    /**
     * Hands a link the page cannot load itself (tel:, sms:, mailto:, market:, other apps' schemes)
     * to the app that handles it. Returns false for web links, which the page loads.
     */
    public static boolean handleUrlIntent(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("javascript:")
                || lower.startsWith("about:") || lower.startsWith("file:") || lower.startsWith("data:")) {
            return false;
        }
        try {
            Intent intent;
            if (lower.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Hands a web link of another site than the page's own (pageUrl's host) to the browser, so
     * that the app's JavaScript bridge serves only that site. Returns false for the page's own
     * site and for links that are no web pages.
     */
    public static boolean openOtherSite(Context context, String url, String pageUrl) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (context == null || TextUtils.isEmpty(pageUrl) || uri.getHost() == null
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                || uri.getHost().equalsIgnoreCase(Uri.parse(pageUrl).getHost())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(context, intent);
        return true;
    }

    /**
     * Stops the page, takes the WebView out of its parent and destroys it.
     */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            webView.stopLoading();
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same for pages shown in the system WebView.
     */
    public static void destroyWebView(android.webkit.WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            webView.stopLoading();
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
