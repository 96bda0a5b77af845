/*
 * Tracks which activity and package are in the foreground and tells registered listeners when that
 * changes. One lazily built instance registers itself with the activity manager on construction.
 * It prefers the registerVivoProcessObserver method, found by reflection, and falls back to the
 * standard process observer if any step of that fails. The preferred observer is handed the
 * package and class directly, while the fallback only learns that something changed and re-reads
 * the top activity through obtainCurrentAppInfo. Both paths update mCurActivity and mCurPackage
 * and then call dispatchProcessObserverCallbacks, which walks the listener list under mLock.
 */
package com.android.quickstep.doubleswipe;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.app.IVivoProcessObserver;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.evmerel.launcher2.LauncherApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;

import app.uninstall2.AppExecutors;
import app.widget.WidgetInteractionStrategyManager;

public class VivoProcessObserverHelper {
    private static final String TAG = "VivoProcessObserverHelper";
    private static final String RECENT_NO_DISPLAY_ACTIVITY = "com.android.quickstep.recents.RecentsNoDisplayActivity";

    /**
     * Implementations are called while mLock is held. On the preferred path they run on the thread
     * that delivers the observer call; when the change comes through obtainCurrentAppInfo they run
     * on the main thread.
     */
    public interface ProcessObserverCallback {
        /**
         * 前台显示的activity改变了，不一定跟之前的前台activity不同。
         *
         * @param packageName 前台activity所属的package
         * @param className   activity的类名。
         */
        void onForegroundActivityChanged(String packageName, String className);
    }

    private static volatile VivoProcessObserverHelper sInstance;

    private IActivityManager mActivityManager = null;
    private Method mRegisterVivoProcessObserverMethod;
    private Method mUnregisterVivoProcessObserverMethod;
    /**
     * True only when the reflective registration returned without throwing; destoryProcessObserver
     * reads it to choose which observer to unregister.
     */
    private boolean mIsVivoObserverAvailable = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first add, so it stays null until a listener registers; every access is
     * guarded by mLock.
     */
    private ArrayList<ProcessObserverCallback> mProcessObserverCallbacks;
    private Object mLock = new Object();
    private String mCurActivity;
    private String mCurPackage;

    /**
     * The unlocked check skips locking once the instance exists, and volatile makes that check see
     * a fully built object. The second check inside the lock keeps two racing threads from both
     * constructing one.
     */
    public static VivoProcessObserverHelper getInstance() {
        if (sInstance == null) {
            synchronized (VivoProcessObserverHelper.class) {
                if (sInstance == null) {
                    sInstance = new VivoProcessObserverHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Registration comes first so changes are heard from the start; the one-off lookup then fills
     * the current values before any change arrives.
     */
    private VivoProcessObserverHelper() {
        initProcessObserver();
        obtainCurrentAppInfo();
    }

    public void initProcessObserver() {
        try {
            mActivityManager = ActivityManager.getService();
            // Both methods are looked up by name. If either is absent, the NoSuchMethodException
            // lands in the catch and the fallback observer is used.
            mRegisterVivoProcessObserverMethod = Class.forName("android.app.IActivityManager")
                    .getDeclaredMethod("registerVivoProcessObserver", new Class[]{
                            IVivoProcessObserver.class, int.class});
            mUnregisterVivoProcessObserverMethod = Class.forName("android.app.IActivityManager")
                    .getDeclaredMethod("unregisterVivoProcessObserver", new Class[]{
                            IVivoProcessObserver.class});
            mRegisterVivoProcessObserverMethod.invoke(mActivityManager, mVivoProcessObserver, 1);
            LogUtils.i(TAG, " register vivoProcessObserver");
            mIsVivoObserverAvailable = true;
        } catch (Exception e) {
            LogUtils.e(TAG, " register vivoProcessObserver failed, " + e);
            // A null manager means getService itself failed, so there is nothing to register the
            // fallback with, and neither observer is registered.
            if (mActivityManager != null) {
                try {
                    mActivityManager.registerProcessObserver(mProcessObserver);
                    mIsVivoObserverAvailable = false;
                } catch (Exception err) {
                    LogUtils.e(TAG, " register ProcessObserver failed, " + err);
                }
            }
        }
    }

    /**
     * Fallback observer. Its foreground callback carries no component, so it re-queries the top
     * activity and dispatches whatever it finds, even when the package has not changed.
     */
    private IProcessObserver mProcessObserver = new IProcessObserver.Stub() {

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid,
                                                  boolean foregroundActivities) {
            obtainCurrentAppInfo();
        }

        @Override
        public void onProcessDied(int pid, int uid) {

        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
        }

        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName,
                String processName) {
        }

    };

    private IVivoProcessObserver mVivoProcessObserver = new IVivoProcessObserver.Stub() {
        @Override
        public void onForegroundActivitiesChanged(int pid, int uid,
                                                  boolean foregroundActivities, String packageName, String processName,
                                                  ComponentName cpn) {
            // The widget manager is told about every call, including moves to the background and
            // the filtered activity, before any filtering below.
            WidgetInteractionStrategyManager.getInstance(LauncherApplication.getInstance())
                    .recordForeground(foregroundActivities, packageName);
            String className = cpn.getClassName();
            // The recents placeholder activity is dropped, so it never replaces the stored app or
            // reaches listeners.
            if (RECENT_NO_DISPLAY_ACTIVITY.equals(className)) {
                LogUtils.d(TAG, "filter no display activity");
                return;
            }
            // Only a move to the foreground by a different package is dispatched. A second
            // activity of the same package, or a process leaving the foreground, leaves the stored
            // values and the listeners untouched.
            if (foregroundActivities && !TextUtils.equals(mCurPackage, packageName)) {
                if (LogUtils.sDebug) {
                    LogUtils.i(TAG, "onForegroundActivitiesChanged  " +
                            ",pid = " + pid +
                            " ,uid = " + uid +
                            " ,foregroundActivities = " + foregroundActivities +
                            " ,packageName = " + packageName +
                            " ,processName = " + processName +
                            " ,cpn = " + cpn);
                }
                mCurActivity = cpn.getClassName();
                mCurPackage = cpn.getPackageName();
                // Dispatched directly on the observer's calling thread rather than posted to
                // mHandler as obtainCurrentAppInfo does.
                dispatchProcessObserverCallbacks(packageName, cpn.getClassName());
            }
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes,
                                                String packageName, String processName) {
        }

        @Override
        public void onProcessCreated(int pid, int uid, String packageName, String processName) {
        }

        @Override
        public void onProcessDied(int pid, int uid, String packageName, String processName) {
        }
    };

    /**
     * 回调通知当前的foreground activity改变了。
     *
     * @param packageName 对应的activity的packageName
     * @param className   对应activity的类名。
     */
    private void dispatchProcessObserverCallbacks(String packageName, String className) {
        // Because listeners run while mLock is held, add and remove calls from other threads wait
        // until the whole round finishes.
        synchronized (mLock) {
            if (mProcessObserverCallbacks != null) {
                for (ProcessObserverCallback callback : mProcessObserverCallbacks) {
                    callback.onForegroundActivityChanged(packageName, className);
                }
            }
        }
    }

    public void addProcessObserverCallback(ProcessObserverCallback callback) {
        synchronized (mLock) {
            if (mProcessObserverCallbacks == null) {
                mProcessObserverCallbacks = new ArrayList<>();
            }
            // contains compares with equals, so registering the same listener twice keeps one
            // entry, and it is called once per change.
            if (!mProcessObserverCallbacks.contains(callback)) {
                mProcessObserverCallbacks.add(callback);
            }
        }
    }

    public void removeProcessObserverCallback(ProcessObserverCallback callback) {
        synchronized (mLock) {
            if (mProcessObserverCallbacks != null && mProcessObserverCallbacks.contains(callback)) {
                mProcessObserverCallbacks.remove(callback);
            }
        }
    }

    public void destoryProcessObserver() {
        if (mIsVivoObserverAvailable) {
            try {
                mUnregisterVivoProcessObserverMethod.invoke(mActivityManager, mVivoProcessObserver);
                LogUtils.i(TAG, " unregister vivoProcessObserver ");
            } catch (Exception e) {
                LogUtils.e(TAG, " unregister vivoProcessObserver failed, " + e);
            }
        } else {
            try {
                mActivityManager.unregisterProcessObserver(mProcessObserver);
                LogUtils.i(TAG, " unregister ProcessObserver ");
            } catch (Exception e) {
                LogUtils.e(TAG, " unregister ProcessObserver failed, " + e);
            }
        }
    }

    public boolean isVivoProcessObserverAvailable() {
        return mIsVivoObserverAvailable;
    }

    public void obtainCurrentAppInfo() {
        AppExecutors.execute(() -> {
            ComponentName componentName = Utilities.getTopActivityComponent();//获取顶部Activity信息
            // A null component ends the task early, keeping the previous values and skipping
            // dispatch.
            if (componentName == null) {
                LogUtils.w(TAG, "obtainCurrentAppInfo, componentName is null.");
                return;
            }
            final String className = componentName.getClassName();
            final String packageName = componentName.getPackageName();
            mCurActivity = className;
            mCurPackage = packageName;
            LogUtils.i(TAG, "obtainCurrentAppInfo, mCurActivity=" + mCurActivity + ", mCurPackage=" + mCurPackage);
            // The dispatch is posted to the main looper, so listeners reached through this path
            // run on the main thread.
            mHandler.post(() -> dispatchProcessObserverCallbacks(packageName, className));
        });
    }

    public String getCurActivity() {
        return mCurActivity;
    }

    public String getCurPackage() {
        return mCurPackage;
    }
}
