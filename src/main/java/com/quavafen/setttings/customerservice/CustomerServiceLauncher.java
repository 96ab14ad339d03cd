/*
 * Opens customer-service and about pages in the app's web view. openCustomerService builds a
 * launch JSON text by string concatenation, takes the page URL from buildCustomerServiceUrl and
 * hands the text to LaunchDispatcher.dispatchJson. openAboutPage opens a fixed page through
 * AppUtils.openWebView. Both URLs start from BaseNetController.getBaseUrl().
 */
package com.quavafen.setttings.customerservice;

import android.content.Context;
import android.text.TextUtils;

import com.quavafen.base.net.BaseNetController;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.utils.AppUtils;

/**
 * 打开客服相关界面的工具类
 */
public class CustomerServiceLauncher {

    /**
     * 打开客服聊天界面
     * @param context
     * @param type 页面类型
     * @param custominfo 自定义参数
     */
    public static void openCustomerService(Context context, int type, String custominfo) {
        // custominfo is inserted raw between braces, so it must be JSON object members without
        // outer braces: "\"uid\":\"7\"" gives "custominfo": {"uid":"7"}, and null or empty gives
        // {}. Nothing is escaped, so a value that breaks JSON makes the whole launch text
        // unparseable.
        LaunchDispatcher.dispatchJson(context, "{\n" +
                "  \"launch\": \"launch_vc_webView\",\n" +
                "  \"launchParams\": {\n" +
                "    \"title\": \"客服中心\",\n" +
                "    \"htmlUrl\": \"" + buildCustomerServiceUrl(type) + "\",\n" +
                "    \"withHead\": 1,\n" +
                "    \"showToolbar\": 0,\n" +
                "    \"clearTop\": 0,\n" +
                "    \"canBlockNetworkImg\": 1,\n" +
                "    \"reloadWhenLogin\": 1,\n" +
                "    \"takeOverBackPressed\": 0,\n" +
                "    \"callbackWhenResumeAndPause\": 0,\n" +
                "    \"showTitle\": 1,\n" +
                "    \"injectCss\": 0,\n" +
                "    \"registerMessage\": [\n" +
                "      \"order_effective\",\n" +
                "      \"order_pay\"\n" +
                "    ],\n" +
                "    \"backLaunchParams\": {\n" +
                "      \n" +
                "    },\n" +
                "    \"usePost\": 1,\n" +
                "    \"postData\": {\n" +
                "    \"custominfo\": {" + (TextUtils.isEmpty(custominfo) ? "" : custominfo) + "}" +
                "    }\n" +
                "  }\n" +
                "}");
    }

    /**
     * 打开关于页面
     * @param context
     */
    public static void openAboutPage(Context context) {
        AppUtils.openWebView(context, BaseNetController.getBaseUrl() + "live_service/pages/about/index.jsp", "客服中心");
    }

    /**
     * 构建一个url
     * @param type 页面类型
     * @return
     */
    private static String buildCustomerServiceUrl(int type) {
        // type is appended as the page_type query value, so type 3 ends the URL with ?page_type=3.
        return BaseNetController.getBaseUrl() + "violation_service/pages/peccancy_custom/index.jsp?page_type=" + type;
    }
}
