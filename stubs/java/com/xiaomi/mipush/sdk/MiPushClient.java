// Stand-in for MiPush's com.xiaomi.mipush.sdk.MiPushClient (no MiPush service here): registers
// nothing; setAlias only keeps the alias, which getAllAlias lists. Test hooks, called only by tests: deliverRegIdForTest hands a
// registration id, and deliverMessageForTest a pass-through message, to every PushMessageReceiver
// subclass the app's manifest declares, as MiPush would after registering / on a push.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static final List<String> sAliases = new ArrayList<>();

    public static void setAlias(Context context, String alias, String category) {
        synchronized (sAliases) {
            if (!sAliases.contains(alias)) {
                sAliases.add(alias);
            }
        }
    }

    public static List<String> getAllAlias(Context context) {
        synchronized (sAliases) {
            return new ArrayList<>(sAliases);
        }
    }

    public static void deliverRegIdForTest(Context context, String regId) {
        Context appContext = context.getApplicationContext();
        MiPushCommandMessage message = new MiPushCommandMessage(COMMAND_REGISTER,
                Collections.singletonList(regId), 0L);
        for (PushMessageReceiver receiver : declaredReceivers(appContext)) {
            receiver.onReceiveRegisterResult(appContext, message);
        }
    }

    public static void deliverMessageForTest(Context context, String content) {
        Context appContext = context.getApplicationContext();
        MiPushMessage message = new MiPushMessage(content);
        for (PushMessageReceiver receiver : declaredReceivers(appContext)) {
            receiver.onReceivePassThroughMessage(appContext, message);
        }
    }

    /**
     * MiPush reaches these receivers through broadcasts; here each declared subclass is built with
     * its no-argument constructor and called directly on the caller's thread, a class that fails
     * to load is skipped, and finding none throws.
     */
    private static List<PushMessageReceiver> declaredReceivers(Context context) {
        List<PushMessageReceiver> receivers = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_RECEIVERS);
            if (info.receivers != null) {
                for (ActivityInfo receiver : info.receivers) {
                    Class<?> type;
                    try {
                        type = Class.forName(receiver.name, false, context.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        continue;
                    }
                    if (PushMessageReceiver.class.isAssignableFrom(type)) {
                        receivers.add((PushMessageReceiver) type.getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the declared MiPush receivers", e);
        }
        if (receivers.isEmpty()) {
            throw new IllegalStateException("the manifest declares no PushMessageReceiver");
        }
        return receivers;
    }
}
