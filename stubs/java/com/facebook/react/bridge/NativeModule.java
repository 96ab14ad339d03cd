// Stand-in for React Native's com.facebook.react.bridge.NativeModule: a Java module that a
// ReactPackage registers. The stand-in ReactInstanceManager keeps them by getName() in the
// ReactContext it creates, calls initialize() once they are all registered and
// onCatalystInstanceDestroy() when the context goes away.
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();

    void initialize();

    void onCatalystInstanceDestroy();
}
