/*
 * Connects launcher events to DraveRioManager. initDraveRio starts the SDK, whose callback
 * onInitResult stores the permission levels in static fields, and each report method checks its
 * own level before sending an event with a Bundle payload. Until that callback has run, every
 * level stays at 1, so report calls do nothing. isStarted keeps the last state sent for the
 * back-to-overlay scene.
 */
package app.util3;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Trace;

import com.android.launcher3.util.Executors;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.evmerel.launcher2.LauncherApplication;
import com.vivo.jovi.remoteservice.launcherclient.MirafenOverlayClient;

import constants.StatusIndexes;
import log2.Logger;
import overlay.MirafenOverlay;
import draverio.sdk.DraveRioManager;

/**
 * Flags hold permission levels from DraveRioManager; reporting methods act only when a level reaches
 * 2.
 */
public class DraverioHelper {
    public static int functionPermission = 1;
    public static int touchPriority = 1;
    public static int touchDownReport = 1;
    public static int backToMirafenReport = 1;
    public static int displayReport = 1;
    public static int cachedPriority = -1;
    public static int lastState = 0;
    /**
     * Volatile because reportBackToMirafen writes it on an executor thread while other threads
     * read it.
     */
    public static volatile boolean isStarted = false;
    public static int spareFlag = 1;

    public static void initDraveRio(Application app) {
        Trace.traceBegin(8L, "initDraveRio");
        // Returns before initialisation finishes; the permission fields change later, when
        // onInitResult is called back.
        DraveRioManager.getInstance().init(app, null,
                DraverioHelper::onInitResult);
        Trace.traceEnd(8L);
    }

    public static boolean setStarted(boolean started) {
        // Returns the value just assigned.
        return isStarted = started;
    }

    public static boolean isTouchPriorityEnabled() {
        // Requires exactly 2, while the report methods accept any level of 2 or more.
        return touchPriority == 2;
    }

    public static boolean isStarted() {
        return isStarted;
    }

    public static void onInitResult(int result, String policyName, Bundle bundle) {
        // Levels for events 2003, 2002 and 2007 come from queryPermission and match the
        // touch-down, back-to-overlay and display reports below; the other two come from
        // checkPermission.
        functionPermission = DraveRioManager.getInstance().checkPermission(StatusIndexes.value3);
        touchDownReport = DraveRioManager.getInstance().queryPermission(2003);
        backToMirafenReport = DraveRioManager.getInstance().queryPermission(2002);
        touchPriority = DraveRioManager.getInstance().checkPermission(StatusIndexes.value4);
        displayReport = DraveRioManager.getInstance().queryPermission(2007);
        Logger.debug("DraverioSDKManagerProxy", "initDraveRio result: " + result + ", functionPermission: " + functionPermission + ", reportResultTouchDown: " + touchDownReport + ", reportResultBackToMirafen: " + backToMirafenReport + ":TP：" + touchPriority);
    }

    public static void reportBackToMirafen(final boolean isStarted) {
        if (backToMirafenReport >= 2) {
            MirafenOverlay miraFenOverlay = MirafenOverlay.getInstance();
            final MirafenOverlayClient mirafenOverlayClient = miraFenOverlay.getRemoteClient();
            // Without a remote client, or with a service pid of -1, nothing is reported and
            // isStarted is left unchanged.
            if (mirafenOverlayClient == null) {
                return;
            }
            final int servicePid = mirafenOverlayClient.getServicePid();
            if (servicePid != -1) {
                // The report and the isStarted update run on the executor, so isStarted changes
                // after this method has returned.
                Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        DraverioHelper.setStarted(isStarted);
                        Bundle bundle = new Bundle();
                        bundle.putInt("miraFenPid", servicePid);
                        Logger.debug("DraverioSDKManagerProxy", "report back to mirafen scene, result: " + DraveRioManager.getInstance().reportEvent(2002, isStarted, bundle, new Bundle()) + ", mirafenPid: " + servicePid + ", isStart: " + isStarted);
                    }
                });
            }
        }
    }

    /** Event type of a touch on an app icon, sent ahead of its launch so the app can be warmed up. */
    public static final int TOUCH_FLAG = 1;

    public static void notifyTouchApp(int targetUserId, String targetPkg, int TYPE) {
        if (touchDownReport >= 2) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", TYPE);
            bundle.putInt("targetUserId", targetUserId);
            bundle.putString("targetPkg", targetPkg);
            // Timestamped with elapsedRealtimeNanos, a monotonic clock counted from boot that
            // includes deep sleep.
            bundle.putLong("time", SystemClock.elapsedRealtimeNanos());
            Logger.debug("DraverioSDKManagerProxy", "notifyTouchAppToAms code: " + DraveRioManager.getInstance().reportEvent(2003, true, bundle, new Bundle()) + "; type = " + TYPE);
        }
    }

    public static void notifyDisplayChanged(boolean isOnTop) {
        if (displayReport >= 2) {
            Bundle bundle = new Bundle();
            // The display id is read at the moment of the call.
            int displayId = VivoDisplayHelper.get(LauncherApplication.getInstance()).getDisplayId();
            bundle.putInt("displayId", displayId);
            Logger.debug("DraverioSDKManagerProxy", "notifyTouchAppToAms code: " + DraveRioManager.getInstance().reportEvent(2007, isOnTop, bundle, new Bundle()) + ", mDisplayId: " + displayId);
        }
    }

    public static void onKeyguardPreHide(int pid, int len) {
        // Only levels 2 and 4 set the priority; any other value, including 3, skips it.
        if (functionPermission == 2 || functionPermission == 4) {
            int code = DraveRioManager.getInstance().setProcessPriority(pid, len);
            Logger.debug("DraverioSDKManagerProxy", "onKeyguardPreHide setProcessPriority: " + code);
        }
    }

    public static int setProcessPriority(int pid, int priority, int setDefaultGroupPriority, int len) {
        // Forwards directly with no permission check, unlike the other methods.
        return DraveRioManager.getInstance().setThreadPriority(pid, priority, setDefaultGroupPriority, len);
    }
}
