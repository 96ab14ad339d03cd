/*
 * Extends the loading indicator contract with a reload call and a title setter.
 */
package com.quavafen.base.activity;

/**
 * A web page screen with its own loading indicator that can load its page again and be given a
 * title.
 */
public interface ReloadHost extends PageLoadingHost {

    void reloadPage();

    void setTitle(String title);
}
