/*
 * Single call that applies the page's title bar look; each implementing host decides what a style
 * number means.
 */
package com.quavafen.base.activity;

/**
 * A title bar whose look the web page sets (Platform.setTitleBarStyle): a style number and the
 * tint, title colour and background strings of the request, any of which may be empty.
 */
public interface TitleBarStyleHost {

    void setTitleBarStyle(int style, String tint, String titleColor, String background);
}
