/*
 * Stand-in for the push SDK's string helper (named as PushManager names it).
 */
package com.iflytek.pushclient.b;

public class i {

    /** Equal strings, null counting as equal to null. */
    public static boolean a(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}
