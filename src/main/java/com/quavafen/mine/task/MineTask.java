/*
 * Builds one mine-tab card from server JSON through fromJson, the only place its fields are set.
 * The getters then expose them read-only, and getAction's text is the string TaskJumper.jump
 * expects.
 */
package com.quavafen.mine.task;

import org.json.JSONObject;

/**
 * A task card of the mine tab (the first banner, the ad and bottom banners): picture, title,
 * text and the action run when it is tapped (launch JSON or a web address, see TaskJumper).
 */
public class MineTask {

    private String title;
    private String content;
    private String imageUrl;
    private String action;

    /**
     * Reads "title", "content", "img" and "action"; an action given as a JSON object is kept as
     * its text. Null in, null out.
     */
    public static MineTask fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        MineTask task = new MineTask();
        // optString with one argument turns a missing key into an empty string, so each getter
        // returns "" rather than null for an absent field.
        task.title = json.optString("title");
        task.content = json.optString("content");
        task.imageUrl = json.optString("img");
        task.action = json.optString("action");
        return task;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAction() {
        return action;
    }
}
