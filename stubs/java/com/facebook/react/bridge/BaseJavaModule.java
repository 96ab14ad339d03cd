// Stand-in for React Native's com.facebook.react.bridge.BaseJavaModule: NativeModule with empty
// lifecycle callbacks.
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {

    @Override
    public void initialize() {
    }

    @Override
    public void onCatalystInstanceDestroy() {
    }
}
