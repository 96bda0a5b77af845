/*
 * Wraps hidden or version-dependent Android framework members behind static methods. Each method
 * finds a class, method, constructor or field by name and exact parameter types, then invokes or
 * reads it on the object the caller passes. Every method catches exceptions, logs them and returns
 * a fallback such as null, 0, -1, 1.0f, true, false or INVALID_FLAG, so callers must check
 * results. Several methods choose between platform signatures with LauncherUtilities feature
 * checks. A few Field and Method handles are cached in static fields after their first successful
 * lookup, and the stack-info and root-task-info readers take apart the untyped objects returned by
 * getStackInfo, getRootTaskInfo and the related calls.
 */
package com.android.systemui.shared.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.IActivityManager;
import android.app.IActivityTaskManager;
import android.app.IAssistDataReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.GraphicBuffer;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.os.Handler;
import android.os.IBinder;
import android.view.AppTransitionAnimationSpec;
import android.view.DisplayInfo;
import android.view.IRecentsAnimationController;
import android.view.IRecentsAnimationRunner;
import android.view.RemoteAnimationTarget;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.ViewRootImpl;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.window.TaskSnapshot;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.android.internal.policy.ScreenDecorationsUtils;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.utils.PackageHelper;
import com.evmerel.launcher2.LauncherApplication;

import log2.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util3.LauncherUtilities;

/**
 * 反射兼容处理类
 */
public class ReflectionsForCompat {
    private static final String TAG = "ReflectionsForCompat";
    // 无效flag
    public static final int INVALID_FLAG = 0x80000000;
    /**
     * Cache for the Surface-based deferTransactionUntil overload. It is filled on the first call
     * whose lookup succeeds and reused afterwards; a failed lookup leaves it null, so the next
     * call tries again.
     */
    private static Method deferTransactionUntilMethod;
    private static Map<String, Integer> windowManagerFieldMap = new HashMap<>();
    /**
     * Lazily cached handles for the StackInfo fields. Each is set by its getter on the first
     * lookup that succeeds and then reused, so the by-name lookup only repeats until it first
     * works.
     */
    private static Field mStackTopActivity;
    private static Field mStackInfoTaskId;
    private static Field mStackInfoDisplayId;
    /**
     * Same lazy caching for the RootTaskInfo fields; the getters below differ in whether they use
     * getDeclaredField or getField.
     */
    private static Field mRootTaskInfoTaskId;
    private static Field mRootTaskInfoDisplayId;
    private static Field mRootTaskTopActivity;

    /**
     * Invokes startRecentsActivity(Intent, IAssistDataReceiver, IRecentsAnimationRunner) on the
     * given task-manager object. The binder is typed Object, so if it does not implement the
     * interface, invoke throws IllegalArgumentException, which is caught and logged like a missing
     * method.
     */
    public static void startRecentsActivity(Object binder, Intent intent, IAssistDataReceiver assistDataReceiver,
                                            IRecentsAnimationRunner animationRunner) {
        try {
            Method method = IActivityTaskManager.class.getDeclaredMethod("startRecentsActivity", Intent.class,
                    IAssistDataReceiver.class, IRecentsAnimationRunner.class);
            method.invoke(binder, intent, assistDataReceiver, animationRunner);
        } catch (Exception e) {
            Logger.warn(TAG, "startRecentsActivity exception, " + e);
        }
    }

    /**
     * Same call through the overload that takes a long event time in place of the assist receiver;
     * the exact-type lookup succeeds only where the (Intent, long, IRecentsAnimationRunner)
     * signature exists.
     */
    public static void startRecentsActivityForS(Object binder, Intent intent, long eventTime,
                                                IRecentsAnimationRunner animationRunner) {
        try {
            Method method = IActivityTaskManager.class.getDeclaredMethod("startRecentsActivity", Intent.class,
                    long.class, IRecentsAnimationRunner.class);
            method.invoke(binder, intent, eventTime, animationRunner);
        } catch (Exception e) {
            Logger.warn(TAG, "startRecentsActivityForS exception, " + e);
        }
    }

    public static void finishNoDisplayActivity(Object binder) {
        try {
            Logger.info(TAG, "IActivityTaskManager finishNoDisplayActivity");
            // The interface is resolved by name and its no-argument finishNoDisplayActivity is
            // invoked on the binder; failures are logged and swallowed.
            Class<?> clazz = Class.forName("android.app.IActivityTaskManager");
            Method method = clazz.getDeclaredMethod("finishNoDisplayActivity");
            method.invoke(binder);
        } catch (Exception e) {
            Logger.warn(TAG, "finishNoDisplayActivity exception, " + e);
        }
    }

    /**
     * Builds an AppTransitionAnimationSpec through its (int, GraphicBuffer, Rect) constructor,
     * which getDeclaredConstructor finds even when it is not public. Null is returned when the
     * constructor is absent or throws, so callers must null-check.
     */
    public static AppTransitionAnimationSpec createAppTransitionAnimationSpecCompat(
            int taskId, GraphicBuffer buffer, Rect rect) {
        try {
            Class<?> clazz = Class.forName("android.view.AppTransitionAnimationSpec");
            Constructor<?> constructor = clazz.getDeclaredConstructor(int.class, GraphicBuffer.class, Rect.class);
            return (AppTransitionAnimationSpec) constructor.newInstance(
                    taskId, buffer, rect);
        } catch (Exception e) {
            Logger.warn(TAG, "createAppTransitionAnimationSpecCompat exception, " + e);
        }
        return null;
    }

    /**
     * HardwareBuffer counterpart of the constructor call above; the two differ only in the buffer
     * type used for the lookup, so the caller picks the variant that matches the platform
     * constructor.
     */
    public static AppTransitionAnimationSpec createAppTransitionAnimationSpecCompatForS(
            int taskId, HardwareBuffer buffer, Rect rect) {
        try {
            Class<?> clazz = Class.forName("android.view.AppTransitionAnimationSpec");
            Constructor<?> constructor = clazz.getDeclaredConstructor(int.class, HardwareBuffer.class, Rect.class);
            return (AppTransitionAnimationSpec) constructor.newInstance(
                    taskId, buffer, rect);
        } catch (Exception e) {
            Logger.warn(TAG, "createAppTransitionAnimationSpecCompatForS exception, " + e);
        }
        return null;
    }

    /**
     * Invokes the no-argument instance method createGraphicBufferHandle on the passed object,
     * which must be a Bitmap for invoke to succeed. Null comes back on any failure, including a
     * result that fails the GraphicBuffer cast.
     */
    public static GraphicBuffer createGraphicBufferHandle(Object object) {
        try {
            Class<?> clazz = Class.forName("android.graphics.Bitmap");
            Method method = clazz.getDeclaredMethod("createGraphicBufferHandle");
            return (GraphicBuffer) method.invoke(object);
        } catch (Exception e) {
            Logger.warn(TAG, "createGraphicBufferHandle exception, " + e);
        }
        return null;
    }

    /**
     * Same pattern for getHardwareBuffer: the Bitmap method is found by name and its result is
     * cast to HardwareBuffer, with null as the failure value.
     */
    public static HardwareBuffer getHardwareBuffer(Object bitmapObject) {
        try {
            Class<?> clazz = Class.forName("android.graphics.Bitmap");
            Method method = clazz.getDeclaredMethod("getHardwareBuffer");
            return (HardwareBuffer) method.invoke(bitmapObject);
        } catch (Exception e) {
            Logger.warn(TAG, "getHardwareBuffer exception, " + e);
        }
        return null;
    }

    public static Point getTaskSize(Object snapshot) {
        try {
            // The nested class is named in binary form, outer$inner, which Class.forName requires.
            // The snapshot argument must be an instance of it or invoke fails and null is
            // returned.
            Class<?> clazz = Class.forName("android.app.ActivityManager$TaskSnapshot");
            Method method = clazz.getDeclaredMethod("getTaskSize");
            return (Point) method.invoke(snapshot);
        } catch (Exception e) {
            LogUtils.w(TAG, "getScale exception, " + e);
        }
        return null;
    }

    /**
     * Returns the snapshot scale, unboxed from the Float that invoke returns. On failure the
     * fallback is 1.0f, so a missing method makes the snapshot look unscaled instead of raising an
     * error.
     */
    public static float getScale(Object snapshot) {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityManager$TaskSnapshot");
            Method method = clazz.getDeclaredMethod("getScale");
            return (float) method.invoke(snapshot);
        } catch (Exception e) {
            LogUtils.w(TAG, "getScale exception, " + e);
        }
        return 1.0f;
    }

    /**
     * Reads the low-resolution flag from the snapshot; any failure reports true, so an unreadable
     * snapshot is handled as low resolution.
     */
    public static boolean isLowResolution(Object snapshot) {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityManager$TaskSnapshot");
            Method method = clazz.getDeclaredMethod("isLowResolution");
            return (boolean) method.invoke(snapshot);
        } catch (Exception e) {
            LogUtils.w(TAG, "isLowResolution exception, " + e);
        }
        return true;
    }

    /**
     * Reduced-resolution check with the same fallback: true on any failure.
     */
    public static boolean isReducedResolution(Object snapshot) {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityManager$TaskSnapshot");
            Method method = clazz.getDeclaredMethod("isReducedResolution");
            return (boolean) method.invoke(snapshot);
        } catch (Exception e) {
            LogUtils.w(TAG, "isReducedResolution exception, " + e);
        }
        return true;
    }

    public static int getVivoBarAppearance(Object snapshot) {
        try {
            // The snapshot class is chosen by feature flag. Under isFeatureFlagK it is
            // android.window.TaskSnapshot, otherwise the nested ActivityManager class, and the
            // appearance getter is then looked up on it. A failure returns 0, which a caller
            // cannot tell apart from a real 0.
            Class<?> clazz = LauncherUtilities.isFeatureFlagK() ?
                    TaskSnapshot.class : Class.forName("android.app.ActivityManager$TaskSnapshot");
            Method method = clazz.getDeclaredMethod("getVivoBarAppearance");
            return (int) method.invoke(snapshot);
        } catch (Exception e) {
            LogUtils.w(TAG, "getVivoBarAppearance exception, " + e);
        }
        return 0;
    }

    public static int getAppearanceLightStatusBars() {
        try {
            // getField finds only a public field, and getInt(null) reads it as a static constant.
            // -1 is the failure value.
            Field field = WindowInsetsController.class.getField("APPEARANCE_LIGHT_STATUS_BARS");
            field.setAccessible(true);
            return field.getInt(null);
        } catch (Exception e) {
            LogUtils.w(TAG, "getAppearanceLightStatusBars exception, " + e);
        }
        return -1;
    }

    /**
     * Reads any public Rect field of RemoteAnimationTarget named by fieldName from the given
     * target. An unknown name, a field whose value fails the Rect cast, or a null target for an
     * instance field all give null.
     */
    public static Rect getRemoteAnimationTargetRectField(RemoteAnimationTarget target, String fieldName) {
        try {
            Class<?> clazz = Class.forName("android.view.RemoteAnimationTarget");
            Field field = clazz.getField(fieldName);
            field.setAccessible(true);
            return (Rect) field.get(target);
        } catch (Exception e) {
            LogUtils.w(TAG, "setTranslucent exception, " + e);
        }
        return null;
    }

    /**
     * 获取圆角值
     */
    public static float getWindowCornerRadius(Resources resources) {
        LogUtils.d(TAG, "getWindowCornerRadius");

        float cornerRadius;
        try {
            // With isFeatureFlagL the Context overload is used and the application instance is
            // passed, so the resources argument is ignored on that path. Otherwise the Resources
            // overload receives it. Both are static, hence the null receiver.
            if (LauncherUtilities.isFeatureFlagL()) {
                Method method = ScreenDecorationsUtils.class.getDeclaredMethod("getWindowCornerRadius", Context.class);
                cornerRadius = (float) method.invoke(null, LauncherApplication.getInstance());
            } else {
                Method method = ScreenDecorationsUtils.class.getDeclaredMethod("getWindowCornerRadius", Resources.class);
                cornerRadius = (float) method.invoke(null, resources);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "getWindowCornerRadius exception, " + e);
            // Any lookup or invocation failure falls back to a zero radius instead of propagating.
            cornerRadius = 0;
            LogUtils.w(TAG, "getWindowCornerRadius return default value");
        }

        return cornerRadius;
    }

    public static boolean isRecentTaskSupport(Context context) {
        boolean isSupport = false;
        // There are two ways to ask whether "recent_task" is supported. Under isFeatureFlagK a
        // system service fetched by name is queried; otherwise isFeatureSupport on
        // IActivityManager is invoked on ActivityManager.getService(). isSupport starts false, so
        // any exception yields false.
        if (LauncherUtilities.isFeatureFlagK()) {
            try {
                Object castService = context.getSystemService("vivo_cast_service");
                // When there is no such service, the feature is reported unsupported without any
                // reflection.
                if (castService == null) {
                    return false;
                }
                // getDeclaredMethod searches only the service object's own runtime class, not its
                // superclasses, so the method must be declared there.
                Method method = castService.getClass().getDeclaredMethod("isFeatureSupport", String.class);
                if (method != null) {
                    isSupport = (boolean) method.invoke(castService, "recent_task");
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "framework isRecentTaskSupport Mirroring error1 : " + e);
            }
        } else {
            try {
                Method method = Class.forName("android.app.IActivityManager")
                        .getDeclaredMethod("isFeatureSupport", String.class);
                if (method != null) {
                    isSupport = (boolean) method.invoke(ActivityManager.getService(), "recent_task");
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "framework isRecentTaskSupport Mirroring error2 : " + e);
            }
        }
        LogUtils.d(TAG, "framework isRecentTaskSupport Mirroring : " + isSupport);
        return isSupport;
    }

    public static int getSplitScreenCreateModeBottomOrRight() {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityTaskManager");
            // Reads a static int constant from ActivityTaskManager by name. Both split-screen
            // getters return 0 on failure, so after two failures they return the same value and
            // the modes cannot be told apart.
            Field field = clazz.getDeclaredField("SPLIT_SCREEN_CREATE_MODE_BOTTOM_OR_RIGHT");
            return (int) field.get(null);
        } catch (Exception e) {
            Logger.warn(TAG, "getSplitScreenCreateModeBottomOrRight exception, " + e);
        }
        return 0;
    }

    public static int getSplitScreenCreateModeTopOrLeft() {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityTaskManager");
            Field field = clazz.getDeclaredField("SPLIT_SCREEN_CREATE_MODE_TOP_OR_LEFT");
            return (int) field.get(null);
        } catch (Exception e) {
            Logger.warn(TAG, "getSplitScreenCreateModeTopOrLeft exception, " + e);
        }
        return 0;
    }

    // 获取StackInfo信息（包含taskIds、displayId、topActivity数据）
    public static Object getStackInfo(Object binder, int windowingMode, int activityType) {
        try {
            Class<?> clazz = Class.forName("android.app.IActivityTaskManager");
            // Invokes getStackInfo(windowingMode, activityType) on the binder and returns the
            // result untyped; the readers below take that object apart field by field.
            Method method = clazz.getDeclaredMethod("getStackInfo", int.class, int.class);
            return method.invoke(binder, windowingMode, activityType);
        } catch (Exception e) {
            Logger.warn(TAG, "getStackInfo exception, " + e);
        }
        return null;
    }

    public static int[] getStackInfoTaskId(Object object) {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityManager$StackInfo");
            // The Field is cached in mStackInfoTaskId on first lookup. Class.forName still runs on
            // every call, so a missing class keeps failing each time, while the cache is only
            // filled after a successful lookup.
            if (mStackInfoTaskId == null) {
                mStackInfoTaskId = clazz.getDeclaredField("taskIds");
            }
            // No setAccessible is applied here, so the read relies on the field already being
            // accessible. An object that is not a StackInfo makes get throw, and null is returned.
            return (int[]) mStackInfoTaskId.get(object);
        } catch (Exception e) {
            Logger.warn(TAG, "getStackInfoTaskId exception, " + e);
        }
        return null;
    }

    public static int getStackInfoDisplayId(Object object) {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityManager$StackInfo");
            // Same cached pattern for displayId; the Integer from get is unboxed, and -1 is the
            // failure value.
            if (mStackInfoDisplayId == null) {
                mStackInfoDisplayId = clazz.getDeclaredField("displayId");
            }
            return (int) mStackInfoDisplayId.get(object);
        } catch (Exception e) {
            Logger.warn(TAG, "getStackInfoDisplayId exception, " + e);
        }
        return -1;
    }

    public static ComponentName getStackTopActivity(Object object) {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityManager$StackInfo");
            if (mStackTopActivity == null) {
                // Unlike the two readers above, this one calls setAccessible once when caching, so
                // later calls reuse an accessible Field.
                mStackTopActivity = clazz.getDeclaredField("topActivity");
                if (mStackTopActivity != null) {
                    mStackTopActivity.setAccessible(true);
                }
            }
            // The instanceof test rejects both null and values of other types, which fall through
            // to return null. The field is read twice, once to test and once to return.
            if (mStackTopActivity != null && mStackTopActivity.get(object) instanceof ComponentName) {
                return (ComponentName) mStackTopActivity.get(object);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "getStackTopActivity exception, " + e);
        }
        return null;
    }

    /**
     * Uncached variant of the top-activity read. The field is looked up on every call and read
     * without setAccessible; a null value is returned as null, and a value of another type fails
     * the cast and also yields null.
     */
    public static ComponentName getStackInfoFieldTopActivity(Object object) {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityManager$StackInfo");
            Field field = clazz.getDeclaredField("topActivity");
            return (ComponentName) field.get(object);
        } catch (Exception e) {
            Logger.warn(TAG, "getRootTaskInfoTopActivityField exception, " + e);
        }
        return null;
    }

    public static int[] getRootTaskInfoTaskId(Object object) {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityTaskManager$RootTaskInfo");
            if (mRootTaskInfoTaskId == null) {
                // Root-task info keeps its task ids under childTaskIds. The cached Field comes
                // from getDeclaredField, which sees only fields declared on RootTaskInfo itself.
                mRootTaskInfoTaskId = clazz.getDeclaredField("childTaskIds");
            }
            return (int[]) mRootTaskInfoTaskId.get(object);
        } catch (Exception e) {
            Logger.warn(TAG, "getRootTaskInfoTaskId exception, " + e);
        }
        return null;
    }

    public static int getRootTaskInfoDisplayId(Object object) {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityTaskManager$RootTaskInfo");
            if (mRootTaskInfoDisplayId == null) {
                // getField, unlike getDeclaredField above, also finds public fields inherited from
                // superclasses but rejects non-public ones; -1 signals failure.
                mRootTaskInfoDisplayId = clazz.getField("displayId");
            }
            return (int) mRootTaskInfoDisplayId.get(object);
        } catch (Exception e) {
            Logger.warn(TAG, "getRootTaskInfoDisplayId exception, " + e);
        }
        return -1;
    }

    /**
     * This getter looks the class up under ActivityTaskManager, as the two getters above do.
     * getField requires the field to be public.
     */
    public static ComponentName getRootTaskTopActivity(Object object) {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityTaskManager$RootTaskInfo");
            if (mRootTaskTopActivity == null) {
                // Cached on first success, with setAccessible applied once, mirroring
                // getStackTopActivity.
                mRootTaskTopActivity = clazz.getField("topActivity");
                if (mRootTaskTopActivity != null) {
                    mRootTaskTopActivity.setAccessible(true);
                }
            }
            // Null or a value of another type falls through to return null.
            if (mRootTaskTopActivity != null && mRootTaskTopActivity.get(object) instanceof ComponentName) {
                return (ComponentName) mRootTaskTopActivity.get(object);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "getRootTaskTopActivity exception, " + e);
        }
        return null;
    }

    public static ComponentName getRootTaskInfoFieldTopActivity(Object object) {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityTaskManager$RootTaskInfo");
            // Uncached: a fresh public-field lookup on every call, with null for any failure or a
            // null field value.
            Field field = clazz.getField("topActivity");
            return (ComponentName) field.get(object);
        } catch (Exception e) {
            Logger.warn(TAG, "getRootTaskInfoTopActivityField exception, " + e);
        }
        return null;
    }

    public static Object getFocusedStackInfo(IActivityManager binder) {
        try {
            Class<?> clazz = Class.forName("android.app.IActivityManager");
            // Invokes getFocusedStackInfo on IActivityManager and returns the raw result for the
            // stack-info readers above, or null on failure.
            Method method = clazz.getDeclaredMethod("getFocusedStackInfo");
            return method.invoke(binder);
        } catch (Exception e) {
            Logger.warn(TAG, "getFocusedStackInfo exception, " + e);
        }
        return null;
    }

    public static List<Object> getAllStackInfos(IActivityTaskManager binder) {
        try {
            Class<?> clazz = Class.forName("android.app.IActivityTaskManager");
            Method method = clazz.getDeclaredMethod("getAllStackInfos");
            // The unchecked cast checks only that the result is a List, not its element types. On
            // failure null is returned, which differs from an empty list returned by the platform.
            return (List<Object>) method.invoke(binder);
        } catch (Exception e) {
            Logger.warn(TAG, "getAllStackInfos exception, " + e);
        }
        return null;
    }

    public static boolean setTaskWindowingModeSplitScreenPrimary(int taskId, int stackId, Rect bounds) {
        try {
            // The task-manager interface is obtained through PackageHelper from the activity-task
            // service binder, and setTaskWindowingModeSplitScreenPrimary(taskId, true) is invoked
            // on it. Only taskId reaches the call. The method returns that call's boolean result,
            // or false on any failure.
            Object object = PackageHelper.getLocalInterface("android.app.IActivityTaskManager",
                    PackageHelper.getRemoteService(Context.ACTIVITY_TASK_SERVICE));
            Class<?> clazz = Class.forName("android.app.IActivityTaskManager");
            Method method = clazz.getMethod("setTaskWindowingModeSplitScreenPrimary", int.class, boolean.class);
            return (boolean) method.invoke(object, taskId, true);
        } catch (Exception e) {
            LogUtils.w(TAG, "setTaskWindowingModeSplitScreenPrimary exception, " + e);
        }
        return false;
    }

    public static int getPrivateFlagHomeKeyDispatched() {
        try {
            Class<?> clazz = Class.forName("android.view.WindowManager$LayoutParams");
            Field field = clazz.getDeclaredField("PRIVATE_FLAG_HOMEKEY_DISPATCHED");
            // For a static field, reflection ignores the object passed to get. If the field cannot
            // be read, INVALID_FLAG, whose only set bit is the top bit 0x80000000, is returned so
            // callers can compare against it.
            return (int) field.get(WindowManager.LayoutParams.class);
        } catch (Exception e) {
            Logger.warn(TAG, "getPrivateFlagHomeKeyDispatched exception, " + e);
        }
        return INVALID_FLAG;
    }

    public static SurfaceControl.Transaction setEarlyWakeup(SurfaceControl.Transaction transaction) {
        try {
            Class<?> clazz = Class.forName("android.view.SurfaceControl$Transaction");
            // Calls setEarlyWakeup on the transaction and returns whatever that call returns. On
            // failure the result is null, so chained calls on it need a null check.
            Method method = clazz.getDeclaredMethod("setEarlyWakeup");
            return (SurfaceControl.Transaction) method.invoke(transaction);
        } catch (Exception e) {
            Logger.warn(TAG, "setEarlyWakeup exception, " + e);
        }
        return null;
    }

    public static void deferTransactionUntil(SurfaceControl leash, IBinder handler, long frameNumber, SurfaceControl.Transaction transaction) {
        try {
            Class<?> clazz = Class.forName("android.view.SurfaceControl$Transaction");
            // Looks up deferTransactionUntil(SurfaceControl, IBinder, long) afresh on every call,
            // unlike the Surface overload further down, which caches its Method. The transaction
            // is changed in place and nothing is returned.
            Method method = clazz.getDeclaredMethod("deferTransactionUntil", SurfaceControl.class, IBinder.class, long.class);
            method.invoke(transaction, leash, handler, frameNumber);
        } catch (Exception e) {
            LogUtils.w(TAG, "deferTransactionUntil exception, " + e);
        }
    }

    public static void onMovementBoundsChanged(Rect currentRestingBounds, Rect normalBounds, Rect displayBounds,
                                               boolean fromImeAdjustment, boolean fromShelfAdjustment, int displayId, Object object) {
        try {
            // Each pinned-stack forwarder here resolves IPinnedStackListener by name, finds the
            // callback by its exact parameter types and invokes it on the passed listener object.
            // The lookup repeats on every call, and failures are logged and dropped.
            Class<?> clazz = Class.forName("android.view.IPinnedStackListener");
            Method method = clazz.getDeclaredMethod("onMovementBoundsChanged", Rect.class, Rect.class, Rect.class,
                    boolean.class, boolean.class, int.class);
            method.invoke(object, currentRestingBounds, normalBounds, displayBounds, fromImeAdjustment, fromShelfAdjustment, displayId);
        } catch (Exception e) {
            LogUtils.w(TAG, "onMovementBoundsChanged exception, " + e);
        }
    }

    public static void onShelfVisibilityChanged(boolean shelfVisible, int shelfHeight, Object object) {
        try {
            Class<?> clazz = Class.forName("android.view.IPinnedStackListener");
            // The boolean and int arguments are boxed for invoke and unboxed again to match the
            // (boolean, int) signature.
            Method method = clazz.getDeclaredMethod("onShelfVisibilityChanged", boolean.class, int.class);
            method.invoke(object, shelfVisible, shelfHeight);
        } catch (Exception e) {
            LogUtils.w(TAG, "onShelfVisibilityChanged exception, " + e);
        }
    }

    public static void onMinimizedStateChanged(boolean isMinimized, Object object) {
        try {
            Class<?> clazz = Class.forName("android.view.IPinnedStackListener");
            Method method = clazz.getDeclaredMethod("onMinimizedStateChanged", boolean.class);
            method.invoke(object, isMinimized);
        } catch (Exception e) {
            LogUtils.w(TAG, "onMinimizedStateChanged exception, " + e);
        }
    }

    public static void onAspectRatioChanged(float aspectRatio, Object object) {
        try {
            Class<?> clazz = Class.forName("android.view.IPinnedStackListener");
            // aspectRatio travels to invoke as a Float and is unboxed to the float parameter.
            Method method = clazz.getDeclaredMethod("onAspectRatioChanged", float.class);
            method.invoke(object, aspectRatio);
        } catch (Exception e) {
            LogUtils.w(TAG, "onAspectRatioChanged exception, " + e);
        }
    }

    public static void onPrepareAnimation(Rect sourceRectHint, float aspectRatio, Rect bounds, Object object) {
        try {
            Class<?> clazz = Class.forName("android.view.IPinnedStackListener");
            // The argument order, hint rect, ratio, then bounds, must match the (Rect, float,
            // Rect) lookup exactly.
            Method method = clazz.getDeclaredMethod("onPrepareAnimation", Rect.class, float.class, Rect.class);
            method.invoke(object, sourceRectHint, aspectRatio, bounds);
        } catch (Exception e) {
            LogUtils.w(TAG, "onPrepareAnimation exception, " + e);
        }
    }

    public static void onConfigurationChanged(Object object) {
        try {
            Class<?> clazz = Class.forName("android.view.IPinnedStackListener");
            // This is a no-argument callback, so only the name must match on the listener
            // interface.
            Method method = clazz.getDeclaredMethod("onConfigurationChanged");
            method.invoke(object);
        } catch (Exception e) {
            LogUtils.w(TAG, "onConfigurationChanged exception, " + e);
        }
    }

    public static void onActivityHidden(ComponentName componentName, Object object) {
        try {
            Class<?> clazz = Class.forName("android.view.IPinnedStackListener");
            Method method = clazz.getDeclaredMethod("onActivityHidden", ComponentName.class);
            method.invoke(object, componentName);
        } catch (Exception e) {
            LogUtils.w(TAG, "onActivityHidden exception, " + e);
        }
    }

    public static void onDisplayInfoChanged(DisplayInfo displayInfo, Object object) {
        try {
            Class<?> clazz = Class.forName("android.view.IPinnedStackListener");
            Method method = clazz.getDeclaredMethod("onDisplayInfoChanged", DisplayInfo.class);
            method.invoke(object, displayInfo);
        } catch (Exception e) {
            LogUtils.w(TAG, "onDisplayInfoChanged exception, " + e);
        }
    }

    public static void removeTask(IRecentsAnimationController controller, int taskId) {
        try {
            // The recents-controller helpers look IRecentsAnimationController up by name and
            // invoke one method on the controller passed in. A null controller makes invoke throw,
            // which is caught, so the call is simply dropped.
            Class<?> clazz = Class.forName("android.view.IRecentsAnimationController");
            Method method = clazz.getDeclaredMethod("removeTask", int.class);
            method.invoke(controller, taskId);
        } catch (Exception e) {
            LogUtils.w(TAG, "removeTask exception, " + e);
        }
    }

    public static void setCancelWithDeferredScreenshot(boolean enable, IRecentsAnimationController controller) {
        try {
            Class<?> clazz = Class.forName("android.view.IRecentsAnimationController");
            Method method = clazz.getDeclaredMethod("setCancelWithDeferredScreenshot", boolean.class);
            method.invoke(controller, enable);
        } catch (Exception e) {
            LogUtils.w(TAG, "setCancelWithDeferredScreenshot exception, " + e);
        }
    }

    public static void setDeferCancelUntilNextTransition(boolean defer, boolean screenshot,
                                                         IRecentsAnimationController controller) {
        try {
            Class<?> clazz = Class.forName("android.view.IRecentsAnimationController");
            // The two flags are passed in order, defer then screenshot, matching the (boolean,
            // boolean) signature.
            Method method = clazz.getDeclaredMethod("setDeferCancelUntilNextTransition", boolean.class, boolean.class);
            method.invoke(controller, defer, screenshot);
        } catch (Exception e) {
            LogUtils.w(TAG, "setDeferCancelUntilNextTransition exception, " + e);
        }
    }

    public static void setSplitScreenMinimized(boolean minimized, IRecentsAnimationController controller) {
        try {
            Class<?> clazz = Class.forName("android.view.IRecentsAnimationController");
            Method method = clazz.getDeclaredMethod("setSplitScreenMinimized", boolean.class);
            method.invoke(controller, minimized);
        } catch (Exception e) {
            LogUtils.w(TAG, "setSplitScreenMinimized exception, " + e);
        }
    }

    public static Object screenshotTask(Object remoteController, int taskId) {
        try {
            // Returns the controller's screenshotTask result untyped, or null on failure.
            Method method = IRecentsAnimationController.class.getDeclaredMethod("screenshotTask", int.class);
            return method.invoke(remoteController, taskId);
        } catch (Exception e) {
            Logger.warn(TAG, "screenshotTaskForS exception, " + e);
        }
        return null;
    }

    public static void setTranslucent(Activity activity, boolean translucent) {
        try {
            Class<?> clazz = Activity.class;
            // The method is looked up on Activity itself rather than on the runtime subclass, and
            // any value it returns is discarded.
            Method method = clazz.getDeclaredMethod("setTranslucent", boolean.class);
            method.invoke(activity, translucent);
        } catch (Exception e) {
            LogUtils.w(TAG, "setTranslucent exception, " + e);
        }
    }

    // 通过反射获取任务列表，过滤掉非分屏任务中指定窗口模式或活动类型的任务
    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(int activeTaskType, int windowingModeExclude) {
        try {
            PackageHelper.getLocalInterface("android.app.IActivityTaskManager",
                    PackageHelper.getRemoteService(Context.ACTIVITY_TASK_SERVICE));
            Class<?> clazz = Class.forName("android.app.IActivityTaskManager");
            List<ActivityManager.RunningTaskInfo> targetTasks = new ArrayList<>();
            List<ActivityManager.RunningTaskInfo> runningTaskInfos;

            // Requests at most 5 tasks, choosing the getTasks overload by platform: four arguments
            // on Android 14 or later, three under isFeatureFlagK, otherwise the single max-count
            // overload. The checks run in that order, so the Android 14 branch wins when both
            // conditions hold.
            if (LauncherUtilities.FeatureSupport.isAndroid14OrLater()) {
                Method method = clazz.getMethod("getTasks", int.class, boolean.class, boolean.class, int.class);
                runningTaskInfos = (List<ActivityManager.RunningTaskInfo>) method.invoke(
                        ActivityTaskManager.getService(), 5, false, false, 0);
            } else if (LauncherUtilities.isFeatureFlagK()) {
                Method method = clazz.getMethod("getTasks", int.class, boolean.class, boolean.class);
                runningTaskInfos = (List<ActivityManager.RunningTaskInfo>) method.invoke(
                        ActivityTaskManager.getService(), 5, false, false);
            } else {
                Method method = clazz.getMethod("getTasks", int.class);
                runningTaskInfos = (List<ActivityManager.RunningTaskInfo>) method.invoke(
                        ActivityTaskManager.getService(), 5);
            }

            // A null list from the platform is passed through as null rather than turned into an
            // empty result.
            if (runningTaskInfos == null) {
                return null;
            }

            for (int i = 0; i < runningTaskInfos.size(); i++) {
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(i);
                // Because && binds tighter than ||, a task is skipped only when it is not a pair
                // task and either its windowing mode equals windowingModeExclude or its activity
                // type equals activeTaskType. Pair tasks are always kept. Example: with
                // windowingModeExclude 2 and activeTaskType 3, a non-pair task of mode 2 and type
                // 1 is dropped, while a pair task of mode 2 stays.
                if (!TaskUtils.isPairTask(runningTaskInfo)
                        && TaskInfoCompat.getWindowingMode(runningTaskInfo) == windowingModeExclude
                        || !TaskUtils.isPairTask(runningTaskInfo)
                        && TaskInfoCompat.getActivityType(runningTaskInfo) == activeTaskType) {
                    continue;
                }
                targetTasks.add(runningTaskInfo);
            }
            // The platform order is preserved; if every task is filtered out, the result is an
            // empty list, not null.
            return targetTasks;
        } catch (Exception e) {
            LogUtils.w(TAG, "getRunningTasksByInflection exception, " + e);
            return null;
        }
    }

    public static ActivityInfo getActivityInfo(IPackageManager packageManager, ComponentName className, int flags, int userId) {
        try {
            Method method;
            // With isFeatureM, the overload taking long flags is used. Method.invoke widens the
            // boxed int flags to long, so the same int parameter serves both signatures.
            if (LauncherUtilities.FeatureSupport.isFeatureM()) {
                method = IPackageManager.class.getDeclaredMethod("getActivityInfo", ComponentName.class, long.class, int.class);
            } else {
                method = IPackageManager.class.getDeclaredMethod("getActivityInfo", ComponentName.class, int.class, int.class);
            }
            return (ActivityInfo) method.invoke(packageManager, className, flags, userId);
        } catch (Exception e) {
            Logger.warn(TAG, "getActivityInfo exception, " + e);
        }
        return null;
    }

    public static Object getRootTaskInfo(Object binder, int windowingMode, int actionType) {
        try {
            Class<?> clazz = Class.forName("android.app.IActivityTaskManager");
            // Root-task counterpart of getStackInfo, returning the untyped result for the
            // root-task readers above, or null.
            Method method = clazz.getDeclaredMethod("getRootTaskInfo", int.class, int.class);
            return method.invoke(binder, windowingMode, actionType);
        } catch (Exception e) {
            Logger.warn(TAG, "getRootTaskInfo exception, " + e);
        }
        return null;
    }

    public static List<Object> getAllRootTaskInfos(IActivityTaskManager binder) {
        try {
            Class<?> clazz = Class.forName("android.app.IActivityTaskManager");
            // Same unchecked List cast as getAllStackInfos, with null as the failure value.
            Method method = clazz.getDeclaredMethod("getAllRootTaskInfos");
            return (List<Object>) method.invoke(binder);
        } catch (Exception e) {
            Logger.warn(TAG, "getAllRootTaskInfos exception, " + e);
        }
        return null;
    }

    public static Object getFocusedRootTaskInfo(IActivityManager binder) {
        try {
            Class<?> clazz = Class.forName("android.app.IActivityManager");
            // Invokes getFocusedRootTaskInfo on IActivityManager and returns its raw result, or
            // null.
            Method method = clazz.getDeclaredMethod("getFocusedRootTaskInfo");
            return method.invoke(binder);
        } catch (Exception e) {
            Logger.warn(TAG, "getFocusedRootTaskInfo exception, " + e);
        }
        return null;
    }

    public static void logAction(Context context, int val, int value) {
        try {
            Class<?> clazz = Class.forName("com.android.internal.util.LatencyTracker");
            // This is a two-step call. The static getInstance(Context) returns the tracker, then
            // logAction(int, int) is invoked on that instance. If getInstance fails, the second
            // lookup is never reached; if it returns null, the instance call throws and is caught.
            Method method = clazz.getDeclaredMethod("getInstance", Context.class);
            Object mObject = method.invoke(null, context);
            method = clazz.getDeclaredMethod("logAction", int.class, int.class);
            method.invoke(mObject, val, value);
        } catch (Exception e) {
            Logger.warn(TAG, "logAction exception, " + e);
        }
    }

    public static void logActionStatic(int val, int value) {
        try {
            Class<?> clazz = Class.forName("com.android.internal.util.LatencyTracker");
            // Static form of the same call: logAction is invoked with a null receiver, which
            // succeeds only if that method is static on the platform.
            Method method = clazz.getDeclaredMethod("logAction", new Class[]{int.class, int.class});
            method.invoke(null, val, value);
        } catch (Exception e) {
            Logger.warn(TAG, "logActionStatic exception, " + e);
        }
    }

    public static void mergeWithNextTransaction(Object viewRoot, SurfaceControl.Transaction transaction,
                                                long frameNumber) {
        try {
            Class<?> clazz = ViewRootImpl.class;
            // mergeWithNextTransaction is looked up on ViewRootImpl and applied to viewRoot, which
            // is typed Object and must be a ViewRootImpl instance for invoke to succeed.
            Method method = clazz.getDeclaredMethod("mergeWithNextTransaction",
                    SurfaceControl.Transaction.class, long.class);
            method.invoke(viewRoot, transaction, frameNumber);
        } catch (Exception e) {
            Logger.warn(TAG, "mergeWithNextTransaction exception, " + e);
        }
    }

    public static void statsLogWrite(int event, int appUid, int block, int misc,
                                     byte[] code, boolean success) {
        try {
            Class<?> clazz = Class.forName("android.util.StatsLog");
            // Writes a stats event through the static StatsLog.write overload that matches (int,
            // int, int, int, byte[], boolean) exactly.
            Method method = clazz.getDeclaredMethod("write", int.class, int.class, int.class, int.class, byte[].class, boolean.class);
            method.invoke(null, event, appUid, block, misc, code, success);
        } catch (Exception e) {
            LogUtils.w(TAG, "statsLogWrite exception, " + e);
        }
    }

    public static void statsLogWrite(int event, int intvalue1, int intvalue2, int intvalue3,
                                     int intvalue4, int intvalue5, int intvalue6, int intvalue7,
                                     int intvalue8, int intvalue9, int intvalue10) {
        try {
            Class<?> clazz = Class.forName("android.util.StatsLog");
            // Eleven-int overload: the event plus ten values. The count and types must match a
            // platform write method exactly, or the lookup fails and nothing is logged.
            Method method = clazz.getDeclaredMethod("write", int.class, int.class, int.class, int.class,
                    int.class, int.class, int.class, int.class, int.class, int.class, int.class);
            method.invoke(null, event, intvalue1, intvalue2, intvalue3, intvalue4, intvalue5,
                    intvalue6, intvalue7, intvalue8, intvalue9, intvalue10);
        } catch (Exception e) {
            LogUtils.w(TAG, "statsLogWrite exception2, " + e);
        }
    }

    public static ActivityOptions makeCustomAnimation(Context context, int enterResId, int exitResId,
                                                      Handler handler, ActivityOptions.OnAnimationStartedListener onAnimationStartedListener,
                                                      ActivityOptions.OnAnimationFinishedListener onAnimationFinishedListener) {
        try {
            LogUtils.w(TAG, "makeCustomAnimation");
            String method = "makeCustomAnimation";
            // Under isFeatureFlagK the method name switches to makeCustomTaskAnimation while the
            // parameter list stays the same. getMethod finds only public methods, and the static
            // call uses a null receiver; null is returned when the chosen method is unavailable.
            if (LauncherUtilities.isFeatureFlagK()) {
                method = "makeCustomTaskAnimation";
            }
            Method m = ActivityOptions.class.getMethod(method, Context.class, int.class, int.class,
                    Handler.class, ActivityOptions.OnAnimationStartedListener.class, ActivityOptions.OnAnimationFinishedListener.class);
            return (ActivityOptions) m.invoke(null, context, enterResId, exitResId,
                    handler, onAnimationStartedListener, onAnimationFinishedListener);
        } catch (Exception e) {
            LogUtils.w(TAG, "makeCustomAnimation exception, " + e);
        }
        return null;
    }

    public static Bitmap wrapHardwareBuffer(GraphicBuffer thumbnail, ColorSpace colorSpace) {
        // Inputs are checked before any reflection. The log line prints two booleans, so "true,
        // false" means only the thumbnail was null.
        if (null == thumbnail || null == colorSpace) {
            Logger.warn(TAG, "wrapHardwareBuffer: " + (null == thumbnail) + ", " + (null == colorSpace));
            return null;
        }
        try {
            Class<?> clazz = Class.forName("android.graphics.Bitmap");
            Method method = clazz.getDeclaredMethod("wrapHardwareBuffer", new Class[]{GraphicBuffer.class,
                    ColorSpace.class});
            // wrapHardwareBuffer is a static Bitmap factory, so the receiver is null.
            return (Bitmap) method.invoke(null, thumbnail, colorSpace);
        } catch (Exception e) {
            Logger.warn(TAG, "wrapHardwareBuffer exception, " + e);
        }
        return null;
    }

    public static void deferTransactionUntil(SurfaceControl mirror, Surface geometryAffectingSurface,
                                             long frame, SurfaceControl.Transaction transaction) {
        try {
            // The Method for deferTransactionUntilSurface is cached after its first successful
            // lookup, so later calls skip both the class and method lookups. The transaction is
            // modified in place.
            if (deferTransactionUntilMethod == null) {
                deferTransactionUntilMethod = Class.forName("android.view.SurfaceControl$Transaction")
                        .getDeclaredMethod("deferTransactionUntilSurface", SurfaceControl.class,
                                Surface.class, long.class);
            }
            if (deferTransactionUntilMethod != null) {
                deferTransactionUntilMethod.invoke(transaction, mirror, geometryAffectingSurface, frame);
            } else {
                LogUtils.w(TAG, "deferTransactionUntilMethod is null");
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "deferTransactionUntil exception, " + e);
        }
    }

    public static float getSpringAnimaRuntimeVelocity() {
        try {
            // use mVelocity directly.
            DynamicAnimation.ViewProperty property = DynamicAnimation.TRANSLATION_X;
            // The private mVelocity field is read after setAccessible, and the boxed Float is
            // unboxed to the float return value.
            Field mRuntimeVelocity = DynamicAnimation.class.getDeclaredField("mVelocity");
            mRuntimeVelocity.setAccessible(true);
            return (Float) mRuntimeVelocity.get(DynamicAnimation.class);
        } catch (Exception e) {
            // An Exception prints a stack trace and gives 0f. The second catch turns any other
            // Throwable, such as an Error, into 0f as well, so nothing thrown inside the try
            // escapes.
            e.printStackTrace();
            return 0f;
        } catch (Throwable t) {
            return 0f;
        }
    }

}
