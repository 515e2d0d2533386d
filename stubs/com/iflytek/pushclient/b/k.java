/*
 * Stand-in for the push SDK's state helper (named as PushManager names it).
 */
package com.iflytek.pushclient.b;

import android.content.Context;
import android.text.TextUtils;

public class k {

    /** Push is enabled once an app id has been stored by startWork. */
    public static boolean a(Context context) {
        return !TextUtils.isEmpty(c(context));
    }

    /** The stored app id, or an empty string. */
    public static String c(Context context) {
        return h.a(context).b("appId", "");
    }
}
