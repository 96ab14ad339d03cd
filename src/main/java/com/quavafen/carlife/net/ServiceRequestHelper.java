/*
 * Fires requests at full URLs given by the caller and writes each URL, reply and error to AppLog;
 * no caller ever receives a result. requestUrl sends the common params through a
 * JsonResultRequest, while requestText fetches plain text with a StringRequest. Both use a
 * 30-second timeout, up to two retries and no growth in the timeout. The list variants queue one
 * independent request per URL in list order, and skip a null list.
 */
package com.quavafen.carlife.net;

import com.debug.log.AppLog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServiceRequestHelper extends BaseNetController {

    /**
     * Created lazily by getInstance; the private constructor keeps other classes from making their
     * own.
     */
    private static ServiceRequestHelper instance;

    private ServiceRequestHelper() {

    }

    public static ServiceRequestHelper getInstance() {
        // The outer check avoids taking the lock once the instance exists; the inner check stops
        // two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ServiceRequestHelper.class) {
                if (instance == null) {
                    instance = new ServiceRequestHelper();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getServiceName() {
        // Returns null because callers pass full URLs, and this class never calls getUrl.
        return null;
    }

    public void requestUrl(String url) {
        AppLog.log(url);
        try {
            JSONObject params = createParams();
            requestQueue.add(new JsonResultRequest(url, encodeParams(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            AppLog.log(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLog.log(error);
                        }
                    }).setRetryPolicy(
                    new DefaultRetryPolicy(30000, 2, 0.0F)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestUrls(ArrayList<String> urls) {
        if (urls != null) {
            for (String url : urls) {
                // Each URL is queued right away, without waiting for the previous request to
                // finish.
                requestUrl(url);
            }
        }
    }

    public void requestText(String url) {
        AppLog.log(url);
        try {
            // A plain StringRequest with no common params, unlike requestUrl.
            requestQueue.add(new StringRequest(url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            AppLog.log(response);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLog.log(error);
                        }
                    }).setRetryPolicy(
                    new DefaultRetryPolicy(30000, 2, 0.0F)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestTexts(ArrayList<String> urls) {
        if (urls != null) {
            for (String url : urls) {
                requestText(url);
            }
        }
    }
}
