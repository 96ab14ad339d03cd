// Stand-in for the Shumei anti-fraud SDK's device-id getter (kept under the name the app calls,
// com.ishumei.g.b_2.b()). No Shumei service here: b() answers a random UUID made once per process
// and kept in memory, so it is stable while the app runs and derived from nothing on the device.
package com.ishumei.g;

import java.util.UUID;

public class b_2 {

    private static final String DEVICE_ID = UUID.randomUUID().toString();

    public static String b() {
        return DEVICE_ID;
    }
}
