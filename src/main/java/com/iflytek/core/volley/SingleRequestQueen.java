/*
 * Lazily creates one Volley request queue for the whole process. The context is used only on the
 * first getInstance call, and synchronized stops two threads from creating two queues.
 */
package com.iflytek.core.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全应用共用的一个请求队列
 */
public final class SingleRequestQueen {

    private static SingleRequestQueen sInstance;

    private final RequestQueue requestQueue;

    private SingleRequestQueen(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized SingleRequestQueen getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SingleRequestQueen(context);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
