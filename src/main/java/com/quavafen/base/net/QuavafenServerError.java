/*
 * Carries the envelope's non-zero code beside the message, so a caller can branch on getErrorCode
 * while NetErrorHandler shows getMessage to the user.
 */
package com.quavafen.base.net;

import com.android.volley.VolleyError;

/**
 * A request the server answered with a non-zero code. getMessage() is the server's text, meant
 * for the user.
 */
public class QuavafenServerError extends VolleyError {

    private final int errorCode;

    public QuavafenServerError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
