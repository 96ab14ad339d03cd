/*
 * Sends POI search requests as JSON on a Volley queue and hands the parsed products and filter
 * controls to a ResultListener. SearchParams keeps the last keyword, viewport rectangles and
 * filters, so search and searchWithFilter can each replace one part and resend with the rest. Each
 * request gets the next sequence number. Only the first request after construction or
 * resetFirstRequest carries the auto flag. release cancels queued work and drops the listener, and
 * the response callbacks check for that before calling it.
 */
package com.quavafen.carlife.map.marker;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.carlife.bean.FilterData;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.carlife.net.JsonParser;
import com.quavafen.carlife.net.LiveServiceBase;
import com.quavafen.constants.config.AppStartConfig;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.utils.DebugSettings;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearchLoader extends LiveServiceBase {

    /**
     * Set to null by release. Both response listeners check it before calling.
     */
    protected ResultListener listener;

    private SearchParams searchParams;

    private boolean firstRequest = true;
    
    /**
     * Starts at 0 and rises by one for each request built, e.g. the first two requests get
     * sequences 0 and 1.
     */
    private volatile int requestCounter = 0;

    /**
     * Uses the application context. The queue comes from HttpRequestFactory with argument 7.
     */
    public PoiSearchLoader(ResultListener listener) {
        context = QuavafenApplication.getInstance();

        requestQueue = HttpRequestFactory.getRequestQueue(context, 7);

        this.listener = listener;
    }

    @Override
    public void release() {
        super.release();

        if (requestQueue != null) {
            // The filter returns true for every request, so all pending requests are cancelled
            // before the queue reference is dropped.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue = null;
        }

        listener = null;
    }

    /**
     * Builds the body from filtervalue, key, rects, citycode from AppStartConfig and busitype,
     * with auto added when due. Any exception is printed and no request is queued, so the listener
     * hears nothing in that case.
     */
    private void requestPois(String key, ArrayList<ViewportRect> rects, int busiType,
            HashMap<String, ArrayList<String>> filterValues, int type) {
        String tag = getUrl(14);
        try {
            JSONObject jsonObject = createParams();
            jsonObject.put("filtervalue", JsonParser.toJsonArray(filterValues)); // 商家过滤条件

            jsonObject.put("key", key); // 关键字
            // With null rects the rects field is left out of the body.
            if (rects != null) {
                JSONArray jsonArray = new JSONArray();
                for (ViewportRect rect : rects) {
                    JSONObject rectObj = new JSONObject();
                    rectObj.put("lng", rect.centerLng);
                    rectObj.put("lat", rect.centerLat);
                    rectObj.put("width", rect.width);
                    rectObj.put("height", rect.height);
                    jsonArray.put(rectObj);
                }
                jsonObject.put("rects", jsonArray); // 商家区域
            }

            jsonObject.put("citycode", AppStartConfig.getInstance(context).getCityCode());

            jsonObject.put("busitype", busiType);

            // 只有首次请求带上 auto 参数
            if (firstRequest) {
                jsonObject.put("auto", 1);
                firstRequest = false;
            }

            JsonResultRequest jsonResultRequest = new JsonResultRequest(tag, encodeParams(jsonObject),
					createSuccessListener(type), createErrorListener());
            jsonResultRequest.setSequence(requestCounter++);
            requestQueue.add(jsonResultRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetFirstRequest() {
        firstRequest = true;
    }

    /**
     * Replaces only the stored filters and resends with the stored keyword and rects. On the very
     * first call these are still null, so the body carries neither a key nor rects.
     */
    public void searchWithFilter(int busiType, HashMap<String, ArrayList<String>> values, int type) {
        if (searchParams == null) {
            searchParams = new SearchParams(values);
        } else {
            searchParams.setFilters(values);
        }

        requestPois(searchParams.keyword, searchParams.rects, busiType, values, type);
    }

    /**
     * Changes only the stored rects used by the next searchWithFilter. It does nothing before any
     * search has been made.
     */
    public void updateRects(ArrayList<ViewportRect> rects) {
        if (searchParams != null) {
            searchParams.setRects(rects);
        }
    }

    /**
     * Replaces the stored keyword and rects but keeps any stored filters, so a new keyword search
     * stays filtered.
     */
    public void search(String key, ArrayList<ViewportRect> rects, int busiType, int type) {
        if (searchParams == null) {
            searchParams = new SearchParams(key, rects);
        } else {
            searchParams.setKeywordAndRects(key, rects);
        }

        requestPois(key, rects, busiType, searchParams.filters, type);
    }

    /**
     * Holds references to the caller's lists and map, not copies. Each constructor leaves the
     * other fields null.
     */
    private class SearchParams {
        String keyword;
        ArrayList<ViewportRect> rects;
        HashMap<String, ArrayList<String>> filters;

        private SearchParams(String keyword, ArrayList<ViewportRect> rect) {
            this.keyword = keyword;
            this.rects = rect;
        }

        private SearchParams(HashMap<String, ArrayList<String>> filters) {
            this.filters = filters;
        }

        private void setFilters(HashMap<String, ArrayList<String>> filters) {
            this.filters = filters;
        }

        private void setKeywordAndRects(String keyword, ArrayList<ViewportRect> rects) {
            this.keyword = keyword;
            this.rects = rects;
        }

        private void setRects(ArrayList<ViewportRect> rects) {
            this.rects = rects;
        }
    }

    /**
     * Each rectangle is sent as an object with lng, lat, width and height taken from these fields.
     */
    public static class ViewportRect {
        private double centerLat;
        private double centerLng;
        private double width;
        private double height;

		public void setCenterLat(double centerLat) {
			this.centerLat = centerLat;
		}

		public void setCenterLng(double centerLng) {
			this.centerLng = centerLng;
		}

		public void setWidth(double width) {
			this.width = width;
		}

		public void setHeight(double height) {
			this.height = height;
		}

		public double getWidth() {
			return width;
		}

		public double getHeight() {
			return height;
		}

        @Override
        public String toString() {
            return "centerLat = " + centerLat + " centerLng = " + centerLng + " width = " + width + " height = "
                    + height;
        }
    }

    /**
     * A missing prodlist throws JSONException, which is reported through onError. controllist is
     * optional and read with optJSONArray. type is passed back unchanged so the caller can tell
     * which search the results belong to.
     */
    protected Response.Listener<JSONObject> createSuccessListener(final int type) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray prodjson = response.getJSONArray("prodlist");
                    DebugSettings.onAppResume();

                    System.currentTimeMillis();

                    ArrayList<ShopProduct> products = JsonParser.parseListItems(prodjson);
                    ArrayList<FilterData> filterData = JsonParser.parseControlItems(response.optJSONArray("controllist"));

                    if (listener != null) {
                        listener.onResults(products, filterData, type);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onError();
                    }
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Records the Volley error message through DebugSettings, then reports onError if a listener
     * is still attached.
     */
    protected Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugSettings.setDebugTag(error.getMessage());

                if (listener != null) {
                    listener.onError();
                }
            }
        };
    }

    public static interface ResultListener {
        public void onResults(ArrayList<ShopProduct> shops, ArrayList<FilterData> filterData, int type);

        public void onError();
    }

}
