/*
 * Wraps one shared Gson instance for JSON conversion. Gson instances are thread-safe, so this
 * static instance can serve callers on any thread.
 */
package com.iflytek.core.utils;

import com.google.gson.Gson;

import java.util.List;

/**
 * JSON解析工具
 */
public final class ParseUtils {

    private static final Gson GSON = new Gson();

    private ParseUtils() {
    }

    public static String listToString(List<?> list) {
        return GSON.toJson(list);
    }

    public static <T> T jsonToObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
