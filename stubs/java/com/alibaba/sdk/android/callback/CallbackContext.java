// Stand-in for Alibaba OneSDK's com.alibaba.sdk.android.callback.CallbackContext: hands activity
// results to a pending OneSDK sign-in. The stand-in starts none, so no result is its own (false).
package com.alibaba.sdk.android.callback;

import android.content.Intent;
import android.webkit.WebView;

public class CallbackContext {

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, WebView webView) {
        return false;
    }
}
