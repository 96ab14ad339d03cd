// Stand-in for Meizu push's com.meizu.cloud.pushsdk.PushManager (no Meizu push service here):
// registers nothing; subScribeTags only keeps each tag under its push id; getPushId is null until
// a test has delivered one. Test hooks, called only by tests: subscribedTagsForTest lists the tags
// kept for a push id, deliverPushIdForTest keeps a push id (getPushId then returns it)
// and hands it, and deliverMessageForTest a message, to every MzPushMessageReceiver subclass the
// app's manifest declares, as the Meizu service would after registering / on a push.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushManager {

    private static volatile String sPushId;

    private static final Map<String, List<String>> sTags = new HashMap<>();

    public static void subScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
        synchronized (sTags) {
            if (!sTags.containsKey(pushId)) {
                sTags.put(pushId, new ArrayList<String>());
            }
            sTags.get(pushId).add(tags);
        }
    }

    public static List<String> subscribedTagsForTest(String pushId) {
        synchronized (sTags) {
            return sTags.containsKey(pushId) ? new ArrayList<>(sTags.get(pushId)) : new ArrayList<String>();
        }
    }

    public static String getPushId(Context context) {
        return sPushId;
    }

    public static void deliverPushIdForTest(Context context, String pushId) {
        sPushId = pushId;
        Context appContext = context.getApplicationContext();
        for (MzPushMessageReceiver receiver : declaredReceivers(appContext)) {
            receiver.onRegister(appContext, pushId);
        }
    }

    public static void deliverMessageForTest(Context context, String message) {
        Context appContext = context.getApplicationContext();
        for (MzPushMessageReceiver receiver : declaredReceivers(appContext)) {
            receiver.onMessage(appContext, message);
        }
    }

    private static List<MzPushMessageReceiver> declaredReceivers(Context context) {
        List<MzPushMessageReceiver> receivers = new ArrayList<>();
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
                    if (MzPushMessageReceiver.class.isAssignableFrom(type)) {
                        receivers.add((MzPushMessageReceiver) type.getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the declared Meizu push receivers", e);
        }
        if (receivers.isEmpty()) {
            throw new IllegalStateException("the manifest declares no MzPushMessageReceiver");
        }
        return receivers;
    }
}
