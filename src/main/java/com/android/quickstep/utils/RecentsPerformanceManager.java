/*
 * Gives Recents code one process-wide entry point for requesting and releasing performance boosts,
 * each call wrapped in its own trace section, and for switching hardware layers on the launcher's
 * drag layer. The single instance is created lazily with double-checked locking and keeps only the
 * application context.
 */
package com.android.quickstep.utils;

import android.content.Context;

import com.android.launcher3.util.LogUtils;
import com.evmerel.launcher2.Launcher;

import app.perf.PerformanceManager;

public class RecentsPerformanceManager {

    private static final String TAG = "RecentsPerformance";
    private static final boolean ENABLE_TRACE = LogUtils.sDebug;

    /**
     * Volatile so a thread that sees a non-null instance also sees it fully constructed under
     * double-checked locking.
     */
    private static volatile RecentsPerformanceManager sInstance;

    private Context mContext;

    private RecentsPerformanceManager(Context context) {
        // The application context is kept so the singleton does not hold onto an activity.
        mContext = context.getApplicationContext();
    }

    public static RecentsPerformanceManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RecentsPerformanceManager.class) {
                if (sInstance == null) {
                    sInstance = new RecentsPerformanceManager(context);
                }
            }
        }
        return sInstance;
    }

    public void releaseBoost() {
        LogUtils.d(TAG, "releaseBoost");
        TraceUtils.begin("vperf#release");
        // Drops every boost held through PerformanceManager; the begin and end trace calls bracket
        // only that call.
        PerformanceManager.getInstance().releaseAll();
        TraceUtils.end();
    }

    public void requireBoost(int level) {
        LogUtils.d(TAG, "requireBoost: " + level);
        TraceUtils.begin("vperf#boost");
        // Passes the level straight to the exit-app boost request.
        PerformanceManager.getInstance().requireExitApp(level);
        TraceUtils.end();
    }

    public void requireBoostTaskLaunchV2(int minCpuLevel, int minDdrLevel) {
        LogUtils.d(TAG, "requireBoostTaskLaunch");
        TraceUtils.begin("vperf#boost");
        // Requests minimum CPU and DDR levels for launching a task from home.
        PerformanceManager.getInstance().requireHomeCPULimit(minCpuLevel, minDdrLevel);
        TraceUtils.end();
    }

    /**
     * Sets the hardware layers of the drag layer.
     *
     * @param enabled whether the hardware layers should be enabled.
     * @param force   nothing is changed unless this is true.
     */
    public void setDragLayerHardwareLayerEnabled(boolean enabled, boolean force) {
        LogUtils.d(TAG, "setDragLayerHardwareLayerEnabled - enabled: "
                + enabled + ", force: " + force);
        if (!force) {
            return;
        }
        // Tracing is paired: end runs only when begin ran, since both test the same constant.
        if (ENABLE_TRACE) {
            TraceUtils.begin("enableDragLayerHardwareLayer: " + enabled);
        }
        final Launcher launcher = Launcher.getInstance();
        // A missing Launcher instance passes a null view to ViewUtils rather than returning early.
        ViewUtils.setHardwareLayersEnabled(launcher != null ? launcher.getDragLayer() : null,
                enabled, false, 0, 0);
        if (ENABLE_TRACE) {
            TraceUtils.end();
        }
    }
}
