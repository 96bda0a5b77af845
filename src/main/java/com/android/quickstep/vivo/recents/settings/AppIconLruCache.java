/*
 * Process-wide holder, built on the first getInstance call, for app icon bitmaps, app names keyed
 * by string, and a shared worker pool. Bitmaps go into an LruCache whose budget and entry sizes
 * are both in kilobytes, so the least recently used icons are evicted once their total passes a
 * fraction of the heap. The name map has no size limit and survives clearCache. The pool is
 * created lazily and can be shut down and later recreated.
 */
package com.android.quickstep.vivo.recents.settings;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.launcher3.util.LogUtils;

import java.util.HashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppIconLruCache {
    private static final String TAG = "AppIconLruCache";
    private static AppIconLruCache sInstance;
    private HashMap<String, String> mPkgNameCache;
    private LruCache<String, Bitmap> mThumbCache;
    private ThreadPoolExecutor mThreadPoolExecutor;

    private AppIconLruCache() {
        this.mThumbCache = null;
        this.mPkgNameCache = new HashMap<String, String>();
        this.mThreadPoolExecutor = null;
        // Cache size in KB: 1/24 of the maximum heap
        int n = (int) (Runtime.getRuntime().maxMemory() / 1024L / 24L);
        // Example: a 256 MB heap gives 262144 / 24 = 10922 KB of icon budget.
        this.mThumbCache = new LruCache<String, Bitmap>(n){

            @Override
            protected int sizeOf(String string, Bitmap bitmap) {
                // Each entry is weighed in KB to match the budget's unit; a 96x96 ARGB_8888 icon
                // is 36864 bytes, so it weighs 36. Anything under 1 KB truncates to 0 and is
                // counted as 1, so it still uses budget.
                int n = bitmap.getByteCount() / 1024;
                if (n == 0) {
                    return 1;
                }
                return n;
            }
        };
    }

    /**
     * The lock is taken only while no instance exists, and the second null check stops two racing
     * threads from each building one.
     */
    public static AppIconLruCache getInstance() {
        if (sInstance == null) {
            synchronized (AppIconLruCache.class) {
                if (sInstance == null) {
                    sInstance = new AppIconLruCache();
                }
                return sInstance;
            }
        }
        return sInstance;
    }

    public void addAppNameToCache(String string, String string2) {
        if (string == null || string2 == null || this.mPkgNameCache == null) {
            return;
        }
        this.mPkgNameCache.put(string, string2);
    }

    public void addBitmapToCache(String string, Bitmap bitmap) {
        if (string == null || bitmap == null) {
            return;
        }
        LogUtils.d(TAG, "addBitmapToCache" + string);
        if (this.mThumbCache != null) {
            this.mThumbCache.put(string, bitmap);
        }
    }

    /**
     * Evicts only the bitmaps; the name map and the thread pool are left as they are.
     */
    public void clearCache() {
        if (this.mThumbCache != null) {
            this.mThumbCache.evictAll();
            LogUtils.d(TAG, "Memory cache cleared");
        }
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones; clearing the field lets the next
     * getThreadPoolExecutor call build a fresh pool.
     */
    public void closeThreadPool() {
        if (this.mThreadPoolExecutor != null) {
            this.mThreadPoolExecutor.shutdownNow();
            this.mThreadPoolExecutor = null;
        }
    }

    public String getAppNameFromCache(String string) {
        if (this.mPkgNameCache != null) {
            return this.mPkgNameCache.get(string);
        }
        return null;
    }

    public Bitmap getBitmapFromMemCache(String string) {
        if (this.mThumbCache != null) {
            return (Bitmap) this.mThumbCache.get(string);
        }
        return null;
    }

    /**
     * Lazy pool of 2 core threads, at most 4, with a 10 second idle timeout. Its
     * PriorityBlockingQueue is unbounded, so it never rejects work and the pool does not grow past
     * the 2 core threads. Queued tasks are ordered by their natural ordering, so they must be
     * Comparable.
     */
    public ThreadPoolExecutor getThreadPoolExecutor() {
        if (this.mThreadPoolExecutor == null) {
            synchronized (AppIconLruCache.class) {
                if (this.mThreadPoolExecutor == null) {
                    this.mThreadPoolExecutor = new ThreadPoolExecutor(2, 4, 10L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
                }
                return this.mThreadPoolExecutor;
            }
        }
        return this.mThreadPoolExecutor;
    }
}
