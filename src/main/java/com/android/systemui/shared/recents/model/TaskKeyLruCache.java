/*
 * Stand-in for com.android.systemui.shared.recents.model.TaskKeyLruCache from the platform's
 * recents library (served by no registry): a least-recently-used cache keyed by task, that drops
 * an entry when the task was active again since it was cached. Keyed by Task.TaskKey, it is built
 * with the launcher's sources beside Task.
 */
package com.android.systemui.shared.recents.model;

import android.util.LruCache;

import com.android.systemui.shared.recents.model.Task.TaskKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class TaskKeyLruCache<V> {

    /** The keys by task id, to find an entry from the task id alone. */
    private final LinkedHashMap<Integer, TaskKey> mKeys = new LinkedHashMap<>();
    private final LruCache<Integer, V> mCache;

    public TaskKeyLruCache(int cacheSize) {
        // mKeys must hold exactly the ids in mCache. This callback keeps them in step when the
        // cache evicts on its own, for example on a put past the size or a resize.
        mCache = new LruCache<Integer, V>(cacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, Integer taskId, V oldV, V newV) {
                // Only the key of a dropped entry goes; a replaced one keeps it.
                if (newV == null) {
                    mKeys.remove(taskId);
                }
            }
        };
    }

    public final synchronized V get(TaskKey key) {
        // Looks up by id only and never checks whether the value is stale.
        return mCache.get(key.id);
    }

    /**
     * The cached value, or null (and the entry dropped) when the task was active after the
     * value was cached.
     */
    public final synchronized V getAndInvalidateIfModified(TaskKey key) {
        TaskKey lastKey = mKeys.get(key.id);
        if (lastKey != null) {
            if ((lastKey.windowingMode != key.windowingMode)
                    || (lastKey.lastActiveTime != key.lastActiveTime)) {
                // The task has updated (been made active since the last time it was put into the
                // LRU cache) or the stack id for the task has changed, invalidate that cache item.
                remove(key);
                return null;
            }
        }
        // Either the task does not exist in the cache, or the last active time is the same
        return mCache.get(key.id);
    }

    public final synchronized void put(TaskKey key, V value) {
        // Null keys and values are ignored; LruCache rejects a null key or value.
        if (key == null || value == null) {
            return;
        }
        // Replaces the stored key, so later staleness checks compare against the latest active
        // time.
        mKeys.put(key.id, key);
        mCache.put(key.id, value);
    }

    public final synchronized void remove(TaskKey key) {
        // Remove the key after the cache value because we need it to make the callback
        mCache.remove(key.id);
        mKeys.remove(key.id);
    }

    /**
     * Replaces the value of the task only when it is cached already.
     */
    public final synchronized void updateIfAlreadyInCache(int taskId, V data) {
        // The lookup also counts as a use and moves the entry to most recent. The stored key is
        // not replaced. The data must not be null.
        if (mCache.get(taskId) != null) {
            mCache.put(taskId, data);
        }
    }

    /**
     * Drops every entry whose key matches.
     */
    public final synchronized void removeAll(Predicate<TaskKey> predicate) {
        // Copied first, because remove changes mKeys during the loop.
        for (TaskKey key : new ArrayList<>(mKeys.values())) {
            if (predicate.test(key)) {
                remove(key);
            }
        }
    }

    public final synchronized void evictAll() {
        mCache.evictAll();
        mKeys.clear();
    }

    /**
     * Changes the maximum size, dropping entries that no longer fit.
     */
    public final synchronized void resize(int cacheSize) {
        // Entries dropped by a smaller size lose their keys through entryRemoved.
        mCache.resize(cacheSize);
    }

    /**
     * Drops least-recently-used entries until at most the given number remain.
     */
    public final synchronized void trimToSize(int cacheSize) {
        mCache.trimToSize(cacheSize);
    }

    /**
     * The cached entries, least recently used first, by task id.
     */
    public final synchronized Map<Integer, V> getInnerMap() {
        // A copy, so later changes to the cache do not show in it.
        return mCache.snapshot();
    }
}
