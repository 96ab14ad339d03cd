/*
 * Turns a JSON array of share descriptions into ShareContentBean objects, one per object entry.
 * Each key is read leniently, so no single entry can fail the whole parse.
 */
package com.quavafen.share.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads share contents from the JSON a page (Platform.setShareContent) or the server sends:
 * [{"media":2,"title":...,"content":...,"targetUrl":...,"iconUrl":...,"callbackUrl":...,"shareId":...}].
 */
public class ShareContentParser {

    /**
     * The contents in the array; entries that are not objects are skipped. A null array gives null.
     */
    public static ArrayList<ShareContentBean> parse(JSONArray array) {
        if (array == null) {
            return null;
        }
        // The length is only an upper bound, since skipped entries add nothing.
        ArrayList<ShareContentBean> beans = new ArrayList<ShareContentBean>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for a number, a string or JSON null, so [{"media":2}, 5,
            // {"title":"a"}] yields two beans.
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                beans.add(parse(object));
            }
        }
        return beans;
    }

    private static ShareContentBean parse(JSONObject object) {
        ShareContentBean bean = new ShareContentBean();
        // A missing or non-numeric media reads as 0.
        bean.setMedia(object.optInt("media"));
        bean.setTitle(object.optString("title"));
        bean.setContent(object.optString("content"));
        bean.setTargetUrl(object.optString("targetUrl"));
        bean.setIconUrl(object.optString("iconUrl"));
        bean.setCallbackUrl(object.optString("callbackUrl"));
        bean.setShareId(object.optString("shareId"));
        return bean;
    }
}
