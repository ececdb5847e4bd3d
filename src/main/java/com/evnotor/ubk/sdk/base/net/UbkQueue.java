/*
 * Holds one process-wide request queue, which init creates and starts and release stops and
 * clears; getQueue returns null before init and after release.
 */
package com.evnotor.ubk.sdk.base.net;

import android.content.Context;

import com.evnotor.ubk.sdk.base.net.ubk.RequestQueue;
import com.evnotor.ubk.sdk.base.net.ubk.toolbox.UbkVolley;

public class UbkQueue {
    private static volatile RequestQueue requestQueue;

    private UbkQueue() {
    }

    public static RequestQueue getQueue() {
        return requestQueue;
    }

    public static void init(Context context) {
        // The volatile field lets this unlocked check skip the lock once a queue exists, and the
        // second check inside the lock keeps two racing callers from each starting a queue.
        if (requestQueue == null) {
            synchronized (UbkQueue.class) {
                if (requestQueue == null) {
                    requestQueue = UbkVolley.newRequestQueue(context);
                    requestQueue.start();
                }
            }
        }
    }

    public static void release(){
        if (requestQueue != null){
            synchronized (UbkQueue.class){
                if (requestQueue != null){
                    // a stopped queue is dropped, so a later init creates and starts a new one.
                    requestQueue.stop();
                    requestQueue = null;
                }
            }
        }
    }


}
