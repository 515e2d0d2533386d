/*
 * Hands image compression to the Luban library through a lazily created singleton:
 * userLubanCompress starts compressing the given file and reports through the listener that the
 * caller passes in.
 */
package com.iflytek.languagesupport.utils.luban;

import android.content.Context;

import java.io.File;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

/**
 * 头像图片压缩，交给Luban
 */
public class PhotoHelper {

    private static PhotoHelper sInstance;

    private PhotoHelper() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create their own instance.
     */
    public static synchronized PhotoHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PhotoHelper();
        }
        return sInstance;
    }

    public void userLubanCompress(Context context, File file, OnCompressListener listener) {
        Luban.compress(context, file).launch(listener);
    }
}
