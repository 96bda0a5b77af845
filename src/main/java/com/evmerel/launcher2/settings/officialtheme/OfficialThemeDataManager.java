/*
 * Lazily created singleton that talks to the resource-platform service from ResPlatServiceManager
 * to apply a theme, fetch the current theme's info, or find the installed theme item now in use.
 * Public requests run on HeavyWorker, the service answers through a ResponseCallback.Stub, and
 * results and failures reach the caller's ResultCallback by being posted on the shared
 * SerialTaskQueue. getCurThemeResInfo chains two calls: it lists local theme resources, then asks
 * for the current theme and searches that list for it.
 */
package com.evmerel.launcher2.settings.officialtheme;

import app.launcher.util.HeavyWorker;
import app.launcher.util.SerialTaskQueue;

import android.os.RemoteException;

import app.theme.ResPlatServiceManager;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.settings.officialtheme.bean.ResItem;
import com.evmerel.launcher2.settings.officialtheme.bean.ResourceListVo;
import com.evmerel.theme.resplatform.ResponseCallback;

import java.util.ArrayList;

import app.util3.GsonUtils;

import log2.Logger;

public class OfficialThemeDataManager {
    public final static String TAG = "OfficialThemeDataManager";
    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile OfficialThemeDataManager sInstance;
    private ResPlatServiceManager mResPlatManager;
    /**
     * Shared by every request; callbacks are posted here instead of running directly inside the
     * service's onResponse or inside a catch block.
     */
    private SerialTaskQueue mHandler = new SerialTaskQueue();
    public final static String METHOD_GET_CUR_THEME = "getCurThemeInfo";
    /**
     * Resource type argument that getCurThemeResInfo passes to requestLocalResList.
     */
    public final static int RES_TYPE_THEME = 105;

    private OfficialThemeDataManager() {
        mResPlatManager = ResPlatServiceManager.getInstance();
    }

    // Finds the item in the list whose id matches the current theme and reports it.
    private void getCurThemeInfo(ArrayList<ResItem> resourceCenterList, final ResultCallback<ResItem> callback) {
        try {
            // Called from inside the local-list reply, so this second request is made on the
            // thread delivering that reply, not on HeavyWorker.
            mResPlatManager.getResPlatService().invokeMethod(METHOD_GET_CUR_THEME, null, new ResponseCallback.Stub() {
                @Override
                public void onResponse(String response) {
                    CurThemeInfoRes resRes = GsonUtils.fromJson(response, CurThemeInfoRes.class);
                    for (ResItem item : resourceCenterList) {
                        // Matches on equal ids; for example, a current id X checked against items
                        // [A, X, X] reports the first X.
                        if (item.mResId.equals(resRes.getResId())) {
                            mHandler.postTask(() -> callback.onResponse(item));
                            // Only the first matching item is reported; if none matches, a
                            // failure is reported instead.
                            return;
                        }
                    }
                    mHandler.postTask(() -> callback.onFailure());
                }
            });
        } catch (RemoteException e) {
            // A remote error here is reported as a failure of the whole getCurThemeResInfo
            // request.
            Logger.error(TAG, "error " + e.getMessage());
            mHandler.postTask(() -> callback.onFailure());
        }
    }

    public static OfficialThemeDataManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner one, under the lock,
        // stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (OfficialThemeDataManager.class) {
                if (sInstance == null) {
                    sInstance = new OfficialThemeDataManager();
                }
            }
        }
        return sInstance;
    }

    public void applyTheme(String itemString, String extra, final ResultCallback<String> callback) {
        HeavyWorker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mResPlatManager.getResPlatService().applyRes(itemString, extra, new ResponseCallback.Stub() {
                        @Override
                        public void onResponse(String s) {
                            Logger.debug(TAG, " response:" + s);
                            mHandler.postTask(() -> callback.onResponse(s));
                        }
                    });
                } catch (RemoteException | NullPointerException e) {
                    // The NullPointerException is caught along with RemoteException, covering a
                    // null service from getResPlatService, and both are reported as a failure.
                    Logger.warn(TAG, "desktopSwitch: e = " + e);
                    mHandler.postTask(() -> callback.onFailure());
                }
            }
        });
    }

    public void getCurThemeResInfo(final ResultCallback<ResItem> callback1) {
        HeavyWorker.post(() -> {
            try {
                Logger.debug(TAG, "startRequestLocal  start");
                mResPlatManager.getResPlatService().requestLocalResList(RES_TYPE_THEME, LauncherApplication.getInstance().getPackageName(), new ResponseCallback.Stub() {
                    @Override
                    public void onResponse(String response) throws RemoteException {
                        Logger.debug(TAG, "startRequestLocal onResponse  response: " + response);
                        ResourceListVo resourceListVo = GsonUtils.fromJson(response, ResourceListVo.class);

                        // A reply that does not parse, or that carries no list, is logged and ends
                        // here without a second service call.
                        if (resourceListVo == null) {
                            Logger.error(TAG, " failed, resourceListVo == null");
                            return;
                        }

                        if (resourceListVo.mResourceCenterList == null) {
                            Logger.error(TAG, " failed, resourceCenterList == null");
                            return;
                        }

                        Logger.debug(TAG, " success, size: " + resourceListVo.mResourceCenterList.size());
                        Logger.debug(TAG, " filterOfficialThemes:" + resourceListVo.toString());

                        // Hands the parsed list to the private overload, which asks for the
                        // current theme and reports the matching item.
                        getCurThemeInfo(resourceListVo.mResourceCenterList, callback1);
                    }
                });
            } catch (Exception e) {
                // Catching Exception covers both a remote error and a null service while the list
                // request is sent.
                Logger.error(TAG, " exception:" + e);
                mHandler.postTask(() -> callback1.onFailure());
            }
        });
    }

    public void getCurThemeInfo(final ResultCallback<CurThemeInfoRes> callback) {
        // Checked on the calling thread before anything is posted; when the service is null the
        // request ends after logging.
        if (mResPlatManager.getResPlatService() == null) {
            Logger.error(TAG, "getCurThemeInfo: getResPlatformInterface() null");
            return;
        }

        HeavyWorker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug(TAG, "getCurThemeInfo start");
                    mResPlatManager.getResPlatService().invokeMethod(METHOD_GET_CUR_THEME, null, new ResponseCallback.Stub() {
                        @Override
                        public void onResponse(String response) throws RemoteException {
                            Logger.debug(TAG, "getCurThemeInfo response：" + response);
                            CurThemeInfoRes resRes = GsonUtils.fromJson(response, CurThemeInfoRes.class);
                            mHandler.postTask(() -> callback.onResponse(resRes));
                        }
                    });
                } catch (RemoteException e) {
                    Logger.error(TAG, "error " + e.getMessage());
                    mHandler.postTask(() -> callback.onFailure());
                }
            }
        });
    }
}
