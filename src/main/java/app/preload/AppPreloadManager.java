package app.preload;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.collection.VersionedList;
import app.data.DrawerCacheManager;
import app.data.DrawerDataManager;
import app.iconcache.IconCache;
import app.quadetix.QuadeTixManager;
import app.util3.ComponentUserKey;
import log2.Logger;

import com.evmerel.launcher2.data.info.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the icons of the global all-apps drawer's apps on the loader thread, right after the app
 * list is read, into DrawerCacheManager, and records the loaded apps in DrawerDataManager. Icons
 * already cached are not loaded again.
 */
public final class AppPreloadManager {
    private static final String TAG = "AppPreloadManager";

    private static volatile AppPreloadManager instance;

    private AppPreloadManager() {
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static AppPreloadManager getInstance() {
        if (instance == null) {
            synchronized (AppPreloadManager.class) {
                if (instance == null) {
                    instance = new AppPreloadManager();
                }
            }
        }
        return instance;
    }

    /** Runs on the calling thread; the drawer calls it from its loader task. */
    public void preload(Context context) {
        VersionedList<AppInfo> apps = QuadeTixManager.getInstance().getAllAppsList();
        if (apps == null || context == null) {
            return;
        }
        // The version is read from the same list whose items are walked and is passed along with
        // the keys.
        long version = apps.version;
        DrawerCacheManager cache = DrawerCacheManager.getInstance();
        List<ComponentUserKey> loaded = new ArrayList<>(apps.getCount());
        int newIcons = 0;
        for (AppInfo app : apps.getItems()) {
            // Apps without a component name are left out of both the cache and the loaded list.
            if (app == null || app.getComponentName() == null) {
                continue;
            }
            ComponentUserKey key = new ComponentUserKey(app.getComponentName(), app.getUserHandle());
            // The key is recorded before the cache check, so loaded lists every app with a
            // component, cached or not, even when its icon fails.
            loaded.add(key);
            if (cache.contains(key)) {
                continue;
            }
            try {
                Drawable icon = IconCache.getInstance().getItemDrawableWithTheme(app, false);
                if (icon != null) {
                    cache.putIcon(key, icon);
                    newIcons++;
                }
            } catch (RuntimeException e) {
                // A failing icon is logged and skipped; the rest of the list still loads.
                Logger.w(TAG, "preload icon failed for " + key, e);
            }
        }
        DrawerDataManager.getInstance().setLoadedApps(loaded, version);
        Logger.d(TAG, "preload apps=" + loaded.size() + ", new icons=" + newIcons);
    }
}
