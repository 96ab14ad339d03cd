/*
 * Pages through the groupon list. prepare waits for a location fix and then calls request, which
 * posts the page id, the service type and any filters to live service 2 and parses the answer into
 * items for the Callback. The page id is state inherited from the base class and shared by
 * setPage, hasMore and every request, so a new request should follow the previous callback.
 */
package com.quavafen.carlife.controller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.carlife.list.data.CarlifeItemInfo;
import com.quavafen.carlife.net.JsonParser;
import com.quavafen.carlife.net.LiveServiceBase;
import com.quavafen.location.locator.LocationInfo;
import com.quavafen.location.locator.LocationService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages through the groupon list (live_service 2 for the groupon service type). Each page also
 * names the filter key a search keyword goes under ("search_key") and offers keywords
 * ("service_data").
 */
public class ListController extends LiveServiceBase {

    /** The groupon service type. */
    private static final int GROUPON_TYPE = 13;

    /**
     * Exactly one of these methods runs per request: onEmpty, onDataLoaded or onLoadFailed.
     */
    public interface Callback {
        void onDataLoaded(ArrayList<CarlifeItemInfo> list, String nextKey, ArrayList<String> service_data);

        void onEmpty();

        void onLoadFailed();
    }

    public void setPage(int page) {
        setPageId(page);
    }

    /** False once the server answered a page without a next one. */
    public boolean hasMore() {
        return hasPage();
    }

    /**
     * Requests the current page once the location is known.
     */
    public void prepare(final Callback callback, final HashMap<String, ArrayList<String>> filters) {
        // The received location is not read here; the fix only gates the request.
        LocationService.getInstance(context).requestLocation(new LocationService.LocationCallback() {
            @Override
            public void onLocationReceived(LocationInfo info) {
                request(filters, callback);
            }
        });
    }

    /**
     * Requests the current page now. An empty first page reports onEmpty; a page reports
     * onDataLoaded and moves the page on to the server's "pageid" (-1 when none follows).
     */
    public void request(HashMap<String, ArrayList<String>> filters, final Callback callback) {
        try {
            JSONObject params = createParams();
            params.put("pageid", pageId);
            params.put("servicetype", GROUPON_TYPE);
            // A null or empty filter map sends no "filtervalue" key at all rather than an empty
            // array.
            if (filters != null && !filters.isEmpty()) {
                params.put("filtervalue", JsonParser.toJsonArray(filters));
            }
            requestQueue.add(new JsonResultRequest(getUrl(2), encodeParams(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            ArrayList<CarlifeItemInfo> list = new ArrayList<CarlifeItemInfo>();
                            JSONArray array = response.optJSONArray("prodlist");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    if (obj != null) {
                                        CarlifeItemInfo item = new CarlifeItemInfo();
                                        item.fromJson(obj);
                                        list.add(item);
                                    }
                                }
                            }
                            // Only page 0 counts as empty here. A later empty page still reaches
                            // onDataLoaded with an empty list. On the empty path the page id is
                            // left unchanged.
                            if (pageId == 0 && list.isEmpty()) {
                                callback.onEmpty();
                                return;
                            }
                            // Without "pageid" in the answer the page becomes -1. For example,
                            // page 0 answered with pageid 1 moves to 1, and the next request asks
                            // for page 1.
                            pageId = response.optInt("pageid", -1);
                            // Stays null when "service_data" is absent, so the callback gets null,
                            // not an empty list, in that case.
                            ArrayList<String> keywords = null;
                            JSONArray words = response.optJSONArray("service_data");
                            if (words != null) {
                                keywords = new ArrayList<String>();
                                for (int i = 0; i < words.length(); i++) {
                                    keywords.add(words.optString(i));
                                }
                            }
                            // A missing "search_key" arrives as an empty string.
                            callback.onDataLoaded(list, response.optString("search_key"), keywords);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            callback.onLoadFailed();
                        }
                    }));
        } catch (JSONException e) {
            // Only building the parameters can throw here. The failure is reported synchronously,
            // before anything is queued.
            e.printStackTrace();
            callback.onLoadFailed();
        }
    }
}
