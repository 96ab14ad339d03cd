// Stand-in for Xiaomi OAuth's com.xiaomi.account.openauth.XMAuthericationException: an
// authentication failure that XiaomiOAuthFuture.getResult may throw (the stand-in's never does).
package com.xiaomi.account.openauth;

public class XMAuthericationException extends Exception {
}
