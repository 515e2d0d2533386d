/*
 * Shows short toasts from any thread using the stored application context, so
 * ApplicationUtils.init must have run first.
 */
package com.iflytek.core.utils;

import android.widget.Toast;

/**
 * 在主线程弹出Toast
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showShort(final String msg) {
        ThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
