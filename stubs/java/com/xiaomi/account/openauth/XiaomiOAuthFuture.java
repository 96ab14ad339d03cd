// Stand-in for Xiaomi OAuth's com.xiaomi.account.openauth.XiaomiOAuthFuture: the pending answer of
// a XiaomiOAuthorize call. The stand-in's answers always end in OperationCanceledException (the
// user cancelled the Xiaomi sign-in).
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

public interface XiaomiOAuthFuture<V> {

    V getResult() throws OperationCanceledException, IOException, XMAuthericationException;
}
