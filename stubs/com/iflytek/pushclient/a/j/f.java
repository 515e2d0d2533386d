/*
 * Stand-in for the push SDK's connection parameters (named as PushManager names it): the
 * heartbeat interval, kept in the SDK's store.
 */
package com.iflytek.pushclient.a.j;

import android.content.Context;

import com.iflytek.pushclient.b.h;

public class f {

    private final h store;

    private f(h store) {
        this.store = store;
    }

    public static f a(Context context) {
        return new f(h.a(context));
    }

    /** Sets the heartbeat interval. */
    public void a(int heartRate) {
        store.c("com.iflytek.pushclient.heart_rate", String.valueOf(heartRate));
    }
}
