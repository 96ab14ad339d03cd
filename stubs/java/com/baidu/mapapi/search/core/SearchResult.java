// Stand-in for the Baidu search SDK (a server the machines here cannot reach): SearchResult,
// the base of every search result; error tells whether the search found anything.
package com.baidu.mapapi.search.core;

public class SearchResult {

    /**
     * Only two codes exist here; the SDK's ERRORNO has many more, such as NETWORK_ERROR.
     */
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
