package com.quavafen.base.activity;

/**
 * The points mall page's name for the web page container contract.
 */
public interface ActivityCallbacks extends ActionBarMenuHost {
}
