/*
 * Creates request queues on first request and keeps them in static fields for the life of the
 * process. Both getters are synchronized, so two threads cannot build the same queue twice.
 */
package com.quavafen.base.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.quavafen.quavafen.application.QuavafenApplication;

import java.io.File;
import java.util.HashMap;

/**
 * Holds the app's request queues. Every controller shares one queue; a caller that asks for its
 * own number of network threads gets a separate queue, shared by all callers asking for that
 * number.
 */
public final class HttpRequestFactory {

    private static RequestQueue requestQueue;
    private static final HashMap<Integer, RequestQueue> sizedQueues = new HashMap<Integer, RequestQueue>();

    private HttpRequestFactory() {
    }

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext(context));
        }
        return requestQueue;
    }

    public static synchronized RequestQueue getRequestQueue(Context context, int threadPoolSize) {
        RequestQueue queue = sizedQueues.get(threadPoolSize);
        if (queue == null) {
            // Each pool size gets its own cache folder, such as volley_4 for four threads, so the
            // queues do not share disk cache files.
            File cacheDir = new File(appContext(context).getCacheDir(), "volley_" + threadPoolSize);
            queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()),
                    threadPoolSize);
            // Unlike a queue from Volley.newRequestQueue, a queue built by hand must be started,
            // or its requests are never dispatched.
            queue.start();
            sizedQueues.put(threadPoolSize, queue);
        }
        return queue;
    }

    private static Context appContext(Context context) {
        // The application context is kept, so a queue held in a static field does not keep a
        // screen alive.
        if (context != null && context.getApplicationContext() != null) {
            return context.getApplicationContext();
        }
        return context != null ? context : QuavafenApplication.getContext();
    }
}
