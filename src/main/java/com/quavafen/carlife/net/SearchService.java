/*
 * Posts a keyword search with a fixed city code and delivers the parsed datalist and the server's
 * total count through SearchResultCallback. The callback is called directly from the Volley
 * listeners, not posted to a handler.
 */
package com.quavafen.carlife.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.bean.ListEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its own search URL, which is why getServiceName returns null.
 */
public class SearchService extends BaseNetController {
    /**
     * Passed by search as the funid argument to getUrl.
     */
    private static int pageSize = 1000;

    @Override
    protected String getServiceName() {
        return null;
    }

    @Override
    protected String getUrl(int funId) {
        // rd carries the current time in milliseconds, so two searches share a URL only if made in
        // the same millisecond.
        return new StringBuilder(getBaseUrl())
                .append("search_service/searchservlet?funid=").append(funId)
                .append("&rd=").append(System.currentTimeMillis()).toString();
    }

    public interface SearchResultCallback {
        public void onLoaded(ArrayList<ListEntry> listData, int totalCount);

        public void onEmpty();
    }

    public void search(String keywords, final SearchResultCallback callback) {
        String url = getUrl(SearchService.pageSize);
        try {
            JSONObject params = createParams();
            params.put("keywords", keywords);
            // The city code is fixed in this method and does not come from the caller.
            params.put("citycode", 440100);
            requestQueue.add(new JsonResultRequest(url, encodeParams(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray array = response.optJSONArray("datalist");
                            ArrayList<ListEntry> listData = JsonParser.parseStringTriples(array);
                            int totalCount = response.optInt("total");
                            // Only a null parse result goes to onEmpty; an empty list still goes
                            // through onLoaded, and totalCount is 0 when total is absent.
                            if (listData != null) {
                                callback.onLoaded(listData, totalCount);
                            } else {
                                callback.onEmpty();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors go to NetErrorHandler first, then to onEmpty when a callback
                            // was given.
                            NetErrorHandler.handleError(context, error);
                            if (callback != null) {
                                callback.onEmpty();
                            }
                        }
                    }));
        } catch (IllegalArgumentException e) {
            // Errors while building the params are only printed; the callback is not called.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
