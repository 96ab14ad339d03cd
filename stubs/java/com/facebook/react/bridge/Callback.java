// Stand-in for React Native's com.facebook.react.bridge.Callback (no React Native engine here):
// the callback a native module receives from JavaScript. Tests pass their own implementation to
// record what the module answers.
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
