/*
 * The two onAdLoaded overloads differ only by JSON type, so a null argument needs a cast to choose
 * one.
 */
package com.quavafen.ad;

/**
 * Told the answer of a main-screen ad request: a DSP answer (org.json, with its "batch_ma"), a
 * common-form ad (fastjson), or that no ad came.
 */
public interface AdCallback {

    void onAdLoaded(org.json.JSONObject adData);

    void onAdLoaded(com.alibaba.fastjson.JSONObject adData);

    void onAdFailed();
}
