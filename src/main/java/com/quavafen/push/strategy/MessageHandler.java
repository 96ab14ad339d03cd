/*
 * Contract shared by every link in a push-message handler chain.
 */
package com.quavafen.push.strategy;

import android.os.Handler;

import com.quavafen.push.data.MessageInfo;

public interface MessageHandler {

    public boolean dispatch(MessageInfo info);
    
    public void bindHandler(Handler handler);
}
