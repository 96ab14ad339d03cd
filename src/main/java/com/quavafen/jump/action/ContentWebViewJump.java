/*
 * Turns a JSON description of a web page into an Intent for ContentWebViewActivity. It reads the
 * URL, the title and a set of 0/1 switches, each with its own default. Each switch becomes a
 * boolean extra that is true only when the value is exactly 1, so 2 or -1 count as off. An
 * optional JSON-array string of message names becomes a string list, and clearTop decides whether
 * CLEAR_TOP is added. A null JSON returns false.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.webview.ContentWebViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: ContentWebViewJump
 */
public class ContentWebViewJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        if (json != null) {
            String htmlUrl = json.optString("htmlUrl");
            String title = json.optString("title");

            // Header, title, image blocking and reload-on-login are on unless sent as 0. The
            // remaining switches are off unless sent as 1.
            int withHead = json.optInt("withHead", 1);
            int showToolbar = json.optInt("showToolbar", 0);
            int clearTop = json.optInt("clearTop", 0);
            int canBlockNetworkImg = json.optInt("canBlockNetworkImg", 1);
            int reloadWhenLogin = json.optInt("reloadWhenLogin", 1);
            int takeOverBackPressed = json.optInt("takeOverBackPressed", 0);
            // This value is read from callbackWhenResumeAndPause and passed on under
            // key_callback_when_resume_and_pause.
            int stopLoadWhenPause = json.optInt("callbackWhenResumeAndPause", 0);
            int showTitle = json.optInt("showTitle", 1);
            // The null fallback, unlike the other strings, lets a missing key be detected, so no
            // list extra is added in that case.
            String registerMessage = json.optString("registerMessage", null);
            int usePost = json.optInt("usePost", 0);
            String postData = json.optString("postData");
            ArrayList<String> registerMessageArray = null;
            if (registerMessage != null) {
                // Only the JSONArray constructor can fail here, and it fails before the list
                // exists. A malformed string therefore leaves registerMessageArray null. For
                // example, ["a","b"] gives the list [a, b].
                try {
                    JSONArray ja = new JSONArray(registerMessage);
                    registerMessageArray = new ArrayList<>();
                    int len = ja.length();
                    for (int i = 0; i < len; i++) {
                        registerMessageArray.add(ja.optString(i));
                    }
                } catch (Exception e) {
                }
            }
            int injectCss = json.optInt("injectCss", 0);
            String injectJs = json.optString("injectJs");

            Intent intent = new Intent();
            intent.setClass(context, ContentWebViewActivity.class);
            intent.putExtra("key_title", title);
            intent.putExtra("key_url", htmlUrl);
            intent.putExtra("key_with_head", withHead == 1);
            intent.putExtra("key_show_toolbar", showToolbar == 1);
            intent.putExtra("key_can_block_network_img", canBlockNetworkImg == 1);
            intent.putExtra("key_reload_when_login", reloadWhenLogin == 1);
            intent.putExtra("key_takeover_backpress", takeOverBackPressed == 1);
            intent.putExtra("key_callback_when_resume_and_pause", stopLoadWhenPause == 1);
            intent.putExtra("key_show_title", showTitle == 1);
            intent.putExtra("key_inject_css", injectCss == 1);
            intent.putExtra("key_use_post", usePost == 1);
            intent.putExtra("key_post_data", postData);
            intent.putExtra("key_inject_js", injectJs);
            if (registerMessageArray != null) {
                intent.putStringArrayListExtra("key_register_message", registerMessageArray);
            }
            if (clearTop == 1) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
