/*
 * Stand-in for the push SDK's client information (named as PushManager names it): the SDK
 * version that getVersion reports.
 */
package com.iflytek.pushclient.a.c;

import android.content.Context;

public class a {

    private static a sInstance;

    private final Sdk sdk = new Sdk();

    public static a a() {
        return sInstance;
    }

    public static synchronized a a(Context context) {
        if (sInstance == null) {
            sInstance = new a();
        }
        return sInstance;
    }

    public Sdk b() {
        return sdk;
    }

    public static class Sdk {
        private final Version version = new Version();

        public Version c() {
            return version;
        }
    }

    public static class Version {
        public String a() {
            return "stand-in 1.0";
        }
    }
}
