/*
 * Wraps a TaskKeyLruCache with a name and a remembered maximum size. It forwards lookups, inserts,
 * removals and resizes to that cache, and prints its entries for dumps. Subclasses reach the
 * underlying cache directly through mCache.
 */
package com.android.quickstep.recents.model;

import com.android.launcher3.util.LogUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskKeyLruCache;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

/**
 * A general Least recent used Cache base on {@link Task.TaskKey}
 */
public class TaskKeyCache<E> {

    private String mName;
    /**
     * Tracks the size given to the constructor or to resize; trimToSize does not update it, so
     * dump reports the configured maximum.
     */
    private int mCacheSize;

    protected TaskKeyLruCache<E> mCache;

    public TaskKeyCache(String name, int cacheSize) {
        mName = name;
        mCacheSize = cacheSize;
        mCache = new TaskKeyLruCache<>(mCacheSize);
    }

    public void dump(String prefix, PrintWriter writer) {
        writer.println(prefix + mName + ":");
        writer.println("  maxCacheSize: " + mCacheSize);
        writer.println("  caches:");

        // Prints every key and value currently held, one line per entry, using their toString.
        Map<?, ?> cacheMaps = mCache.getInnerMap();
        Iterator<? extends Map.Entry<?, ?>> iterator = cacheMaps.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<?, ?> entry = iterator.next();
            writer.println("   item: " + entry.getKey() + ", " + entry.getValue());
        }
    }

    public void evictAll() {
        mCache.evictAll();
    }

    public E get(Task.TaskKey key) {
        return mCache.get(key);
    }

    public E getAndInvalidateIfModified(Task.TaskKey key) {
        return mCache.getAndInvalidateIfModified(key);
    }

    public int getCacheSize() {
        return mCacheSize;
    }

    public String getName() {
        return mName;
    }

    public void put(Task.TaskKey key, E value) {
        mCache.put(key, value);
    }

    public void remove(Task.TaskKey key) {
        mCache.remove(key);
    }

    public void resize(int cacheSize) {
        // Resizing to the current size is skipped, leaving the underlying cache untouched.
        if (mCacheSize == cacheSize) {
            return;
        }
        mCacheSize = cacheSize;
        mCache.resize(cacheSize);
    }

    public void trimToSize(int cacheSize) {
        LogUtils.i(mName, "trimToSize - maxSize: " + cacheSize);
        mCache.trimToSize(cacheSize);
    }

    public void updateIfAlreadyInCache(int taskId, E value) {
        mCache.updateIfAlreadyInCache(taskId, value);
    }
}
