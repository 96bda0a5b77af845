package app.data;

import android.graphics.drawable.Drawable;

import app.util3.ComponentUserKey;
import log2.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The icons of the global all-apps drawer (QuadeTix), kept by component and user once
 * AppPreloadManager has loaded them, so that opening the drawer draws its icons without going to
 * the icon cache again. Cleared when the drawer is destroyed.
 */
public final class DrawerCacheManager {
    private static final String TAG = "DrawerCacheManager";

    /**
     * Volatile so double-checked creation never hands out a half-built instance.
     */
    private static volatile DrawerCacheManager instance;

    private final ConcurrentHashMap<ComponentUserKey, Drawable> icons = new ConcurrentHashMap<>();

    private DrawerCacheManager() {
    }

    public static DrawerCacheManager getInstance() {
        if (instance == null) {
            synchronized (DrawerCacheManager.class) {
                if (instance == null) {
                    instance = new DrawerCacheManager();
                }
            }
        }
        return instance;
    }

    /** A null key or icon is not stored. */
    public void putIcon(ComponentUserKey key, Drawable icon) {
        // ConcurrentHashMap takes no null key or value. A key without a component is neither
        // stored nor found.
        if (key == null || key.componentName == null || icon == null) {
            return;
        }
        icons.put(key, icon);
    }

    public Drawable getIcon(ComponentUserKey key) {
        return key == null || key.componentName == null ? null : icons.get(key);
    }

    public boolean contains(ComponentUserKey key) {
        return key != null && key.componentName != null && icons.containsKey(key);
    }

    public int size() {
        return icons.size();
    }

    public void clear() {
        Logger.d(TAG, "clear " + icons.size() + " icons");
        icons.clear();
    }
}
