/*
 * Keeps a process-wide, thread-safe map from component-and-user keys to bitmaps behind a lazily
 * created singleton. isCacheEnabled reports whether the current theme and layout settings match
 * the one combination the cache serves, and put limits how many distinct keys it admits.
 */
package app.iconcache;

import android.graphics.Bitmap;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.util.concurrent.ConcurrentHashMap;

import app.launcher.layout.LayoutMetrics;
import app.theme.ThemeUtils;
import app.util3.ComponentUserKey;

/**
 * 图标缺省状态下使用缓存图标
 */
public class BitmapCache {
    public static int maxSize;
    public volatile static BitmapCache instance;

    public final ConcurrentHashMap<ComponentUserKey, Bitmap> cache = new ConcurrentHashMap<ComponentUserKey, Bitmap>();

    public static BitmapCache getInstance() {
        if(instance == null) {
            synchronized (IconCache.class) {
                if(instance == null) {
                    instance = new BitmapCache();
                }
            }
        }

        return instance;
    }

    public void clear() {
        cache.clear();
    }

    public Bitmap get(ComponentUserKey key) {
        return cache.get(key);
    }

    public boolean isEmpty() {
        return cache.isEmpty();
    }

    /**
     * True only if all six checks pass together; for example, icon size 1 with style 2 but a
     * radius setting other than 0 returns false.
     */
    public boolean isCacheEnabled() {
        final int iconSize = ThemeUtils.getIconSizeSetting();
        final int iconStyle = ThemeUtils.getCurrentThemeStyle();
        final int iconRadius = ThemeUtils.getIconRadiusSetting();
        final int isHide = LauncherEnvironmentManager.getInstance().getHideMode();
        final boolean needChangeInRadius = LauncherEnvironmentManager.getInstance().isIconRadiusAdjustable()
                && LayoutMetrics.currentLayoutType() == 5;
        return needChangeInRadius
                && iconSize == 1
                && iconStyle == 2
                && iconRadius == 0
                && ThemeUtils.isCompatibleThemeId(ThemeUtils.getThemeId())
                && isHide != 2;
    }

    /**
     * A new key is stored only while size is below maxSize; at the cap an existing key's bitmap is
     * still replaced, but a new key is dropped, so with maxSize 2 and two entries a third key is
     * ignored.
     */
    public void put(ComponentUserKey key, Bitmap bitmap) {
        if(cache.size() < maxSize) {
            cache.put(key, bitmap);
        } else {
            if(cache.containsKey(key)) {
                cache.put(key, bitmap);
            }
        }
    }

    public void remove(ComponentUserKey key) {
        cache.remove(key);
    }

}
