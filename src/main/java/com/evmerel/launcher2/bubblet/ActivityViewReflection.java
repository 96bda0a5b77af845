/*
 * Calls hidden Android framework methods through reflection. Each static wrapper looks up its
 * Method by class name on first use, keeps it in a public static field, and invokes it on the
 * receiver passed in. Any failure is logged as a warning and swallowed, and the caller gets no
 * sign that the call did nothing: a missing class or method, a receiver of the wrong type, or an
 * exception thrown by the called method. dontOverrideDisplayInfo and setForwardedInsets do nothing
 * when LauncherUtilities.FeatureSupport.isRestricted() returns true.
 */
package com.evmerel.launcher2.bubblet;

import android.app.IActivityTaskManager;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.view.IWindow;
import android.view.IWindowSession;
import android.view.SurfaceControl;
import android.view.inputmethod.InputMethodManager;

import app.util3.LauncherUtilities;
import log2.Logger;

import java.lang.reflect.Method;

public class ActivityViewReflection {
    private static final String TAG = "ReflectionForActivityView";

    /**
     * Each cached Method stays null until its wrapper's lookup succeeds. A failed lookup leaves it
     * null, so the next call tries the lookup again.
     */
    public static Method mReparentDisplayContentMethod = null; // IWindowSession.reparentDisplayContent
    public static Method mReportActivityViewMethod = null; // InputMethodManager.reportActivityView
    public static Method mSetSingleTaskMethod = null; // android.app.IActivityTaskManager.setDisplayToSingleTaskInstance
    public static Method mUpdateContentLocationMethod = null; // IWindowSession.updateDisplayContentLocation
    public static Method mSetForwardedInsetsMethod = null; // IWindowManager.setForwardedInsets
    public static Method mDontOverrideDisplayInfoMethod = null; // IWindowManager.dontOverrideDisplayInfo

    public static void dontOverrideDisplayInfo(Object mWindowManagerService, int displayId) {
        // Returning here comes before the lookup, so while restricted the cached Method is never
        // filled in.
        if (LauncherUtilities.FeatureSupport.isRestricted()) {
            return;
        }
        try {
            if (mDontOverrideDisplayInfoMethod == null) {
                // getDeclaredMethod finds only methods declared on that exact class, with
                // parameter types in this exact order. The receiver is typed Object, so one that
                // does not implement the interface makes invoke throw IllegalArgumentException,
                // which the catch below absorbs.
                mDontOverrideDisplayInfoMethod = Class.forName("android.view.IWindowManager").getDeclaredMethod("dontOverrideDisplayInfo", int.class);
            }
            // A Method taken from the interface still dispatches to the receiver's own
            // implementation of it.
            mDontOverrideDisplayInfoMethod.invoke(mWindowManagerService, displayId);
            // Reached only when invoke returns normally.
            Logger.debug(TAG, "dontOverrideDisplayInfo success");
        } catch (Exception e) {
            Logger.w(TAG, "mDontOverrideDisplayInfoMethod exception, ", e);
        }
    }

    public static void reparentDisplayContent(IWindowSession mWindowSession, IWindow mWindow, SurfaceControl surfaceControl, int displayId) {
        try {
            if (mReparentDisplayContentMethod == null) {
                mReparentDisplayContentMethod = Class.forName("android.view.IWindowSession").getDeclaredMethod("reparentDisplayContent", IWindow.class, SurfaceControl.class, int.class);
            }
            // An exception thrown inside the called method arrives wrapped in
            // InvocationTargetException and is caught below like a lookup failure.
            mReparentDisplayContentMethod.invoke(mWindowSession, mWindow, surfaceControl, displayId);
        } catch (Exception e) {
            Logger.w(TAG, "reparentDisplayContent exception, ", e);
        }
    }

    public static void reportActivityView(InputMethodManager inputManager, int width, Matrix matrix) {
        try {
            if (mReportActivityViewMethod == null) {
                mReportActivityViewMethod = Class.forName("android.view.inputmethod.InputMethodManager").getDeclaredMethod("reportActivityView", int.class, Matrix.class);
            }
            // width is autoboxed to Integer for invoke and unboxed again to match the int
            // parameter.
            mReportActivityViewMethod.invoke(inputManager, width, matrix);
        } catch (Exception e) {
            Logger.w(TAG, "reportActivityView exception, ", e);
        }
    }

    public static void setDisplayToSingleTaskInstance(IActivityTaskManager taskService, int displayId) {
        try {
            if (mSetSingleTaskMethod == null) {
                mSetSingleTaskMethod = Class.forName("android.app.IActivityTaskManager").getDeclaredMethod("setDisplayToSingleTaskInstance", int.class);
            }
            mSetSingleTaskMethod.invoke(taskService, displayId);
        } catch (Exception e) {
            Logger.w(TAG, "setDisplayToSingleTaskInstance exception, ", e);
        }
    }

    public static void setForwardedInsets(Object mWindowManagerService, int displayId, Insets initialInsets) {
        if (LauncherUtilities.FeatureSupport.isRestricted()) {
            return;
        }
        try {
            if (mSetForwardedInsetsMethod == null) {
                mSetForwardedInsetsMethod = Class.forName("android.view.IWindowManager").getDeclaredMethod("setForwardedInsets", int.class, Insets.class);
            }
            mSetForwardedInsetsMethod.invoke(mWindowManagerService, displayId, initialInsets);
            Logger.debug(TAG, "setForwardedInsets success");
        } catch (Exception e) {
            Logger.w(TAG, "setForwardedInsets exception, ", e);
        }
    }

    public static void updateDisplayContentLocation(IWindowSession mWindowSession, IWindow mWindow, int locationLeft, int locationTop, int displayId) {
        try {
            if (mUpdateContentLocationMethod == null) {
                // The argument order passed to invoke must follow this signature: window, left,
                // top, then displayId.
                mUpdateContentLocationMethod = Class.forName("android.view.IWindowSession").getDeclaredMethod("updateDisplayContentLocation", IWindow.class, int.class, int.class, int.class);
            }
            mUpdateContentLocationMethod.invoke(mWindowSession, mWindow, locationLeft, locationTop, displayId);
            Logger.debug(TAG, "mUpdateDisplayContentLocationMethod success");
        } catch (Exception e) {
            Logger.w(TAG, "updateDisplayContentLocation exception, ", e);
        }
    }


}
