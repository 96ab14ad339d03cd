/*
 * Selects on two fields alone, without parsing responseParams: a message passes when it is
 * unhandled and its responseType is 0.
 */
package com.quavafen.push.data.filter;

import android.content.Context;

import com.quavafen.push.data.MessageInfo;

/**
 * Keeps the operate messages (responseType 0) not yet handled: the ones the background strategy
 * chain acts on.
 */
public class OperateMessageFilter extends BaseMessageFilter {

    private Context context;

    public OperateMessageFilter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public boolean shouldDrop(MessageInfo info) {
        // Dropping handled messages keeps a message that has been marked handled from being acted
        // on again.
        return info == null || info.getHasHandle() || info.getResponseType() != 0;
    }
}
