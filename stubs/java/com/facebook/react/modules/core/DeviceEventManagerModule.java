// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule: only its
// JavaScript-side interface RCTDeviceEventEmitter. ReactContext.getJSModule returns a recorder of
// it, so each emit(name, data) is kept in ReactContext.getEmittedEvents(); no JavaScript runs.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

import javax.annotation.Nullable;

public class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter extends JavaScriptModule {

        void emit(String eventName, @Nullable Object data);
    }
}
