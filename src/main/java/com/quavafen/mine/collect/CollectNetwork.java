/*
 * Builds the two collect requests, one that submits entries and one that fetches a list page, as
 * JSON parameters and queues them on the shared Volley request queue. Each request receives the
 * caller's listeners unchanged. The base controller supplies getUrl, createParams and
 * encodeParams, and getServiceName tells it which service to address.
 */
package com.quavafen.mine.collect;

import android.content.Context;

import com.android.volley.Response;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.base.net.JsonResultRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏请求控制器
 */
public class CollectNetwork extends BaseNetController{
    
    /** enabled or not */
    private final boolean enabled=false;
    
    /** tag for log */
    private final String tag="CollectNetControler";

    /**
     * @param context
     */
    public CollectNetwork(Context context) {
        super();
        this.context = context;
        // The queue comes from HttpRequestFactory for this context and must be set before either
        // request method is called.
        this.requestQueue = HttpRequestFactory.getRequestQueue(this.context);
    }

    /**
     * submit items
     * @param items
     * @param op
     */
    public void submitItems(int op,ArrayList<CollectItem> items
            ,Response.Listener<JSONObject> listener,Response.ErrorListener errorListener) throws JSONException{
        // 19: submit collect items api
        String url = getUrl(19);
        JSONObject json = createParams();
        // A JSONException from put propagates to the caller, and CollectManager catches it and
        // reports a failure.
        json.put("op", op);
        // toJsonArray returns null for a null list, and putting a null value makes org.json remove
        // the list key.
        json.put("list", CollectJsonHelper.toJsonArray(items));
        requestQueue.add(new JsonResultRequest(url,encodeParams(json),listener,errorListener));
    }
    
    /**
     * fetch page
     * @param type
     * @param pageid
     */
    public void fetchPage(int type,int pageid,Response.Listener<JSONObject> listener,Response.ErrorListener errorListener) throws JSONException{
        // 20: get collect list api
        String url = getUrl(20);
        JSONObject json = createParams();
        json.put("type", type);
        // pageid is the page cursor; CollectManager treats 0 as the first page.
        json.put("pageid", pageid);
        requestQueue.add(new JsonResultRequest(url,encodeParams(json),listener,errorListener));
    }

    @Override
    protected String getServiceName() {
        return "live_service";
    }

    /**
     * release
     */
    public void release(){
        // Clears this class's context and queue before the base release runs.
        context = null;
        requestQueue = null;
        super.release();
    }
}
