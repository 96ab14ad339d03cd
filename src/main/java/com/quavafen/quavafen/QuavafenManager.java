/*
 * App-wide MessageDispatcher created lazily under a class lock. releaseInstance calls clear() on
 * it and drops the reference, so the next getInstance returns a new dispatcher.
 */
package com.quavafen.quavafen;

import com.quavafen.base.message.MessageDispatcher;

public class QuavafenManager extends MessageDispatcher {

    private static QuavafenManager instance;

    private QuavafenManager() {
    }

    public static synchronized QuavafenManager getInstance() {
        if (instance == null) {
            instance = new QuavafenManager();
        }

        return instance;
    }

    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.clear();
            instance = null;
        }
    }
}
