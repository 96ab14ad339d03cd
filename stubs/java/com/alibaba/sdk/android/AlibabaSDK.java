// Stand-in for Alibaba OneSDK's com.alibaba.sdk.android.AlibabaSDK (no Taobao sign-in here): it
// offers no service, so getService answers null, as the real SDK does for a service it has not
// set up.
package com.alibaba.sdk.android;

public class AlibabaSDK {

    public static <T> T getService(Class<T> serviceType) {
        return null;
    }
}
