// Stand-in for React Native's com.facebook.react.bridge.WritableArray: an array a native module
// fills for JavaScript; see WritableNativeArray.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {

    void pushString(String value);

    void pushBoolean(boolean value);
}
