// Stand-in for the Shumei anti-fraud SDK's device-id getter (SmAntiFraud.getDeviceId()). No Shumei
// service here: getDeviceId() answers a random UUID made once per process and kept in memory, so
// it is stable while the app runs and derived from nothing on the device.
package com.ishumei.smantifraud;

import java.util.UUID;

public class SmAntiFraud {

    private static final String DEVICE_ID = UUID.randomUUID().toString();

    public static String getDeviceId() {
        return DEVICE_ID;
    }
}
