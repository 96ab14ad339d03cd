/*
 * Fetches the coin tip configuration from the miles_service backend, skipping data it has already
 * seen. requestCoinSync sends the common params plus the last saved timestamp. The response
 * listener compares the returned timestamp with the stored one, and only when they differ stores
 * the new timestamp and passes the coin_condition string to PointTipManager.saveTipConfig, which
 * persists it and re-parses the tips. The timestamp lives in SharedPreferences named after this
 * class and reads as 0 until one is saved.
 */
package com.quavafen.account.points;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.base.net.JsonResultRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据同步
 */
public class CoinSyncRequest extends BaseNetController {
    public static final int REQUEST_TYPE_COIN_SYNC = 11;

    private static final String KEY_TIMESTAMP = "timestamp";

    public CoinSyncRequest() {
        // requestQueue and context are fields inherited from BaseNetController.
        requestQueue = HttpRequestFactory.getRequestQueue(context);
    }

    @Override
    protected String getServiceName() {
        return "miles_service";
    }

    public void requestCoinSync() {
        String url = getUrl(REQUEST_TYPE_COIN_SYNC);
        try {
            JSONObject json = createParams();
            json.put(KEY_TIMESTAMP, getSavedTimestamp());
            requestQueue.add(new JsonResultRequest(url, encodeParams(json),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            long timestamp = response.optLong(KEY_TIMESTAMP);
                            // optLong gives 0 when the key is missing, which matches the initial
                            // saved value, so nothing happens before the first save. If a
                            // timestamp was saved before, a response without one stores 0 and an
                            // empty coin_condition, and PointTipManager then falls back to its
                            // bundled asset.
                            if (timestamp != getSavedTimestamp()) {
                                saveTimestamp(timestamp);
                                String coinCondition = response.optString("coin_condition");
                                PointTipManager.getInstance().saveTipConfig(coinCondition);
                            }
                        }
                    }, new Response.ErrorListener() {
                // Errors are dropped and the saved timestamp is left as it was, so the next call
                // sends the same value again.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveTimestamp(long timestamp) {
        // commit writes synchronously, so the next getSavedTimestamp call sees the new value.
        context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE)
                .edit()
                .putLong(KEY_TIMESTAMP, timestamp)
                .commit();
    }

    private long getSavedTimestamp() {
        return context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE)
                .getLong(KEY_TIMESTAMP, 0);
    }

}
