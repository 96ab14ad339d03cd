// Stand-in for React Native's com.facebook.react.bridge.ReadableArray: read side of the arrays
// that cross the (stand-in) bridge; implemented by the list-backed WritableNativeArray.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {

    int size();

    String getString(int index);

    boolean getBoolean(int index);

    ArrayList<Object> toArrayList();
}
