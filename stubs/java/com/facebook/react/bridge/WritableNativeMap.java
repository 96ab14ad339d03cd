// Stand-in for React Native's com.facebook.react.bridge.WritableNativeMap: a WritableMap backed by
// a plain HashMap (the real one lives in native memory).
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableNativeMap implements WritableMap {

    private final HashMap<String, Object> mMap = new HashMap<>();

    @Override
    public boolean hasKey(String name) {
        return mMap.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) mMap.get(name);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mMap);
    }

    @Override
    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    @Override
    public void merge(ReadableMap source) {
        mMap.putAll(source.toHashMap());
    }
}
