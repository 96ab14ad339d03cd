/*
 * Shows the tip as a short toast with fixed text on the context given at construction.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.widget.Toast;

/**
 * A short tip shown over whatever screen is in front just after a phone call was started from
 * the app. Works with the application context.
 */
public class CallTipPopup {

    private final Context context;

    public CallTipPopup(Context context) {
        this.context = context;
    }

    public void show() {
        // Each call makes and shows a new toast.
        Toast.makeText(context, "正在拨打电话…", Toast.LENGTH_SHORT).show();
    }
}
