/*
 * Tracks the cloned-app user on the device and a list of packages that may run as second
 * instances. Construction through getInstance reads, by reflection on UserManager, whether that
 * user exists and what its user id is, and stores both in static fields that the static helpers
 * read later. The package list starts from three built-in names and is replaced by a whitelist
 * fetched from a bound service. bindQureyService connects, the connection pulls the list,
 * re-registers the update callback and unbinds, and each later whitelist notification starts the
 * same bind again.
 */
package com.android.quickstep.vivo.recents.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.IPackageManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserManager;

import com.android.launcher3.util.LogUtils;
import com.vivo.doubleinstance.aidl.IDIWhitelistQueryCallback;
import com.vivo.doubleinstance.aidl.IDIWhitelistQueryFunc;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class to do double app functions
 */
public class DoubleAppUtils {
    private static final String TAG = "DoubleAppUtils";
    private static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";
    /**
     * Fixed user id that isCloneApp compares against; it is separate from mDoubleAppUserId, which
     * is read from the system at run time.
     */
    private static final int CLONEDPROFILE_USER_ID = 999;

    private static boolean isDoubleAppUserExist;
    /**
     * Static, so every caller shares the value set by the last getDoubleAppUserIdRef call; before
     * any instance is built it is the int default 0, and after a failed lookup it is -10000.
     */
    private static int mDoubleAppUserId;

    private Context mContext;

    private static DoubleAppUtils sDoubleAppUtils;
    private static final Object LOCK = new Object();

    /**
     * Non-null only between onServiceConnected and unbindQureyService, which sets it back to null;
     * the methods that use it log and return early while it is null.
     */
    private static IDIWhitelistQueryFunc queryFunc = null;
    /**
     * Built-in package names used until a whitelist arrives; initDoubleInstanceAppList puts a new
     * list object in this field rather than refilling this one.
     */
    private List<String> mDoubleInstanceAppsList = new ArrayList<String>(Arrays.asList(
            "com.tencent.mm", "com.tencent.mobileqq", "com.taobao.taobao"));

    private DoubleAppUtils(Context context) {
        mContext = context.getApplicationContext();
        init();
    }

    public void init() {
        isDoubleAppUserExistRef(mContext);
        getDoubleAppUserIdRef(mContext);
    }

    /**
     * Lazy creation checked twice, the second time under LOCK; only the first caller's context is
     * used, and the constructor keeps its application context.
     */
    public static DoubleAppUtils getInstance(Context context) {
        if (sDoubleAppUtils == null) {
            synchronized (LOCK) {
                if (sDoubleAppUtils == null) {
                    sDoubleAppUtils = new DoubleAppUtils(context);
                }
            }
        }
        return sDoubleAppUtils;
    }

    public static boolean isCloneApp(int userId) {
        return userId == CLONEDPROFILE_USER_ID;
    }

    /**
     * Asks the package service whether the package in WECHAT_PACKAGE_NAME is available for the
     * user in mDoubleAppUserId, so the answer depends on getInstance having run first; any
     * exception from the call is logged and gives false.
     */
    public static boolean isDoubleWechatExist() {
        IPackageManager pm = IPackageManager.Stub.asInterface(
                ServiceManager.getService("package"));

        boolean result = false;
        try {
            result = pm.isPackageAvailable(WECHAT_PACKAGE_NAME, mDoubleAppUserId);
        } catch (Exception e) {
            LogUtils.i(TAG, "isPackageAvailable(), e = " + e);
        }

        LogUtils.i(TAG, "isPackageAvailable = " + result);
        return result;
    }

    public static int getDoubleAppUserId() {
        return mDoubleAppUserId;
    }

    // The UserManager method is hidden, so it is looked up by reflection.
    public boolean isDoubleAppUserExistRef(Context context) {
        // Reset first so that a missing method or a failed call leaves false rather than an
        // earlier result.
        isDoubleAppUserExist = false;
        try {
            Method method = null;
            Class<?> clsSttingFeatueFlag = Class.forName("android.os.UserManager");
            if (null != clsSttingFeatueFlag) {
                for (Method m : clsSttingFeatueFlag.getDeclaredMethods()) {
                    if ("isDoubleAppUserExist".equals(m.getName())) {
                        method = m;
                        break;
                    }
                }
            }

            if (method != null) {
                UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
                if (um == null) {
                    LogUtils.d(TAG, "can't get UserManager instance , return FALSE.");
                }
                // The reflective result is turned into text and parsed, so anything other than a
                // Boolean true, null included, gives false.
                isDoubleAppUserExist = Boolean.valueOf(String.valueOf(
                        method.invoke(um)));
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "-isDoubleAppUserExistRef-e = " + e);
            e.printStackTrace();
        }
        LogUtils.d(TAG, "isDoubleAppUserExistRef-isDoubleAppUserExist = " + isDoubleAppUserExist);
        return isDoubleAppUserExist;
    }

    public int getDoubleAppUserIdRef(Context context) {
        // -10000 is the value left when the hidden method is absent or the call throws.
        mDoubleAppUserId = -10000;

        try {
            Method method = null;
            Class<?> clsSttingFeatueFlag = Class.forName("android.os.UserManager");
            if (null != clsSttingFeatueFlag) {
                // This loop has no break, so if several declared methods share the name, the last
                // one found is used.
                for (Method m : clsSttingFeatueFlag.getDeclaredMethods()) {
                    if ("getDoubleAppUserId".equals(m.getName())) {
                        method = m;
                    }
                }
            }

            if (method != null) {
                UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
                if (um == null) {
                    LogUtils.d(TAG, "can't get UserManager instance , return FALSE.");
                }
                // Parsed through String.valueOf, so a null result throws NumberFormatException,
                // which is caught below and leaves -10000.
                mDoubleAppUserId = Integer.valueOf(String.valueOf(
                        method.invoke(um)));
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "-getDoubleAppUserIdRef-e = " + e);
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getDoubleAppUserIdRef-doubleAppUserId = " + mDoubleAppUserId);

        return mDoubleAppUserId;
    }

    // Fetches the whitelist once, re-registers the update callback and unbinds again.
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "service connected");
            queryFunc = IDIWhitelistQueryFunc.Stub.asInterface(service);

            // Both calls need queryFunc, which unbindQureyService clears, so unbinding has to come
            // last.
            initDoubleInstanceAppList();
            registerUpdateCallback();

            unbindQureyService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "service disconnected");
        }
    };

    public void registerUpdateCallback() {
        if (queryFunc == null) {
            LogUtils.i(TAG, "queryFunc = null, return");
            return;
        }

        try {
            // Every connection runs this, so the callback is removed before it is added again; a
            // failed removal is only logged and registration still goes ahead.
            queryFunc.unregisterCallback(mQueryCallBack);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "unregisterCallback error. e = " + e);
        }

        try {
            queryFunc.registerCallback(mQueryCallBack);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "registerCallback error. e = " + e);
        }
    }

    private IDIWhitelistQueryCallback.CallbackStub mQueryCallBack = new IDIWhitelistQueryCallback.CallbackStub () {
        @Override
        public void onErrorCode(int userId) {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onEnabledChanged(boolean isForbidden) {
        }

        @Override
        public void onWhitelistReceived(List<String> packages) {
            // The pushed package list is not used here; a fresh bind is started on an AsyncTask
            // thread and the list is read again once the service connects.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    bindQureyService();
                }
            });
        }
    };

    public void bindQureyService() {
        Intent it = new Intent("com.vivo.doubleinstance.WhitelistQureyService");
        it.setClassName("com.vivo.doubleinstance",
                "com.vivo.doubleinstance.WhitelistQureyService");

        // BIND_AUTO_CREATE starts the service if it is not running; the rest of the work happens
        // later in conn.onServiceConnected.
        mContext.bindService(it, conn, Context.BIND_AUTO_CREATE);
    }

    public void unbindQureyService() {
        mContext.unbindService(conn);
        queryFunc = null;
    }

    /**
     * Returns the current list object itself, so a caller that holds it keeps seeing the old list
     * after a refresh replaces the field.
     */
    public List<String> getDoubleInstanceAppsList() {
        return mDoubleInstanceAppsList;
    }

    public void initDoubleInstanceAppList() {
        if (queryFunc == null) {
            LogUtils.i(TAG, "queryFunc = null, return");
            return;
        }
        // The old list is cleared before the fetch, so if getWhitelist throws, the field ends up
        // as a new empty list rather than the built-in names.
        mDoubleInstanceAppsList.clear();
        List<String> list = new ArrayList<String>();
        try {
            list = queryFunc.getWhitelist();
            LogUtils.d(TAG, "getDoubleInstanceAppList = " + list);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getDoubleInstanceAppList error. e = " + e);
        }
        mDoubleInstanceAppsList = list;
    }
}
