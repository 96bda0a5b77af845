package com.evmerel.launcher2.data.desktop;

import android.content.ComponentName;

import com.evmerel.launcher2.ui.menu.WidgetPreviewHolder;

import java.util.Map;

import app.deform.DeformIconStyleManager;
import app.iconcache.IconCache;
import app.util3.ComponentUserKey;
import iconstyle.IconStyleChangeTask;
import log2.Logger;

/**
 * Drops what the desktop caches for its items when their look changes (icon style or size from
 * the deformer); the caches fill again as the items are drawn. Each clear takes a package name, or
 * null for every package.
 */
public final class DesktopDataManager {
    private static final String TAG = "Launcher.DesktopDataManager";
    private static volatile DesktopDataManager instance;

    private DesktopDataManager() {
    }

    public static DesktopDataManager getInstance() {
        if (instance == null) {
            synchronized (DesktopDataManager.class) {
                if (instance == null) {
                    instance = new DesktopDataManager();
                }
            }
        }
        return instance;
    }

    private static boolean matches(ComponentName component, String packageName) {
        return packageName == null || (component != null && packageName.equals(component.getPackageName()));
    }

    private static <V> void removePackage(Map<ComponentUserKey, V> cache, String packageName) {
        if (packageName == null) {
            cache.clear();
            return;
        }
        cache.keySet().removeIf(key -> matches(key.componentName, packageName));
    }

    /** App icons of the workspace and the icons kept for the style change animation. */
    public void clearAppCache(String packageName) {
        Logger.d(TAG, "clearAppCache " + packageName);
        removePackage(IconCache.getInstance().mMemoryCache, packageName);
        if (packageName == null) {
            IconStyleChangeTask.clearIconCache();
        } else {
            IconStyleChangeTask.getIconCache().keySet().removeIf(cn -> matches(cn, packageName));
        }
    }

    /** Folder icon styles, which depend on the icon style and size; they are built again. */
    public void clearFolderCache(String packageName) {
        Logger.d(TAG, "clearFolderCache " + packageName);
        DeformIconStyleManager.getInstance().folderStyleMap.clear();
    }

    /** Icons of the dock (hotseat). */
    public void clearDockCache(String packageName) {
        Logger.d(TAG, "clearDockCache " + packageName);
        removePackage(IconCache.getInstance().mHotseatCache, packageName);
    }

    /** Widget preview bitmaps. */
    public void clearWidgetCache(String packageName) {
        Logger.d(TAG, "clearWidgetCache " + packageName);
        WidgetPreviewHolder.clearBitmapCache();
    }

    /**
     * The cleared caches fill again as the items are drawn. The deformer redraws the icons next with an icon style
     * task, which gives up while the loader runs, so no load is started here.
     */
    public void reloadAll() {
        Logger.d(TAG, "reloadAll");
    }
}
