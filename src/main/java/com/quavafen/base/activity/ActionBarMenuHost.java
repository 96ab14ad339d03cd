package com.quavafen.base.activity;

/**
 * Everything a web page container offers the JS bridge: its loading indicator, reloading and
 * message registration, and the title bar menu.
 */
public interface ActionBarMenuHost extends PageLoadingHost, WebPageContainer, ActionBarMenuContainer {
}
