// Stand-in for React Native's com.facebook.react.uimanager.ViewManager: the type a ReactPackage
// returns from createViewManagers. No JavaScript runs, so the stand-in never renders through one.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {

    public abstract String getName();
}
