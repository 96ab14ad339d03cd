// Stand-in for Baidu mobads' com.baidu.mobads.AdViewListener: events of a banner AdView. The
// stand-in AdView fills no ad, so only onAdFailed is ever called.
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {

    void onAdReady(AdView adView);

    void onAdShow(JSONObject info);

    void onAdClick(JSONObject info);

    void onAdFailed(String reason);

    void onAdSwitch();

    void onAdClose(JSONObject info);
}
