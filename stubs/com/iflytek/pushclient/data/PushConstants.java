/*
 * Stand-in for the push SDK's constants: the broadcast actions, the virtual device id and icon.
 */
package com.iflytek.pushclient.data;

public class PushConstants {
    public static final String ACTION_METHOD = "com.iflytek.pushclient.action.METHOD";
    public static final String ACTION_RECEIVE = "com.iflytek.pushclient.action.RECEIVE";
    public static final String ACTION_MESSAGE = "com.iflytek.pushclient.action.MESSAGE";
    public static final String ACTION_NOTIFICATION_CLICK = "com.iflytek.pushclient.action.notification.CLICK";

    /** Set by PushManager.setDeviceId; when not empty, getDid reads the virtual device id. */
    public static String deviceId = "";

    public static int Icon_ID = 0;
}
