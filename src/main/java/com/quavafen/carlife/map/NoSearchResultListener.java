/*
 * Single callback for an empty search result; BaseMapHelper uses it to hide its loading dialog.
 */
package com.quavafen.carlife.map;

/**
 * 检索结果为空时的回调
 */
public interface NoSearchResultListener {
    void onNoSearchResult();
}
