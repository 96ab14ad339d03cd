/*
 * Implements the list half of MessageFilter once for every single-message filter, so subclasses
 * supply only shouldDrop and filterList applies it to each entry.
 */
package com.quavafen.push.data.filter;

import com.quavafen.push.data.MessageInfo;

import java.util.ArrayList;

/**
 * A filter that judges each message on its own: filterList keeps what shouldDrop lets through.
 */
public abstract class BaseMessageFilter implements MessageFilter<MessageInfo> {

    public BaseMessageFilter() {
    }

    @Override
    public ArrayList<MessageInfo> filterList(ArrayList<MessageInfo> infos) {
        ArrayList<MessageInfo> kept = new ArrayList<MessageInfo>();
        // A null list gives an empty list rather than null, so callers can iterate the result
        // directly.
        if (infos != null) {
            for (MessageInfo info : infos) {
                if (!shouldDrop(info)) {
                    kept.add(info);
                }
            }
        }
        return kept;
    }
}
