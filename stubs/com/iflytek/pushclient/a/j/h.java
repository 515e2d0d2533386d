/*
 * Stand-in for the push SDK's tag helper (named as PushManager names it): the tag list format,
 * the preset tags and the tag types.
 */
package com.iflytek.pushclient.a.j;

import android.content.Context;


import org.json.JSONException;
import org.json.JSONObject;

public class h {

    /** One or more tags separated by commas, each 1 to 40 letters, digits, '_' or Chinese characters. */
    public static final String a_4 = "[a-zA-Z0-9_\\u4e00-\\u9fa5]{1,40}(,[a-zA-Z0-9_\\u4e00-\\u9fa5]{1,40})*";

    public enum a {
        USER_DEFINED, PRESET
    }

    /** The preset tags the SDK sets by itself: the app's package and version. */
    public static JSONObject a(Context context) {
        JSONObject tags = new JSONObject();
        try {
            tags.put("pkgName", context.getPackageName());
            tags.put("appId", com.iflytek.pushclient.b.h.a(context).b("appId", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return tags;
    }
}
