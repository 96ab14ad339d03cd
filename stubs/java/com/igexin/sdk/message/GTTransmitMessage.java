// Stand-in for Getui's com.igexin.sdk.message.GTTransmitMessage: a pass-through push message;
// only its payload. Made by PushManager.deliverMessageForTest.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] mPayload;

    public GTTransmitMessage(byte[] payload) {
        mPayload = payload;
    }

    public byte[] getPayload() {
        return mPayload;
    }
}
