// Stand-in for React Native's com.facebook.react.bridge.UiThreadUtil: posts work to the main
// looper, as the real one does.
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
