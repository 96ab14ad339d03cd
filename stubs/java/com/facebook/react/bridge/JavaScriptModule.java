// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule: marker of the interfaces
// that ReactContext.getJSModule hands out. No JavaScript runs; calls on them are recorded.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
