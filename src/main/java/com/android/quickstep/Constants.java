/*
 * Process-wide feature switches, each evaluated once when the class loads. Blur depends on device
 * memory, async animation boost and quick-open-app come from FtFeature checks, and the floating
 * icon debug switch comes from a persisted system property. The non-final fields can be reassigned
 * at runtime by other code.
 */
package com.android.quickstep;

import android.util.FtFeature;

import launcher.config.LauncherConfig;

import app.util3.SystemPropertyUtils;

public class Constants {
    /**
     * 全局开关
     */
    public static final boolean CLOSE_SUPPORT_DYNAMIC_BLUR = true;
    /**
     * Blur is off on devices reporting under 3 GB of memory.
     */
    public static final boolean SUPPORT_BLUR = !LauncherConfig.isMemoryUnder3Gb();
    public static boolean SUPPORT_DYNAMIC_BLUR = false;

    public static final String FEATURE_ASYNC_ANIM_BOOST = "vivo.software.asyncanimboost";
    public static final boolean FEATURE_ASYNC_ANIM_BOOST_ENABLE =
            FtFeature.isFeatureSupport(FEATURE_ASYNC_ANIM_BOOST);
    public static final String FEATURE_QUICK_OPEN_APP = "vivo.software.quickopenapp";
    public static final int MAIN_THREAD = 0;
    public static final int ANIMBOOST_THREAD = 1;
    public static final boolean SUPPORT_QUICK_OPEN_APP
            = FtFeature.isFeatureSupport(FEATURE_QUICK_OPEN_APP);
    /**
     * Picks the anim-boost thread (1) when async animation boost is supported, otherwise the main
     * thread (0).
     */
    public static int CURRENT_THREAD_SWITCH = FEATURE_ASYNC_ANIM_BOOST_ENABLE ? ANIMBOOST_THREAD : MAIN_THREAD;
    public static boolean ROTATION_WATCHER_SUPPORT = false;
    public static boolean SUPPORT_SF = FEATURE_ASYNC_ANIM_BOOST_ENABLE;
    public static boolean SUPPORT_FLOATING_ICON_DEBUG =
            SystemPropertyUtils.getBoolean("persist.anim.support.floating_enable", false);
}
