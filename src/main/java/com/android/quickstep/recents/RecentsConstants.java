/*
 * Holds fixed sets of activity and package names that recents code checks, plus labels for tracing
 * gesture animations. Static initializer blocks run in the order they appear, so the task set is
 * filled before the recents set copies it; moving the second block above the first would leave the
 * copy empty. Every collection here is public, static and mutable. TraceTags only groups string
 * constants and has no behaviour.
 */
package com.android.quickstep.recents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RecentsConstants {

    public static final int SPEED_UP_APP_TYPE_HYBRID = 6;

    public static final String RECENTS_LOG_PREFIX = "Recents.";

    /**
     * Entries mix full activity class names and bare package names. A HashSet matches whole
     * strings only, so an entry matches only a lookup key of the same form (a class name against a
     * class name, a package name against a package name).
     */
    public static final Set<String> TASK_BLACK_LIST = new HashSet();

    static {
        TASK_BLACK_LIST.add("com.mediatek.mtklogger");
        TASK_BLACK_LIST.add("com.android.systemui.tv.pip.PipOnboardingActivity");
        TASK_BLACK_LIST.add("com.android.systemui.tv.pip.PipMenuActivity");
        TASK_BLACK_LIST.add("com.vivo.settings.secret.PasswordActivity");
        TASK_BLACK_LIST.add("com.vivo.settings.secret.PasswordActivityUD");
        TASK_BLACK_LIST.add("com.vivo.settings.secret.PasswordActivityMultiWindow");
        TASK_BLACK_LIST.add("com.vivo.settings.secret.PasswordActivityMultiWindowUD");
        TASK_BLACK_LIST.add("com.vivo.settings.secret.ConfirmSecretPinNoTitle");
        TASK_BLACK_LIST.add("com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        TASK_BLACK_LIST.add("com.vivo.unionsdk.ui.UnionActivity");
        TASK_BLACK_LIST.add("com.google.android.gms.app.settings.GoogleSettingsActivity");
        TASK_BLACK_LIST.add("com.vivo.scrawl.pair");
        TASK_BLACK_LIST.add("com.vivo.mirafen.ui.TransparentDialogActivity");
        TASK_BLACK_LIST.add("com.android.packageinstaller");
        TASK_BLACK_LIST.add("com.android.internal.app.ChooserActivity");
        TASK_BLACK_LIST.add("com.vivo.smartmultiwindow.minilauncher2.Launcher");
        TASK_BLACK_LIST.add("com.android.camera.packet.CameraPacketActivity");
        TASK_BLACK_LIST.add("com.vivo.systemui.statusbar.notification.permission.activity.NotificationPermissionDialogActivity");
        TASK_BLACK_LIST.add("com.android.internal.app.DoubleAppResolverActivity");
        TASK_BLACK_LIST.add("com.vivo.fingerprint.activity.enroll.FingerprintEnrollActivity");
        TASK_BLACK_LIST.add("com.android.bluetooth.opp.BluetoothOppTransferHistory");
        TASK_BLACK_LIST.add("com.vivo.familycare.local.view.AppTimeControlActivity");
        TASK_BLACK_LIST.add("com.evmerel.widget.common.FullScreenActivity");
        TASK_BLACK_LIST.add("com.vivo.simplelauncher.SimpleMainLauncher");
    }

    /**
     * A superset of TASK_BLACK_LIST: it takes every task entry, then adds two more names.
     */
    public static final Set<String> RECENTS_BLACK_LIST = new HashSet();

    static {
        // addAll copies the entries as they are at this moment. Later changes to TASK_BLACK_LIST
        // do not reach this set.
        RECENTS_BLACK_LIST.addAll(TASK_BLACK_LIST);
        RECENTS_BLACK_LIST.add("com.evmerel.widget.common.VivoComponentActivity");
        // This name is already present from TASK_BLACK_LIST. HashSet ignores the second add, so
        // the set holds it only once.
        RECENTS_BLACK_LIST.add("com.evmerel.widget.common.FullScreenActivity");
    }

    /**
     * Declared as the concrete HashSet type rather than Set, unlike the two sets above it, though
     * it is used the same way for membership checks.
     */
    public static final HashSet<String> ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG = new HashSet();

    static {
        ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.android.internal.app.ChooserActivity");
        ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.vivo.app.SharedScopeSortActivity");
        ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.vivo.faceunlock.activity.home.HomeActivity");
        ACTIVITY_DELAY_TO_SEND_CLOSE_DIALOG.add("com.vivo.fingerprint.activity.home.HomeActivity");
    }

    /**
     * A list rather than a set, so it keeps insertion order and a contains check scans every
     * entry, which is cheap at this size.
     */
    public static final ArrayList<String> ACTIVITY_NORMAL_GESTURE_LIST = new ArrayList();

    static {
        ACTIVITY_NORMAL_GESTURE_LIST.add("com.vivo.globalsearch.SearchActivity");
    }

    public static final String PACKAGE_SMART_MULTIWINDOW = "com.vivo.smartmultiwindow";

    /**
     * Fields in an interface are implicitly public, static and final, so these labels are
     * compile-time constants.
     */
    public interface TraceTags {
        /**
         * 是否打开所有的手势动画相关的tag
         */
        boolean ENABLE_ALL_GESTURE_TAGS = false;

        /**
         * App To Home Animation
         */
        String APP_TO_HOME_ANIMATION = "App To Home Animation";
        String EXIT_RECENTS_ANIMATION = "Exit Recents Animation";

        /**
         * App To Recents Animation
         */
        String APP_TO_RECENTS_ANIMATION = "App To Recents Animation";
        String LAUNCHER_TO_RECENTS_ANIMATION = "Launcher To Recents Animation";
        String FAKE_STATUSBAR_ANIMATION = "Fake StatusBar Animation";
        String REAL_STATUSBAR_ANIMATION = "Real StatusBar Animation";
        String FAKE_GESTUREBAR_ANIMATION = "Fake GestureBar Animation";
        String REAL_GESTUREBAR_ANIMATION = "Real GestureBar Animation";
        String BREAK_ANIMATION = "Break Animation";
        String TRACK_ANIMATION = "Track Animation";

        /**
         * Task Launch Animation
         */
        String TASK_LAUNCH_ANIMATION = "Task Launch Animation";

        /**
         * App To Home Blur Animation
         */
        String APP_TO_HOME_BLUR_ANIMATION = "Blur Animation";

        /**
         * App To Home Launcher Alpha Animation
         */
        String APP_TO_HOME_LAUNCHER_ALPHA_ANIMATION = "Launcher Alpha Animation";

        /**
         * App To Home Launcher Scale Animation
         */
        String APP_TO_HOME_LAUNCHER_SCALE_ANIMATION = "Launcher Scale Animation";

        /**
         * App To Home Wallpaper Scale Animation
         */
        String APP_TO_HOME_WALLPAPER_ANIMATION = "Wallpaper Scale Animation";

        /**
         * App To App Animation
         */
        String APP_TO_APP_ANIMATION = "App To APP Animation";
    }

}
