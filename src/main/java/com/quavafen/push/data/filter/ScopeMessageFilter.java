/*
 * Selects messages by ANDing their showType with a scope mask.
 */
package com.quavafen.push.data.filter;

import com.quavafen.push.data.MessageInfo;

/**
 * Keeps the messages shown in one scope (page): the message's showType is a bit set of scopes, 0
 * meaning every scope, and a message is kept when it shares a bit with the mask.
 */
public class ScopeMessageFilter extends BaseMessageFilter {

    private int scopeMask;

    public void setScopeMask(int scopeMask) {
        this.scopeMask = scopeMask;
    }

    @Override
    public boolean shouldDrop(MessageInfo info) {
        // E.g. with mask 4: showType 0 is kept (every scope), 6 is kept (6 & 4 = 4) and 1 is
        // dropped (1 & 4 = 0).
        return info == null || (info.getShowType() != 0 && (info.getShowType() & scopeMask) == 0);
    }
}
