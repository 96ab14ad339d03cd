/*
 * Sends the worth-buy page request as a POST through the Volley queue of BaseNetController, from
 * one lazily made instance. Each call takes the params from createParams, adds channelid and
 * start, and sends encodeParams of them as the body; the listener gets the answer parsed as a
 * JSONObject.
 */
package com.quavafen.worth.main;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.quavafen.AppConfig;

import org.json.JSONObject;

/**
 * Asks the discovery page (a full URL) for worth-buy tags and items. Unlike the function-id
 * requests, the listener gets the whole answer, so the tags sit under its "data" object.
 */
public class WorthMainRequester extends BaseNetController {

    private static WorthMainRequester instance;

    private WorthMainRequester() {
        super();
    }

    /**
     * Synchronized so that concurrent first calls cannot make two instances.
     */
    public static synchronized WorthMainRequester getInstance() {
        if (instance == null) {
            instance = new WorthMainRequester();
        }
        return instance;
    }

    @Override
    protected String getServiceName() {
        return null;
    }

    /**
     * channelid is the tag id (0 for the first page of every tag) and start the page number,
     * counted from 1. JSONObject.put may throw, and the throws clause passes it on.
     */
    public void request(String url, int channelid, int start, Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener) throws Exception {
        JSONObject params = createParams();
        params.put("channelid", channelid);
        params.put("start", start);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, encodeParams(params),
                listener, errorListener);
        // Not sent again on a timeout, as with the other backend requests.
        request.setRetryPolicy(new DefaultRetryPolicy(AppConfig.TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley runs the request later and, by default, calls back on the main thread, so request
        // returns before any answer arrives.
        requestQueue.add(request);
    }
}
