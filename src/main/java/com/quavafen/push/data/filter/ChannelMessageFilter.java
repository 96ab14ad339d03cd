/*
 * Selects messages by the bitwise AND of their notifyType with a configured channel mask.
 */
package com.quavafen.push.data.filter;

import com.quavafen.push.data.MessageInfo;

/**
 * Keeps the messages that alert through one channel: the message's notifyType is a bit set of
 * channels (1 the notification bar, 2 the red point of the message button), 0 meaning a silent
 * message, and a message is kept when it shares a bit with the mask.
 */
public class ChannelMessageFilter extends BaseMessageFilter {

    /**
     * Defaults to 0, which drops every message until setChannelMask is called.
     */
    private int channelMask;

    public void setChannelMask(int channelMask) {
        this.channelMask = channelMask;
    }

    @Override
    public boolean shouldDrop(MessageInfo info) {
        // E.g. with mask 2, notifyType 3 is kept (3 & 2 = 2) and notifyType 1 is dropped (1 & 2 =
        // 0). A silent 0 is dropped under any mask.
        return info == null || (info.getNotifyType() & channelMask) == 0;
    }
}
