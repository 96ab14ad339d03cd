/*
 * Keeps the car-life settings in a preferences file of their own: the raw sync content, the review
 * detail and the user's gas-type key. Loading is started through syncData and loadComments. The
 * stored content is a JSON array that loadGasConfigs parses again on every read, and findGasValue
 * turns a key, such as the one from getLabel, into its display value. The city code comes from the
 * AppStartConfig that owns this store.
 */
package com.quavafen.config.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quavafen.carlife.edit.bean.GasConfigBean;
import com.quavafen.carlife.net.CommentLoader;
import com.quavafen.carlife.net.JsonParser;
import com.quavafen.constants.config.AppStartConfig;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Car-life config: the sync content from live_service (function 23, also pushed as operate 4),
 * which carries the gas-type config; the review service content (function 24, also pushed as
 * operate 3); and the gas type the user picked on the map.
 */
public class CarLifeConfigStore {

    private static final String PREFS_NAME = "carlife_config";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_DETAIL = "detail";
    private static final String KEY_GAS_LABEL = "gas_label";

    private final AppStartConfig startConfig;
    /**
     * Writes use apply, so the new value is in memory at once and reaches disk in the background;
     * a read right after a write already sees it.
     */
    private final SharedPreferences prefs;

    public CarLifeConfigStore(Context context, AppStartConfig startConfig) {
        this.startConfig = startConfig;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setContent(String content) {
        prefs.edit().putString(KEY_CONTENT, content).apply();
    }

    public void setDetail(String detail) {
        prefs.edit().putString(KEY_DETAIL, detail).apply();
    }

    /**
     * Asks the server for the sync content of the city; the answer is stored by CommentLoader.
     */
    public void syncData(String cityCode, CommentLoader.SubmitCallback callback) {
        // A new loader is made on every call; the answer arrives through the callback.
        new CommentLoader().submitComment(cityCode, callback);
    }

    /**
     * Loads the services a review can be written for; the answer's content is stored by
     * CommentLoader.
     */
    public void loadComments(CommentLoader.CommentListCallback callback) {
        new CommentLoader().loadComments(callback);
    }

    /**
     * The gas types of the sync content, a JSON array of {key, value}. Empty, never null, when
     * nothing usable is stored.
     */
    public ArrayList<GasConfigBean> loadGasConfigs() {
        String content = prefs.getString(KEY_CONTENT, null);
        if (!TextUtils.isEmpty(content)) {
            try {
                // Content that is not a JSON array throws here and falls through to the empty list
                // below.
                return JsonParser.parseGasConfigs(new JSONArray(content));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<GasConfigBean>();
    }

    /**
     * The stored sync content as text, "" when there is none.
     */
    public String getGasConfigJson() {
        // Unlike loadGasConfigs, this returns the text as stored, without checking that it parses.
        return prefs.getString(KEY_CONTENT, "");
    }

    /**
     * The key of the gas type the user picked on the map, or null before any pick.
     */
    public String getLabel() {
        return prefs.getString(KEY_GAS_LABEL, null);
    }

    public void setLabel(String label) {
        prefs.edit().putString(KEY_GAS_LABEL, label).apply();
    }

    /**
     * The display value of the gas type with the given key, "" when there is none.
     */
    public String findGasValue(String key) {
        // The content is parsed again on every call; when keys repeat, the first matching entry
        // wins.
        for (GasConfigBean config : loadGasConfigs()) {
            // Entries without a key are skipped, so a null key never matches anything.
            if (config.key != null && config.key.equals(key)) {
                return config.value;
            }
        }
        return "";
    }

    public String getCityCode() {
        // Reads the city from the shared start config, which gives "" until a city is known.
        return startConfig.getCityCode();
    }
}
