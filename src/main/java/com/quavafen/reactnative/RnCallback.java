/*
 * Lets a host pass an opened screen's result back to an RN page, as JSON when there is data or as
 * a plain string otherwise.
 */
package com.quavafen.reactnative;

import org.json.JSONObject;

/**
 * Result of a screen an RN page opened (image chooser, image review): the host hands it back
 * through RnViewRegistry.
 */
public interface RnCallback {

    void handleJson(JSONObject json);

    void handleString(String s);
}
