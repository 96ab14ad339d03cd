/*
 * Carries an error code, which is also put in the message as "headline error <code>", for callers
 * to branch on.
 */
package com.quavafen.headline;

/**
 * A feed answer the headline pages cannot use. Error code 1: the page holds no article.
 */
public class HeadlineException extends Exception {

    private final int errorCode;

    public HeadlineException(int errorCode) {
        super("headline error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
