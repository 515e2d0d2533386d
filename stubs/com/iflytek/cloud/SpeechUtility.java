/*
 * Stand-in for the iFLYTEK speech SDK's SpeechUtility (the cloud service can't be had here).
 * createUtility only records that the SDK was set up; SpeechEvaluator.createEvaluator needs it.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility sUtility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (sUtility == null) {
            sUtility = new SpeechUtility();
        }
        return sUtility;
    }

    static synchronized boolean isCreated() {
        return sUtility != null;
    }
}
