package model;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of app infos by key; cleared when the launcher is destroyed.
 */
public class AppInfoCache {
    private static final AppInfoCache INSTANCE = new AppInfoCache();

    public static AppInfoCache getInstance() {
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
