/*
 * Base contract that the other page host contracts here build on.
 */
package com.quavafen.base.activity;

/**
 * A page that can show and hide its own loading indicator when the web page asks for it
 * (Platform.showPageLoading / hidePageLoading).
 */
public interface PageLoadingHost {

    void showPageLoading();

    void hidePageLoading();
}
