/*
 * Stand-in for the push SDK's heartbeat settings (named as PushManager names it).
 */
package com.iflytek.pushclient.a.i;

public class g {
    /** Heartbeat level. */
    public static int a = 0;
}
