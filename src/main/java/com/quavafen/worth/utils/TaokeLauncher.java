/*
 * Routes product taps to a destination. An item that carries a JSON action is passed unchanged to
 * LaunchDispatcher.dispatchJson, and an item without one gets a launch JSON built by
 * buildLaunchJson from its own fields. Actions that carry a taobao id skip the dispatcher and open
 * a page through AlibcTrade.show, which fires the stat URL once on open and again with the paid
 * order ids after a successful payment. Category and brand taps build a search-page URL with
 * TaobaoUtils.buildH5Url and wrap it in a web-view launch. A tracking pid lives in a private
 * SharedPreferences file whose name and key are both TAOKE_PREF_KEY.
 */
package com.quavafen.worth.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.carlife.net.ServiceRequestHelper;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.worth.category.model.CategoryItem2;
import com.quavafen.worth.main.model.MainItem;
import com.quavafen.worth.topic.model.TopicItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaokeLauncher {

    /**
     * Used both as the preferences file name and as the key inside that file.
     */
    private static final String TAOKE_PREF_KEY = "taoke_pid";
    private static final String DEFAULT_TAOKE_PID = "mm_128799665_0_0";

    /**
     * Falls back to DEFAULT_TAOKE_PID when no context is given or nothing has been saved yet.
     */
    public static String getTaokePid(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(TAOKE_PREF_KEY, Context.MODE_PRIVATE);
            return pref.getString(TAOKE_PREF_KEY, DEFAULT_TAOKE_PID);
        }
        return DEFAULT_TAOKE_PID;
    }

    public static void saveTaokePid(Context context, String pid) {
        // Only a non-empty pid that starts with "mm_" is stored. Anything else is ignored
        // silently, so the previous value or the default stays in force. apply() writes
        // asynchronously.
        if (context != null && !TextUtils.isEmpty(pid) && pid.startsWith("mm_")) {
            SharedPreferences pref = context.getSharedPreferences(TAOKE_PREF_KEY, Context.MODE_PRIVATE);
            pref.edit().putString(TAOKE_PREF_KEY, pid).apply();
        }
    }

    public static void openTopicItem(Activity activity, TopicItem item) {
        if (activity == null || item == null) return;
        // An existing action is dispatched untouched. Only a null or empty action is replaced by a
        // built one, with getUrl() passed both as the page URL and as the stat URL, getInterType()
        // as the source switch and getSourceType() as the position.
        String launchParams = item.getAction();
        if (launchParams == null || TextUtils.isEmpty(launchParams)) {
            launchParams = buildLaunchJson(BaseNetController.getPheadJson(), item.getInterType(), item.getItemId(),
                    item.getTopTitle(), item.getUrl(), item.getSourceType(), item.getUrl());
        }
        LaunchDispatcher.dispatchJson(activity, launchParams);
    }

    public static void openMainItem(Activity activity, MainItem item) {
        if (activity == null || item == null) return;
        String launchParams = item.getAction();
        try {
            // Parsed up front only so the fallback can read "staturl". With an empty action this
            // parses "{}", so optString gives "". A non-empty action that is not valid JSON throws
            // here and is caught, so nothing is dispatched for it.
            JSONObject obj = new JSONObject(TextUtils.isEmpty(launchParams) ? "{}" : launchParams);
            if (launchParams == null || TextUtils.isEmpty(launchParams)) {
                launchParams = buildLaunchJson(BaseNetController.getPheadJson(), item.getInterType(), item.getItemId(),
                        item.getTitle(), item.getUrl(), item.getSourceType(), obj.optString("staturl"));
            }
            LaunchDispatcher.dispatchJson(activity, launchParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void openMainItemWithStat(Activity activity, MainItem item) {
        if (activity == null || item == null) return;
        String launchParams = item.getAction();
        try {
            JSONObject obj = new JSONObject(TextUtils.isEmpty(launchParams) ? "{}" : launchParams);
            if (launchParams == null || TextUtils.isEmpty(launchParams)) {
                launchParams = buildLaunchJson(BaseNetController.getPheadJson(), item.getInterType(), item.getItemId(),
                        item.getTitle(), item.getLinkUrl(), item.getSourceType(), obj.optString("staturl"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Dispatch sits outside the try, so an action that fails to parse is still dispatched as
        // the raw string; the fallback here also uses getLinkUrl() where openMainItem uses
        // getUrl().
        LaunchDispatcher.dispatchJson(activity, launchParams);
    }

    public static void openOutlinkOrDetail(Activity activity, MainItem item) {
        // The action is tried first. Only when no taobao id can be read from it does the item's
        // own getTaobaoId() open the detail page, and in that case no stat URL is sent. If both
        // are empty, nothing happens.
        if (!tryOpenOutlink(activity, item.getAction())) {
            String taoId = item.getTaobaoId();
            if (!TextUtils.isEmpty(taoId)) {
                openTaobaoDetail(activity, taoId, null);
            }
        }
    }

    /**
     * 从跳转协议中解析淘宝商品id并打开详情，打开了则返回true
     */
    public static boolean tryOpenOutlink(Activity activity, String launchParams) {
        String taobaoId = null;
        String staturl = null;
        try {
            // The top-level "taobaoId" and "staturl" are read first. Any parse failure, including
            // a null string, lands in the catch and keeps whatever was read so far. An empty id
            // then makes the method return false.
            JSONObject obj = new JSONObject(launchParams);
            taobaoId = obj.optString("taobaoId");
            staturl = obj.optString("staturl");
            // For the outlink-detail launch type, the nested launchParams values override the
            // top-level ones. If launchParams is absent, jsonObj is null, and the exception thrown
            // on the next line leaves the top-level values in place.
            if (obj.optString("launch").equals("launch_vc_worth_outlink_detail")) {
                JSONObject jsonObj = obj.optJSONObject("launchParams");
                // With a null default, a missing key yields null instead of an empty string; the
                // isEmpty check below rejects either.
                taobaoId = jsonObj.optString("taobaoid", null);
                staturl = jsonObj.optString("staturl");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(taobaoId)) {
            openTaobaoDetail(activity, taobaoId, staturl);
            return true;
        }
        return false;
    }

    public static void openTaobaoDetail(final Activity activity, String taobaoId, final String statUrl) {
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
        // The callback runs later, after show has returned. It captures activity and statUrl,
        // which is why those parameters are final.
        AlibcTrade.show(activity, new AlibcDetailPage(taobaoId), alibcShowParams, null, null, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult tradeResult) {
                Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
                // The success stat is sent only when statUrl is non-empty and the pay result lists
                // at least one order id.
                if (!TextUtils.isEmpty(statUrl) && tradeResult != null && tradeResult.payResult != null) {
                    List<String> orderIds = tradeResult.payResult.paySuccessOrders;
                    if (orderIds != null && !orderIds.isEmpty()) {
                        // Order ids are joined with commas: ["11","22","33"] becomes "11,22,33",
                        // and the request goes to statUrl + "&tborderid=11,22,33".
                        String orderId = String.valueOf(orderIds.get(0));
                        for (int i=1; i<orderIds.size(); i++) {
                            orderId += "," + orderIds.get(i);
                        }
                        ServiceRequestHelper.getInstance().requestUrl(statUrl + "&tborderid=" + orderId);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only codes 806 and 808 show a toast, the cancelled and failed messages
                // respectively; every other failure code passes silently.
                if(code == 806){
                    Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG).show();
                }
                if(code == 808){
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                }
            }
        });
        // This open stat fires right after show is called, whatever the outcome; a successful
        // payment later sends a second request carrying the order ids.
        if (!TextUtils.isEmpty(statUrl)) {
            ServiceRequestHelper.getInstance().requestUrl(statUrl);
        }
    }

    public static void openTaobaoPage(final Activity activity, String skuId, final String statUrl) {
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
        // Same flow as openTaobaoDetail, except that skuId is wrapped in an AlibcPage instead of
        // an AlibcDetailPage. The two callbacks are identical, so a change to one needs mirroring
        // in the other.
        AlibcTrade.show(activity, new AlibcPage(skuId), alibcShowParams, null, null, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult tradeResult) {
                Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
                if (!TextUtils.isEmpty(statUrl) && tradeResult != null && tradeResult.payResult != null) {
                    List<String> orderIds = tradeResult.payResult.paySuccessOrders;
                    if (orderIds != null && !orderIds.isEmpty()) {
                        String orderId = String.valueOf(orderIds.get(0));
                        for (int i=1; i<orderIds.size(); i++) {
                            orderId += "," + orderIds.get(i);
                        }
                        ServiceRequestHelper.getInstance().requestUrl(statUrl + "&tborderid=" + orderId);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if(code == 806){
                    Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG).show();
                }
                if(code == 808){
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                }
            }
        });
        if (!TextUtils.isEmpty(statUrl)) {
            ServiceRequestHelper.getInstance().requestUrl(statUrl);
        }
    }

    /**
     * Produces {"launch": ..., "launchParams": {...}, "staturl": ...} for LaunchDispatcher. The
     * source value picks the launch type: 0 gives a web view with fixed flags, 3 gives the outlink
     * detail with goodsId as "id" and itemPosition as "sourcetype", and 4 gives an external
     * browser with only htmlUrl. Any other source yields just staturl, and a null staturl leaves
     * that key out as well, so the result can be "{}".
     */
    public static String buildLaunchJson(JSONObject moduleHttpData, int source, long goodsId, String title,
                                         String htmlUrl, int itemPosition, String staturl) {
        JSONObject ret = new JSONObject();
        // Source 3 is rewritten to 0 only when moduleHttpData is present, its cversion is at most
        // 110 (a missing cversion reads as 0) and the prdid condition also holds. Otherwise source
        // is used as given.
        if (source == 3 && moduleHttpData != null && moduleHttpData.optInt("cversion") <= 110 && moduleHttpData.optString("prdid") == null) {
            source = 0;
        }
        JSONObject params = new JSONObject();
        try {
            if (source == 0) {
                params.put("title", title); //标题
                params.put("htmlUrl", htmlUrl); //链接地址
                params.put("withHead", 0);
                params.put("showToolbar", 0);
                params.put("clearTop", 0);
                params.put("reloadWhenLogin", 0);
                params.put("canBlockNetworkImg", 0);
                params.put("injectCss", 1);
                ret.put("launch", "launch_vc_webView");
                ret.put("launchParams", params);
            } else if (source == 3) {
                params.put("title", title); //标题
                params.put("id", goodsId);
                params.put("htmlUrl", htmlUrl); //链接地址
                params.put("sourcetype", itemPosition);
                ret.put("launch", "launch_vc_worth_outlink_detail");
                ret.put("launchParams", params);
            } else if (source == 4) {
                params.put("htmlUrl", htmlUrl);
                ret.put("launch", "launch_other_browser");
                ret.put("launchParams", params);
            }
            // A failure anywhere in this block is swallowed, and whatever was put before it is
            // still returned.
            ret.put("staturl", staturl);
        } catch (Exception e) {
        }
        return ret.toString();
    }

    public static void openSearchWebView(Context context, String url) {
        Intent intent = new Intent();
        // Starts ContentWebViewActivity directly with its key_* extras instead of going through
        // LaunchDispatcher; NEW_TASK allows a non-activity context.
        intent.setClass(context, ContentWebViewActivity.class);
        intent.putExtra("key_title", context.getString(R.string.worth_to_buy_search));
        intent.putExtra("key_url", url);
        intent.putExtra("key_can_block_network_img", false);
        intent.putExtra("key_with_head", true);
        intent.putExtra("key_show_title", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(context, intent);
    }

    public static void openCategoryPage(Context context, CategoryItem2 item) {
        if (context == null || item == null) return;
        try {
            // Single-quoted filter text for the search page, with the 'p_price_f asc' sort added.
            // With id 12 it reads [{'category_filter': [ '12']},{'sort':'p_price_f asc'}].
            String path = "[{'category_filter': [ '" + item.getId() + "']},{'sort':'p_price_f asc'}]";
            String url = TaobaoUtils.buildH5Url("discovery_service/pages/worthBuyingSearchPage.jsp")
                    + "?filter=" + path + "&title=" + item.getName() + "&" + "ismultiple=1&from=17";

            JSONObject launchObj = new JSONObject();

            launchObj.put("launch", "launch_vc_webView");
            JSONObject launchParams = new JSONObject();
            launchParams.put("title", item.getName());
            launchParams.put("htmlUrl", url);
            // Compared with buildLaunchJson's web view, these flags set withHead 1, showTitle 0
            // and takeOverBackPressed 1. Any exception is swallowed, so a failure opens nothing.
            launchParams.put("withHead", 1);
            launchParams.put("reloadWhenLogin", 0);
            launchParams.put("canBlockNetworkImg", 0);
            launchParams.put("takeOverBackPressed", 1);
            launchParams.put("showTitle", 0);
            launchObj.put("launchParams", launchParams);
            LaunchDispatcher.dispatchJson(context, launchObj.toString());
        } catch (Exception e) {}
    }

    public static void openBrandPage(Context context, CategoryItem2 item, long categoryId) {
        if (context == null || item == null) return;
        try {
            // Same page as openCategoryPage but filtered by both categoryId and the item's id as a
            // brand, with no sort entry. For example, categoryId 5 and item id 9 give [{
            // 'category_filter': [ '5'] },{ 'brand_filter': [ '9'] }].
            String path = "[{ 'category_filter': [ '" + categoryId + "'] },{ 'brand_filter': [ '" + item.getId() + "'] }]";

            String url = TaobaoUtils.buildH5Url("discovery_service/pages/worthBuyingSearchPage.jsp")
                    + "?filter=" + path + "&title=" + item.getName() + "&" + "ismultiple=1&from=17";

            JSONObject launchObj = new JSONObject();

            launchObj.put("launch", "launch_vc_webView");
            JSONObject launchParams = new JSONObject();
            launchParams.put("title", item.getName());
            launchParams.put("htmlUrl", url);
            launchParams.put("withHead", 1);
            launchParams.put("reloadWhenLogin", 0);
            launchParams.put("canBlockNetworkImg", 0);
            launchParams.put("takeOverBackPressed", 1);
            launchParams.put("showTitle", 0);
            launchObj.put("launchParams", launchParams);
            LaunchDispatcher.dispatchJson(context, launchObj.toString());
        } catch (Exception e) {}
    }
}
