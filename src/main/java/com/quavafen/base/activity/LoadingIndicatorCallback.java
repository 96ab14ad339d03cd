package com.quavafen.base.activity;

/**
 * A web page container whose title bar style the page may change.
 */
public interface LoadingIndicatorCallback extends TitleBarStyleHost {
}
