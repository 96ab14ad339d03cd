/*
 * Message codes shared with the Handler: codeSuccess is 100002 and codeFailure is 100003, both
 * derived from codeStart.
 */
package com.quavafen.webview.jump;

public interface MessageCodes {

    /**
     * opt result
     */
    interface ResultCodes {
        public int codeStart = 100001;
        public int codeSuccess = codeStart + 1;
        public int codeFailure = codeStart + 2;
    }

    interface StatusCodes {
        public int statusOk = 1;
    }

}
