// Stand-in for React Native's com.facebook.react.bridge.ReadableMap: read side of the maps that
// cross the (stand-in) bridge; implemented by the map-backed WritableNativeMap.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {

    boolean hasKey(String name);

    String getString(String name);

    HashMap<String, Object> toHashMap();
}
