// Stand-in for Getui's com.igexin.sdk.PushManager (no Getui service here): registers nothing and
// sends no tag (setTag answers -1, not sent). registerPushIntentService only remembers the class.
// Test hooks, called only by tests: deliverClientIdForTest hands a client id, and
// deliverMessageForTest a pass-through payload, to the app's GTIntentService subclass (the
// registered one, else each one the manifest declares): an instance is created over the
// application context, then onCreate, the callback and onDestroy run on the caller's thread.
package com.igexin.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private volatile Class<? extends GTIntentService> mIntentServiceClass;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        mIntentServiceClass = serviceClass;
    }

    public int setTag(Context context, Tag[] tags, String sn) {
        return -1;
    }

    public static void deliverClientIdForTest(Context context, String clientId) {
        Context appContext = context.getApplicationContext();
        for (GTIntentService service : INSTANCE.intentServices(appContext)) {
            service.attachForDelivery(appContext);
            service.onCreate();
            service.onReceiveClientId(appContext, clientId);
            service.onDestroy();
        }
    }

    public static void deliverMessageForTest(Context context, String payload) {
        Context appContext = context.getApplicationContext();
        GTTransmitMessage message = new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8));
        for (GTIntentService service : INSTANCE.intentServices(appContext)) {
            service.attachForDelivery(appContext);
            service.onCreate();
            service.onReceiveMessageData(appContext, message);
            service.onDestroy();
        }
    }

    /**
     * Test-only, with no Getui counterpart. A registered class wins, and the manifest is then not
     * read. Manifest classes that fail to load are skipped, any construction failure becomes an
     * IllegalStateException, and so does finding none.
     */
    private List<GTIntentService> intentServices(Context context) {
        List<GTIntentService> services = new ArrayList<>();
        try {
            if (mIntentServiceClass != null) {
                services.add(mIntentServiceClass.getDeclaredConstructor().newInstance());
                return services;
            }
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    Class<?> type;
                    try {
                        type = Class.forName(service.name, false, context.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        continue;
                    }
                    if (GTIntentService.class.isAssignableFrom(type)) {
                        services.add((GTIntentService) type.getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot create the app's Getui intent service", e);
        }
        if (services.isEmpty()) {
            throw new IllegalStateException("no GTIntentService is registered or declared");
        }
        return services;
    }
}
