/*
 * A single callback that FloatWindowController calls on each switch between front and background.
 */
package com.quavafen.window.base;

/**
 * Told when the app comes to the front (true) or goes to the background (false).
 */
public interface OnStateChangeListener {
    void onStateChanged(boolean isFront);
}
