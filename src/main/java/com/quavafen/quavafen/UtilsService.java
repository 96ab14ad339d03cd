/*
 * Posts a typed query to getUrl(17) of the "utils_service" service, adding two caller strings to
 * the base createParams body and passing the reply or error to the caller's listeners. The
 * instance is created lazily by double-checked locking on the class.
 */
package com.quavafen.quavafen;

import com.android.volley.Response;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilsService extends BaseNetController {
    public static final String DEFAULT_CATEGORY_ID = "120";
    public static final String DEFAULT_TYPE_ID = "1";
    
    private static UtilsService instance;

    @Override
    protected String getServiceName() {
        return "utils_service";
    }

    private UtilsService() {
    }

    public static UtilsService getInstance() {
        if (instance == null) {
            synchronized (UtilsService.class) {
                if (instance == null) {
                    instance = new UtilsService();
                }
            }
        }

        return instance;
    }

    public void submitTypedRequest(Response.Listener<JSONObject> listener, Response.ErrorListener error, String position, String type1) {
        // A JSONException while building the body is printed and nothing is queued, so neither
        // listener is ever called.
        try {
            JSONObject params = this.createParams();
            params.put("type", position);
            params.put("position", type1);
            String url = getUrl(17);
            requestQueue.add(new JsonResultRequest(url, encodeParams(params), listener, error));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
