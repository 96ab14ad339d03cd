/*
 * Posts a request carrying only the base createParams body to getUrl(20) of the "miles_service"
 * service, and hands the response or error straight to the caller's listeners. A single instance
 * is created lazily on the first getInstance call.
 */
package com.quavafen.quavafen;

import com.android.volley.Response;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;

import org.json.JSONObject;

public class MilesService extends BaseNetController {

    private static MilesService instance;
    
    private static final int FUNCTION_ID = 20;

    public static MilesService getInstance() {
        if (instance == null) {
            synchronized (CommonStatisticsController.class) {
                if (instance == null) {
                    instance = new MilesService();
                }
            }
        }
        return instance;
    }

    private MilesService() {
        
    }

    @Override
    protected String getServiceName() {
        return "miles_service";
    }

    public void loadMiles(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = getUrl(20);
        JSONObject params = this.createParams();
        requestQueue.add(new JsonResultRequest(url, encodeParams(params), listener, errorListener));
    }
}
