/*
 * Loads the full province list from CarDbManager and delivers it to the Handler most recently set.
 * The controller is a singleton that holds the context from its first creation. Each loadProvinces
 * call reads on a new thread and posts message 32007 with the list. The handler must be set
 * beforehand, or the result is dropped. releaseInstance lets go of the context and the store and
 * forgets the instance, so the next getInstance starts over.
 */
package com.quavafen.carlife.violate.province;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quavafen.carlife.violate.data.CarDbManager;
import com.quavafen.carlife.violate.data.ProvinceInfo;

import java.util.ArrayList;

public class ProvinceChooseController {

    private final boolean debug = false;
    private final String tag = "ProvinceChooseControler";

    private Handler handler;
    private static ProvinceChooseController instance = null;
    
    private CarDbManager provinceStore;
    private Context context;

    private ProvinceChooseController(Context context) {
        this.context = context;
        provinceStore = CarDbManager.getInstance(this.context);
    }

    /**
     * Later calls return the existing instance and ignore their context argument until
     * releaseInstance runs.
     */
    public synchronized static ProvinceChooseController getInstance(Context context) {
        if (instance == null) {
            instance = new ProvinceChooseController(context);
        }
        return instance;
    }
    
    public void loadProvinces() {
        new Thread() {
            public void run() {
                ArrayList<ProvinceInfo> list = null;
                
                // After release() the store is null, and the message then carries a null list.
                if (provinceStore != null) {
                    list = provinceStore.getAllProvinces();
                }
                
                if (handler != null) {
                    Message msg = new Message();
                    // all provinces loaded
                    msg.what = 32007;
                    msg.obj = list;
                    handler.sendMessage(msg);
                }
                
            }
        }.start();
    }
    
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    public void release() {
        context = null;
        provinceStore = null;
    }

    public synchronized static void releaseInstance() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }
    
}
