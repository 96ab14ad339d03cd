/*
 * Keeps a single instance built on ViolateNetService. Each report method builds a JSON body from
 * createParams plus a log type, the page name and a module, encodes it and queues a request on the
 * inherited requestQueue. Responses are ignored and errors are logged at info level. When there is
 * no queue, the report is dropped silently.
 */
package com.quavafen.carlife.violate.detail;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.carlife.violate.ViolateNetService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the data-source switch of the violation detail page to the violation service's click
 * statistics. Fire-and-forget: the answer is ignored.
 */
public class ViolationService extends ViolateNetService {

    private static final String TAG = "ViolationService";

    private static ViolationService instance;

    private ViolationService() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ViolationService getInstance() {
        if (instance == null) {
            instance = new ViolationService();
        }
        return instance;
    }

    /**
     * The switch dialog was shown.
     */
    public void reportChangeSourceShow() {
        sendStatistics("view", "change_source_show");
    }

    /**
     * The user confirmed the switch.
     */
    public void reportChangeSourceConfirm() {
        sendStatistics("click", "change_source_confirm");
    }

    private void sendStatistics(String logType, String module) {
        // Without a queue nothing is sent, and the report is not kept for later.
        if (requestQueue == null) {
            return;
        }
        try {
            JSONObject params = createParams();
            params.put("log_type", logType);
            params.put("page", "violate_detail");
            params.put("ck_module", module);
            // The success listener is empty because only the act of sending matters here.
            requestQueue.add(new JsonResultRequest(getUrl(12), encodeParams(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i(TAG, String.valueOf(error));
                        }
                    }));
        } catch (JSONException e) {
            // A failed put drops only this one report, and the stack trace is printed.
            e.printStackTrace();
        }
    }
}
