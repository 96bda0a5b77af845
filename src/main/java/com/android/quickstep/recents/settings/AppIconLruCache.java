/*
 * Process-wide singleton holding app icon bitmaps in a size-bounded LRU cache, app names in an
 * unbounded map, and a lazily created thread pool. clearCache empties only the icon cache; names
 * stay. closeThreadPool stops the pool and clears the field, so the next getThreadPoolExecutor
 * call builds a new pool.
 */
package com.android.quickstep.recents.settings;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.launcher3.util.LogUtils;

import java.util.HashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 程序图标LRU缓存类。
 */
public class AppIconLruCache {
    private static final String TAG = "AppIconLruCache";
    private volatile static AppIconLruCache sInstance = null;
    private LruCache<String, Bitmap> mThumbCache = null;
    private HashMap<String, String> mPkgNameCache = new HashMap<>();
    private ThreadPoolExecutor mThreadPoolExecutor = null;

    private AppIconLruCache() {
		// The budget is in kilobytes: maximum heap bytes / 1024 / 24. For example, a 512 MB heap
		// gives 524288 KB / 24 = 21845 KB, after which the least recently used icons are evicted.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 24);//图标缓存值；Runtime.getRuntime().maxMemory()是进程可访问最大内存（字节）
        mThumbCache = new LruCache<String, Bitmap>(maxSize) {//此处泛型要和LruCache<String, Bitmap>一致
            @Override
            public int sizeOf(String key, Bitmap value) {
                // Sizes must use the same unit as maxSize (KB). A bitmap under 1 KB counts as 1,
                // so every entry uses some budget. A 96x96 ARGB_8888 icon is 36864 bytes, or 36
                // units.
                int size = value.getByteCount() / 1024;
                return size == 0 ? 1 : size;
            }
        };
    }

    /**
     * Double-checked locking; volatile makes the fully built instance visible to threads that skip
     * the lock.
     */
    public static AppIconLruCache getInstance() {
        if (sInstance == null) {
            synchronized (AppIconLruCache.class) {
                if (sInstance == null) {
                    sInstance = new AppIconLruCache();
                }
            }
        }
        return sInstance;
    }

    public void addAppNameToCache(String key, String name) {
        if (key == null || name == null) return;
        if (mPkgNameCache != null) {
            mPkgNameCache.put(key, name);
        }
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) return;
        LogUtils.d(TAG, "addBitmapToCache" + key);
        if (mThumbCache != null) {
            mThumbCache.put(key, bitmap);
        }
    }

    public void clearCache() {
        if (mThumbCache != null) {
            mThumbCache.evictAll();
            LogUtils.d(TAG, "Memory cache cleared");
        }
    }

    public void closeThreadPool() {
        if (mThreadPoolExecutor != null) {
            // shutdownNow interrupts running tasks and drops queued ones; clearing the field lets
            // a later call make a fresh pool.
            mThreadPoolExecutor.shutdownNow();
            mThreadPoolExecutor = null;
        }
    }

    public String getAppNameFromCache(String key) {
        if (mPkgNameCache != null) {
            return mPkgNameCache.get(key);
        }
        return null;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        if (mThumbCache != null) {
            return mThumbCache.get(key);
        }
        return null;
    }

    public ThreadPoolExecutor getThreadPoolExecutor() {
        if (mThreadPoolExecutor == null) {
            synchronized (AppIconLruCache.class) {
                // Two core threads, four at most, 10 s idle timeout. The PriorityBlockingQueue is
                // unbounded, so the pool never grows past two threads. Queued Runnables must be
                // Comparable to be ordered in it.
                if (mThreadPoolExecutor == null)
                    mThreadPoolExecutor = new ThreadPoolExecutor(2, 4, 10, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
            }
        }
        return mThreadPoolExecutor;
    }
}
