/*
 * Turns a Volley error into a user message. The checks run in order: timeout, no connection, an
 * HTTP status, the error's own message, then a generic text.
 */
package com.iflytek.core.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 把Volley的错误转成提示文字
 */
public final class VolleyErrorHelper {

    private VolleyErrorHelper() {
    }

    public static String getMessage(VolleyError error) {
        if (error instanceof TimeoutError) {
            return "网络请求超时";
        }
        if (error instanceof NoConnectionError) {
            return "网络连接失败";
        }
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            // For example, a 404 reply yields 服务器错误：404.
            return "服务器错误：" + response.statusCode;
        }
        return error.getMessage() != null ? error.getMessage() : "网络请求失败";
    }
}
