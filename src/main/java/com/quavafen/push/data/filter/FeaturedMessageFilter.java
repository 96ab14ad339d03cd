/*
 * Selects unread messages of one showType, compared for equality rather than as a bit set.
 */
package com.quavafen.push.data.filter;

import com.quavafen.push.data.MessageInfo;

/**
 * Keeps the messages not yet read whose show type equals the type given here (the car-friends
 * messages are show type 2).
 */
public class FeaturedMessageFilter extends BaseMessageFilter {

    /**
     * Defaults to 0 until setType is called.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean shouldDrop(MessageInfo info) {
        return info == null || info.getHasRead() || info.getShowType() != type;
    }
}
