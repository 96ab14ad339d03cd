/*
 * Adds address-change and retry callbacks to the page loading indicator contract.
 */
package com.quavafen.base.activity;

/**
 * A web page screen with its own loading indicator, told when its page address changes and asked
 * to try again after a failure.
 */
public interface LoadingListener extends PageLoadingHost {

    void onUrlChanged(String url);

    void onRetry();
}
