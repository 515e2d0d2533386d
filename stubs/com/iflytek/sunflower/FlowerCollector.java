/*
 * Plain stand-in for the iFLYTEK analytics SDK: page resume/pause counts go nowhere here.
 */
package com.iflytek.sunflower;

import android.content.Context;

public class FlowerCollector {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
