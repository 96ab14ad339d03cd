// Stand-in for MiPush's com.xiaomi.mipush.sdk.MiPushMessage: a pushed message; only its content.
// Made by MiPushClient.deliverMessageForTest.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    private final String mContent;

    MiPushMessage(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
