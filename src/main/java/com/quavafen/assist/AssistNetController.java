/*
 * Sends assist-feature requests through the base controller's Volley queue and turns the JSON
 * replies into model lists for callbacks. Each fetch method builds its parameters with
 * createParams, encodes them and enqueues a JsonResultRequest; results come back later, only
 * through the callback interfaces. A parse error still ends in onSuccess: the list is null when
 * "list" is missing, or partial when an element fails partway through. A network error goes to
 * NetErrorHandler and then to onFailure.
 */
package com.quavafen.assist;

import com.baidu.mapapi.model.LatLng;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.assist.arround.AroundItem;
import com.quavafen.assist.phonebook.PhoneBookInfo;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.list.product.ShopProduct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistNetController extends BaseNetController {

    protected final String TAG = "AssistNetDataController";

    /**
     * funId goes to getUrl to choose the endpoint; the request body holds only the common
     * parameters from createParams.
     */
    public void fetchPhoneBookList(int funId, final PhoneBookListCallback callback) {
        String url = getUrl(funId);

        try {
            JSONObject postMsg = createParams();

            JsonResultRequest request = new JsonResultRequest(url, encodeParams(postMsg),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject object) {
                            ArrayList<PhoneBookInfo> list = null;
                            try {
                                JSONArray jsonArray = object.getJSONArray("list");
                                int size = jsonArray.length();
                                // The list is created only after "list" is read, so a reply
                                // without it reaches onSuccess as null.
                                list = new ArrayList<PhoneBookInfo>(size);
                                for (int i = 0; i < size; i++) {
                                    JSONObject listObj = jsonArray.getJSONObject(i);
                                    PhoneBookInfo info = new PhoneBookInfo();
                                    info.parseJson(listObj);
                                    list.add(info);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (callback != null) {
                                callback.onSuccess(list);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetErrorHandler.handleError(context, error);
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }
            );
            requestQueue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchAroundList(LatLng myLocation, final AroundListCallback callback) {
        // Uses the fixed endpoint id 5.
        String url = getUrl(5);

        try {
            JSONObject postMsg = createParams();
            // The coordinates are sent only when a location is known; without them the request
            // carries just the common parameters.
            if (myLocation != null) {
                postMsg.put("lat", myLocation.latitude);
                postMsg.put("lng", myLocation.longitude);
            }

            JsonResultRequest request = new JsonResultRequest(url, encodeParams(postMsg),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject object) {
                            ArrayList<AroundItem> list = null;
                            try {
                                JSONArray jsonArray = object.getJSONArray("list");
                                int size = jsonArray.length();
                                list = new ArrayList<AroundItem>(size);
                                // Flattens each group into one item per product. The item at index
                                // 0 also carries the group's title and icon, and the item at the
                                // last index carries the "more" fields from moredatavalue and
                                // moredataname. For example, a group with 3 products gives 3
                                // items, and a group with 1 product gives one item that carries
                                // both. Null product entries are skipped, so if the first or last
                                // slot is null, that header or footer is lost.
                                for (int i = 0; i < size; i++) {
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                                    JSONArray productArray = jsonObj.optJSONArray("products");
                                    // A group without a "products" array adds no items, and its
                                    // title is dropped.
                                    for (int j = 0; productArray != null && j < productArray.length(); j++) {
                                        JSONObject productObj = productArray.optJSONObject(j);
                                        if (productObj != null) {
                                            AroundItem item = new AroundItem();
                                            if (j == 0) {
                                                item.setTitle(jsonObj.optString("title"));
                                                item.setImageUrl(jsonObj.optString("iconurl"));
                                            }
                                            ShopProduct product = new ShopProduct();
                                            product.fromJson(productObj);
                                            item.setItem(product);
                                            if (j == productArray.length() - 1) {
                                                JSONObject moreValueObj = jsonObj.optJSONObject("moredatavalue");
                                                if (moreValueObj != null) {
                                                    item.setName(moreValueObj.optString("name"));
                                                    item.setAction(moreValueObj.optInt("action"));
                                                    item.setValue(moreValueObj.optString("value"));
                                                    item.setMoreText(jsonObj.optString("moredataname"));
                                                }
                                            }
                                            list.add(item);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (callback != null) {
                                callback.onSuccess(list);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetErrorHandler.handleError(context, error);
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }
            );
            requestQueue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getServiceName() {
        return "proxy";
    }

    /**
     * onSuccess may receive null or a partial list when the reply does not parse completely.
     */
    public interface PhoneBookListCallback {
        void onSuccess(ArrayList<PhoneBookInfo> list);
        void onFailure();
    }

    /**
     * The same rules as PhoneBookListCallback apply: onSuccess may receive null or a partial list.
     */
    public interface AroundListCallback {
        void onSuccess(ArrayList<AroundItem> list);
        void onFailure();
    }
}
