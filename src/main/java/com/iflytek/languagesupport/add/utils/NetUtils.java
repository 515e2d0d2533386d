/*
 * Reads the active network from ConnectivityManager and classifies it at two levels.
 * getNetworkType gives a fine-grained int code, and getNetType folds that code into a four-value
 * enum.
 */
package com.iflytek.languagesupport.add.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具
 */
public class NetUtils {

    public enum NetType {
        WIFI, MOBILE, OTHER, NONE
    }

    /**
     * getNetworkType的取值：4、5、6是移动网络
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_OTHER = 3;
    public static final int NETWORK_2G = 4;
    public static final int NETWORK_3G = 5;
    public static final int NETWORK_4G = 6;

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static NetType getNetType(Context context) {
        switch (getNetworkType(context)) {
            case NETWORK_NONE:
                return NetType.NONE;
            case NETWORK_WIFI:
                return NetType.WIFI;
            case NETWORK_OTHER:
                return NetType.OTHER;
            // 4, 5, 6 and any other code map to MOBILE. For example, LTE gives 6 and therefore
            // MOBILE.
            default:
                return NetType.MOBILE;
        }
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        // No active network and an active network that is not connected both count as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Any network that is neither Wi-Fi nor mobile, such as Ethernet or Bluetooth, becomes
        // NETWORK_OTHER.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_OTHER;
        }
        // Mobile subtypes: the five listed older types are 2G, and LTE and NR are 4G. Every other
        // subtype, unknown ones included, falls through to 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_4G;
            default:
                return NETWORK_3G;
        }
    }
}
