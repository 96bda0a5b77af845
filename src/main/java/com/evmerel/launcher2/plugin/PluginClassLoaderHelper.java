package com.evmerel.launcher2.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evmerel.launcher2.LauncherApplication;

import dalvik.system.DexClassLoader;
import log2.Logger;

/**
 * Class loaders for plug-in APKs whose code runs inside the launcher's process, such as the
 * Mirafen (minus-one screen) page.
 */
public final class PluginClassLoaderHelper {
    private static final String TAG = "Launcher.PluginClassLoaderHelper";
    public static final String MIRAFEN_PACKAGE = "com.vivo.mirafen";

    /**
     * Both cache fields are read and written only inside the synchronized getter, under the class
     * lock.
     */
    private static DexClassLoader sMiraFenClassLoader;
    /** APK path the cached loader reads; an updated plug-in moves to a new path. */
    private static String sMiraFenSourceDir;

    private PluginClassLoaderHelper() {
    }

    /**
     * A loader over the installed Mirafen APK and its native libraries, parented to the given
     * loader so that framework and shared types resolve to the launcher's classes. The loader is
     * kept while the APK stays at the same path. Returns null when Mirafen is not installed.
     */
    public static synchronized DexClassLoader getMiraFenClassLoader(ClassLoader parent) {
        Context context = LauncherApplication.getInstance();
        ApplicationInfo info;
        try {
            // Looked up on every call, so an uninstalled plug-in gives null even while a loader is
            // cached.
            info = context.getPackageManager().getApplicationInfo(MIRAFEN_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(TAG, "getMiraFenClassLoader, " + MIRAFEN_PACKAGE + " not installed");
            return null;
        }
        // The parent is used only when a loader is made. A different parent on a later call is
        // ignored while the APK path stays the same.
        if (sMiraFenClassLoader == null || !info.sourceDir.equals(sMiraFenSourceDir)) {
            // Optimized code goes to the launcher's own code cache directory; native libraries
            // load from the plug-in's library directory.
            sMiraFenClassLoader = new DexClassLoader(info.sourceDir,
                    context.getCodeCacheDir().getAbsolutePath(), info.nativeLibraryDir, parent);
            sMiraFenSourceDir = info.sourceDir;
            Logger.debug(TAG, "getMiraFenClassLoader, new loader for " + info.sourceDir);
        }
        return sMiraFenClassLoader;
    }
}
