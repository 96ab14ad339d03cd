// Stand-in for Xiaomi OAuth's com.xiaomi.account.openauth.XiaomiOAuthResults: the tokens of a
// finished sign-in. The stand-in never signs anyone in, so none is ever made.
package com.xiaomi.account.openauth;

public final class XiaomiOAuthResults {

    private XiaomiOAuthResults() {
    }

    public boolean hasError() {
        return true;
    }

    public String getAccessToken() {
        return null;
    }

    public String getMacKey() {
        return null;
    }

    public String getMacAlgorithm() {
        return null;
    }
}
