/*
 * Tags this device with the push service using the city reported by LocationService. The
 * singleton's constructor creates a Handler and registers it with LocationService for message
 * 120000. Each such message that carries a CityInfo triggers a setTag call with the channel, the
 * network type, a fixed app tag and, when present, the city code. detach unregisters the handler
 * and drops the context. release calls detach and clears the singleton, so the next getInstance
 * builds a fresh one.
 */
package com.quavafen.location.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.locator.LocationService;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.utils.ChannelUtils;

public class LocationPushManager {

    private Context context;
    private final boolean logEnabled = false;
    private final String tag = "LocationHandler";
    private Handler handler;

    private LocationPushManager(Context context) {
        this.context = context;
        initHandler();
    }

    private static LocationPushManager instance;

    /**
     * Only the first context passed is kept; later calls return the existing instance whatever
     * context they pass. The first call must run on a thread with a Looper, because the
     * no-argument Handler binds to the calling thread's Looper.
     */
    public static synchronized LocationPushManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocationPushManager(context);
        }
        return instance;
    }

    private void initHandler() {
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                int msgId = msg.what;
                // Returns early once detach has cleared the context, which covers messages already
                // queued when the handler was unregistered.
                if (context == null) {
                    return;
                }
                switch (msgId) {
                    // city info delivered by the location service
                    case 120000:
                        if (msg.obj != null && msg.obj instanceof CityInfo) {
                            CityInfo obj = (CityInfo) msg.obj;
                            if (context == null) {
                                break;
                            }
                            Context applicationContext = context.getApplicationContext();
                            PushManager pushManager = PushManager.getInstance();
                            Tag channelTag = new Tag();
                            channelTag.setName(String.valueOf(ChannelUtils.channel));
                            Tag netTag = new Tag();
                            netTag.setName(NetworkUtils.getNetworkType(applicationContext));
                            Tag cityTag = null;
                            // A city code that is null or empty leaves cityTag null, so no city
                            // tag is sent.
                            if (obj != null) {
                                String cityCode = obj.cityCode;
                                if (cityCode != null && !TextUtils.isEmpty(cityCode)) {
                                    cityTag = new Tag();
                                    cityTag.setName(cityCode);
                                }
                            }
                            // Tag order is channel, network, app, then city. Without a usable city
                            // code only the first three are sent, so the array holds three or four
                            // tags.
                            Tag appTag = new Tag();
                            appTag.setName("1007");
                            Tag[] tags;
                            if (cityTag != null) {
                                tags = new Tag[]{channelTag, netTag, appTag, cityTag};
                            } else {
                                tags = new Tag[]{channelTag, netTag, appTag};
                            }
                            // The third argument is the current time in milliseconds as a string,
                            // so each call carries a different value.
                            pushManager.setTag(applicationContext, tags, String.valueOf(System.currentTimeMillis()));
                        }
                        break;
                }
            }
        };
        LocationService locationService = LocationService.getInstance(context);
        locationService.registerHandler(120000, handler);
    }

    /**
     * After this, handler and context are null and this instance sends no more tags. It relies on
     * the context still being set when it is called.
     */
    public void detach() {
        LocationService locationService = LocationService.getInstance(context);
        locationService.unregisterHandler(handler);
        handler = null;
        context = null;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.detach();
            instance = null;
        }
    }
}
