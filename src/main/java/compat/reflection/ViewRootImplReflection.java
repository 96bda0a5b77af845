/*
 * Reaches into the hidden ViewRootImpl by reflection. enableTraversalDebug sets its static
 * DEBUG_TRAVERSAL flag. reportNextDraw finds a view's ViewRootImpl through View.getViewRootImpl
 * and calls setReportNextDraw on it. Fields and methods are looked up again on every call, and
 * checked reflection failures are logged rather than thrown.
 */
package compat.reflection;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import log2.Logger;

/**
 *反射操作ViewRootImpl：打开Traversal Debug开关，请求上报下一帧绘制
 */
public class ViewRootImplReflection {

    /**
     * 请求drawReport
     * @param target 目标view
     */
    public static void requestReportNextDraw(View target) {
        // Needed because reportNextDraw itself does not check for null.
        if (target == null) {
            return;
        }
        reportNextDraw(target);
    }

    /**
     * 开启跟踪
     */
    public static void enableTraversalDebug() {
        final String DEBUG_TRAVERSAL = "DEBUG_TRAVERSAL";
        try {
            Class viewRootImpl = Class.forName("android.view.ViewRootImpl");
            Field debug_traversal = viewRootImpl.getDeclaredField(DEBUG_TRAVERSAL);
            debug_traversal.setAccessible(true);
            //静态字段，接收对象会被忽略
            debug_traversal.setBoolean(DEBUG_TRAVERSAL, true);
        } catch (Exception e) {
            // An absent or inaccessible field is logged only at debug level, and the flag stays as
            // it was.
            Logger.debugWithCallers("Launcher.ViewRootImplReflection", "openDebugTraversal error");
        }
    }

    /**
     * A null view makes invoke throw NullPointerException.
     * None of the catches below handle that, so it reaches the caller.
     */
    public static void reportNextDraw(View view) {
        // Logged before any lookup, so the line appears even when the request then fails.
        Logger.debug("Launcher.ViewRootImplReflection", "setReportNextDraw");
        try {
            final Class clz = Class.forName("android.view.View");
            final Method method = clz.getDeclaredMethod("getViewRootImpl");
            method.setAccessible(true);
            Object invokeResult = method.invoke(view);
            // getViewRootImpl returned null, meaning the view has no root; nothing is requested
            // and nothing is logged.
            if (invokeResult == null) {
                return;
            }

            final Class viewRootImplClazz = Class.forName("android.view.ViewRootImpl");
            // Hidden method, hence setAccessible; an exception thrown inside it arrives wrapped as
            // InvocationTargetException and is logged.
            final Method setReportNextDraw = viewRootImplClazz.getDeclaredMethod("setReportNextDraw");
            setReportNextDraw.setAccessible(true);
            setReportNextDraw.invoke(invokeResult);
        } catch (ClassNotFoundException e) {
            Logger.errorWithThrowable("Launcher.ViewRootImplReflection", "ClassNotFoundException", e);
        } catch (IllegalAccessException e) {
            Logger.errorWithThrowable("Launcher.ViewRootImplReflection", "IllegalAccessException", e);
        } catch (NoSuchMethodException e) {
            Logger.errorWithThrowable("Launcher.ViewRootImplReflection", "NoSuchMethodException", e);
        } catch (InvocationTargetException e) {
            Logger.errorWithThrowable("Launcher.ViewRootImplReflection", "InvocationTargetException", e);
        }
    }

}
