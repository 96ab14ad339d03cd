/*
 * Parses an egg message's parameters into frame lists, frame timings and a page-config string,
 * after locating the parameter object in one of three places. fromJson changes and returns this
 * same instance, so it can be chained onto a constructor. Both lists start empty and toList never
 * returns null, so the list getters never return null.
 */
package com.quavafen.mine.webview;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The launch parameters of the mine tab's floating egg message: the frames played before and
 * after the egg is tapped, their frame durations (ms, as text), and the config of the page the
 * egg opens ("egg_config", read by WebPageConfig).
 */
public class WebLaunchInfo {

    /**
     * Null when the parameters have no egg_config; otherwise JSON text, which a caller turns back
     * into a JSONObject before WebPageConfig.fromJson.
     */
    private String eggConfig;
    private int frameCount;
    private ArrayList<String> beforeFrameUrls = new ArrayList<String>();
    private ArrayList<String> afterFrameUrls = new ArrayList<String>();
    private String beforeFrameDuration;
    private String afterFrameDuration;

    /**
     * Fills this object from the message's parameters (an egg message is {"operate":8,
     * "operateParams":{...}}), from their "operateParams" or "launchParams" object when they carry
     * one, and returns it. "frame_count" is the number of frames to load before the
     * animation starts; it defaults to both lists together.
     */
    public WebLaunchInfo fromJson(JSONObject json) {
        if (json == null) {
            return this;
        }
        // Lookup order is operateParams, then launchParams, then the object itself, so a flat
        // parameter object also works; a value under those keys that is not a JSON object is
        // skipped.
        JSONObject params = json.optJSONObject("operateParams");
        if (params == null) {
            params = json.optJSONObject("launchParams");
        }
        if (params == null) {
            params = json;
        }
        // toString on a JSONObject gives its JSON text, and a string value passes through
        // unchanged, so either form ends up as text.
        Object config = params.opt("egg_config");
        eggConfig = config != null ? config.toString() : null;
        beforeFrameUrls = toList(params.optJSONArray("before_frames"));
        afterFrameUrls = toList(params.optJSONArray("after_frames"));
        // Computed after both lists are filled: with 3 before frames, 2 after frames and no
        // frame_count, the count is 5.
        frameCount = params.optInt("frame_count", beforeFrameUrls.size() + afterFrameUrls.size());
        // The null fallback keeps a duration null when its key is absent, unlike one-argument
        // optString, which would give an empty string.
        beforeFrameDuration = params.optString("before_duration", null);
        afterFrameDuration = params.optString("after_duration", null);
        return this;
    }

    private static ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries are read as text, so a number in the array is kept as its digits; an
                // entry is dropped only when optString returns the null fallback.
                String url = array.optString(i, null);
                if (url != null) {
                    list.add(url);
                }
            }
        }
        return list;
    }

    public String getEggConfig() {
        return eggConfig;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public ArrayList<String> getBeforeFrameUrls() {
        return beforeFrameUrls;
    }

    public ArrayList<String> getAfterFrameUrls() {
        return afterFrameUrls;
    }

    public String getBeforeFrameDuration() {
        return beforeFrameDuration;
    }

    public String getAfterFrameDuration() {
        return afterFrameDuration;
    }
}
