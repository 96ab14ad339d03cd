/*
 * Base of a chain of responsibility over push messages. Each subclass decides in handle whether a
 * message is its own, and dispatch follows the next links until one accepts it. All links share
 * one result Handler, held weakly, which bindHandler installs from the head of the chain downward.
 */
package com.quavafen.push.strategy;

import android.content.Context;
import android.os.Handler;

import com.quavafen.push.data.MessageInfo;

import java.lang.ref.WeakReference;

public abstract class BaseMessageHandler implements MessageHandler {

    protected Context context;
    protected MessageHandler next;
    // Gets 64000 on success and 64001 on failure, with the MessageInfo as obj
    protected WeakReference<Handler> handlerRef;

    public BaseMessageHandler(Context context) {
        this.context = context;
    }

    /**
     * If handled return true, otherwise false.
     */
    public abstract boolean handle(MessageInfo info);

    @Override
    public boolean dispatch(MessageInfo info) {
        boolean ret = false;
        // handle runs before the next link is tried, so earlier links take precedence. With no
        // next link, an unhandled message yields false.
        if (handle(info)) {
            ret = true;
        } else if (next != null) {
            ret = next.dispatch(info);
        }
        return ret;
    }
    
    @Override
    public void bindHandler(Handler handler) {
        // Passing null only clears the reference, and the clear still spreads down the chain.
        // Every sender checks get() for null before posting.
        if (handlerRef != null) {
            handlerRef.clear();
            handlerRef = null;
        }
        if (handler != null) {
            handlerRef = new WeakReference<Handler>(handler);
        }
        if (next != null) {
            next.bindHandler(handler);
        }
    }

    public MessageHandler getNext() {
        return next;
    }

    public void setNext(MessageHandler next) {
        this.next = next;
    }

}
