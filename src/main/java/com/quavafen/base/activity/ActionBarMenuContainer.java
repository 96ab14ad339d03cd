/*
 * Three calls make one menu update: clear, any number of adds, then commit. Each update therefore
 * replaces the whole menu.
 */
package com.quavafen.base.activity;

import android.view.View;

/**
 * A title bar whose menu buttons the web page sets (Platform.setActionButtons): the old buttons are
 * cleared, each new one is added, then the menu is shown. Each menu view carries its JSON item as
 * its tag.
 */
public interface ActionBarMenuContainer {

    void clearActionBarMenus();

    void addActionBarMenu(View menu);

    void commitActionBarMenus();
}
