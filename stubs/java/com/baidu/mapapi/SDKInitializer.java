// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): SDKInitializer.
// Initialising loads no native engine; the call is only recorded.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static volatile Context initializedContext;

    public static void initialize(Context context) {
        initializedContext = context;
    }

    /** Test hook: true once initialize has been called. */
    public static boolean isInitialized() {
        return initializedContext != null;
    }
}
