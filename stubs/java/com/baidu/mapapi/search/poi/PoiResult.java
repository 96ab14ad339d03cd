// Stand-in for the Baidu search SDK (a server the machines here cannot reach): PoiResult.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private List<PoiInfo> poiInfos;

    public PoiResult() {
    }

    public List<PoiInfo> getAllPoi() {
        return poiInfos;
    }

    /** Test hook. */
    public void setPoiInfo(List<PoiInfo> poiInfos) {
        this.poiInfos = poiInfos;
    }
}
