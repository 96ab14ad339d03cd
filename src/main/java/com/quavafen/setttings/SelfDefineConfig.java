/*
 * Stores up to three string settings (channel, version, launch) in one named preferences store
 * through PreferencesHelper, and reads them back singly or as a map. save first filters the
 * arguments in buildValues and then writes the survivors in one putAll call. loadAll reads each
 * key through its getter and keeps only non-empty values. The object holds no state of its own
 * beyond the lazily created singleton, so every read goes back to the store.
 */
package com.quavafen.setttings;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.quavafen.utils.PreferencesHelper;

public class SelfDefineConfig {
    public static final String STORE_NAME = "self_define_config";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_VERSION = "version";
    public static final String KEY_LAUNCH = "launch";

    private static SelfDefineConfig instance;

    private SelfDefineConfig()
    {

    }

    public static SelfDefineConfig getInstance()
    {
        if (instance == null)
        {
            synchronized (SelfDefineConfig.class)
            {
                if (instance == null){
                    instance = new SelfDefineConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Channel and version are kept whenever they are non-null, so an empty string is still
     * written. Launch is kept only when it is non-empty. For example, ("", null, "") yields a map
     * with the single entry channel -> "".
     */
    private ArrayMap<String, String> buildValues(String channel, String version, String launch) {
        ArrayMap<String, String> values = new ArrayMap<>();
        if (channel != null) {
            values.put(KEY_CHANNEL, channel);
        }

        if (version != null)
        {
            values.put(KEY_VERSION, version);
        }

        if (!TextUtils.isEmpty(launch))
        {
            values.put(KEY_LAUNCH,launch);
        }
        return values;
    }

    /**
     * Returns null when context is null. Otherwise it returns a map holding only the keys whose
     * stored value is non-empty, which is an empty map when nothing is stored.
     */
    public ArrayMap<String,String> loadAll(Context context) {
        ArrayMap<String, String> valueMap = null;
        if(context != null) {
            valueMap = new ArrayMap<>();

            String value = getChannel(context);
            if (!TextUtils.isEmpty(value)) {
                valueMap.put(KEY_CHANNEL,value);
            }

            value = getVersion(context);
            if (!TextUtils.isEmpty(value))
            {
                valueMap.put(KEY_VERSION,value);
            }

            value = getLaunch(context);
            if (!TextUtils.isEmpty(value))
            {
                valueMap.put(KEY_LAUNCH,value);
            }
        }

        return valueMap;
    }

    /**
     * Returns false without writing anything when context is null or when buildValues dropped
     * every argument. Otherwise it writes the surviving keys and returns true.
     */
    public boolean save(Context context,String channel, String version,String launch) {
        boolean result = false;
        if (context != null) {
            ArrayMap<String, String> values = buildValues(channel, version, launch);
            if (values != null && values.size() > 0) {
                PreferencesHelper.getInstance().putAll(context, STORE_NAME, values);
                result = true;
            }
        }
        return result;
    }

    /**
     * The context goes straight to PreferencesHelper with no null check, unlike save and loadAll.
     */
    public void clear(Context context) {
        PreferencesHelper.getInstance().clearPreferences(context, STORE_NAME);
    }

    /**
     * Each getter reads one key from the same store. What a missing key returns is decided by
     * getString2.
     */
    public String getChannel(Context context) {
        return PreferencesHelper.getInstance().getString2(context, STORE_NAME, KEY_CHANNEL);
    }

    public String getVersion(Context context) {
        return PreferencesHelper.getInstance().getString2(context, STORE_NAME, KEY_VERSION);
    }

    public String getLaunch(Context context) {
        return PreferencesHelper.getInstance().getString2(context, STORE_NAME, KEY_LAUNCH);
    }
}
