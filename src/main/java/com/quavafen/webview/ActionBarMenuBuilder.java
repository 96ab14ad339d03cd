/*
 * Returns null for a null item; otherwise it passes the context and item unchanged to
 * MenuItemFactory.createMenuItem, which builds the view.
 */
package com.quavafen.webview;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/**
 * Builds the title bar menu button a web page asks for (Platform.setActionButtons), one JSON item
 * ({type, src, text, badge, action | javascript, tintable}) at a time; the button carries its item
 * as its tag. The buttons look like the server's menus, so MenuItemFactory makes them.
 */
public class ActionBarMenuBuilder {

    public static View build(Context context, JSONObject item) {
        if (item == null) {
            return null;
        }
        return MenuItemFactory.createMenuItem(context, item);
    }
}
