/*
 * A single callback taking the message type the page asks for.
 */
package com.quavafen.headline;

/**
 * A page that asks to hear the headline messages of a type (Platform.registerMessage).
 */
public interface HeadlineMessageReceiver {

    void registerHeadlineMessage(String type);
}
