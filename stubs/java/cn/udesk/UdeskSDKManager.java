// Stand-in for Udesk's cn.udesk.UdeskSDKManager (no Udesk customer-service chat here): entryChat
// opens no chat screen; it only logs that the chat was asked for.
package cn.udesk;

import android.content.Context;
import android.util.Log;

public class UdeskSDKManager {

    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

    private UdeskSDKManager() {
    }

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    public void entryChat(Context context) {
        Log.i("UdeskSDKManager", "customer-service chat is not available");
    }
}
