// Stand-in for Alibaba OneSDK's com.alibaba.sdk.android.login.WebViewService: the Taobao sign-in
// hook for a WebView. The stand-in AlibabaSDK offers no such service (sign-in never happens).
package com.alibaba.sdk.android.login;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface WebViewService {

    void bindWebView(WebView webView, WebViewClient webViewClient);

    void releaseWebView(WebView webView);
}
