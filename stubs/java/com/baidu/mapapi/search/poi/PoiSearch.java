// Stand-in for the Baidu search SDK (a server the machines here cannot reach): PoiSearch.
// Every search is answered "not found" (error RESULT_NOT_FOUND, no POIs) through the main Looper,
// unless a test has handed in the next result with setNextPoiResult; it is used once.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

    private static PoiResult nextPoiResult;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetPoiSearchResultListener listener;
    private volatile boolean destroyed;

    PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * City, keyword and pageNum are never read, so every page and keyword gets the same answer,
     * while the SDK sends them to its server as the query.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || destroyed) {
            return false;
        }
        PoiResult handedIn;
        synchronized (PoiSearch.class) {
            handedIn = nextPoiResult;
            nextPoiResult = null;
        }
        final PoiResult result = handedIn != null ? handedIn : new PoiResult();
        if (handedIn == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                OnGetPoiSearchResultListener l = listener;
                if (!destroyed && l != null) {
                    l.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /** Test hook: the result the next searchInCity (of any PoiSearch) reports. */
    public static void setNextPoiResult(PoiResult result) {
        synchronized (PoiSearch.class) {
            nextPoiResult = result;
        }
    }
}
