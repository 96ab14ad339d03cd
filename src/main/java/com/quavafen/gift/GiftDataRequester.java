/*
 * Sends one Volley request per call to the live_service URL for FUNID_GIFTS, adding the gift type
 * to the common params, and turns the answer into banner objects. A success with at least one
 * banner goes to onGiftsLoaded. An empty list, a Volley error or an exception while building the
 * request all end in onLoadFailed.
 */
package com.quavafen.gift;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.carlife.net.JsonParser;
import com.quavafen.carlife.net.LiveServiceBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the gifts of one kind (3: the home bar's gift button, 4: the gas station recharge gifts)
 * from live_service: the answer's "bannerlist" holds banners of the home banner's shape.
 */
public class GiftDataRequester extends LiveServiceBase {

    private static final int FUNID_GIFTS = 6;

    public interface GiftDataListener {
        void onGiftsLoaded(ArrayList<CommonBannerInfo> infolist);

        void onLoadFailed();
    }

    /**
     * The listener hears once, on the main thread: the gifts, or a failure when the request fails or
     * no gift can be shown.
     */
    public void requestGifts(int giftType, final GiftDataListener listener) {
        try {
            // createParams supplies the shared request fields; only type is added here.
            JSONObject params = createParams();
            params.put("type", giftType);
            requestQueue.add(new JsonResultRequest(getUrl(FUNID_GIFTS), encodeParams(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Parsed before the listener check, so a null listener still costs the
                            // parse; optJSONArray gives null when "bannerlist" is absent or not an
                            // array.
                            ArrayList<CommonBannerInfo> gifts = parseBannerList(response.optJSONArray("bannerlist"));
                            if (listener == null) {
                                return;
                            }
                            // An empty result counts as a failure, so onGiftsLoaded never receives
                            // an empty list.
                            if (gifts.isEmpty()) {
                                listener.onLoadFailed();
                            } else {
                                listener.onGiftsLoaded(gifts);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (listener != null) {
                                listener.onLoadFailed();
                            }
                        }
                    }));
        } catch (Exception e) {
            // Errors while building or queueing the request, such as a JSONException from put,
            // reach onLoadFailed at once on the calling thread.
            e.printStackTrace();
            if (listener != null) {
                listener.onLoadFailed();
            }
        }
    }

    /**
     * The banners of a "bannerlist" array; never null.
     */
    public static ArrayList<CommonBannerInfo> parseBannerList(JSONArray array) {
        return JsonParser.parseBannerInfos(array);
    }
}
