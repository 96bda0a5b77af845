/*
 * Static helpers for the two multi-window gestures. They decide once per process whether each
 * gesture is available and compute the target rectangle and corner radius that the window animates
 * toward. They then launch either the small-window service or the split-screen transition. The
 * support checks and the divider height are cached in static fields, so the first answer holds for
 * the life of the process. The spring stiffness and damping constants are public so the animation
 * code can share them.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;

import com.android.framework.multiwindow.split.compat.SplitScreenSupportUtil;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.vivo.ScreenSplitHelper;
import com.android.quickstep.vivo.recents.utils.DoubleAppUtils;
import com.android.systemui.shared.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.evmerel.launcher2.remoteanim.RemoteAnimationRunnerHolder;
import app.util3.DensityUtils;

import java.util.function.Consumer;

public class MultiWindowGestureUtil {
    public static final int UNSUPPORTED_SPLIT_SCREEN_GESTURE = 2;
    public static final int SUPPORT_SPLIT_SCREEN_GESTURE = 1;
    public static final int UNSET_SUPPORT_SPLIT_SCREEN_GESTURE = 0;
    public static final int UNSUPPORTED_SMALL_WINDOW_GESTURE = 2;
    public static final int SUPPORT_SMALL_WINDOW_GESTURE = 1;
    public static final int UNSET_SUPPORT_SMALL_WINDOW_GESTURE = 0;
    public static final float RECT_CENTER_X_STIFFNESS = 800f;
    public static final float RECT_CENTER_X_DAMPING_RATIO = 1.1f;
    public static final float RECT_CENTER_Y_STIFFNESS = 800f;
    public static final float RECT_CENTER_Y_DAMPING_RATIO = 1.1f;
    public static final float RECT_CENTER_WIDTH_STIFFNESS = 800f;
    public static final float RECT_CENTER_WIDTH_DAMPING_RATIO = 1.1f;
    public static final float RECT_CENTER_HEIGHT_PROGRESS_STIFFNESS = 800f;
    public static final float RECT_CENTER_HEIGHT_PROGRESS_DAMPING_RATIO = 1.1f;
    public static final float RECT_CENTER_CORNER_STIFFNESS = 950f;
    public static final float RECT_CENTER_CORNER_RADIUS_DAMPING_RATIO = 1.1f;
    public static final float RECT_CENTER_ALPHA_STIFFNESS = 1000f;
    public static final float RECT_CENTER_ALPHA_DAMPING_RATIO = 0.6f;

    private static final String TAG = "MultiWindowGestureUtil";
    private static final String SMALL_WINDOW_PACKAGE = "com.vivo.smartmultiwindow";
    private static final String SMALL_WINDOW_ACTION = "com.vivo.smartmultiwindow.manager_smartmultiwindow_state";

    /**
     * Three-state caches: UNSET means not checked yet. After the first check, each field holds
     * only SUPPORT or UNSUPPORTED.
     */
    private static int sSupportSplitScreenGesture = UNSET_SUPPORT_SPLIT_SCREEN_GESTURE;
    private static int sSupportSmallWindowGesture = UNSET_SUPPORT_SMALL_WINDOW_GESTURE;
    /**
     * -1 marks the divider height as not yet read; it is computed once, using the first context
     * passed in.
     */
    private static int sDividerHeight = -1;

    /**
     * Return the distance between two split screen window
     *
     * @return 0 means no distance
     */
    public static int getDividerHeight(Context context) {
        // Divider thickness minus the insets on both sides. For example, a 30 px thickness with 13
        // px insets gives 30 - 26 = 4 px. A computed result of exactly -1 would not stick and
        // would be recomputed on every call.
        if (sDividerHeight == -1) {
            sDividerHeight = context.getResources().getDimensionPixelSize(
                    com.android.internal.R.dimen.docked_stack_divider_thickness)
                    - context.getResources().getDimensionPixelSize(
                    com.android.internal.R.dimen.docked_stack_divider_insets)
                    * 2;
        }
        return sDividerHeight;
    }

    /**
     * Return the small window target radius of 10 dp
     */
    public static int getTargetRadius(Context context) {
        return DensityUtils.dipToPx(context, 10);
    }

    /**
     * Returns nothing itself. The result arrives only through the consumer, as a String, when
     * ScreenSplitHelper calls it.
     */
    public static void getTargetRectFForSmallWindow(Context context, ActivityManager.RunningTaskInfo runningTaskInfo, Consumer<String> consumer) {
        ScreenSplitHelper screenSplitHelper = ScreenSplitHelper.get(context);
        screenSplitHelper.getFreeFormForRect(runningTaskInfo, consumer);
    }

    /**
     * Return split screen target RectF according window orientation
     */
    public static RectF getTargetRectFForSplitScreen(Context context, RectF windowRect) {
        // A window taller than wide is split top and bottom, so the target keeps the full width
        // and takes half the height minus the divider. Otherwise, including a square window, it
        // takes half the width. For example, 1080 x 2400 with a 4 px divider gives (0, 0, 1080,
        // 1196).
        if (windowRect.width() < windowRect.height()) {
            return new RectF(0, 0, windowRect.width(), windowRect.height() / 2 - getDividerHeight(context));
        } else {
            return new RectF(0, 0, windowRect.width() / 2 - getDividerHeight(context), windowRect.height());
        }
    }

    /**
     * Supported only when the small-window package is installed and its application meta-data has
     * recent_gesture_freeform_support set to true. A missing package or a missing key both count
     * as unsupported.
     */
    public static boolean isSupportSmallWindowGestureVersion(Context context) {
        if (sSupportSmallWindowGesture == UNSET_SUPPORT_SMALL_WINDOW_GESTURE) {
            try {
                PackageManager manager = context.getPackageManager();
                ApplicationInfo applicationInfo = manager.getApplicationInfo(SMALL_WINDOW_PACKAGE, PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null
                        && applicationInfo.metaData.getBoolean("recent_gesture_freeform_support")) {
                    sSupportSmallWindowGesture = SUPPORT_SMALL_WINDOW_GESTURE;
                } else {
                    sSupportSmallWindowGesture = UNSUPPORTED_SMALL_WINDOW_GESTURE;
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.d(TAG, "isSupportSmallWindowGesture, e = " + e.getMessage());
                sSupportSmallWindowGesture = UNSUPPORTED_SMALL_WINDOW_GESTURE;
            }
        }
        return sSupportSmallWindowGesture == SUPPORT_SMALL_WINDOW_GESTURE;
    }

    /**
     * Support depends only on whether the split-screen compat API is non-null at the first call.
     */
    public static boolean isSupportSplitScreenGestureVersion() {
        if (sSupportSplitScreenGesture == UNSET_SUPPORT_SPLIT_SCREEN_GESTURE) {
            if (SplitScreenSupportUtil.getSplitScreenApi() != null) {
                sSupportSplitScreenGesture = SUPPORT_SPLIT_SCREEN_GESTURE;
            } else {
                sSupportSplitScreenGesture = UNSUPPORTED_SPLIT_SCREEN_GESTURE;
            }
        }
        return sSupportSplitScreenGesture == SUPPORT_SPLIT_SCREEN_GESTURE;
    }

    /**
     * Execute smartmultiwindow gesture operations
     */
    public static void startSmallWindow(Context context, ActivityManager.RunningTaskInfo runningTaskInfo) {
        // Null input is only logged; no service is started.
        if (context == null || runningTaskInfo == null) {
            LogUtils.e(TAG, "startSmallWindow error: context =" + context + ", runningTaskInfo =" + runningTaskInfo);
            return;
        }
        // The task's user decides mirror_type: 1 for a cloned app, 0 otherwise.
        boolean isClonedApp = DoubleAppUtils.getInstance(context).isCloneApp(runningTaskInfo.userId);
        ComponentName componentName = null;
        // componentName stays null when the task has no base intent, and it is still put into the
        // bundle as null.
        if (runningTaskInfo.baseIntent != null) {
            componentName = runningTaskInfo.baseIntent.getComponent();
        }
        Bundle bundle = new Bundle();
        bundle.putString("source_package_name", "com.evmerel.launcher2");
        bundle.putString("start_from_module", "recent_task_gesture");
        bundle.putParcelable("component_name", componentName);
        bundle.putInt("mirror_type", isClonedApp ? 1 : 0);
        LogUtils.e(TAG, "startSmallWindow bundle:" + bundle);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction(SMALL_WINDOW_ACTION);
        // The action together with an explicit package addresses the service inside the
        // small-window package.
        intent.setPackage(SMALL_WINDOW_PACKAGE);
        try {
            context.startService(intent);
            // The recents model is told about the free-form change only if startService returns
            // without throwing. Any exception skips that call and is only logged.
            RecentsModel.INSTANCE.get(context).onFreeFormModeChanged();
        } catch (Exception e) {
            LogUtils.i(TAG, "Start SmartMultiWindow Service error :" + e);
        }
    }

    /**
     * Start target task in split screen mode
     */
    public static void startSplitScreen(Context context, ActivityManager.RunningTaskInfo runningTaskInfo, Handler mMainHandler) {
        // runningTaskInfo must be non-null here, since this method does not check it as
        // startSmallWindow does. The task is split by its id through the SystemUI proxy, using a
        // basic options bundle and an adapter around the launcher's shared remote animation
        // runner.
        ActivityOptions options = ActivityOptions.makeBasic();
        RemoteAnimationRunnerCompat runner = RemoteAnimationRunnerHolder.getInstance().getRemoteAnimationRunner();
        SystemUiProxy.INSTANCE.get(context)
                .startTaskSplitFromRecent(runningTaskInfo.taskId, options.toBundle(),
                        new RemoteAnimationAdapterCompat(runner, 336, 120)
                                .getWrapped());
    }
}
