/*
 * Static helpers shared by the recents screen. They cover stopping animations without firing
 * listeners, icon and bitmap sizing, package and meta-data lookups, list iteration and resizing,
 * layout direction, and the recents-visible state. Visibility comes from two sources: a system
 * property written by updateRecentVisibleState and read by isRecentVisibleState, and the overview
 * service queried by isRecentsFullyVisible. The two matchTaskListSize overloads keep a
 * TaskViewTransform list the same length as a task list or a count.
 */
package com.android.quickstep.recents.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Trace;
import android.view.View;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.ServiceHolder;
import com.android.quickstep.views.TaskViewTransform;
import com.android.systemui.shared.recents.model.Task;

import compat.reflection.IconRedrawReflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;

import app.util3.SystemPropertyUtils;

/**
 * 任务窗口的工具类
 **/
public class RecentsUtils {

    private static final String TAG = "RecentsUtils";

    private RecentsUtils() {
    }

    /**
     * Listeners are stripped before cancel, so no onAnimationCancel or onAnimationEnd callback
     * fires. An animator that is null or not started is left untouched.
     */
    public static void cancelAnimationWithoutCallbacks(Animator animator) {
        if (animator != null && animator.isStarted()) {
            removeAnimationListenersRecursive(animator);
            animator.cancel();
        }
    }

    /**
     * When isDoubleAppIcon is true the double-app variant is drawn. Otherwise the regular icon
     * renderer is used, with its arguments in a different order.
     */
    public static Bitmap createIconBitmap(Context context, Drawable activityIcon,
            String activityName, String packageName, boolean isRetina, boolean isDoubleAppIcon) {
        if (isDoubleAppIcon) {
            return IconRedrawReflection.createDoubleAppBitmap(context, activityIcon, activityName, packageName, isRetina);
        } else {
            return IconRedrawReflection.createIconBitmap(context, activityName, packageName, activityIcon, isRetina);
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Truncates toward zero. For example, density 2.75 and 10 dp gives 27 px, not 28.
        return (int) (context.getResources().getDisplayMetrics().density * dp);
    }

    public static <T> void forAll(List<T> list, BiConsumer<Integer, T> consumer) {
        forAll(list, consumer, false);
    }

    /**
     * With sort true the list is walked from the last index down to 0. For a list of size 3 that
     * visits 2, 1, 0, so the consumer may remove the current element without skipping later ones.
     * With sort false the walk runs 0, 1, 2. A null list is ignored.
     */
    public static <T> void forAll(List<T> list, BiConsumer<Integer, T> consumer, boolean sort) {
        if (list == null) {
            return;
        }

        int index = sort ? list.size() - 1 : 0;
        int end = sort ? -1 : list.size();
        int dir = sort ? -1 : 1;

        while (index != end) {
            consumer.accept(index, list.get(index));
            index += dir;
        }
    }

    /**
     * 获取app层的Configuration。
     *
     * @return 返回应用上下文的Configuration
     */
    public static Configuration getAppConfiguration(Context context) {
        return context.getApplicationContext().getResources().getConfiguration();
    }

    public static Bundle getMetaData(Context context, String activityName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // The name passed in is looked up as a package name. Any lookup failure is logged and
            // yields null.
            appInfo = packageManager.getApplicationInfo(activityName,
                    PackageManager.GET_META_DATA);
        } catch (Exception e) {
            LogUtils.e(TAG, "get appInfo error" + e);
        }
        return appInfo != null ? appInfo.metaData : null;
    }

    public static int getNavBarSize(Context context) {
        // Returns 0 when the platform does not define the navigation_bar_height dimension.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 asks for basic package info only. A missing package is logged and returns
            // null, which isPackageExist relies on.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG, "check PackageInfo, error = " + packageName);
        }
        return packageInfo;
    }

    public static boolean isEmpty(Collection list) {
        return list == null || list.isEmpty();
    }

    public static boolean isPackageExist(Context context, String pkgName) {
        return getPackageInfo(context, pkgName) != null;
    }

    public static boolean isRecentVisibleState() {
        return SystemPropertyUtils.getBoolean("sys.vivo.recent_visible", false);
    }

    public static boolean isRecentsFullyVisible() {
        // Returns false when no overview service is available, instead of failing.
        IOverviewInterface overviewService = ServiceHolder.provideOverviewService();
        if (overviewService == null) {
            return false;
        }
        return overviewService.isFullyVisible();
    }

    public static boolean isRtl(Context context) {
        return RecentsUtils.getAppConfiguration(context).getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Grows target by appending new transforms, or trims its tail, until it is as long as source.
     * For example, with target 5 and source 3, indices 3 and 4 are cleared and existing entries
     * keep their state.
     */
    public static void matchTaskListSize(List<Task> source, List<TaskViewTransform> target) {
        int startSize = target.size();
        int endSize = source.size();
        if (startSize < endSize) {
            while (startSize < endSize) {
                target.add(new TaskViewTransform());
                startSize++;
            }
        } else if (startSize > endSize) {
            target.subList(endSize, startSize).clear();
        }
    }

    /**
     * Works depth-first, so listeners on nested AnimatorSet children are removed before the set's
     * own listeners.
     */
    public static void removeAnimationListenersRecursive(Animator animator) {
        if (animator instanceof AnimatorSet) {
            ArrayList<Animator> animators = ((AnimatorSet) animator).getChildAnimations();
            for (int i = animators.size() - 1; i >= 0; i--) {
                removeAnimationListenersRecursive(animators.get(i));
            }
        }
        animator.removeAllListeners();
    }

    /**
     * 通过居中裁剪的方式，将源位图按目标比例缩放以填充目标尺寸
     *
     * @param source       源位图
     * @param targetWidth  目标期望宽度
     * @param targetHeight 目标期望高度
     * @return 缩放后且已裁剪的符合期望的位图，无效的源位图直接返回一个指定的ARGB_8888的透明位图
     */
    public static Bitmap resizeBitmapByCenterCrop(Bitmap source, int targetWidth, int targetHeight) {
        int w = source.getWidth();
        int h = source.getHeight();
        // A zero-sized source cannot be cropped, so a new blank bitmap at the target size is
        // returned instead.
        if (w == 0 | h == 0) {
            return Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        }

        // Compares the height-to-width ratio of the target with that of the source. A positive
        // value means the target is relatively taller.
        float scale = (float) targetHeight / targetWidth - (float) h / w;
        if (scale > 0) {
            // 目标比源更高，裁剪宽度
            int ww = targetWidth * h / targetHeight;
            // A crop width that rounds to 0 falls back to the full width, since a zero-width
            // bitmap cannot be created.
            ww = ww == 0 ? w : ww;
            return Bitmap.createBitmap(source, (w - ww) / 2, 0, ww, h);
        } else {
            // 目标比源更宽，裁剪高度
            int hh = targetHeight * w / targetWidth;
            hh = hh == 0 ? h : hh;
            return Bitmap.createBitmap(source, 0, (h - hh) / 2, w, hh);
        }
    }

    /**
     * 按照目标尺寸与缩放比例缩小位图，源位图已不大于缩放后的目标尺寸时不放大
     *
     * @param source       源位图
     * @param targetWidth  目标期望宽度
     * @param targetHeight 目标期望高度
     * @param scale        缩放比例，必须大于 0
     * @return 缩放后的符合期望的位图，源位图不大于缩放后的目标尺寸时直接返回源位图
     */
    public static Bitmap scaleBitmapWithDest(Bitmap source, int targetWidth, int targetHeight,
            float scale) {
        int w = source.getWidth();
        int h = source.getHeight();
        // The scaled limit is targetWidth/scale by targetHeight/scale. For example, a 400x800
        // target at scale 0.5 allows up to 800x1600 before any resize happens.
        if (w <= targetWidth / scale && h <= targetHeight / scale) {
            return source;
        }

        // Picks which side is held fixed: height when the target is relatively taller than the
        // source, width otherwise. The other side follows the source's aspect ratio.
        float scaleFactor = (float) targetHeight / targetWidth - (float) h / w;
        if (scaleFactor > 0) {
            // 以高度为准等比缩放
            float hh = targetHeight / scale;
            return Bitmap.createScaledBitmap(source, (int) (hh / h * w), (int) hh, true);
        } else {
            // 以宽度为准等比缩放
            float ww = targetWidth / scale;
            return Bitmap.createScaledBitmap(source, (int) ww, (int) (ww / w * h), true);
        }
    }

    @Deprecated
    public static void traceAsyncBegin(String methodName, Object obj) {
        // The identity hash code pairs this begin with the traceAsyncEnd call made for the same
        // object and method name.
        Trace.asyncTraceBegin(8L, methodName, System.identityHashCode(obj));
    }

    @Deprecated
    public static void traceAsyncEnd(String methodName, Object obj) {
        Trace.asyncTraceEnd(8L, methodName, System.identityHashCode(obj));
    }

    public static void updateRecentVisibleState(boolean visible) {
        // Writes the same system property that isRecentVisibleState reads.
        SystemPropertyUtils.set("sys.vivo.recent_visible", visible ? "true" : "false");
    }

    /**
     * 读取应用的meta-data。默认值为Boolean时仅在读取到Boolean时返回该值，否则仅在读取到String时返回该值。
     */
    public static <T> T getMetaData(Context context, String packageName, String key, Object defaultValue) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (Exception e) {
            LogUtils.e(TAG, "get appInfo error" + e);
        }
        if (appInfo != null) {
            BaseBundle metaData = appInfo.metaData;
            if (metaData != null) {
                Object value = metaData.get(key);
                if (defaultValue instanceof Boolean) {
                    // The cast to T is unchecked, so a T that does not match the stored value
                    // fails with ClassCastException at the caller's assignment.
                    return (T) (value instanceof Boolean ? value : defaultValue);
                }
                if (value instanceof String) {
                    return (T) value;
                }
            }
        }
        // Also reached when the package lookup fails, when there is no meta-data, or when a
        // non-Boolean default meets a value that is not a String.
        return (T) defaultValue;
    }

    /**
     * Works the same way as the list overload, but takes the wanted length directly. A count of 0
     * clears the whole list.
     */
    public static void matchTaskListSize(int count, List<TaskViewTransform> target) {
        int startSize = target.size();
        if (startSize < count) {
            while (startSize < count) {
                target.add(new TaskViewTransform());
                startSize++;
            }
        } else if (startSize > count) {
            target.subList(count, startSize).clear();
        }
    }
}
