/*
 * Stores one video playback record as a Gson JSON string in a private preferences file.
 * getInstance hands out one shared instance.
 */
package com.iflytek.languagesupport.add.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.iflytek.languagesupport.add.helper.VideoRecordBean;

/**
 * 播放记录以JSON保存在SharedPreferences中
 */
public class SPUtil {

    private static final String FILE_NAME = "video_record";
    private static final String KEY_VIDEO_RECORD = "video_record";

    private static SPUtil sInstance;

    private final Context context;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private SPUtil(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 应用Context变化（新进程）时重新创建
     */
    public static synchronized SPUtil getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Comparing application contexts rebuilds the instance when the stored one was made with a
        // different application context.
        if (sInstance == null || sInstance.context != appContext) {
            sInstance = new SPUtil(appContext);
        }
        return sInstance;
    }

    /**
     * 没有记录时返回空记录，不返回null
     */
    public VideoRecordBean getVideoRecord() {
        // With nothing saved, the default is an empty string, for which Gson returns null. That
        // null becomes a new empty record.
        VideoRecordBean record = gson.fromJson(preferences.getString(KEY_VIDEO_RECORD, ""), VideoRecordBean.class);
        return record == null ? new VideoRecordBean() : record;
    }

    public void saveVideoRecord(VideoRecordBean record) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        preferences.edit().putString(KEY_VIDEO_RECORD, gson.toJson(record)).apply();
    }
}
