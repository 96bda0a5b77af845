/*
 * Keeps two in-memory LRU caches keyed by a caller identifier, one for raw byte arrays and one for
 * Bundles, behind a lazily created singleton. Each put stamps its entry with elapsedRealtime and
 * then runs an expiry sweep. The sweep runs at most once every five minutes and drops entries
 * older than five minutes from both caches. Byte entries are weighed by array length against a 5
 * MB budget. Bundle entries each count as one megabyte against 40 MB.
 */
package com.vivo.vipc.databus.storage;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util2.VipcLog;

public class VipcCache {
    private static final String TAG = "VipcCache";
    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile VipcCache sInstance;

    private static final int MEGABYTE = 1024 * 1024;

    private static final int DEF_CORE_CACHE_SIZE = 5 * MEGABYTE; // 5M
    private static final int DEF_COMPLEXCORE_CACHE_SIZE = 40 * MEGABYTE; // 40M

    /**
     * 默认使用五分钟检测一次
     */
    long lastClearTime = 0;
    /**
     * Milliseconds, matching elapsedRealtime. lastClearTime starts at 0, so the first put after
     * five minutes of uptime triggers a sweep. Both fields are touched only inside synchronized
     * clearExpiredData.
     */
    long FIVE_MINUTES = 5 * 60 * 1000; // 五分钟

    private VipcCache() {
    }

    private final LruCache<String, SimpleData> coreCache = new LruCache<String, SimpleData>(DEF_CORE_CACHE_SIZE) {

        @Override
        protected int sizeOf(String key, SimpleData value) {
            // Null values and null arrays weigh nothing against the budget. A 2000-byte array uses
            // 2000 of the 5,242,880 bytes.
            if (value == null) {
                return 0;
            }
            if (value.bytes == null) {
                return 0;
            }
            return value.bytes.length;
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, SimpleData oldValue, SimpleData newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // LruCache calls this on eviction, explicit remove, same-key replacement and evictAll,
            // so every kind of removal is logged.
            VipcLog.warn(TAG, "coreCache entryRemoved key=" + key);
        }
    };

    private final LruCache<String, ComplexData> complexCoreCache = new LruCache<String, ComplexData>(DEF_COMPLEXCORE_CACHE_SIZE) {

        @Override
        protected int sizeOf(String key, ComplexData value) {
            // A fixed cost regardless of Bundle contents, so the default 40 MB budget holds 40
            // entries. The 41st put evicts the least recently used one.
            return MEGABYTE;
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, ComplexData oldValue, ComplexData newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            VipcLog.warn(TAG, "complexCoreCache entryRemoved key=" + key);
        }
    };

    // 清除缓存时间超过五分钟的数据, 距上次清除不足五分钟时跳过
    private synchronized void clearExpiredData() {
        long nowTime = SystemClock.elapsedRealtime();

        // With lastClearTime at 0, a put at 200,000 ms skips the sweep, while a put at 400,000 ms
        // runs it.
        if (nowTime - lastClearTime < FIVE_MINUTES) {
            // 小于五分钟， 不进行清除操作
            return;
        }
        // 记录此次清除时间
        lastClearTime = SystemClock.elapsedRealtime();

        int removeCoreCacheItems = 0;
        int removeComplexCoreCacheItems = 0;

        {
            // The snapshot is a copy, so keys are collected first and removed afterwards without
            // altering the map being iterated.
            Map<String, SimpleData> simpleDataMap = coreCache.snapshot();
            if (simpleDataMap != null && simpleDataMap.size() > 0) {
                List<String> clearCoreCacheList = new ArrayList<>();
                for (Map.Entry<String, SimpleData> entry : simpleDataMap.entrySet()) {
                    SimpleData simpleData = entry.getValue();
                    if (simpleData != null) {
                        // Age uses nowTime from the start of the sweep. An entry stored at 100,000
                        // and swept at 401,000 has age 301,000, which is over 300,000, so it is
                        // removed. An age of exactly 300,000 is kept.
                        long cacheTime = nowTime - simpleData.time;
                        if (cacheTime > FIVE_MINUTES) {
                            // 缓存时间超过五分钟， 被清理
                            clearCoreCacheList.add(entry.getKey());
                        }
                    }
                }
                for (String string : clearCoreCacheList) {
                    coreCache.remove(string);
                    ++removeCoreCacheItems;
                }
            }
        }
        {
            // Same two-phase sweep as above, applied to the Bundle cache.
            Map<String, ComplexData> complexDataMap = complexCoreCache.snapshot();
            if (complexDataMap != null && complexDataMap.size() > 0) {
                List<String> clearComplexCoreCacheList = new ArrayList<>();
                for (Map.Entry<String, ComplexData> entry : complexDataMap.entrySet()) {
                    ComplexData complexData = entry.getValue();
                    if (complexData != null) {
                        long cacheTime = nowTime - complexData.time;
                        if (cacheTime > FIVE_MINUTES) {
                            // 缓存时间超过五分钟， 被清理
                            clearComplexCoreCacheList.add(entry.getKey());
                        }
                    }
                }
                for (String string : clearComplexCoreCacheList) {
                    complexCoreCache.remove(string);
                    ++removeComplexCoreCacheItems;
                }
            }
        }
        VipcLog.warn(TAG, "clearExpiredData removeCoreCacheItems=" + removeCoreCacheItems + ", removeComplexCoreCacheItems=" + removeComplexCoreCacheItems);
    }

    /**
     * 返回缓存实例
     *
     * @return 缓存实例
     */
    public static VipcCache getInstance() {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (VipcCache.class) {
            // The second check under the lock stops two threads that both saw null from creating
            // two instances.
            if (sInstance != null) {
                return sInstance;
            }

            sInstance = new VipcCache();
        }

        return sInstance;
    }

    /**
     * 修改缓存大小
     *
     * @param coreSize        普通缓存大小, 单位M
     * @param complexCoreSize complex缓存大小, 单位M
     */
    public void changeDefSize(int coreSize, int complexCoreSize) {
        VipcLog.warn(TAG, "changeDefSize coreSize" + coreSize + ", complexCoreSize=" + complexCoreSize);
        // Arguments are megabytes multiplied as int, so they must stay between 1 and 2047. Zero,
        // negatives or an overflowed product make resize throw. Shrinking trims entries at once.
        coreCache.resize(coreSize * MEGABYTE);
        complexCoreCache.resize(complexCoreSize * MEGABYTE);
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        VipcLog.warn(TAG, "clearCache");
        // evictAll removes every entry through entryRemoved, so each key is logged.
        coreCache.evictAll();
        complexCoreCache.evictAll();
    }

    /**
     * 获取Complex缓存
     *
     * @param identify 调用时的唯一标识符
     * @return 获取的数据
     */
    public Bundle getComplex(String identify) {
        // A hit also marks the entry most recently used. Missing keys return null.
        ComplexData complexData = complexCoreCache.get(identify);
        return complexData == null ? null : complexData.bundle;
    }

    /**
     * 获取原始缓存
     *
     * @param identify 调用时的唯一标识符
     * @return 获取的数据
     */
    public byte[] getOriginal(String identify) {
        SimpleData simpleData = coreCache.get(identify);
        return simpleData == null ? null : simpleData.bytes;
    }

    /**
     * 添加对象缓存
     *
     * @param identify 调用时的唯一标识符
     * @param bundle   传递数据
     */
    public void putComplex(String identify, Bundle bundle) {
        // Re-putting an existing key replaces the entry and resets its age.
        ComplexData mData = new ComplexData(SystemClock.elapsedRealtime(), bundle);
        complexCoreCache.put(identify, mData);

        // The sweep runs after insertion. The fresh entry has age zero and cannot be removed.
        clearExpiredData();
    }

    /**
     * 添加原始缓存
     *
     * @param identify 调用时的唯一标识符
     * @param bundle   传递数据
     */
    public void putOriginal(String identify, byte[] bundle) {
        SimpleData mData = new SimpleData(SystemClock.elapsedRealtime(), bundle);
        coreCache.put(identify, mData);

        clearExpiredData();
    }

    /**
     * 调用Complex数据
     */
    public static class ComplexData {
        /**
         * elapsedRealtime at insertion, compared against the sweep time to get the age.
         */
        long time;
        Bundle bundle;

        public ComplexData(long time, Bundle bundle) {
            this.time = time;
            this.bundle = bundle;
        }
    }

    /**
     * 调用Original数据
     */
    public static class SimpleData {
        long time;
        byte[] bytes;

        public SimpleData(long time, byte[] data) {
            this.time = time;
            this.bytes = data;
        }
    }
}
