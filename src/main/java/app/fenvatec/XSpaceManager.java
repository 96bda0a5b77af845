/*
 * Keeps the launcher's link to a separate remote service and mirrors its state: a singleton
 * watches seven content URIs, binds or unbinds the service, and caches whether XSpace is opened,
 * slide-enabled and supported. Changes arrive through the content observer on the main looper. It
 * hands slow provider queries to HeavyWorker and hotseat work back to the Launcher handler, while
 * the remote side calls in through clientCallback on binder threads. Apps being moved into XSpace
 * stay in xSpaceMovingApps until the move fails or is reset; then they are rebound to the
 * workspace unless their uid is in the hidden-app map. fenvaTecInterface is the shared handle:
 * non-null means bound, and it is cleared on disconnect, binding death, binder death and the
 * remote reset callback.
 */
package app.fenvatec;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.Trace;
import android.view.animation.PathInterpolator;

import androidx.annotation.Nullable;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.hotseat.Hotseat;

import anim2.AnimatorCallbackAdapter;
import app.collection.VersionedList;
import bezier.BezierUtils;
import app.uninstall2.AppExecutors;
import app.hide.HideAppsHelper;
import keyguard.KeyguardStateChanged;
import log2.Logger;
import app.util3.SpProxy;
import sysutil.SystemServices;
import app.launcher.util.HeavyWorker;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 简介：提供与vs助手的交互操作
 */
public final class XSpaceManager {
    private static final String TAG = "XSpaceManager";

    //单例标记
    public static volatile XSpaceManager instance = null;
    /**
     * Null means not yet read. isXSpaceOpened then returns false and starts a background query
     * until a value is stored here by that query, refreshSettings, setXSpaceOpenedFlag or the
     * func-enable URI.
     */
    public Boolean xSpaceOpened;
    /**
     * Set while that background query is pending, so repeat calls return false without queuing
     * another query; the query clears it after storing the value.
     */
    public boolean openedQuerying;
    /**
     * Same null-means-unknown rule as xSpaceOpened. It is filled by isXSpaceSlideEnabled,
     * refreshSettings, refreshXSpaceSlideEnabled or the slide-change URI.
     */
    public Boolean xSpaceSlideEnabled;
    /**
     * Guards the slide query the same way openedQuerying guards the opened query.
     */
    public boolean slideQuerying;
    //是否支持XSpace
    public boolean xSpaceSupported;
    //vs的服务句柄
    public VirtualSystemInterface fenvaTecInterface;
    //vs的服务回调
    public ClientCallback clientCallback = new ClientCallback.Stub() {
        // Posts onWorkspaceChanged onto the workspace view's queue; when the Launcher or its
        // workspace is missing the call does nothing.
        @Override
        public void onPlayAnimStep3() throws RemoteException {
            Logger.debug(TAG, "receive remote call start play anim step3");
            // Binder thread: the workspace is told on its own thread.
            final Launcher launcher = Launcher.getInstance();
            if (launcher != null && launcher.getWorkspace() != null) {
                launcher.getWorkspace().post(() -> launcher.getWorkspace().onWorkspaceChanged());
            }
        }

        // Called on a binder thread; playExitScaleAnim builds the animation here but posts its
        // start to the Launcher handler.
        @Override
        public void onStartIconScaleAnim() throws RemoteException {
            Logger.debug(TAG, "startIconScaleAnim: ");
            playExitScaleAnim();
        }

        // Only forgets the remote handle; the binding and shouldReBindRemoteProcess are left as
        // they are, so a later bindRemoteService sees a null handle and binds again.
        @Override
        public void onResetStateWhenException() throws RemoteException {
            Logger.debug(TAG, "resetStateWhenException releaseBinderInterface");
            clearFenvaTecInterface();
        }
    };
    /**
     * Set by bindRemoteService and cleared by unBindRemoteService; onServiceDisconnected schedules
     * a reconnect only while it is true.
     */
    public boolean shouldReBindRemoteProcess = false;
    //vs的服务链接句柄
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        // Disconnects counted in the current 180000 ms window, which opens at lastDisconnectTime;
        // both live only in this connection object.
        public int disconnectCount;
        public long lastDisconnectTime;

        // Wraps the binder, registers clientCallback, then links deathRecipient. If
        // registerCallback throws, the link step is skipped but the handle stays set.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.debug(TAG, "onServiceConnected connected with virtual system service");
            fenvaTecInterface = VirtualSystemInterface.Stub.asInterface(iBinder);
            try {
                fenvaTecInterface.registerCallback(clientCallback);
                iBinder.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                Logger.errorWithThrowable(TAG, "set client callback error", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.debug(TAG,
                    "onServiceDisconnected.begin mShouldReBindRemoteProcess="
                            + shouldReBindRemoteProcess
                            + ",countReconnForDisconnectInThreeMin=" + disconnectCount
            );
            // The handle is dropped before the throttle check, so even a disconnect that is not
            // retried leaves the manager unbound.
            clearFenvaTecInterface();
            // 三分钟内断开次数过多时不再重连
            long nowTime = System.currentTimeMillis();
            // Example: on the first disconnect lastDisconnectTime is 0, so the gap exceeds 180000,
            // the count resets, the window starts now and the count becomes 1. Disconnects 2 to 6
            // inside the window raise it to 6. The seventh finds 6 > 5 and returns, so no
            // reconnect is scheduled until a disconnect more than 180000 ms after the window start
            // resets the count.
            if ((nowTime - lastDisconnectTime) > 180000L) {
                disconnectCount = 0;
                lastDisconnectTime = nowTime;
            } else if (disconnectCount > 5) {
                Logger.warn(TAG, "onServiceDisconnected failed countDisconnectInThreeMin=" + disconnectCount);
                return;
            }
            disconnectCount++;

            // The reconnect runs 3000 ms later on the Launcher handler through
            // tryConnectToRemoteService with both checks on, so it is skipped when XSpace is not
            // known to be opened or isDefaultHomeFenvaTecLauncher is false.
            if (shouldReBindRemoteProcess) {
                Launcher launcher = Launcher.getInstance();
                if (launcher != null && launcher.getHandler() != null) {
                    Logger.debug(TAG, "onServiceDisconnected reconnect ");
                    launcher.getHandler().postDelayed(() -> reconnect(), 3000L);
                }
            }
        }

        // Gives up when the Launcher is gone by the time the delayed post runs.
        private void reconnect() {
            Launcher launcher = Launcher.getInstance();
            if (launcher == null) {
                return;
            }
            tryConnectToRemoteService(true, true);
        }

        // The death link is removed while the handle still exists, because clearFenvaTecInterface
        // drops the binder reference that unlinkToDeath needs.
        @Override
        public void onBindingDied(ComponentName name) {
            Logger.debug(TAG, "ServiceConnection onBindingDied componentName:" + name);
            if (fenvaTecInterface != null) {
                fenvaTecInterface.asBinder().unlinkToDeath(deathRecipient, 0);
            }
            clearFenvaTecInterface();
        }
    };

    /**
     * Built on a main-looper Handler, so onChange runs on the main thread. Provider queries are
     * pushed to HeavyWorker, and hotseat changes go to the Launcher handler.
     */
    public ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Logger.debug(TAG,
                    "XSpaceContentObserver onChange: " + uri + ":launcher == null:" + (Launcher.getInstance() == null));
            // Every branch needs the Launcher, so changes arriving before it exists are dropped.
            if (Launcher.getInstance() == null) {
                return;
            }

            if (uri == null) {
                return;
            }

            // Matching is by exact string. The observers are registered with descendants enabled,
            // but a descendant URI equals none of these and falls through without action.
            String uriStr = uri.toString();
            if ("content://com.vivo.xspace.dataprovider/key_dock_show_xspace_slide".equals(uriStr)) {
                HeavyWorker.post2(() -> verifyDockSlide());
            } else if ("content://com.vivo.xspace.dataprovider/key_app_move_in_xspace_fail".equals(uriStr)) {
                HeavyWorker.post2(() -> handleMoveAppFailed());
            } else if ("content://com.vivo.xspace.dataprovider/key_dock_hide_xspace".equals(uriStr)) {
                // Hide and show go straight to the Launcher handler because they only touch the
                // hotseat; hide also unbinds the service.
                Launcher.getInstance().getHandler().post(() -> onDockHide());
            } else if ("content://com.vivo.xspace.dataprovider/key_dock_show_xspace".equals(uriStr)) {
                Launcher.getInstance().getHandler().post(() -> onDockShow());
            } else if ("content://com.vivo.xspace.dataprovider/key_xspace_dock_slide_change".equals(uriStr)) {
                // Unlike the other query branches, this one reads the setting on the main thread.
                // When sliding is now off and the hotseat is mid-hide, the XSpace dock is made not
                // visible at once.
                xSpaceSlideEnabled = XSpaceHelper.isDockSlideSupport(LauncherApplication.getInstance());
                Launcher launcher = Launcher.getInstance();
                if (!xSpaceSlideEnabled && launcher != null) {
                    Hotseat hotseat = launcher.getHotseat();
                    if (hotseat != null && hotseat.isHiding()) {
                        hotseat.setXSpaceVisible(false, false);
                    }
                }
            } else if ("content://com.vivo.xspace.dataprovider/key_xspace_func_enable_state".equals(uriStr)) {
                // The query result replaces xSpaceOpened directly; openedQuerying is not touched
                // here.
                HeavyWorker.post2(new Runnable() {
                    @Override
                    public void run() {
                        boolean opened = XSpaceHelper.isXSpaceOpened(LauncherApplication.getInstance());
                        xSpaceOpened = opened;
                        Logger.debug(TAG, "XSpace opened state sync: " + opened);
                    }
                });
            } else if ("content://com.vivo.xspace.dataprovider/key_xspace_app_launch_user_create".equals(uriStr)) {
                // Binds on the main thread with no opened or default-home check, unlike
                // tryConnectToRemoteService.
                bindRemoteService();
            }
        }

        // Runs on HeavyWorker. It queries whether verification passed and whether the hotseat
        // XSpace state is 0, and binds the service early when both hold. After 50 ms it applies
        // the result on the Launcher handler.
        private void verifyDockSlide() {
            Launcher launcher = Launcher.getInstance();
            if (launcher == null) {
                return;
            }
            Trace.traceBegin(8L, "XSpace_UriDockSlide");
            boolean verifySuccess = XSpaceHelper.isDockSlideVerifySuccess(Launcher.getInstance());
            Logger.debug(TAG, "XSpaceContentObserver verifySuccess: " + verifySuccess);
            Hotseat hotseat = Launcher.getInstance().getHotseat();
            // entryXSpace is false when there is no hotseat, so a missing hotseat never triggers
            // the early bind.
            final boolean entryXSpace = hotseat != null && hotseat.getXSpaceState() == 0;
            Logger.debug(TAG,
                    "XSpaceContentObserver hotseat.getXSpaceState: "
                            + (hotseat != null ? hotseat.getXSpaceState() : "-101"));
            if (verifySuccess && entryXSpace) {
                bindRemoteService();
            }
            Trace.traceEnd(8L);
            // Cases: with no hotseat nothing happens. If verification failed, the dock slide is
            // hidden. If it passed with state 0, XSpace is entered and "2" is reported. If it
            // passed with any other state, the dock slide is shown and "1" is reported.
            Launcher.getInstance().getHandler().postDelayed(() -> {
                if (hotseat == null) {
                    return;
                }
                if (!verifySuccess) {
                    hotseat.setDockSlideHidden(true);
                } else {
                    if (entryXSpace) {
                        XSpaceHelper.enterXSpace(Launcher.getInstance(), 0);
                        VCodeDataReport.getInstance(LauncherApplication.getInstance())
                                .reportOpenFenvaTec("2");
                    } else {
                        hotseat.setDockSlideShown(true);
                        VCodeDataReport.getInstance(LauncherApplication.getInstance())
                                .reportOpenFenvaTec("1");
                    }
                }
            }, 50L);
        }

        // Runs on HeavyWorker. Each uid the provider reports as failed is matched against
        // xSpaceMovingApps, and the restore is posted to the Launcher handler; uids with no
        // pending item are only logged.
        private void handleMoveAppFailed() {
            Launcher launcher = Launcher.getInstance();
            if (launcher == null) {
                return;
            }
            Trace.traceBegin(8L, "XSpace_UriHideAppF");
            int[] moveAppInfo = XSpaceHelper.getMoveToXSpaceUids(Launcher.getInstance());
            if (moveAppInfo == null || moveAppInfo.length <= 0) {
                // The trace section opened above has to be closed on this early return as well.
                Trace.traceEnd(8L);
                return;
            }
            Logger.debug(TAG, "XSpaceContentObserver moveApp failed: " + Arrays.toString(moveAppInfo));
            for (int id : moveAppInfo) {
                ItemInfo2 info = XSpaceManager.getInstance().findAppById(id);
                if (info != null && Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                    Launcher.getInstance().getHandler().post(() -> moveFailedAppBack(info, id));
                } else {
                    Logger.debug(TAG, "XSpaceContentObserver moveApp failed: findApp null " + id);
                }
            }
            Trace.traceEnd(8L);
        }

        // Restores only if the item was still pending, so a uid reported twice is rebound once. A
        // uid found in the hidden-app map is left off the workspace even though it is removed from
        // the pending set.
        private void moveFailedAppBack(ItemInfo2 info, int id) {
            if (XSpaceManager.this.removeInfoAfterMove(info)) {
                HashMap<Integer, String> clonedHiddenApps = HideAppsHelper.getUidToPackageMap();
                if (clonedHiddenApps.containsKey(id)) {
                    Logger.debug(TAG, "This clone app is in hide list, return. packageName: "
                            + clonedHiddenApps.get(id));
                } else {
                    XSpaceManager.this.backToWorkspace(info);
                }
            }
        }

        // Unbinding is tied to the hotseat: with no hotseat the dock is not touched and the
        // service stays bound.
        private void onDockHide() {
            Hotseat hotseat = Launcher.getInstance().getHotseat();
            if (hotseat != null) {
                hotseat.setXSpaceVisible(false, true);
                unBindRemoteService();
            }
        }

        // Only shows the XSpace dock; no service binding is started here.
        private static void onDockShow() {
            Hotseat hotseat = Launcher.getInstance().getHotseat();
            if (hotseat != null) {
                hotseat.setXSpaceVisible(true, false);
            }
        }
    };

    /**
     * Linked in onServiceConnected and unlinked in onBindingDied. When the remote process dies it
     * only drops the handle, without unbinding or reconnecting.
     */
    public final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Logger.debug(TAG, "mDeathHandle binderDied");
            clearFenvaTecInterface();
        }
    };

    //需要迁移至VS的Apps备份
    public Set<ItemInfo2> xSpaceMovingApps = Collections.synchronizedSet(new HashSet<>());

    /**
     * <br> 功能简述: 构造函数
     */
    public XSpaceManager() {
        // Registration is queued on HeavyWorker, so URI changes made just after construction may
        // arrive before contentObserver is registered.
        registerXSpaceObservers(LauncherApplication.getInstance());
    }

    /**
     * The read outside the lock skips locking once the instance exists. The second check inside
     * the lock keeps two racing threads from each building an instance and registering observers
     * twice.
     */
    public static XSpaceManager getInstance() {
        if (instance == null) {
            synchronized (XSpaceManager.class) {
                if (instance == null) {
                    instance = new XSpaceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 功能描述：VS助理得状态是否开启
     **/
    public boolean isXSpaceOpened() {
        // Example: the first call with a null value starts the query and returns false, and calls
        // made before it finishes also return false. Once the query stores true, true is returned
        // from then on.
        if (xSpaceOpened == null) {
            if (!openedQuerying) {
                openedQuerying = true;
                AppExecutors.execute(new Runnable() {
                    @Override
                    public void run() {
                        xSpaceOpened = XSpaceHelper.isXSpaceOpened(LauncherApplication.getInstance());
                        openedQuerying = false;
                    }
                });
            }
            return false;
        }
        return xSpaceOpened;
    }

    /**
     * 功能描述：VS支持滑动进入
     **/
    public boolean isXSpaceSlideEnabled() {
        // Same lazy rule as isXSpaceOpened, with slideQuerying guarding the query.
        if (xSpaceSlideEnabled == null) {
            if (!slideQuerying) {
                slideQuerying = true;
                AppExecutors.execute(new Runnable() {
                    @Override
                    public void run() {
                        xSpaceSlideEnabled = XSpaceHelper.isDockSlideSupport(LauncherApplication.getInstance());
                        slideQuerying = false;
                    }
                });
            }
            return false;
        }

        return xSpaceSlideEnabled;
    }

    /**
     * Synchronous counterpart of the lazy getters: a value stored in SpProxy wins, otherwise
     * XSpaceHelper is queried on the calling thread. Unlike those getters it also sets
     * xSpaceSupported.
     */
    public void refreshSettings() {
        Context context = LauncherApplication.getInstance();
        if (!SpProxy.hasXspaceOpendState()) {
            xSpaceOpened = XSpaceHelper.isXSpaceOpened(context);
        } else {
            xSpaceOpened = SpProxy.isXspaceOpendState();
        }

        if (!SpProxy.hasXspaceSlidingSupport()) {
            xSpaceSlideEnabled = XSpaceHelper.isDockSlideSupport(context);
        } else {
            xSpaceSlideEnabled = SpProxy.isXspaceSlidingSupport();
            Logger.debug(TAG, "mXSpaceSlidingSupport: " + xSpaceSlideEnabled);
        }

        xSpaceSupported = XSpaceHelper.isMetaDataSupport();
    }

    /**
     * 功能描述：VS助理是否活跃
     **/
    public boolean isFenvaTecRunning() {
        // Result is false when there is no handle or when the remote call throws; it never waits
        // for a pending bind.
        boolean running = false;
        try {
            if (fenvaTecInterface != null) {
                running = fenvaTecInterface.isRunning();
            }
            Logger.debug(TAG, "isFenvaTecRunning: " + running + ",is null:" + (fenvaTecInterface == null));
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "isFenvaTecRunning query remote service error", e);
        }
        return running;
    }

    /**
     * 与vs助手断开连接
     */
    public void unBindRemoteService() {
        Logger.debug(TAG, "unBindRemoteService------>mFenvaTecInterface:" + fenvaTecInterface);
        try {
            // Unbinding happens while a bind was requested or the interface is non-null, so a
            // pending bind or one whose binder died is released too.
            if (shouldReBindRemoteProcess || fenvaTecInterface != null) {
                // Clearing the flag first stops onServiceDisconnected from scheduling a reconnect.
                // Context.unbindService throws when the connection is not registered, and the
                // catch only logs that.
                shouldReBindRemoteProcess = false;
                LauncherApplication.getInstance().unbindService(serviceConnection);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "unBindRemoteService exception:", e);
        }
    }

    /**
     * 功能描述：移入VS
     **/
    public void moveToXSpace(ItemInfo2 info) {
        if (info == null) {
            return;
        }
        // The item is recorded synchronously so findAppById can match it when a failure URI
        // arrives. The worker then resolves the uid and requests the move.
        addToMovingList(info);
        HeavyWorker.post2(() -> {
            addToXSpace(info);
        });
    }

    /**
     * The set holds one entry per equal ItemInfo2, so adding an equal item again leaves a single
     * entry.
     */
    public final void addToMovingList(ItemInfo2 info) {
        if (info != null) {
            xSpaceMovingApps.add(info);
            Logger.debug(TAG, "moveToXSpace addToXSpaceMoving:" + info);
        }
    }

    /**
     * Assumes the Launcher and its workspace exist, since both are dereferenced without a check.
     * moveFailedAppBack calls it on the Launcher handler.
     */
    public void backToWorkspace(ItemInfo2 itemInfo) {
        Logger.debug(TAG, "moveToXSpace backToWorkspace:" + itemInfo);
        VersionedList<ItemInfo2> items = new VersionedList<>();
        items.add(itemInfo);
        Launcher.getInstance().getWorkspace().bindItems(items, false, false);
    }

    public void bindRemoteService() {
        // Only a live handle counts as bound; between bindService and onServiceConnected the
        // handle is still null.
        if (fenvaTecInterface != null) {
            Logger.warn(TAG, "bindRemoteService failed cause already bind");
            return;
        }
        Trace.traceBegin(8L, "XSpace_BindService");
        // Set before binding so that a later disconnect schedules a reconnect.
        shouldReBindRemoteProcess = true;
        Intent intent = new Intent();
        intent.setPackage("com.vivo.privacylauncher");
        intent.setAction("com.vivo.privacylauncher.fenvatec.LauncherXSpaceService");
        // An explicit package plus action targets a single service, and BIND_AUTO_CREATE starts it
        // if needed. The result only reports whether the bind request was accepted, not whether a
        // connection followed.
        boolean bindResult = LauncherApplication.getInstance().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        Logger.debug(TAG, "bindRemoteService, result: " + bindResult);
        Trace.traceEnd(8L);
    }

    /**
     * Resolves the app's uid from package and user, then asks XSpaceHelper to move that uid. info
     * must be non-null, which moveToXSpace ensures before posting.
     */
    public static void addToXSpace(ItemInfo2 info) {

        Trace.traceBegin(8L, "addToXSpace");
        int uid = XSpaceHelper.getPkgUid(info.getPackageName(), info.getUserHandle());
        XSpaceHelper.moveToXSpace(Launcher.getInstance(), uid);
        Trace.traceEnd(8L);
    }

    public boolean isXSpaceSupported() {
        return xSpaceSupported;
    }


    /**
     * <br> 功能描述: 查找同名同用户的info
     **/
    public final ItemInfo2 findMovingApp(String packageName, UserHandleCompat userHandle) {
        // Traversal holds the set's own lock, as Collections.synchronizedSet requires for
        // iteration. A match needs an equal package name and an equal user, so a null userHandle
        // never matches.
        if (xSpaceMovingApps != null && xSpaceMovingApps.size() > 0) {
            synchronized (xSpaceMovingApps) {
                for (ItemInfo2 info : xSpaceMovingApps) {
                    if (info.getPackageName() != null && info.getPackageName().equals(packageName)) {
                        if (userHandle != null && userHandle.equals(info.getUserHandle())) {
                            return info;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 功能描述：跟新远端的Recents Activity显示状态
     **/
    public void setRecentsActivityShowing(boolean recentsActivityShow) {
        // While unbound the update is skipped, and remote errors are only logged.
        Logger.debug(TAG, "setRecentsActivityIsShow : " + recentsActivityShow);
        try {
            if (fenvaTecInterface != null) {
                fenvaTecInterface.setRecentsActivityShowing(recentsActivityShow);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "setRecentsActivityIsShow query remote service error", e);
        }
    }

    public void setXSpaceOpenedFlag(boolean xSpaceOpenedFlag) {
        this.xSpaceOpened = xSpaceOpenedFlag;
    }

    /**
     * 功能描述：按uid查找info
     **/
    public ItemInfo2 findAppById(int id) {
        // Resolves each pending item's uid through XSpaceHelper and returns the first one equal to
        // id, or null when the set is empty or nothing matches.
        if (xSpaceMovingApps != null && xSpaceMovingApps.size() > 0) {
            synchronized (xSpaceMovingApps) {
                for (ItemInfo2 info : xSpaceMovingApps) {
                    if (id == XSpaceHelper.getPkgUid(info.getPackageName(), info.getUserHandle())) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    public final void clearFenvaTecInterface() {
        this.fenvaTecInterface = null;
    }

    public boolean removeInfoAfterMove(ItemInfo2 info) {
        // info must be non-null; the lookup is by its package and user, not by object identity.
        return removeMovingApp(info.getPackageName(), info.getUserHandle());
    }

    public boolean removeMovingApp(String packageName, UserHandleCompat userHandle) {
        boolean result = false;
        ItemInfo2 info = findMovingApp(packageName, userHandle);
        // Returns true only when a matching item was found and removed from the set.
        if (info != null) {
            result = xSpaceMovingApps.remove(info);
            Logger.debug(TAG, "moveToXSpace removeAfterMoveToXSpace:" + result + ":info:" + info);
        } else {
            Logger.debug(TAG, "moveToXSpace removeAfterMoveToXSpace: not in liser:" + packageName);
        }
        return result;
    }

    /**
     * Runs on AppExecutors. Under the set lock it collects items whose uid is not in the
     * hidden-app map, then clears the whole set, and finally posts one bindItems call to the
     * Launcher handler.
     */
    public void resetItemsMovingToXSpace() {
        if (xSpaceMovingApps != null && xSpaceMovingApps.size() > 0) {
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    if (xSpaceMovingApps == null) {
                        return;
                    }
                    Logger.debug(TAG, "moveToXSpace resetItemsMovingToXSpace:");
                    final VersionedList<ItemInfo2> items = new VersionedList<>();
                    HashMap<Integer, String> clonedHiddenApps = HideAppsHelper.getUidToPackageMap();
                    synchronized (xSpaceMovingApps) {
                    for (ItemInfo2 info : xSpaceMovingApps) {
                        int id = XSpaceHelper.getPkgUid(info.getPackageName(), info.getUserHandle());
                        if (clonedHiddenApps.containsKey(id)) {
                            Logger.debug(TAG, "This app is in hide list, return. packageName: "
                                    + clonedHiddenApps.get(id));
                        } else {
                            items.add(info);
                        }
                    }
                    // Hidden items are cleared as well, so after a reset no item stays pending.
                    xSpaceMovingApps.clear();
                    }
                    Launcher launcher = Launcher.getInstance();
                    if (launcher != null) {
                        Handler handler = launcher.getHandler();
                        if (handler != null) {
                            handler.post(() -> bindItemsToWorkspace(launcher, items));
                        }
                    }
                }

                private void bindItemsToWorkspace(Launcher launcher, VersionedList<ItemInfo2> items) {
                    Workspace workspace = launcher.getWorkspace();
                    if (workspace != null) {
                        workspace.bindItems(items, false, false);
                    }
                }
            });
        }
    }

    /**
     * No querying flag is used: each call starts its own query, and the last one to finish sets
     * the value.
     */
    public void refreshXSpaceSlideEnabled() {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                xSpaceSlideEnabled = XSpaceHelper.isDockSlideSupport(LauncherApplication.getInstance());
            }
        });
    }

    /**
     * Refreshes the support flag on AppExecutors; until it finishes, callers see the previous
     * value.
     */
    public void refreshXSpaceSupported() {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                xSpaceSupported = XSpaceHelper.isMetaDataSupport();
            }
        });
    }

    /**
     * 功能描述：监听VS相关字段变化
     **/
    public final void registerXSpaceObservers(Context context) {
        // All seven URIs share contentObserver and are registered with descendants enabled. A
        // single try covers them, so an exception stops the remaining registrations and is only
        // logged.
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                try {
                    context.getContentResolver().registerContentObserver(
                            Uri.parse("content://com.vivo.xspace.dataprovider/key_app_move_in_xspace_fail"),
                            true, contentObserver
                    );
                    context.getContentResolver().registerContentObserver(
                            Uri.parse("content://com.vivo.xspace.dataprovider/key_dock_hide_xspace"),
                            true, contentObserver
                    );
                    context.getContentResolver().registerContentObserver(
                            Uri.parse("content://com.vivo.xspace.dataprovider/key_dock_show_xspace"),
                            true, contentObserver
                    );
                    context.getContentResolver().registerContentObserver(
                            Uri.parse("content://com.vivo.xspace.dataprovider/key_dock_show_xspace_slide"),
                            true, contentObserver
                    );
                    context.getContentResolver().registerContentObserver(
                            Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_dock_slide_change"),
                            true, contentObserver
                    );
                    context.getContentResolver().registerContentObserver(
                            Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_func_enable_state"),
                            true, contentObserver
                    );
                    context.getContentResolver().registerContentObserver(
                            Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_app_launch_user_create"),
                            true, contentObserver
                    );
                } catch (Exception e) {
                    Logger.debugWithThrowable(TAG, "moveToXSpace registerObserver exception:", e);
                }
            }
        });
    }

    /**
     * Hides the XSpace dock when the Launcher and hotseat exist; otherwise it only logs.
     */
    public static void hideXSpaceDock() {
        if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
            Launcher.getInstance().getHotseat().setXSpaceVisible(false, false);
        } else {
            Logger.debug(TAG, "tryHideXSpace not hide2:");
        }
    }

    /**
     * Runs off the main thread when reached from tryHideXSpace. The lock-time query decides, and
     * the hide itself is posted to the Launcher handler.
     */
    public static void scheduleHideXSpace() {
        if (XSpaceHelper.needHideXSpaceWhenLock(Launcher.getInstance())
                && Launcher.getInstance() != null
                && Launcher.getInstance().getHandler() != null) {
            Launcher.getInstance().getHandler().post(() -> hideXSpaceDock());
        } else {
            Logger.debug(TAG, "tryHideXSpace not hide1:");
        }
    }

    /**
     * Calls the provider's xspace_app_exit method with no argument or extras. Any failure is
     * logged at debug level and swallowed.
     */
    public static void notifyXSpaceExit(Context context) {
        try {
            context.getContentResolver().call(
                    Uri.parse("content://com.vivo.xspace.dataprovider"),
                    "xspace_app_exit",
                    null, null
            );
            Logger.debug(TAG, "notifyXspaceExit success ");
        } catch (Exception e) {
            Logger.debugWithThrowable(TAG, "notifyXspaceExit exception:", e);
        }
    }

    /**
     * Builds a MAIN/DEFAULT/HOME filter and collects every activity that currently resolves the
     * home intent as the candidate set. It then makes componentName the preferred home among them,
     * and any error is logged.
     */
    public static void switchDefaultLauncher(ComponentName componentName) {
        Logger.info2(TAG, "switch default launcher to: " + componentName);
        try {
            PackageManager pm = SystemServices.getPackageManager();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            intentFilter.addCategory(Intent.CATEGORY_HOME);

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> appList = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
            // The array is sized to the query result, so each ResolveInfo fills exactly one slot.
            ComponentName[] comNames = new ComponentName[appList.size()];
            int count = 0;
            for (ResolveInfo resolveInfo : appList) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                comNames[count] = new ComponentName(activityInfo.packageName, activityInfo.name);
                count++;
            }

            pm.replacePreferredActivity(intentFilter, IntentFilter.MATCH_CATEGORY_EMPTY, comNames, componentName);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "switch default launcher error", e);
        }
    }

    /**
     * The cheap checks run on the caller thread and the default-home check runs on AppExecutors;
     * bindRemoteService is called only after all enabled checks pass.
     */
    public void tryConnectToRemoteService(boolean checkXSpaceOpend, boolean checkVSLauncherDefaultHome) {
        Logger.debug(TAG,
                "tryConnectToRemoteServiceIfNeed checkXSpaceOpen: "
                        + checkXSpaceOpend
                        + ",checkVSLauncherIsDefault:"
                        + checkVSLauncherDefaultHome);
        if (fenvaTecInterface != null) {
            Logger.warn(TAG, "tryConnectToRemoteServiceIfNeed1 failed cause already bind");
            return;
        }

        // isXSpaceOpened returns false while the state is unknown, so an early call is rejected
        // here even if XSpace later turns out to be opened.
        if (checkXSpaceOpend && !getInstance().isXSpaceOpened()) {
            Logger.warn(TAG, "tryConnectToRemoteServiceIfNeed2 failed xSpaceOpened=false");
            return;
        }

        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                if (checkVSLauncherDefaultHome
                        && !XSpaceHelper.isDefaultHomeFenvaTecLauncher(LauncherApplication.getInstance())
                ) {
                    Logger.warn(TAG,
                            "tryConnectToRemoteServiceIfNeed3 failed FenvaTecLauncher is not default home");
                    return;
                }
                bindRemoteService();
            }
        });
    }

    /**
     * Cancels any pending hide first, then goes on only while the hotseat reports it is hiding.
     * The lock check and the hide follow through scheduleHideXSpace on HeavyWorker.
     */
    public void tryHideXSpace() {
        if (Launcher.getInstance() == null || Launcher.getInstance().getHotseat() == null) {
            Logger.debug(TAG,
                    "tryHideXSpace getLauncher so return:" + (Launcher.getInstance() == null));
            return;
        }

        Launcher.getInstance().getHotseat().cancelPendingHide();

        final boolean needHideXSpaceDelayed = Launcher.getInstance().getHotseat().isHiding();
        if (!needHideXSpaceDelayed) {
            Logger.debug(TAG, "tryHideXSpace isHiding so return:");
            return;
        }

        Logger.debug(TAG, "tryHideXSpace start:");
        HeavyWorker.post2(() -> scheduleHideXSpace());
    }


    /**
     * Scales the drag layer from 0.333 to full size on both axes over 500 ms, using a cubic-path
     * interpolator with control points (0.41, 0.65) and (0.3, 0.99). When it ends, the hotseat
     * XSpace state is reset and the service is unbound.
     */
    public void playExitScaleAnim() {
        if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null) {
            return;
        }
        Logger.debug(TAG, "startXSpaceExitScaleAnim");
        AnimatorSet animatorSet = new AnimatorSet();
        PathInterpolator interpolator = new PathInterpolator(
                BezierUtils.createCubicPath(new PointF(0.41f, 0.65f), new PointF(0.3f, 0.99f)));
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(Launcher.getInstance().getDragLayer(),
                "ScaleX", 0.333f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(Launcher.getInstance().getDragLayer(),
                "ScaleY", 0.333f, 1f);
        LauncherEnvironmentManager.getInstance();
        animatorSet.setDuration(500L);
        animatorSet.setInterpolator(interpolator);
        animatorSet.playTogether(scaleXAnim, scaleYAnim);
        animatorSet.removeAllListeners();
        animatorSet.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                super.onLauncherAnimationEnd(animation);
                Logger.debug(TAG, "startXSpaceExitScaleAnim onLauncherAnimationEnd closeXSpaceWithLockAnimation");
                if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
                    Launcher.getInstance().getHotseat().resetXSpaceState();
                }
                XSpaceManager.this.unBindRemoteService();
            }
        });

        // The start is posted because one caller runs on a binder thread. With no handler the
        // animation never starts, so the end listener and its unbind never run.
        if (Launcher.getInstance().getHandler() != null) {
            Launcher.getInstance().getHandler().post(() -> animatorSet.start());
        }
    }

    @Nullable
    public KeyguardStateChanged getKeyguardStateChanged() {
        // Returns null both when unbound and when the remote call throws, so callers must handle
        // null.
        if (fenvaTecInterface == null) {
            Logger.error(TAG, "getKeyguardStateChanged error mFenvaTecInterface=null");
            return null;
        }
        try {
            return fenvaTecInterface.getKeyguardState();
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "getKeyguardStateChanged remote service error", e);
            return null;
        }
    }
}
