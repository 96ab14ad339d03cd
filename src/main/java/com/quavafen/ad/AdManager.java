/*
 * A lazily created singleton that holds the application context, the queue from HttpRequestFactory
 * and one listener that receives every result. Setting a new listener redirects the answers of
 * requests already in flight. Both request methods send through post, which reports no ad at once
 * when the queue or params are missing, and also on any network error. release drops the listener
 * and the singleton, so the next getInstance builds a fresh one.
 */
package com.quavafen.ad;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.ad.request.AdJsonRequest;
import com.quavafen.ad.request.AdRequestParams;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the main-screen ad from the ad server (request.AdManager.getRequestUrl) and sends its
 * trackers. requestAd asks in the DSP form and hands over the whole answer when it holds an ad
 * (result code 70200 and a "batch_ma" entry); requestCommonAd asks in the common form and hands
 * over the answer's "ad" object. Anything else is reported as no ad.
 */
public class AdManager {

    private static final String LOG_TAG = "MainDspAd";
    private static final String MAIN_AD_UNIT_ID = "YOUR_IFLY_MAIN_AD_UNIT_ID";
    private static final int AD_WIDTH = 200;
    private static final int AD_HEIGHT = 200;
    /**
     * Any other rc counts as no ad, including a missing one, which optInt reads as 0.
     */
    private static final int RESULT_OK = 70200;

    private static AdManager instance;

    private Context context;
    private RequestQueue requestQueue;
    /**
     * Read when each answer arrives; null means answers are dropped.
     */
    private AdCallback listener;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private AdManager() {
        context = QuavafenApplication.getContext();
        requestQueue = HttpRequestFactory.getRequestQueue(context);
    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

    public void requestAd() {
        JSONObject params = AdRequestParams.buildAdRequest(context, MAIN_AD_UNIT_ID, AD_WIDTH, AD_HEIGHT,
                false, true);
        post(params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Null when the key is missing or is not an array.
                JSONArray ads = response.optJSONArray("batch_ma");
                if (listener == null) {
                    return;
                }
                // For example, rc 70200 with an empty batch_ma array still ends in onAdFailed.
                if (response.optInt("rc") == RESULT_OK && ads != null && ads.length() > 0) {
                    listener.onAdLoaded(response);
                } else {
                    listener.onAdFailed();
                }
            }
        });
    }

    public void requestCommonAd() {
        JSONObject params = AdRequestParams.buildDefaultAdRequest(context, MAIN_AD_UNIT_ID, AD_WIDTH, AD_HEIGHT);
        try {
            // On top of the default request, this param asks for the common form.
            params.put("tramaterialtype", "common");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener == null) {
                    return;
                }
                com.alibaba.fastjson.JSONObject ad = null;
                if (response.optInt("rc") == RESULT_OK) {
                    // The org.json answer is turned into text and parsed again by fastjson. A
                    // missing "ad" key leaves ad null, which ends in onAdFailed.
                    ad = JSON.parseObject(response.toString()).getJSONObject("ad");
                }
                if (ad != null) {
                    listener.onAdLoaded(ad);
                } else {
                    listener.onAdFailed();
                }
            }
        });
    }

    private void post(JSONObject params, Response.Listener<JSONObject> responseListener) {
        // Fails at once, without a request, when the queue or params are missing.
        if (requestQueue == null || params == null) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }
        // The URL comes from the request package's AdManager, not from this class.
        requestQueue.add(new AdJsonRequest(com.quavafen.ad.request.AdManager.getRequestUrl(), params,
                responseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        }));
    }

    /**
     * Pings each tracker of a shown or clicked ad; event ("adshow" or "click") and the landing page
     * only go to the log.
     */
    public void reportClickTrackers(JSONArray trackers, String event, String landing) {
        if (trackers == null) {
            return;
        }
        for (int i = 0; i < trackers.length(); i++) {
            // optString with a null default gives null for an index with no value, and ping skips
            // it.
            ping(trackers.optString(i, null), event, landing);
        }
    }

    public void reportClickTrackers(com.alibaba.fastjson.JSONArray trackers, String event, String landing) {
        if (trackers == null) {
            return;
        }
        for (int i = 0; i < trackers.size(); i++) {
            // fastjson's getString gives null for a null element, and ping skips it.
            ping(trackers.getString(i), event, landing);
        }
    }

    private void ping(String url, String event, String landing) {
        // A null or empty URL, or a missing context, sends nothing.
        if (!TextUtils.isEmpty(url) && context != null) {
            LogUtils.debug(LOG_TAG, event + " " + url + " -> " + landing);
            // The ping itself goes through the request package's AdManager.
            com.quavafen.ad.request.AdManager.getInstance(context).pingUrl(url);
        }
    }

    public void release() {
        // Queued requests are not cancelled; their answers meet a null listener and are dropped.
        listener = null;
        instance = null;
    }
}
