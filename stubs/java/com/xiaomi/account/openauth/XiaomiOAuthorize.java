// Stand-in for Xiaomi OAuth's com.xiaomi.account.openauth.XiaomiOAuthorize (no Xiaomi account
// service here). It never signs anyone in: startGetAccessToken and callOpenApi return futures whose
// getResult throws OperationCanceledException, as when the user cancels.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;

public class XiaomiOAuthorize {

    /**
     * The app id, redirect URL and scope are dropped here, while the Xiaomi SDK keeps them for its
     * sign-in request.
     */
    public XiaomiOAuthorize setAppId(long appId) {
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scope) {
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetAccessToken(Activity activity) {
        return new CancelledFuture<>();
    }

    public XiaomiOAuthFuture<String> callOpenApi(Context context, long appId, String path,
            String accessToken, String macKey, String macAlgorithm) {
        return new CancelledFuture<>();
    }

    private static final class CancelledFuture<V> implements XiaomiOAuthFuture<V> {

        @Override
        public V getResult() throws OperationCanceledException {
            throw new OperationCanceledException("user cancelled the Xiaomi sign-in");
        }
    }
}
