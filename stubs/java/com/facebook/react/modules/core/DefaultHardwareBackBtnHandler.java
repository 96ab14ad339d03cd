// Stand-in for React Native's com.facebook.react.modules.core.DefaultHardwareBackBtnHandler: the
// host's own back handling, which the stand-in ReactInstanceManager calls on onBackPressed because
// no JavaScript is there to consume the back press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
