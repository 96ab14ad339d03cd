// Stand-in for the Baidu location SDK (a locating device and server the machines here lack): BDLocationListener.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
