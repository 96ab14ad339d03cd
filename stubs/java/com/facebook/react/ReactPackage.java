// Stand-in for React Native's com.facebook.react.ReactPackage (0.47 shape): supplies native
// modules and view managers. The stand-in ReactInstanceManager calls createNativeModules for every
// package added to its builder when it creates the ReactContext.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {

    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
