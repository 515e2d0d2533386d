/*
 * Resolves and creates storage directories for the app: when external storage is mounted, paths
 * hang off the app's external cache directory, otherwise off a path built from "data/data/" and
 * the package name. The single instance fills ROOT_PATH when it is constructed, so every instance
 * method uses the cache directory captured on the first getInstance call. The path helpers create
 * the directory as a side effect and return the path string whether or not creation succeeded.
 */
package com.iflytek.languagesupport.add.utils;

import android.content.Context;
import android.os.Environment;

import com.iflytek.languagesupport.application.LanguageApp;

import java.io.File;

public class PSCSDCardUtil {
    private static PSCSDCardUtil instance;

    /**
     * Set only by the constructor; it ends with a slash, so callers append a bare relative path.
     */
    private static String ROOT_PATH = "";

    private PSCSDCardUtil() {
        ROOT_PATH = LanguageApp.getContext().getExternalCacheDir() + "/";
    }

    /**
     * Lazily builds the one instance on the first call, which is also the moment ROOT_PATH is
     * filled in.
     */
    public static PSCSDCardUtil getInstance() {
        if (instance == null) {
            instance = new PSCSDCardUtil();
        }
        return instance;
    }

    /**
     * 检查是否存在SDCard
     *
     * @return 是否存在的布尔类型变量 存在返回 true
     */
    public boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }

    /**
     * 获取Android下的SDcard路径
     *
     * @return sdcard路径
     */
    public static String getSDCardPath() {
        // Returns null, not an empty string, when storage is not mounted; unlike the other helpers
        // it reports the storage root, not the cache directory.
        String sdcardPath = null;
        boolean sdcardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdcardPath;
    }

    public String getStoragePath(Context mContext, String path) {

        String filePath;
        if (hasSDCard()) {
            filePath = ROOT_PATH + path;
        } else {
            filePath = "data/data/" + mContext.getPackageName() + "/" + path;

        }
        File file = new File(filePath);

        // mkdir only creates the last level; if a parent is missing it fails and mkdirs builds the
        // whole chain. Failure of both is not reported to the caller.
        if (!file.exists()) {
            if (!file.mkdir())
                file.mkdirs();
        }
        return filePath;
    }


    /**
     * For example, with storage mounted, path "audio" and name "a.wav" give ROOT_PATH +
     * "audio/a.wav", and the audio folder is created first.
     */
    public String getStorageFilePath(Context mContext, String path, String flieName) {
        String filePath = getStoragePath(mContext, path) + "/" + flieName;
        return filePath;
    }

    public boolean fileExistAtStoragePath(Context mContext, String path, String fileName) {
        String filePath = getStoragePath(mContext, path) + "/" + fileName;
        File file = new File(filePath);
        return file.exists();
    }

    public String getSavePath(Context mContext, String fileName, String folder) {
        String filePath;
        if (hasSDCard()) {
            // Unlike getStoragePath, this puts the package name between ROOT_PATH and the folder.
            filePath = ROOT_PATH + mContext.getPackageName() + "/" + folder;
        } else {
            filePath = "data/data/" + mContext.getPackageName() + "/" + folder;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            if (!file.mkdir())
                file.mkdirs();
        }
        return filePath + "/" + fileName;
    }


    public String getSDCardStoragePath(Context mContext, String path) {

        String filePath;
        if (hasSDCard()) {
            filePath = ROOT_PATH + path;
        } else {
            filePath = "data/data/" + mContext.getPackageName() + "/" + path;

        }
        File file = new File(filePath);

        if (!file.exists()) {
            if (!file.mkdir())
                file.mkdirs();
        }
        return filePath;
    }
}
