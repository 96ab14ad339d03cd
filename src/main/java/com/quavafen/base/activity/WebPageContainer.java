/*
 * Lets a page ask its holder to reload and to forward app messages, with one registerMessage call
 * per message type.
 */
package com.quavafen.base.activity;

/**
 * A screen or view that holds a web page: the page can ask it to load itself again and to pass it
 * app messages of a given type (Platform.reloadAll / registerMessage).
 */
public interface WebPageContainer {

    void reloadAll();

    /**
     * After this call, app messages whose key is type are handed to the page's handleMessage().
     */
    void registerMessage(String type);
}
