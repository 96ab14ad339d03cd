/*
 * Fetches the mine tab's JSON through the inherited Volley request queue, stores the raw answer in
 * private shared preferences, and turns either the stored or the fresh JSON into MineData for a
 * listener. requestData writes the cache and loadCachedData only reads it, so the cache has
 * something only after one good answer. Both rely on the context the base controller holds.
 */
package com.quavafen.mine;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.mine.data.MineData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the mine tab's data from "user_service" and keeps the last answer, so that the tab can
 * show it at once the next time. Listeners are called on the main thread.
 */
public class MineDataManager extends BaseNetController {

    private static final int FUNID_MINE_DATA = 30;
    private static final String PREFS_NAME = "mine_data";
    private static final String KEY_CACHED_DATA = "cached_data";

    /**
     * Shared instance; the cached answer lives in preferences, not in memory.
     */
    private static MineDataManager instance;

    public interface MineDataListener {
        void onSuccess(MineData data);

        void onFail(String msg);
    }

    private MineDataManager() {
    }

    public static synchronized MineDataManager getInstance() {
        if (instance == null) {
            instance = new MineDataManager();
        }
        return instance;
    }

    @Override
    protected String getServiceName() {
        return "user_service";
    }

    /**
     * Hands over the last stored answer, or reports a failure when none is stored.
     */
    public void loadCachedData(MineDataListener listener) {
        // With no context this counts as no cache; the read comes before the listener check, so a
        // null listener still reads preferences and then returns.
        String cached = context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_CACHED_DATA, null) : null;
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(cached)) {
            listener.onFail("no cached data");
            return;
        }
        try {
            // A stored text that is not valid JSON is reported through onFail with the parser's
            // message.
            listener.onSuccess(MineData.fromJson(new JSONObject(cached)));
        } catch (JSONException e) {
            listener.onFail(e.getMessage());
        }
    }

    /**
     * Asks the server for the tab's data; a good answer is stored before it is handed over.
     */
    public void requestData(final MineDataListener listener) {
        JsonResultRequest request = new JsonResultRequest(getUrl(FUNID_MINE_DATA), encodeParams(createParams()),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The raw JSON is stored before parsing, so the cache holds exactly what
                        // arrived; a null response is not stored and the listener gets an empty
                        // MineData, since fromJson(null) returns one with every part null.
                        if (context != null && response != null) {
                            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                                    .edit()
                                    .putString(KEY_CACHED_DATA, response.toString())
                                    .apply();
                        }
                        if (listener != null) {
                            listener.onSuccess(MineData.fromJson(response));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            // A null error gives a null message; an error without a message gives
                            // the text "null".
                            listener.onFail(error != null ? String.valueOf(error.getMessage()) : null);
                        }
                    }
                });
        requestQueue.add(request);
    }
}
