/*
 * Decides which messages count as ads. shouldDrop keeps only a response type 0 message whose
 * params JSON has operate 14, and filter hands the list to the inherited filterList.
 */
package com.quavafen.ad;

import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.BaseMessageFilter;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Picks the ad messages: the items of a pass-through message list, which PushManager2 stores as
 * operate 14. A new list replaces them.
 */
public class AdMessageFilter extends BaseMessageFilter {

    @Override
    public boolean shouldDrop(MessageInfo info) {
        if (info == null || info.getResponseType() != 0) {
            return true;
        }
        try {
            // A missing operate reads as -1, so that message is dropped. Params that are not JSON
            // throw, are caught below and are dropped too.
            return new JSONObject(info.getResponseParams()).optInt("operate", -1) != 14;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public ArrayList<MessageInfo> filter(ArrayList<MessageInfo> infos) {
        return filterList(infos);
    }
}
