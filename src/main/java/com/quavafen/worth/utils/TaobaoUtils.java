/*
 * Static helpers for the app whose package is TAOBAO_PACKAGE: checking that it is installed,
 * handing a URL to it through an ACTION_VIEW intent pinned to that package, matching a URL's host
 * against TAOBAO_HOSTS, and prefixing a relative path with the base URL from BaseNetController.
 */
package com.quavafen.worth.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quavafen.base.net.BaseNetController;
import com.quavafen.utils.AppUtils;

public class TaobaoUtils {

    public static final String TAOBAO_PACKAGE = "com.taobao.taobao";

    public static final String TMALL_PACKAGE = "com.tmall.wireless";

    public static final String[] TAOBAO_HOSTS = {"h5.m.taobao.com", "detail.m.tmall.com"};

    /**
     * 在淘宝客户端中打开指定url
     */
    public static boolean openInTaobao(Context context, String url) {
        // Returns true as soon as the intent is handed to AppUtils.startActivitySafely, whose
        // outcome is not checked. False means a null or empty argument or that the package is not
        // installed. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the activity.
        if (context != null && url != null && !TextUtils.isEmpty(url) && isTaobaoInstalled(context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(TAOBAO_PACKAGE);
            AppUtils.startActivitySafely(context, intent);
            return true;
        }
        return false;
    }

    /**
     * 淘宝客户端是否已安装
     */
    public static boolean isTaobaoInstalled(Context context) {
        return context != null && AppUtils.isPackageInstalled(context, TAOBAO_PACKAGE);
    }

    /**
     * 是否为淘宝url
     */
    public static boolean isTaobaoUrl(String url) {
        if (url != null && !TextUtils.isEmpty(url)) {
            String host = Uri.parse(url).getHost();
            if (host != null) {
                for (String h : TAOBAO_HOSTS) {
                    // An exact string match, so a subdomain of a listed host does not count, and
                    // TMALL_PACKAGE is never consulted here.
                    if (host.equals(h)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String buildH5Url(String urlPath) {
        // Plain concatenation with no separator added, so the path must fit however the base URL
        // ends; a null path appends the text "null".
        return BaseNetController.getBaseUrl() + urlPath;
    }
}
