// Stand-in for the Baidu search SDK (a server the machines here cannot reach): SuggestionSearch.
// Every request is answered "not found" (error RESULT_NOT_FOUND, no suggestions) through the main
// Looper, unless a test has handed in the next result with setNextSuggestionResult; it is used once.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionSearch {

    private static SuggestionResult nextSuggestionResult;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetSuggestionResultListener listener;
    private volatile boolean destroyed;

    SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /**
     * The option's keyword and city are never read, so every request gets the same answer, while
     * the SDK's suggestions depend on them.
     */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option == null || destroyed) {
            return false;
        }
        SuggestionResult handedIn;
        synchronized (SuggestionSearch.class) {
            handedIn = nextSuggestionResult;
            nextSuggestionResult = null;
        }
        final SuggestionResult result = handedIn != null ? handedIn : new SuggestionResult();
        if (handedIn == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                OnGetSuggestionResultListener l = listener;
                if (!destroyed && l != null) {
                    l.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /** Test hook: the result the next requestSuggestion (of any SuggestionSearch) reports. */
    public static void setNextSuggestionResult(SuggestionResult result) {
        synchronized (SuggestionSearch.class) {
            nextSuggestionResult = result;
        }
    }
}
