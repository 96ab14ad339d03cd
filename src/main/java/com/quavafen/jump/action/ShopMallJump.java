/*
 * Opens the points-mall page in ContentWebViewActivity with a localized title. It ignores the JSON
 * and always returns true.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.base.net.BaseNetController;
import com.quavafen.quavafen.R;
import com.quavafen.webview.ContentWebViewActivity;

import org.json.JSONObject;

/**
 * @ClassName: ShopMallJump
 */
public class ShopMallJump implements JumpHandler {
    /**
     * Appends a fixed path and query to the base URL from BaseNetController, so that base must end
     * with a slash for the result to be a valid URL.
     */
    private String buildShopMallUrl() {
        String url = BaseNetController.getBaseUrl();
        url += "points_mall_service/pages/index.jsp?from=12";
        return url;
    }

    @Override
    public boolean jump(Context context, JSONObject json) {
        Intent intent = new Intent();
        intent.setClass(context, ContentWebViewActivity.class);
        intent.putExtra("key_title", context.getString(R.string.shop_main_title));
        intent.putExtra("key_url", buildShopMallUrl());
        // Only image blocking is set; the other web-view options are left to the activity's own
        // defaults.
        intent.putExtra("key_can_block_network_img", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
