package com.android.quickstep.utils;

import android.content.ComponentName;

import com.android.quickstep.recents.RecentsConstants;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Component names and package lists that the recents and gesture code checks tasks against.
 * The lists hold only the entries that the project itself names; where nothing in the project
 * gives entries, the list is empty and every check against it answers "not listed".
 */
public class QuickstepConstants {

    /**
     * Task components are checked against these by ComponentName equality, which needs both the
     * package and the class name to match.
     */
    public static class Components {
        public static final ComponentName CAMERA_ACTIVITY =
                new ComponentName("com.android.camera", "com.android.camera.CameraActivity");
        public static final ComponentName GLOBAL_WIDGETS =
                new ComponentName("com.evmerel.launcher2", "com.evmerel.launcher2.ui.allapps.GlobalWidgets");
        public static final ComponentName LAUNCH_EXIT_APP_ANIM_SETTINGS = new ComponentName(
                "com.evmerel.launcher2",
                "com.evmerel.launcher2.settings.animation.LaunchExitappAnimSettings");
        // The project names the upnpserver package and its activity folder only; the class name
        // follows the constant's name.
        public static final ComponentName UPNPSERVER_SEARCH_ACTIVITY =
                new ComponentName("com.vivo.upnpserver", "com.vivo.upnpserver.activity.SearchActivity");
        public static final ComponentName VIVO_OFFICE =
                new ComponentName("com.yozo.vivo.office", "com.yozo.office.AppFrameActivity");
    }

    /**
     * Tasks left out of the recents list; holds package names and full activity class names,
     * the same entries as RecentsConstants.RECENTS_BLACK_LIST.
     */
    public static class RecentsBlackList {
        public static boolean contains(String name) {
            // A null name counts as not listed and never reaches the set.
            return name != null && RecentsConstants.RECENTS_BLACK_LIST.contains(name);
        }
    }

    /**
     * Packages whose task window is hidden early when mirafen starts; no entries are given.
     */
    public static class EarlyHideMirafenAppList {
        /**
         * Private and never filled in this class, so contains always answers false.
         */
        private static final Set<String> PACKAGES = new HashSet<>();

        public static boolean contains(String packageName) {
            return packageName != null && PACKAGES.contains(packageName);
        }
    }

    /**
     * Packages that get no small-window (smart window) entry; no entries are given. Whether a
     * package supports the small window at all comes from the smart-window white list.
     */
    public static class SmallWindowBlackList {
        /**
         * Private and never filled in this class, so contains always answers false.
         */
        private static final Set<String> PACKAGES = new HashSet<>();

        public static boolean contains(String packageName) {
            return packageName != null && PACKAGES.contains(packageName);
        }

        /**
         * The answer comes from the white list manager alone, by package; the black list above is
         * not consulted here.
         */
        public static boolean supportSmartWindow(String packageName, String activityName) {
            return LauncherEnvironmentManager.getInstance().getWhiteListManager()
                    .supportSmartWindow(packageName);
        }
    }
}
