/*
 * Fetches the car-life home page, the discovery tabs and single service items over Volley. It
 * turns the JSON replies into beans and lists through JsonParser and WorthMainParser, then hands
 * the results to callbacks supplied by the caller. Each method that takes a callback posts its
 * result through mainHandler, so callbacks run on the main thread and not inside the network
 * listener. requestHomeData shares the inherited pageId with the server: each call sends the
 * current value, and the reply replaces it. saveServiceIcon and syncTaobaokeId only write to the
 * server and give the caller no result.
 */
package com.quavafen.carlife.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quavafen.account.bean.BaseDialogInfo;
import com.quavafen.ad.request.AdRequestParams;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.bean.CarlifeBean;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.list.product.ProductQuery;
import com.quavafen.carlife.util.SettingsPrefs;
import com.quavafen.gift.CommonBannerInfo;
import com.quavafen.headline.ServiceEntryManager;
import com.quavafen.location.locator.LocationService;
import com.quavafen.utils.LogUtils;
import com.quavafen.worth.main.WorthMainRequester;
import com.quavafen.worth.main.model.WorthMainData;
import com.quavafen.worth.main.model.WorthMainParser;
import com.quavafen.worth.utils.TaobaoUtils;
import com.quavafen.worth.utils.TaokeLauncher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inherits pageId and the live_service name from LiveServiceBase; context, requestQueue, getUrl,
 * createParams and encodeParams come from BaseNetController.
 */
public class CarlifeServiceClient extends LiveServiceBase {

    /**
     * Shared LocationService instance, used only by addLocationListener.
     */
    private LocationService locationManager;
    /**
     * Bound to the main looper; every callback in this class is posted through it rather than
     * called straight from a Volley listener.
     */
    private Handler mainHandler;

    /**
     * Relies on context already being set by the base class, since it is read here to get both the
     * location service and the request queue.
     */
    public CarlifeServiceClient() {
        // context and requestQueue are fields inherited from the base controller.
        locationManager = LocationService.getInstance(context);
        requestQueue = HttpRequestFactory.getRequestQueue(context);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Result of requestHomeData; onFailure receives both Volley errors and exceptions thrown while
     * the request is being built.
     */
    public interface HomeDataCallback {
        public void onSuccess(CarlifeBean data);

        public void onFailure(Exception e);
    }

    /**
     * Result of loadDiscoveryTabs; network errors also end in onEmpty, so the caller cannot tell a
     * failure from an empty tab list.
     */
    public interface TabsCallback {
        public void onLoaded(ArrayList<WorthMainData> data);

        public void onEmpty();
    }

    public interface TabListCallback {
        public void onLoaded(ArrayList<ProductQuery> data);

        public void onEmpty();
    }

    public interface ServiceItemListener {
        public void onLoaded(ProductQuery data, int pos);

        public void onEmpty(int pos);
    }

    /**
     * Same as calling requestHomeData directly.
     */
    public void loadHomeData(final HomeDataCallback callback) {
        requestHomeData(callback);
    }

    /**
     * Forwards the callback to LocationService.requestLocation; no location state is kept in this
     * class.
     */
    public void addLocationListener(LocationService.LocationCallback callback) {
        locationManager.requestLocation(callback);
    }

    public void requestHomeData(final HomeDataCallback callback) {
        String url = getUrl(1);
        try {
            JSONObject params = createParams();
            // Sends the current pageId, which starts at 0; a reply without pageid sets it to -1,
            // and hasPage then returns false.
            params.put("pageid", pageId);
            // With no request queue, the method returns without queuing anything and without
            // calling the callback.
            if (requestQueue != null) {
                requestQueue.add(new JsonResultRequest(url, encodeParams(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Icon List
                                JSONArray smallIconArray = response.optJSONArray("top_small_icon");
                                // smallIconArray and aroundArray are each parsed twice, once as
                                // service items here and once as badges below.
                                ArrayList<ServiceItemInfo> iconList = JsonParser
                                        .parseServiceItems(smallIconArray);
                                // Around List
                                JSONArray aroundArray = response.optJSONArray("arountlist");
                                ArrayList<ServiceItemInfo> aroundList = JsonParser
                                        .parseServiceItems(aroundArray);

                                // Headline info
                                JSONObject headLineNode = response.optJSONObject("head_line_refresh");
                                // Headline data is loaded only when the node exists and context is
                                // set; the node is handed to ServiceEntryManager as a JSON string.
                                if (headLineNode != null && context != null
                                        && !TextUtils.isEmpty(headLineNode.toString())) {
                                    ServiceEntryManager.getInstance().loadFromJson(headLineNode.toString());
                                }

                                // Badge Items
                                ArrayList<BadgeInfo> smallBadgeList = JsonParser.parseBadgeItems(smallIconArray);
                                ArrayList<BadgeInfo> aroundBadgeList = JsonParser.parseBadgeItems(aroundArray);
                                JSONArray tabBadgeArray = response.optJSONArray("tabbadgelist");
                                ArrayList<BadgeInfo> tabBadgeList = JsonParser.parseTabBadges(tabBadgeArray);

                                // Badges are merged in a fixed order: small icons, then the around
                                // list, then tab badges. Null or empty lists are skipped, so
                                // badgeList is never null but may be empty.
                                ArrayList<BadgeInfo> badgeList = new ArrayList<BadgeInfo>();
                                if (smallBadgeList != null && !smallBadgeList.isEmpty()) {
                                    badgeList.addAll(smallBadgeList);
                                }
                                if (aroundBadgeList != null && !aroundBadgeList.isEmpty()) {
                                    badgeList.addAll(aroundBadgeList);
                                }
                                if (tabBadgeList != null && !tabBadgeList.isEmpty()) {
                                    badgeList.addAll(tabBadgeList);
                                }

                                // Banner data
                                JSONArray bannerArray = response.optJSONArray("bannerlist");
                                ArrayList<CommonBannerInfo> bannerList = JsonParser.parseBannerInfos(bannerArray);
                                // Banner interval
                                double bannerInterval = response.optDouble("banner_scroll_time", 0d);
                                // A missing or non-positive banner_scroll_time leaves the stored
                                // interval unchanged. For example, 0 or -2 is ignored, while 3.5
                                // is saved.
                                if (bannerInterval > 0) {
                                    SettingsPrefs.setBannerInterval(context, Double.valueOf(bannerInterval));
                                }
                                // Info feed rows
                                ArrayList<ProductQuery> infoList = JsonParser
                                        .parseArticleItems(response.optJSONArray("infolist"));
                                // Ad H5 content
                                String adH5Content = response.optString("adh5");
                                // Page id
                                pageId = response.optInt("pageid", -1);
                                // Right img info
                                JSONObject headerNode = response.optJSONObject("small_bell");
                                // small_bell is parsed as one service item and becomes the right
                                // image info; a missing node reaches the parser as null.
                                ServiceItemInfo rightImgInfo = JsonParser.parseServiceItem(headerNode);
                                // Home pop
                                JSONObject homePopNode = response.optJSONObject("popup_action");
                                // The pop-up and float actions stay null when their node is
                                // absent; a node that is present is turned back into a string and
                                // bound to BaseDialogInfo with fastjson.
                                BaseDialogInfo homePopAction = null;
                                if (homePopNode != null) {
                                    homePopAction = JSON.parseObject(homePopNode.toString(), BaseDialogInfo.class);
                                }
                                // show/hide popup
                                int showPopup = response.optInt("show_popup");
                                // FloatButton Action
                                JSONObject floatActionNode = response.optJSONObject("float_btn_action");
                                BaseDialogInfo floatAction = null;
                                if (floatActionNode != null) {
                                    floatAction = JSON.parseObject(floatActionNode.toString(), BaseDialogInfo.class);
                                }

                                // The bean is filled completely before posting, so the main-thread
                                // runnable only reads a finished object; it is final so the
                                // anonymous Runnable can capture it.
                                final CarlifeBean carlifeBean = new CarlifeBean();
                                carlifeBean.setHomePopAction(homePopAction);
                                carlifeBean.setFloatAction(floatAction);
                                carlifeBean.setAdH5Content(adH5Content);
                                carlifeBean.setAroundList(aroundList);
                                carlifeBean.setBannerDatas(bannerList);
                                carlifeBean.setIconList(iconList);
                                carlifeBean.setRightImgInfo(rightImgInfo);
                                carlifeBean.setShowPopupAction(showPopup);
                                carlifeBean.setBadgeInfoList(badgeList);
                                carlifeBean.setInfoList(infoList);

                                // Posting moves onSuccess to the main thread. With a null
                                // callback, only the side effects above still happen: the headline
                                // load, the banner interval and the new pageId.
                                if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    public void run() {
                                        if (callback != null) {
                                            callback.onSuccess(carlifeBean);
                                        }
                                    }
                                });
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                // Volley errors reach the caller as onFailure with the
                                // VolleyError, also on the main thread, and pageId keeps its old
                                // value.
                                if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    public void run() {
                                        if (callback != null) {
                                            callback.onFailure(error);
                                        }
                                    }
                                });
                                }
                            }
                        }));
            }
        } catch (final Exception e) { 
            // Exceptions raised while building the params or the request, such as a JSONException
            // from put, are both posted to onFailure and printed.
            if (mainHandler != null){
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
            }
            e.printStackTrace();
        }
    }

    /**
     * Goes through the shared WorthMainRequester, not this class's queue; channelid and start are
     * passed on unchanged.
     */
    public void loadDiscoveryTabs(int channelid, int start, final TabsCallback callback) {
        final String url = TaobaoUtils.buildH5Url("discovery_service/discovery");
        final WorthMainRequester requester = WorthMainRequester.getInstance();
        try {
            requester.request(url, channelid, start, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONObject ret = response.optJSONObject("data");
                    // A missing data object yields a null array, which parseTabList receives as it
                    // is; a null or empty result from the parser becomes onEmpty.
                    JSONArray array = ret == null ? null : ret.optJSONArray("tablist");
                    final ArrayList<WorthMainData> list = WorthMainParser.parseTabList(array);

                    if (list == null || list.isEmpty()) {
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onEmpty();
                                    }
                                }
                            });
                        }
                    } else {
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onLoaded(list);
                                    }
                                }
                            });
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are reported as onEmpty, the same as a reply with no tabs.
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onEmpty();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // If request throws, the exception is only printed and the callback never runs.
            e.printStackTrace();
        }

    }

    /**
     * Only the first parsed item is delivered. pos is echoed back unchanged so the caller can
     * match the reply to its slot. Empty results, errors and setup exceptions all end in
     * onEmpty(pos). If requestQueue is null, no callback runs at all.
     */
    public void loadServiceItem(int id, final int pos, final ServiceItemListener listener) {
        if (requestQueue != null) {
            try {
                JSONObject params = createParams();
                params.put("style", id);
                params.put("pos", pos);
                // The user agent from AdRequestParams is sent along with the style id and the slot
                // position.
                params.put("ua", AdRequestParams.getUserAgent(context));
                requestQueue.add(new JsonResultRequest(getUrl(36), encodeParams(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                JSONArray array = response.optJSONArray("list");
                                final ArrayList<ProductQuery> data = JsonParser.parseArticleItems(array);
                                if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    public void run() {
                                        if (listener != null) {
                                            if (data == null || data.isEmpty()) {
                                                listener.onEmpty(pos);
                                            } else {
                                                // Any items after the first are dropped.
                                                listener.onLoaded(data.get(0), pos);
                                            }
                                        }
                                    }
                                });
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    public void run() {
                                        if (listener != null) {
                                            listener.onEmpty(pos);
                                        }
                                    }
                                });
                                }
                            }
                        }));
            } catch (final Exception e) {
                if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onEmpty(pos);
                        }
                    }
                });
                }
            }
        }
    }

    /**
     * Reports the icon choice to the server; both listeners are empty, so success and failure are
     * ignored and the caller gets no result.
     */
    public void saveServiceIcon(int iconType, String name) {
        try {
            JSONObject params = createParams();
            params.put("icontype", iconType);
            params.put("name", name);
            if (requestQueue != null) {
                requestQueue.add(new JsonResultRequest(getUrl(44), encodeParams(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                            }
                        }));
            }

        } catch (Exception e) {
            // If building the params fails, the exception is printed and nothing is sent.
            e.printStackTrace();
        }
    }

    /**
     * 同步淘宝客id
     */
    public synchronized void syncTaobaokeId() {
        // synchronized covers only the queuing of the request; the reply is handled later by the
        // listener, outside the lock.
        requestQueue.add(new JsonResultRequest(getUrl(48), encodeParams(createParams()),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject arg0) {
                        if (arg0 != null) {
                            String tbkId = arg0.optString("taobaoke_id");
                            // An empty or missing taobaoke_id leaves the saved pid unchanged.
                            if (!TextUtils.isEmpty(tbkId)) {
                                TaokeLauncher.saveTaokePid((Context) context, tbkId);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        if (arg0 != null) {
                            // Failures are only logged; nothing here retries the sync.
                            LogUtils.error("淘宝客id同步出错：" + arg0.toString());
                        }
                    }
                }));

    }

}
