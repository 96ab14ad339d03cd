/*
 * Selects pending operate messages by the integer operateParams.type inside their responseParams
 * JSON.
 */
package com.quavafen.push.data.filter;

import com.quavafen.push.data.MessageInfo;

import org.json.JSONObject;

/**
 * Keeps the operate messages (responseType 0) not yet handled whose operateParams type equals the
 * type given here.
 */
public class QuickAnswerMessageFilter extends BaseMessageFilter {

    /**
     * Defaults to 0 until setType is called.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean shouldDrop(MessageInfo info) {
        if (info == null || info.getHasHandle() || info.getResponseType() != 0) {
            return true;
        }
        // Params that fail to parse throw, and the message is dropped.
        try {
            JSONObject operateParams = new JSONObject(info.getResponseParams()).optJSONObject("operateParams");
            // A missing type reads as -1, which no non-negative configured type matches. E.g. with
            // type 3, {"operateParams":{"type":3}} is kept and an operateParams with no type is
            // dropped.
            return operateParams == null || operateParams.optInt("type", -1) != type;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
