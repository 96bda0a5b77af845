/*
 * Calls freeform window features through reflection, and the static block picks which paths exist
 * based on the SDK level. On newer SDKs it obtains a manager singleton, on which callbacks are
 * registered later. On older SDKs it keeps a window manager method for registering callbacks. On
 * either path, the window manager method that lists freeform tasks is resolved first.
 * getFreeformPackageList maps that task list to package names, and falls back to a stack query
 * when the method is absent. The two adapter classes give empty bodies for every callback, so a
 * subclass need override only the events it uses.
 */
package com.android.quickstep.compat;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.IVivoFreeformCallback;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.utils.MethodKey;
import com.android.quickstep.recents.utils.ReflectUtils;
import com.android.quickstep.utils.FeatureUtils;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.ReflectionsForCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import vivo.app.vivofreeform.VivoFreeformTaskInfo;

public class VivoFreeformCompat {
    private static final String TAG = "FreeformCompat";

    /**
     * Each of these stays null if its lookup failed or was never attempted, and each public method
     * checks its field before use.
     */
    private static Method sGetVivoFreeformTasks;
    private static Method sRegisterVivoFreeformCallback;
    private static Object sVivoFreeformManagerInstance;
    static private Method sGetInstance;

    static {
        try {
            // If this lookup throws, the catch skips everything after it, so neither the manager
            // instance nor the callback method gets set.
            sGetVivoFreeformTasks = IWindowManager.class.getDeclaredMethod("getVivoFreeformTasks");
            if (FeatureUtils.SDK_AT_LEAST_U) {
                Class<?> clz = Class.forName("vivo.app.vivofreeform.VivoFreeformManager");
                if (sGetInstance == null) {
                    sGetInstance = clz.getDeclaredMethod("getInstance");
                }
                sGetInstance.setAccessible(true);
                // Invoked with a null receiver as a static method; the returned singleton is the
                // object registerFreeformManagerCallback calls into.
                sVivoFreeformManagerInstance = sGetInstance.invoke(null);
            } else {
                sRegisterVivoFreeformCallback = IWindowManager.class.getDeclaredMethod("registerVivoFreeformCallback",
                        IVivoFreeformCallback.class);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "multi freeform not support");
        }
    }

    /**
     * Returns the package names of freeform tasks. When the reflected method exists, each Bundle's
     * task info parcelable is mapped to its root task's top activity, and entries without a
     * component are skipped. A null or empty list, or any exception, produces an empty list.
     * Without the method, it asks ActivityManagerWrapper for a single stack package name and wraps
     * it when it is non-empty.
     */
    public static List<String> getFreeformPackageList() {
        if (sGetVivoFreeformTasks != null) {
            IWindowManager windowManager = WindowManagerGlobal.getWindowManagerService();
            if (windowManager != null) {
                try {
                    sGetVivoFreeformTasks.setAccessible(true);
                    List<Bundle> vivoFreeformList = (List<Bundle>) sGetVivoFreeformTasks.invoke(windowManager);
                    if (vivoFreeformList != null && !vivoFreeformList.isEmpty()) {
                        List<String> packageList = new ArrayList<>();
                        for (Bundle vivoFreeform : vivoFreeformList) {
                            ComponentName cn = ReflectionsForCompat.getRootTaskTopActivity(
                                    vivoFreeform.getParcelable("vivo_freeform_task_info"));
                            if (cn != null) {
                                packageList.add(cn.getPackageName());
                            }
                        }
                        // This list can be empty when no bundle resolved a component. It is a
                        // mutable ArrayList, while the fallback results are a fixed-size
                        // Arrays.asList or the immutable Collections.emptyList.
                        return packageList;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "invoke getFreeformTasks exception: " + e);
                }
            }
        } else {
            String pkgName = ActivityManagerWrapper.getInstance().getStackPackageName(5, 0);
            if (!TextUtils.isEmpty(pkgName)) {
                return Arrays.asList(pkgName);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Does nothing on SDK_AT_LEAST_U, where the static block never sets this method, or when the
     * window manager service is null. An exception thrown during the call is logged and not
     * rethrown.
     */
    public static void registerFreeformCallback(IVivoFreeformCallback callback) {
        if (sRegisterVivoFreeformCallback == null) {
            return;
        }

        IWindowManager windowManager = WindowManagerGlobal.getWindowManagerService();
        if (windowManager == null) {
            return;
        }

        try {
            sRegisterVivoFreeformCallback.setAccessible(true);
            sRegisterVivoFreeformCallback.invoke(windowManager, callback);
        } catch (Exception e) {
            LogUtils.e(TAG, "registerFreeformCallback exception " + e);
        }
    }

    /**
     * Resolves the callback interface by name and builds the MethodKey on every call. An exception
     * from resolving the class or from the call is logged, and the callback stays unregistered.
     */
    public static void registerFreeformManagerCallback(vivo.app.vivofreeform.IVivoFreeformCallback callback) {
        // Null on older SDKs, or when the static block failed before reaching the manager lookup.
        if (sVivoFreeformManagerInstance == null) {
            return;
        }

        try {
            MethodKey key = new MethodKey("registerVivoFreeformCallback", new Class[]{
                    Class.forName("vivo.app.vivofreeform.IVivoFreeformCallback")
            });
            ReflectUtils.invokeMethod(sVivoFreeformManagerInstance, (String) null, key, new Object[]{callback});
        } catch (Exception e) {
            LogUtils.e(TAG, "registerFreeformManagerCallback exception " + e);
        }
    }

    /**
     * Empty implementation of the window manager callback stub, for use with
     * registerFreeformCallback.
     */
    public static class VivoFreeformCallbackAdapter extends IVivoFreeformCallback.FreeformCallbackStub {
        @Override
        public void onVivoFreeformAdded(boolean isNeesAdjust) throws RemoteException {

        }

        @Override
        public void onVivoFreeformRemoved(boolean isNeesAdjust) throws RemoteException {

        }

        @Override
        public void onMovableIconShowOrHideDescriptions(boolean isShow) throws RemoteException {

        }

        @Override
        public void getMaxVivoFreeformNum(int num) throws RemoteException {

        }

        @Override
        public void onVivoFreeformMinimized(ComponentName componentName, int flag, int displayId) throws RemoteException {

        }

        @Override
        public void onVivoFreeformUnMinimized(int taskId) throws RemoteException {

        }

        @Override
        public void onVivoFreeformFocusChanged(int taskId) throws RemoteException {

        }

        @Override
        public void notifyVivoFreeFormMinimizeStatus(Bundle bundle) throws RemoteException {

        }
    }

    /**
     * Empty implementation of the manager's callback stub, for use with
     * registerFreeformManagerCallback. Its added and removed events also carry a displayId, and it
     * has extra state and persistence-map events.
     */
    public static class VivoFreeformManagerCallbackAdapter extends vivo.app.vivofreeform.IVivoFreeformCallback.Stub {

        @Override
        public void onVivoFreeformAdded(boolean isNeesAdjust, int displayId) throws RemoteException {

        }

        @Override
        public void onVivoFreeformRemoved(boolean isNeesAdjust, int displayId) throws RemoteException {

        }

        @Override
        public void onMovableIconShowOrHideDescriptions(boolean isShow) throws RemoteException {

        }

        @Override
        public void getMaxVivoFreeformNum(int num) throws RemoteException {

        }

        @Override
        public void onVivoFreeformMinimized(ComponentName componentName, int flag, int displayId) throws RemoteException {

        }

        @Override
        public void onVivoFreeformUnMinimized(int taskId) throws RemoteException {

        }

        @Override
        public void onVivoFreeformFocusChanged(int taskId) throws RemoteException {

        }

        @Override
        public void notifyVivoFreeFormMinimizeStatus(Bundle bundle) throws RemoteException {

        }

        @Override
        public void onVivoFreeformStateChanged(int state, VivoFreeformTaskInfo vivoFreeformTaskInfo) throws RemoteException {

        }

        @Override
        public void onVivoFreeformPersistenceMapChanged(List<Bundle> list) throws RemoteException {

        }
    }

}
