/*
 * Static helpers for file-system work. Private helpers walk a directory tree to sum sizes and to
 * delete recursively. The class also checks whether a path is a file, re-creates files and returns
 * the external storage path.
 */
package com.iflytek.core.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具类
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * 目录下所有文件的总字节数，目录不存在时为-1
     */
    public static long getDirLength(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return -1;
        }
        return length(dir);
    }

    /**
     * Works recursively: a file counts its own length and a directory sums its children. A
     * directory whose listing fails adds 0. For example, a tree with files of 10 and 20 bytes and
     * an empty subdirectory gives 30.
     */
    private static long length(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                total += length(child);
            }
        }
        return total;
    }

    /**
     * 删除目录下的所有内容，保留目录本身
     */
    public static boolean deleteAllInDir(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        boolean deleted = true;
        if (files != null) {
            for (File file : files) {
                // &= keeps the loop going after a failure, so every entry is tried and any single
                // failure makes the result false. A path that yields no listing returns true.
                deleted &= delete(file);
            }
        }
        return deleted;
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            // A directory must be emptied first because File.delete only removes empty
            // directories.
            deleteAllInDir(file.getPath());
        }
        return file.delete();
    }

    public static boolean isFile(File file) {
        return file != null && file.isFile();
    }

    public static boolean isFile(String path) {
        return path != null && isFile(new File(path));
    }

    /**
     * 删除旧文件后创建新文件，父目录不存在时一并创建
     */
    public static boolean createFileByDeleteOldFile(File file) {
        // Stops at once when the old file exists but cannot be removed.
        if (file == null || (file.exists() && !file.delete())) {
            return false;
        }
        File parent = file.getParentFile();
        // Missing parent directories are created before createNewFile, which would otherwise throw
        // an IOException and return false.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * SD卡根目录，未挂载时为null
     */
    public static String getSDCardPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
