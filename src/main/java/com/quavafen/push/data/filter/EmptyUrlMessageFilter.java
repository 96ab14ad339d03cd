/*
 * Selects pending type-3 messages by reading the top-level url of their responseParams JSON.
 */
package com.quavafen.push.data.filter;

import android.content.Context;
import android.text.TextUtils;

import com.quavafen.push.data.MessageInfo;

import org.json.JSONObject;

/**
 * Keeps the messages that came without a body (responseType 3) and are not yet handled, when their
 * params name the url the body is fetched from. Once handled they are purged on the next reload.
 */
public class EmptyUrlMessageFilter extends BaseMessageFilter {

    private Context context;

    public EmptyUrlMessageFilter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public boolean shouldDrop(MessageInfo info) {
        // The handled flag is tested first, so once a message is marked handled it no longer
        // passes, whatever its params hold.
        if (info == null || info.getHasHandle() || info.getResponseType() != 3) {
            return true;
        }
        // Params that are not a JSON object throw here and drop the message. A missing url reads
        // as an empty string and drops it too.
        try {
            String url = new JSONObject(info.getResponseParams()).optString("url");
            return TextUtils.isEmpty(url);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
