// Stand-in for React Native's com.facebook.react.bridge.NativeModuleCallExceptionHandler: gets
// the exceptions a native module method throws when called through the (stand-in) bridge.
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {

    void handleException(Exception e);
}
