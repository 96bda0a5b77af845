/*
 * Static helpers for the multi-window gestures: spring parameters for animating a target
 * rectangle, the geometry of the split-screen and small-window targets, cached capability checks,
 * and the calls that start each mode. The two capability checks share a tri-state cache pattern: 0
 * means not yet computed, then 1 for supported or 2 for unsupported, fixed for the life of the
 * process. The divider height is cached the same way, using -1 as its not-yet-computed marker.
 */
package com.android.quickstep.gesture.otheractivity;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;

import com.android.internal.R;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.multiwindow.ScreenSplitHelper;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.vivo.recents.utils.DoubleAppUtils;
import com.android.systemui.shared.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;

import launcher.transition.LauncherTransitionController;

import java.util.function.Consumer;

import app.util3.DensityUtils;

public class MultiWindowGestureUtil {
    private static final String TAG = "MultiWindowGestureUtil";

    /**
     * Spring settings per animated property: center X and Y, width, height progress and corner
     * radius share a damping ratio of 1.1, and alpha uses 0.6 with a higher stiffness.
     */
    public static final float RECT_CENTER_X_STIFFNESS = 800f;
    public static final float RECT_CENTER_Y_STIFFNESS = 800f;
    public static final float RECT_CENTER_X_DAMPING_RATIO = 1.1f;
    public static final float RECT_CENTER_Y_DAMPING_RATIO = 1.1f;
    public static final float RECT_CENTER_WIDTH_STIFFNESS = 800f;
    public static final float RECT_CENTER_WIDTH_DAMPING_RATIO = 1.1f;

    public static final float RECT_CENTER_HEIGHT_PROGRESS_STIFFNESS = 800f;
    public static final float RECT_CENTER_HEIGHT_PROGRESS_DAMPING_RATIO = 1.1f;

    public static final float RECT_CENTER_CORNER_STIFFNESS = 950f;
    public static final float RECT_CENTER_CORNER_RADIUS_DAMPING_RATIO = 1.1f;

    public static final float RECT_CENTER_ALPHA_STIFFNESS = 1000f;
    public static final float RECT_CENTER_ALPHA_DAMPING_RATIO = 0.6f;

    public static final int UNSET_SUPPORT_SMALL_WINDOW_GESTURE = 0;
    public static final int SUPPORT_SMALL_WINDOW_GESTURE = 1;
    public static final int UNSUPPORTED_SMALL_WINDOW_GESTURE = 2;

    private static final String SMALL_WINDOW_ACTION = "com.vivo.smartmultiwindow.manager_smartmultiwindow_state";
    private static final String SMALL_WINDOW_PACKAGE = "com.vivo.smartmultiwindow";
    /**
     * A static int starts at 0, which equals UNSET, so the first call to
     * isSupportSmallWindowGestureVersion does the package lookup.
     */
    private static int sSupportSmallWindowGesture;


    public static final int UNSET_SUPPORT_SPLIT_SCREEN_GESTURE = 0;
    public static final int SUPPORT_SPLIT_SCREEN_GESTURE = 1;
    public static final int UNSUPPORTED_SPLIT_SCREEN_GESTURE = 2;
    private static int sSupportSplitScreenGesture;


    private static int sDividerHeight = -1;


    /**
     * Computed once from framework dimensions as the divider thickness minus twice its inset. For
     * example, a thickness of 30 px with 9 px insets gives 12 px; later calls return the cached
     * value whatever context they pass.
     */
    public static int getDividerHeight(Context context) {
        if (sDividerHeight == -1) {
            sDividerHeight = context.getResources().getDimensionPixelSize(R.dimen.docked_stack_divider_thickness)
                    - (context.getResources().getDimensionPixelSize(R.dimen.docked_stack_divider_insets) * 2);
        }
        return sDividerHeight;
    }

    /**
     * A 10 dp corner radius converted to pixels for the context's display.
     */
    public static int getTargetRadius(Context context) {
        return DensityUtils.dpToPx(context, 10);
    }


    /**
     * Asynchronous: the result goes to the consumer as a string instead of being returned.
     */
    public static void getTargetRectFForSmallWindow(Context context, ActivityManager.RunningTaskInfo nextTaskInfo, Consumer<String> consumer) {
        ScreenSplitHelper.get(context).getFreeFormForRect(nextTaskInfo, consumer);
    }

    /**
     * The split target always starts at the origin. Portrait halves the height and landscape
     * halves the width, then subtracts the divider. For example, a 1080x2400 background with a 12
     * px divider gives 1080x1188; a square background takes the landscape branch.
     */
    public static RectF getTargetRectFForSplitScreen(Context context, RectF backgroundRectF) {
        RectF splitTargetRect;
        if (backgroundRectF.width() < backgroundRectF.height()) {
            splitTargetRect = new RectF(0, 0, backgroundRectF.width(), backgroundRectF.height() / 2 - getDividerHeight(context));
        } else {
            splitTargetRect = new RectF(0, 0, backgroundRectF.width() / 2 - getDividerHeight(context), backgroundRectF.height());
        }
        return splitTargetRect;
    }

    /**
     * A missing package, missing meta-data or missing key all count as unsupported, since
     * getBoolean defaults to false. The answer is then cached, so a package installed later is not
     * seen until the process restarts.
     */
    public static boolean isSupportSmallWindowGestureVersion(Context context) {
        if (sSupportSmallWindowGesture == UNSET_SUPPORT_SMALL_WINDOW_GESTURE) {
            try {
                Bundle metaData = context.getPackageManager().getApplicationInfo(SMALL_WINDOW_PACKAGE, PackageManager.GET_META_DATA).metaData;
                boolean recentGestureFreeformSupport = metaData != null && metaData.getBoolean("recent_gesture_freeform_support");
                if (recentGestureFreeformSupport) {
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
     * Support depends only on whether SystemUiProxy can find the split-from-recents method; that
     * result is cached once it is known.
     */
    public static boolean isSupportSplitScreenGestureVersion() {
        if (sSupportSplitScreenGesture == UNSET_SUPPORT_SPLIT_SCREEN_GESTURE) {
            if (SystemUiProxy.getStartTaskSplitFromRecentMethod() != null) {
                sSupportSplitScreenGesture = SUPPORT_SPLIT_SCREEN_GESTURE;
            } else {
                sSupportSplitScreenGesture = UNSUPPORTED_SPLIT_SCREEN_GESTURE;
            }
        }
        return sSupportSplitScreenGesture == SUPPORT_SPLIT_SCREEN_GESTURE;
    }

    public static void startSmallWindow(Context context, ActivityManager.RunningTaskInfo runningTaskInfo) {
        if (context == null || runningTaskInfo == null) {
            LogUtils.e(TAG, "startSmallWindow error: context =" + context + ", runningTaskInfo =" + runningTaskInfo);
            return;
        }
        // Clone-user tasks are sent with mirror_type 1 and others with 0; the component is null
        // when the task has no base intent.
        boolean bDualApp = DoubleAppUtils.isCloneApp(runningTaskInfo.userId);
        ComponentName componentName = null;
        if (runningTaskInfo.baseIntent != null) {
            componentName = runningTaskInfo.baseIntent.getComponent();
        }

        Bundle b = new Bundle();
        b.putInt("task_id", runningTaskInfo.taskId);
        b.putString("source_package_name", "com.evmerel.launcher2");
        b.putString("start_from_module", "recent_task_gesture");
        b.putParcelable("component_name", componentName);
        b.putInt("mirror_type", bDualApp ? 1 : 0);
        LogUtils.e(TAG, "startSmallWindow bundle:" + b);

        // Setting the package makes this an explicit service request to the small-window package
        // only.
        Intent intent = new Intent();
        intent.putExtras(b);
        intent.setAction(SMALL_WINDOW_ACTION);
        intent.setPackage(SMALL_WINDOW_PACKAGE);
        try {
            context.startService(intent);
            //手动回调，及时更新最近任务布局模式
            RecentsModel.INSTANCE.get(context).onFreeFormModeChanged();
        } catch (Exception e) {
            // If startService throws, the recents callback above is skipped, and the failure is
            // only logged.
            LogUtils.i(TAG, "Start SmartMultiWindow Service error :" + e);
        }
    }

    /**
     * nextTaskInfo must be non-null because its taskId is read directly. The split is started
     * through SystemUiProxy with empty basic options and a remote animation adapter built from the
     * launcher transition runner, with the two numbers as its timing arguments.
     */
    public static void startSplitScreen(Context context, ActivityManager.RunningTaskInfo nextTaskInfo, Handler workHandler) {
        ActivityOptions options = ActivityOptions.makeBasic();
        RemoteAnimationRunnerCompat remoteAnimationRunnerCompat = LauncherTransitionController.getInstance().createRemoteAnimationRunner();
        RemoteAnimationAdapterCompat animationAdapterCompat = new RemoteAnimationAdapterCompat(remoteAnimationRunnerCompat, 336, 120);
        SystemUiProxy.INSTANCE.get(context).startTaskSplitFromRecent(nextTaskInfo.taskId, options.toBundle(), animationAdapterCompat.getWrapped());
    }
}
