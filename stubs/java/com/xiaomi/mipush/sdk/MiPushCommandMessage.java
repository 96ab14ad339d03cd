// Stand-in for MiPush's com.xiaomi.mipush.sdk.MiPushCommandMessage: the answer to a MiPush command
// (for registration: command MiPushClient.COMMAND_REGISTER, the reg id as first argument, result
// code 0). Made by MiPushClient.deliverRegIdForTest.
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {

    private final String mCommand;
    private final List<String> mCommandArguments;
    private final long mResultCode;

    MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
        mCommand = command;
        mCommandArguments = commandArguments;
        mResultCode = resultCode;
    }

    public String getCommand() {
        return mCommand;
    }

    public List<String> getCommandArguments() {
        return mCommandArguments;
    }

    public long getResultCode() {
        return mResultCode;
    }
}
