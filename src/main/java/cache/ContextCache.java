/*
 * Keeps a lazily created, process-wide map from an int key to an EventCallback. putContext skips
 * null callbacks and replaces any earlier callback for the same key. getContext returns null when
 * no callback is stored.
 */
package cache;

import androidx.annotation.Nullable;

import java.util.HashMap;

public class ContextCache {

    public static volatile ContextCache instance;
    public HashMap<Integer, EventCallback> contexts = new HashMap<>();

    public static ContextCache getInstance() {
        if (instance == null) {
            synchronized (ContextCache.class) {
                if (instance == null) {
                    instance = new ContextCache();
                }
            }
        }
        return instance;
    }

    public void putContext(int appHash, EventCallback callback) {
        if (callback == null) return;
        contexts.put(appHash, callback);
    }

    public void clear() {
        contexts.clear();
    }


    @Nullable
    public EventCallback getContext(int hashCode) {
        return contexts.get(hashCode);
    }
}
