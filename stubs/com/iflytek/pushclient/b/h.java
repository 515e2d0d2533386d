/*
 * Stand-in for the push SDK's key-value store (named as PushManager names it), on
 * SharedPreferences.
 */
package com.iflytek.pushclient.b;

import android.content.Context;
import android.content.SharedPreferences;

public class h {

    private static h sInstance;

    private final SharedPreferences preferences;

    private h(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("com.iflytek.pushclient", Context.MODE_PRIVATE);
    }

    /** The store made by a(Context), or null before that. */
    public static h a() {
        return sInstance;
    }

    public static synchronized h a(Context context) {
        sInstance = new h(context);
        return sInstance;
    }

    /** The value, or null when none is stored. */
    public String a(String key) {
        return preferences.getString(key, null);
    }

    public String b(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void a(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** Writes at once. */
    public void c(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
