/*
 * Keeps one JSON settings object, loaded from a config file under the app root, and offers typed
 * reads with defaults and writes that persist at once. The single instance is built when the class
 * is first used, and its constructor reads the file. After that, every getter works on the
 * in-memory copy and never rereads the disk. Each put adds the key to that object and rewrites the
 * whole file from it.
 */
package com.quavafen.utils;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.quavafen.constants.AppConstants;
import com.quavafen.crypto.FileUtils;

public class JsonConfig {

    private static JsonConfig instance = new JsonConfig();

    private JSONObject json;

    public static JsonConfig getInstance() {
        return instance;
    }

    private JsonConfig() {
        load();
    }

    private String configFilePath() {
        return AppConstants.StoragePaths.APP_ROOT_DIR
                + File.separator
                + "setting"
                + File.separator
                + "config1007.json";
    }

    private void load() {
        String data = FileUtils.readFile(configFilePath());
        // A missing or empty file leaves json null, so every getter returns its default until the
        // first put creates an object.
        if (!TextUtils.isEmpty(data)) {
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void save() {
        FileUtils.writeFile(configFilePath(), json != null ? json.toString() : "");
    }

    public Object get(String key) {
        Object res = null;
        if (json != null) {
            try {
                // A missing key throws, the exception is swallowed, and null comes back.
                res = json.get(key);
            } catch (JSONException e) {
            }
        }
        return res;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defVal) {
        String res = defVal;
        if (json != null) {
            try {
                res = json.getString(key);
            } catch (JSONException e) {
            }
        }
        return res;
    }

    public int getInt(String key, int defVal) {
        int res = defVal;
        if (json != null) {
            try {
                res = json.getInt(key);
            } catch (JSONException e) {
            }
        }
        return res;
    }

    public boolean getBoolean(String key, boolean defVal) {
        boolean res = defVal;
        if (json != null) {
            try {
                res = json.getBoolean(key);
            } catch (JSONException e) {
            }
        }
        return res;
    }

    public void put(String key, Object value) {
        if (json == null)
            json = new JSONObject();
        try {
            json.put(key, value);
            save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
