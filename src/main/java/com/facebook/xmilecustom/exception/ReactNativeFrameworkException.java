/*
 * A checked exception that logs its message at error level through FLog, under the class's simple
 * name, as soon as it is built.
 */
package com.facebook.xmilecustom.exception;

import com.facebook.common.logging.FLog;

public class ReactNativeFrameworkException extends Exception {

    static final String TAG = ReactNativeFrameworkException.class.getSimpleName();

    public ReactNativeFrameworkException(String msg) {
        super(msg);
        FLog.e(TAG, msg);
    }
}
