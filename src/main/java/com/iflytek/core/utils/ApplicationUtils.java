/*
 * Keeps the application context in a static field for code that has no context of its own. init
 * must run before getContext or getAppVersionName, because both read that field.
 */
package com.iflytek.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 保存应用的Context，提供应用信息
 */
public final class ApplicationUtils {

    private static Context sContext;

    private ApplicationUtils() {
    }

    public static void init(Context context) {
        // Storing the application context instead of the caller's context avoids keeping an
        // activity alive.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 获取版本名，获取不到时为空字符串
     */
    public static String getAppVersionName() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
