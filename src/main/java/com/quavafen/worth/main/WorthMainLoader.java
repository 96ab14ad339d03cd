/*
 * Loads the worth-buy feed through WorthMainRequester and turns each answer into a result map that
 * is posted to a Handler. loadPage posts a started message, then one outcome from a Volley
 * callback; a successful page 1 of tag 0 also stores its raw "data" object in SharedPreferences,
 * which loadInitialData reads back on the next visit. Both paths run the same parse, so a cached
 * first page yields the same map as a fresh one. Messages go out only while a handler is set, so
 * setHandler must come before loading, and destroy silences later callbacks.
 */
package com.quavafen.worth.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.QuavafenServerError;
import com.quavafen.worth.main.model.WorthMainData;
import com.quavafen.worth.main.model.WorthMainParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the worth-buy feed for WorthFragment and reports to its handler:
 * 100300/100301/100302 a page request started, loaded or failed (arg1 1 for a first page, 2 for a
 * later one; obj the result map or the error), 100400/100401/100402 the initial data (the last
 * first page kept on disk) started, loaded or missing.
 * The result map holds "key_list_data" (the tags, an ArrayList of WorthMainData) and, for a first
 * page, "key_banner_data" and "key_box_data" (ArrayLists of JSONObject), "key_zuihuimai_data" and
 * "key_aitaobao_url".
 */
public class WorthMainLoader {

    public static final String KEY_LIST_DATA = "key_list_data";
    public static final String KEY_BANNER_DATA = "key_banner_data";
    public static final String KEY_BOX_DATA = "key_box_data";
    public static final String KEY_ZUIHUIMAI_DATA = "key_zuihuimai_data";
    public static final String KEY_AITAOBAO_URL = "key_aitaobao_url";

    private static final int LOAD_FIRST = 1;
    private static final int LOAD_MORE = 2;

    private static final String CACHE_PREFS = "worth_main_cache";
    private static final String CACHE_KEY = "first_page";

    /**
     * Cleared by destroy; both the cache read and the cache write check it for null.
     */
    private Context context;
    private Handler handler;

    public WorthMainLoader(Context context) {
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Shows the first page kept from the last visit; without one, 100402 asks for a fresh load.
     */
    public void loadInitialData() {
        sendMessage(100400, 0, null);
        HashMap<String, Object> values = null;
        // With no context, as after destroy, the read is skipped and 100402 follows.
        String cached = context == null ? null
                : context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).getString(CACHE_KEY, null);
        if (!TextUtils.isEmpty(cached)) {
            try {
                // The cache holds the "data" object of a first-page answer, so it is parsed with
                // its header like a fresh one.
                values = parse(new JSONObject(cached), true);
            } catch (JSONException e) {
                // A cache that no longer parses leaves values null and is reported as 100402, the
                // same as no cache.
                e.printStackTrace();
            }
        }
        if (values != null) {
            sendMessage(100401, LOAD_FIRST, values);
        } else {
            sendMessage(100402, LOAD_FIRST, null);
        }
    }

    /**
     * Page 1 of tag 0 is the first page of every tag, with the header data, and is kept on disk.
     * Any other call loads one page of one tag.
     */
    public void loadPage(String url, final int page, final int tagId) {
        // Page 0 or 1 counts as a first load, but only tag 0 is parsed with its header and cached:
        // page 1 of tag 5 gives arg1 1, a map with the list alone, and no write to disk.
        final int loadType = page <= 1 ? LOAD_FIRST : LOAD_MORE;
        final boolean firstPage = page <= 1 && tagId == 0;
        sendMessage(100300, loadType, null);
        try {
            WorthMainRequester.getInstance().request(url, tagId, page, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A missing "code" reads as 0, so an answer with only a "data" object counts
                    // as a success.
                    int code = response.optInt("code", 0);
                    JSONObject data = response.optJSONObject("data");
                    if (code != 0 || data == null) {
                        sendMessage(100302, loadType, new QuavafenServerError(code, response.optString("msg")));
                        return;
                    }
                    HashMap<String, Object> values = parse(data, firstPage);
                    if (firstPage && context != null) {
                        SharedPreferences.Editor editor =
                                context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit();
                        // The raw data string is stored rather than the map, so loadInitialData
                        // can parse it again; apply writes in the background.
                        editor.putString(CACHE_KEY, data.toString()).apply();
                    }
                    sendMessage(100301, loadType, values);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sendMessage(100302, loadType, error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the request posts null as obj, where a network failure
            // posts the VolleyError and a server refusal a QuavafenServerError.
            sendMessage(100302, loadType, null);
        }
    }

    private HashMap<String, Object> parse(JSONObject data, boolean withHeader) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        // A missing "tablist" gives null, and then the map has no KEY_LIST_DATA at all rather than
        // an empty list.
        ArrayList<WorthMainData> list = WorthMainParser.parseTabList(data.optJSONArray("tablist"));
        if (list != null) {
            values.put(KEY_LIST_DATA, list);
        }
        if (withHeader) {
            // With a header, the banner and box lists are always present, empty when their arrays
            // are missing.
            values.put(KEY_BANNER_DATA, toObjectList(data.optJSONArray("bannerlist")));
            values.put(KEY_BOX_DATA, toObjectList(data.optJSONArray("boxlist")));
            // optString gives an empty string for a missing key, so each URL is put only when it
            // has text.
            String zuihuimai = data.optString("zuihuimaiurl");
            if (!TextUtils.isEmpty(zuihuimai)) {
                values.put(KEY_ZUIHUIMAI_DATA, zuihuimai);
            }
            String aitaobao = data.optString("aitaobaourl");
            if (!TextUtils.isEmpty(aitaobao)) {
                values.put(KEY_AITAOBAO_URL, aitaobao);
            }
        }
        return values;
    }

    private static ArrayList<JSONObject> toObjectList(JSONArray array) {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    list.add(obj);
                }
            }
        }
        return list;
    }

    private void sendMessage(int what, int arg1, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, arg1, 0, obj);
            handler.sendMessage(msg);
        }
    }

    /**
     * Drops the handler, so answers still on their way are not delivered.
     */
    public void destroy() {
        // The request is not cancelled here; its callbacks still run but post nothing, and no
        // cache is written.
        handler = null;
        context = null;
    }
}
