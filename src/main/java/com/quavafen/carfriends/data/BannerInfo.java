/*
 * Holds one featured-page banner read from the service's JSON, and fromJson is the only code that
 * sets its fields.
 */
package com.quavafen.carfriends.data;

import org.json.JSONObject;

/**
 * A banner of the featured page: its picture and the note it opens.
 */
public class BannerInfo {

    private String imageUrl;
    private long noteId;

    /**
     * Reads a banner of the car-friends service: {img, noteid}.
     */
    public static BannerInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        BannerInfo info = new BannerInfo();
        info.imageUrl = json.optString("img");
        // A banner without noteid gets -1, and a missing img reads as an empty string.
        info.noteId = json.optLong("noteid", -1L);
        return info;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getNoteId() {
        return noteId;
    }
}
