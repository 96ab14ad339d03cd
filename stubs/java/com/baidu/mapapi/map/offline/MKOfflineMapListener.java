// Stand-in for the Baidu map SDK (a renderer and a device the machines here lack): MKOfflineMapListener.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {

    void onGetOfflineMapState(int type, int state);
}
