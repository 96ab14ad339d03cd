// Stand-in for React Native's com.facebook.react.bridge.WritableMap: a map a native module fills
// for JavaScript; see WritableNativeMap.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putString(String key, String value);

    void merge(ReadableMap source);
}
