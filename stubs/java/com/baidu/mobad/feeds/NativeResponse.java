// Stand-in for Baidu mobads' com.baidu.mobad.feeds.NativeResponse: one native (feed) ad. The
// stand-in BaiduNative fills none, so none exists.
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {

    String getTitle();

    String getBrandName();

    String getImageUrl();

    String getAdLogoUrl();

    void handleClick(View view);

    void recordImpression(View view);
}
