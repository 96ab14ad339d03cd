// Stand-in for Baidu mobads' com.baidu.mobad.feeds.NativeErrorCode: why a native ad request failed.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED,
}
