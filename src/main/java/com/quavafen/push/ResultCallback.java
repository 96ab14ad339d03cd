/*
 * Lets a caller of PushManager2 receive a query's result code and message list directly rather
 * than through a Handler.
 */
package com.quavafen.push;

import com.quavafen.push.data.MessageInfo;

import java.util.ArrayList;

/**
 * Receives a message query's codes (61001, then 61002 with a sorted copy of the messages, or
 * 61003) instead of PushManager2's dispatcher; handleMessageList also reports 61002 or 64001
 * through it.
 */
public interface ResultCallback {
    void onResult(int what, ArrayList<MessageInfo> msgs);
}
