/*
 * Reads an egg page's address and title from a JSON object; fromJson fills and returns this
 * instance, and a null object leaves both fields null.
 */
package com.quavafen.mine.webview;

import org.json.JSONObject;

/**
 * The web page a mine-tab egg opens: its address and title.
 */
public class WebPageConfig {

    private String url;
    private String title;

    /**
     * Fills this object from "url" and "title" and returns it.
     */
    public WebPageConfig fromJson(JSONObject json) {
        if (json != null) {
            // The null fallbacks keep an absent key null rather than empty.
            url = json.optString("url", null);
            title = json.optString("title", null);
        }
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
