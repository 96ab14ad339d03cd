// Stand-in for Baidu mobads' com.baidu.mobads.AdView (no Baidu ad server here): an empty banner
// view that fills no ad. Each listener set gets onAdFailed on the main looper.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

    public AdView(Context context, String adPlaceId) {
        super(context);
    }

    public void setListener(final AdViewListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no ad");
            }
        });
    }

    /**
     * Does nothing here, while the SDK's destroy releases the banner.
     */
    public void destroy() {
    }
}
