/*
 * Holds only constant int keys, each computed at class load by JsCallFormatter.hashKey from the id
 * string a page sends.
 */
package com.quavafen.webview.util;

/**
 * Keys of the messages web pages send to the app with Platform.sendMessage(id, body); each key is
 * JsCallFormatter.hashKey(id), under which WebViewManager dispatches the message.
 */
public interface WebViewHandleMessage {

    interface HandleMessage {
        /** A page exchanged points for the violation-query VIP. */
        int MSG_H5_EXCHG_VIOLATE_VIP_SUCC = JsCallFormatter.hashKey("exchange_violate_vip_success");
    }
}
