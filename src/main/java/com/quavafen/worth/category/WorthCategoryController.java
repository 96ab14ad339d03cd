/*
 * Sends one request for the category tree through the base controller's request queue; the reply
 * goes unchanged to the caller's listeners.
 */
package com.quavafen.worth.category;

import com.android.volley.Response;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.worth.utils.TaobaoUtils;

import org.json.JSONObject;

/**
 * Loads the worth-buy categories and their brands from the discovery page
 * "discovery_service/category"; the answer's "categorylist" holds them.
 */
public class WorthCategoryController extends BaseNetController {

    @Override
    protected String getServiceName() {
        return null;
    }

    public void requestCategories(Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
        // The only parameters are the ones createParams builds, and TaobaoUtils builds the address
        // from the page path.
        requestQueue.add(new JsonResultRequest(TaobaoUtils.buildH5Url("discovery_service/category"),
                encodeParams(createParams()), listener, errorListener));
    }
}
