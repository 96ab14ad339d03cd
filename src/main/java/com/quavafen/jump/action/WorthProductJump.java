/*
 * Opens a product page through TaokeLauncher. It uses the page URL when one is given and the
 * taobaoid detail otherwise.
 */
package com.quavafen.jump.action;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quavafen.worth.utils.TaokeLauncher;

import org.json.JSONObject;

/**
 * @ClassName: WorthProductJump
 */
public class WorthProductJump implements JumpHandler {
    @Override
    public boolean jump(Context context, JSONObject json) {
        if (json != null) {
            long id = json.optLong("id", -1l);
            int sourceType = json.optInt("sourcetype", -1);
            String htmlUrl = json.optString("htmlUrl", null);
            String title = json.optString("title", null);
            String from = json.optString("from", null);
            String taokeId = json.optString("taobaoid", null);
            String statUrl = json.optString("staturl", null);

            // The launcher needs an Activity. From any other Context nothing opens, yet a non-null
            // JSON still returns true.
            if (context instanceof Activity) {
                // An empty or missing htmlUrl selects the detail path keyed by taobaoid. For
                // example, htmlUrl "" with taobaoid "123" opens the detail for 123.
                if (TextUtils.isEmpty(htmlUrl)) {
                    TaokeLauncher.openTaobaoDetail((Activity) context, taokeId, statUrl);
                } else {
                    TaokeLauncher.openTaobaoPage((Activity) context, htmlUrl, statUrl);
                }
            }
            return true;
        }
        return false;
    }
}
