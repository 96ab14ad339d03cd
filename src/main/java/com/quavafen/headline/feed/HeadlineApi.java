/*
 * Singleton network controller for the headline feed. Each request starts from createParams(),
 * adds its own fields, is encoded and queued on requestQueue as a JsonResultRequest to the
 * endpoint chosen by the code passed to getUrl. Feed responses are parsed with fastjson into
 * HeadlineHomeBean, trimmed by filterValidArticles and isValidArticle, and passed to a
 * HeadlineCallback; transport errors go straight to the caller's Volley ErrorListener. loadTabFeed
 * also requires a non-empty tab list and pushes the tab menu icon into BadgeManager as a main-tab
 * badge. reportArticles and sendLogEvent send requests and ignore the outcome, and loadBaiduAds
 * starts a separate Baidu native ad request.
 */
package com.quavafen.headline.feed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.RequestParameters;
import com.quavafen.ad.request.AdRequestParams;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.badge.BadgeManager;
import com.quavafen.carlife.net.JsonParser;
import com.quavafen.headline.constant.HeadlineConstants;
import com.quavafen.headline.model.HeadlineHomeBean;
import com.quavafen.headline.model.HeadlineHomeBean.ArticleBean;
import com.quavafen.quavafen.application.QuavafenApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * context, requestQueue, createParams, encodeParams and getUrl are inherited from
 * BaseNetController, and every request method here depends on them.
 */
public class HeadlineApi extends BaseNetController {

    /**
     * Receives the parsed and filtered feed; onFailure is raised only for an unparseable response
     * (or, for tab loads, one without tabs), while network errors go to the separate Volley
     * ErrorListener.
     */
    public interface HeadlineCallback {
        void onSuccess(HeadlineHomeBean feedBean);

        void onFailure(Exception e);
    }

    @Override
    protected String getServiceName() {
        return "discovery_service";
    }

    private HeadlineApi() {
    }

    private static HeadlineApi instance;

    /**
     * Lazily creates the shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static HeadlineApi getInstance() {
        if (instance == null) {
            instance = new HeadlineApi();
        }
        return instance;
    }

    /**
     * Requests one page of a tab's feed. Page 1 asks for PAGE_SIZE_FIRST (26) items and any later
     * page for PAGE_SIZE (20). If building the parameters throws a JSONException, the trace is
     * printed and neither callback nor errorListener is called.
     */
    public void loadHomeFeed(String access, long tabId, int page, HeadlineCallback callback, Response.ErrorListener
            errorListener) {
        try {
            JSONObject obj = createParams();
            obj.put("tab_id", tabId);
            obj.put("pageid", page);

            obj.put("ispage", 1);
            obj.put("ua", AdRequestParams.getUserAgent(context));
            obj.put("is_native", 1);
            // access is sent only when non-empty, so null and "" both leave the key out.
            if (!TextUtils.isEmpty(access))
                obj.put("access", access);

            obj.put("page_size", page == 1 ? HeadlineConstants.FeedDefaults.PAGE_SIZE_FIRST : HeadlineConstants
                    .FeedDefaults.PAGE_SIZE);

            requestQueue.add(new JsonResultRequest(getUrl(11), encodeParams(obj),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // With a null callback the response is dropped without being parsed.
                            if (callback != null) {
                                // fastjson maps the whole response into HeadlineHomeBean; a null
                                // result is reported through onFailure as "invalid data".
                                HeadlineHomeBean feedBean = JSON.parseObject(response.toString(),
                                        HeadlineHomeBean.class);
                                if (feedBean != null) {
                                    // Unlike loadTabFeed, this path accepts a response whose tab
                                    // list is missing or empty.
                                    callback.onSuccess(filterValidArticles(feedBean));
                                } else {
                                    callback.onFailure(new Exception("invalid data"));
                                }
                            }
                        }
                    }, errorListener));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the feed together with the tab list and updates the main tab badge.
     */
    public void loadTabFeed(String access, String articleIds, HeadlineCallback callback, Response.ErrorListener
            errorListener) {
        // Uses the same endpoint as loadHomeFeed but sends no tab_id or pageid and always asks for
        // PAGE_SIZE_FIRST items; articleids is added only when non-empty.
        try {
            JSONObject obj = createParams();
            obj.put("ua", AdRequestParams.getUserAgent(context));
            obj.put("is_native", 1);
            obj.put("page_size", HeadlineConstants.FeedDefaults.PAGE_SIZE_FIRST);
            if (!TextUtils.isEmpty(access))
                obj.put("access", access);

            if (!TextUtils.isEmpty(articleIds))
                obj.put("articleids", articleIds);

            requestQueue.add(new JsonResultRequest(getUrl(11), encodeParams(obj), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (callback != null) {
                        HeadlineHomeBean feedBean = JSON.parseObject(response.toString(), HeadlineHomeBean.class);
                        // A response is accepted only with a non-empty tab list; otherwise
                        // onFailure gets "invalid data" even if articles came back.
                        if (feedBean != null && feedBean.getTablist() != null && !feedBean.getTablist().isEmpty()) {
                            // onSuccess runs before the badge update, so the caller receives the
                            // feed even if badge parsing later fails.
                            callback.onSuccess(filterValidArticles(feedBean));

                            //update the main tab badge
                            if (feedBean.getTabmenuicon() != null) {
                                try {
                                    // The icon bean is serialized back to JSON text with fastjson
                                    // and reparsed as an org.json object so JsonParser can read
                                    // it; a JSONException is printed and the badge is skipped.
                                    BadgeInfo badgeInfo = JsonParser.parseBadgeItem(new JSONObject(JSON.toJSONString(feedBean.getTabmenuicon())));
                                    if (badgeInfo != null) {
                                        BadgeManager.getInstance().addBadge(BadgeManager.BadgeType.MAIN_TAB, badgeInfo);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            callback.onFailure(new Exception("invalid data"));
                        }
                    }
                }
            }, errorListener));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a window of at most five articles beginning at index start, sent as a JSON array of
     * {id, tag} objects under articleids. Example: with 12 articles, start 10 sends indexes 10 and
     * 11, and start 12 or more sends nothing.
     */
    public void reportArticles(int start, List<ArticleBean> articles) {
        try {

            if (start < articles.size()) {
                // at most 5 articles per report
                int end = start + 5;
                // Clamps the window to the list end; with 7 articles and start 5, end becomes 7
                // instead of 10.
                if (end > articles.size()) {
                    end = articles.size();
                }
                JSONArray array = new JSONArray();
                for (int i = start; i < end; i++) {
                    JSONObject articleItem = new JSONObject();
                    articleItem.put("id", articles.get(i).getId());
                    articleItem.put("tag", articles.get(i).getTag());
                    array.put(articleItem);
                }
                JSONObject obj = createParams();
                // The array goes out as its string form, not as a nested JSON array.
                obj.put("articleids", array.toString());
                // Both listeners are empty, so the result of the report is ignored either way.
                requestQueue.add(new JsonResultRequest(getUrl(58), encodeParams(obj), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * load baidu ad
     */
    public void loadBaiduAds(BaiduNative.BaiduNativeNetworkListener networkListener) {
        // Creates a new BaiduNative on every call, using the application context and the primary
        // placement id; results arrive only through networkListener.
        BaiduNative mBaiduNativeManager = new BaiduNative(QuavafenApplication.getContext(),
                HeadlineConstants.AdPlacementIds.BAIDU_APP_ID, networkListener);
        RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
        mBaiduNativeManager.makeRequest(requestParameters);

    }

    /**
     * Replaces the bean's list in place with a new list holding only the articles that pass
     * isValidArticle, and returns the same bean; a null list becomes an empty list.
     */
    private HeadlineHomeBean filterValidArticles(HeadlineHomeBean feedBean) {
        List<ArticleBean> articles = new ArrayList<>();

        if (feedBean.getList() != null) {
            for (ArticleBean article : feedBean.getList()) {
                if (isValidArticle(article))
                    articles.add(article);
            }
        }

        feedBean.setList(articles);

        return feedBean;
    }

    /**
     * Non-ad articles (is_ad 0) are kept only for style -1, 4 or 6 and only with a non-empty
     * title; any other is_ad value counts as an ad, which is kept only if it carries a
     * CommonAdsModel. Example: is_ad 0 with style 2 is dropped, while is_ad 1 with a model is kept
     * whatever its style.
     */
    private boolean isValidArticle(ArticleBean article) {
        if (article == null)
            return false;

        if (article.getIs_ad() == 0) {
            if (article.getStyle() == -1 || article.getStyle() == 4 || article.getStyle() == 6) {
                return !TextUtils.isEmpty(article.getTitle());
            }
        } else {
            return article.getCommonAdsModel() != null;
        }

        // Reached only by non-ad articles whose style is not -1, 4 or 6.
        return false;
    }


    /**
     * send a log event
     */
    public void sendLogEvent(String logType, String page, String ckModule, int position, String param0) {
        // Posts one log event with the given fields to the endpoint for code 999; any exception
        // raised while building the request, and the response or error, are swallowed.
        try {
            String url = getUrl(999);
            JSONObject obj = createParams();
            obj.put("log_type", logType);
            obj.put("page", page);
            obj.put("ck_module", ckModule);
            obj.put("position", position);
            obj.put("param0", param0);
            requestQueue.add(new JsonResultRequest(url, encodeParams(obj), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }));
        } catch (Exception e) {

        }
    }
}
