package model;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of item infos by key; cleared when the launcher is destroyed.
 */
public class ItemInfoCache {
    private static final ItemInfoCache INSTANCE = new ItemInfoCache();

    public static ItemInfoCache getInstance() {
        return INSTANCE;
    }

    private final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();

    public Object get(String key) {
        // ConcurrentHashMap rejects null keys and values: get(null) and put with a null throw
        // NullPointerException.
        return cache.get(key);
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }

    public void clear() {
        cache.clear();
    }
}
