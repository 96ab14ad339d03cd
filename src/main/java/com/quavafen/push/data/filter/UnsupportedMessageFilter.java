/*
 * Drops null messages and any whose responseType falls outside 0 to 4 inclusive.
 */
package com.quavafen.push.data.filter;

import com.quavafen.push.data.MessageInfo;

/**
 * Drops the messages of a response type this version does not know (0 operate, 1 float window,
 * 2 and 4 jumps, 3 body to fetch), so they neither show nor count as unread.
 */
public class UnsupportedMessageFilter extends BaseMessageFilter {

    @Override
    public boolean shouldDrop(MessageInfo info) {
        // E.g. 5 and -1 are dropped, while 0 and 4 are kept.
        return info == null || info.getResponseType() < 0 || info.getResponseType() > 4;
    }
}
