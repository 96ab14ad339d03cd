/*
 * Tests each message's state and type first, and only then parses its responseParams JSON for a
 * non-empty operateParams.htmlUrl.
 */
package com.quavafen.push.data.filter;

import android.text.TextUtils;

import com.quavafen.push.data.MessageInfo;

import org.json.JSONObject;

/**
 * Keeps the operate messages (responseType 0) not yet handled whose operateParams name a page to
 * show (htmlUrl): the ones opened as web dialogs over the main screen.
 */
public class CloseOperateMessageFilter extends BaseMessageFilter {

    @Override
    public boolean shouldDrop(MessageInfo info) {
        if (info == null || info.getHasHandle() || info.getResponseType() != 0) {
            return true;
        }
        // Null or unparseable params make the JSONObject constructor throw, and such a message is
        // dropped rather than passed on.
        try {
            JSONObject operateParams = new JSONObject(info.getResponseParams()).optJSONObject("operateParams");
            // optString gives an empty string for a missing key, so an absent htmlUrl drops the
            // message just as an empty one does.
            return operateParams == null || TextUtils.isEmpty(operateParams.optString("htmlUrl"));
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
