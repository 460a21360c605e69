/*
 * Keeps process-wide key/value data in one static HashMap that every caller shares; entries stay
 * until they are removed by key or all cleared together.
 */
package com.syromex.xweitv.service;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于提供全局数据缓存
 *
 */
public class DataService {

    private static final Map<String, Object> dataCache = new HashMap<String, Object>();

    /**
     * 缓存数据
     *
     * @param key
     * @param value
     */
    public static void cacheData(String key, Object value) {
        // An existing key has its earlier value replaced.
        dataCache.put(key, value);
    }

    /**
     * 清除全部已缓存的数据
     */
    public static void clearCache() {
        dataCache.clear();
    }

    /**
     * 清除单个数据
     *
     * @param key
     */
    public static void clearCache(String key) {
        dataCache.remove(key);
    }

    /**
     * 获取缓存数据
     *
     * @param key
     */
    public static Object getData(String key) {
        // Returns null for a missing key.
        return dataCache.get(key);
    }

}
