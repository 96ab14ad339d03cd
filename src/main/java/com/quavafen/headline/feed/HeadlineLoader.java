/*
 * Starts a feed request and a Baidu native ad request together and merges both into one
 * HeadlineHomeBean for the LoadCallback. Each listener stores its result in feedBean, adResponses
 * or adFailed and calls notifyIfReady, which delivers only once the feed has arrived and the ad
 * request has either loaded or failed, then clears the fields with reset. Feed failures and
 * network errors go straight to the callback without waiting for ads.
 */
package com.quavafen.headline.feed;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.headline.HeadlineException;
import com.quavafen.headline.model.HeadlineHomeBean;
import com.quavafen.utils.LogUtils;

import java.util.List;

public class HeadlineLoader {

    public interface LoadCallback {
        void onSuccess(HeadlineHomeBean feedBean);

        void onFailure(Exception e);
    }

    private LoadCallback callback;

    public HeadlineLoader(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Arrival order does not matter, because whichever result comes second triggers delivery in
     * notifyIfReady.
     */
    public void load(String access, long tabId, int page) {
        HeadlineApi.getInstance().loadHomeFeed(access, tabId, page, feedCallback, errorListener);
        HeadlineApi.getInstance().loadBaiduAds(adListener);
    }

    public void loadTab(String access, String articleIds) {
        HeadlineApi.getInstance().loadTabFeed(access, articleIds, feedCallback, errorListener);
        HeadlineApi.getInstance().loadBaiduAds(adListener);
    }

    private HeadlineHomeBean feedBean;

    private List<NativeResponse> adResponses;
    private boolean adFailed;

    //callback from server
    private HeadlineApi.HeadlineCallback feedCallback = new HeadlineApi.HeadlineCallback() {
        @Override
        public void onSuccess(HeadlineHomeBean feedBean) {
            // A null or empty article list is treated as failure with HeadlineException(1), and
            // the ad fields are left as they are.
            if (feedBean.getList() != null && !feedBean.getList().isEmpty()) {
                HeadlineLoader.this.feedBean = feedBean;
                notifyIfReady();
            } else {
                callback.onFailure(new HeadlineException(1));
            }
        }

        @Override
        public void onFailure(Exception e) {
            LogUtils.error(e.toString());
            callback.onFailure(e);
        }
    };

    //callback from server
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            callback.onFailure(error);
        }
    };

    //callback from baidu ad
    private BaiduNative.BaiduNativeNetworkListener adListener = new BaiduNative.BaiduNativeNetworkListener() {
        @Override
        public void onNativeFail(NativeErrorCode nativeErrorCode) {
            // A failed ad request still lets the feed go out, just with a null ad list.
            adFailed = true;
            notifyIfReady();
        }

        @Override
        public void onNativeLoad(List<NativeResponse> list) {
            adResponses = list;
            adFailed = false;
            notifyIfReady();
        }
    };


    private void notifyIfReady() {
        // Delivery needs the feed plus a finished ad request. Example: ads load first, so nothing
        // is sent; when the feed arrives, both are present and onSuccess fires once.
        if (feedBean != null && (adFailed || adResponses != null)) {
            feedBean.setBaiduAdlist(adResponses);
            callback.onSuccess(feedBean);
            reset();
        }
    }

    private void reset() {
        feedBean = null;
        if (adResponses != null)
            adResponses.clear();
        adResponses = null;
        adFailed = false;
    }

    /**
     * Clears the buffered feed and ads. Requests already in flight are not stopped, so their
     * results can still be stored and delivered later.
     */
    public void cancel() {
        reset();
    }
}
