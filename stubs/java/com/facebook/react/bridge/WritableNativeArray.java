// Stand-in for React Native's com.facebook.react.bridge.WritableNativeArray: a WritableArray
// backed by a plain ArrayList (the real one lives in native memory).
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray implements WritableArray {

    private final ArrayList<Object> mList = new ArrayList<>();

    @Override
    public int size() {
        return mList.size();
    }

    @Override
    public String getString(int index) {
        return (String) mList.get(index);
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) mList.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(mList);
    }

    @Override
    public void pushString(String value) {
        mList.add(value);
    }

    @Override
    public void pushBoolean(boolean value) {
        mList.add(value);
    }
}
