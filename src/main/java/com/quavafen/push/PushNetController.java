/*
 * Network client for the push feature. Each request method fills a parameter object from the base
 * controller's createParams, encodes it, wraps it in a JsonResultRequest and adds it to the shared
 * Volley request queue. unbindClient reports results to listeners supplied by the caller, while
 * sendTypeReport and logMessageView ignore responses. destroyInstance calls releaseReferences,
 * which drops the context and queue, and clears the singleton, so the next getInstance builds a
 * new one.
 */
package com.quavafen.push;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.push.data.MessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNetController extends BaseNetController {


    private static PushNetController instance = null;

    private final boolean debugEnabled = false;
    private final String TAG = "PushNetControler";

    private PushNetController(Context ctx) {
        this.context = ctx;
        // The request queue comes from HttpRequestFactory for the stored context.
        this.requestQueue = HttpRequestFactory.getRequestQueue(this.context);
    }

    /**
     * The first caller's context is kept; later calls return the same instance whatever they pass.
     */
    public synchronized static PushNetController getInstance(Context context) {
        if (null == instance) {
            instance = new PushNetController(context);
        }
        return instance;
    }

    @Override
    protected String getServiceName() {
        return "push_service";
    }

    public void unbindClient(String gtId,String logoutToken,int platformtype,Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) throws org.json.JSONException{
        // Sends the platform type, client id and logout token; the token can be empty, as
        // registerPlatform passes "".
        final String url = getUrl(666);
        JSONObject params = createParams();
        params.put("type",platformtype);
        params.put("gtId",gtId);
        params.put("logoutToken",logoutToken);
        JsonResultRequest jsonRequest = new JsonResultRequest(url, encodeParams(params), listener, errorListener);
        // Volley retry policy: 30,000 ms timeout, up to 3 retries, and a backoff multiplier of 0,
        // so the timeout does not grow between attempts.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 0f));
        requestQueue.add(jsonRequest);
    }

    public void sendTypeReport(final int platformtpye)throws Exception{
        // Same endpoint and fields as unbindClient, with empty ids; both listeners do nothing, so
        // the caller never sees the outcome, and JSON errors propagate as Exception.
        final String url = getUrl(666);
        JSONObject params = createParams();
        params.put("type",platformtpye);
        params.put("gtId","");
        params.put("logoutToken","");
        JsonResultRequest jsonRequest = new JsonResultRequest(url, encodeParams(params), new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        );
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 0f));
        requestQueue.add(jsonRequest);
    }

    public void logMessageView(String ck_code,MessageInfo message){
        // Only messages whose client stat is 1 are logged; others send nothing, and a JSON error
        // while building the parameters is swallowed.
        if(message.getClientStat()==1) {
            try {
                JSONObject params = createParams();
                params.put("log_type",ck_code);
                // ck_module, functionid and contentid are taken from the message's type, title and
                // server id.
                params.put("ck_module",message.getType());
                params.put("functionid",message.getTitle());
                params.put("contentid",message.getServerId());
                JsonResultRequest jsonRequest = new JsonResultRequest(getUrl(100), encodeParams(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                });
                requestQueue.add(jsonRequest);
            } catch (JSONException e) {
            }
        }

    }

    // 释放资源
    public void releaseReferences() {
        // Clears both references; destroyInstance calls this before dropping the singleton.
        this.context = null;
        this.requestQueue = null;
    }

    public synchronized static void destroyInstance() {
        if (null != instance) {
            instance.releaseReferences();
            instance = null;
        }
    }
}
