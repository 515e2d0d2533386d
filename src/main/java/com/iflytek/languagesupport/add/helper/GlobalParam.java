/*
 * Process-wide mutable static state shared by every caller. The HashMaps are not synchronized, so
 * use from more than one thread needs outside coordination.
 */
package com.iflytek.languagesupport.add.helper;

import java.util.HashMap;

/**
 * 全局变量
 */

public class GlobalParam {
    /**
     * Both maps use Integer keys and start empty.
     */
    public static HashMap<Integer,String> recordMap = new HashMap<>();
    public static HashMap<Integer,Boolean> recordStateMap = new HashMap<>();
    public static boolean isStreamConnect = false;
    public static String currentUserId = null;
    public static boolean isToastConnect = true;
    public static int testStyle = 1;
    public static int sendCount = 0;
    public static String PscChannel = "";
    public static boolean selectPinYin = false;
}
