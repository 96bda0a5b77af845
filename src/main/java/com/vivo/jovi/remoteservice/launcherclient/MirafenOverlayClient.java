/*
 * Binds the launcher to a remote overlay service through a binder interface and relays calls in
 * both directions. The host creates one client and forwards its lifecycle into it: resume, pause,
 * window attach and detach, and destroy. reconnect posts a bind attempt, and
 * OverlayServiceConnection then fills mOverlay. applyWindowToken gives the service the window
 * params and an OverlayCallback, and nearly every outbound call does nothing until mOverlay is
 * set. Callbacks from the service are posted to the main thread and passed to
 * LauncherClientCallbacks, gated on the low bit of mServiceStatus. A disconnect schedules further
 * reconnects with a backoff on a main-looper handler.
 */
package com.vivo.jovi.remoteservice.launcherclient;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PatternMatcher;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Trace;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.launcher.util.HeavyWorker;

import app.launcher.bind.LauncherClientCallbacks;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;
import com.evmerel.launcher2.ui.allapps.GlobalWidgets;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;

import compat.reflection.ContextReflection;

import mirafen.MiraFenPopupManager;

import java.util.ArrayList;
import java.util.List;

import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.util3.TraceHelper;

import log2.Logger;

import overlay.MirafenOverlay;

import sysutil.SystemServices;

/**
 * Keeps the connection state for one binding. mState, mOverlay and mIsServiceConnected are touched
 * by main-thread lifecycle calls, by the task reconnect posts to HeavyWorker, and by the
 * connection callbacks. Only mServicePid is declared volatile.
 */
public class MirafenOverlayClient {
    private static final int CLIENT_STATE_CONNECT_SUCCESS = 1;
    private static final int CLIENT_STATE_DEFAULT = 0;
    /**
     * 20 minutes in milliseconds (20 × 60 × 1000 = 1,200,000). tryRestartService compares the time
     * since mLastRestartTime against it.
     */
    private static final long MIN_TRY_RESTART_MIRAFEN_TIME = 1200000;
    private static final String TAG = "Launcher.MirafenOverlayClient";
    /**
     * Has the same value as the literal 0 that tryRestartService passes to removeMessages and
     * sendEmptyMessageDelayed, so those calls target this message.
     */
    private static final int TRY_RESTART_MSG = 0;
    private OverlayCallback mCallback;
    /**
     * Pid of the overlay process, or -1 when unknown. It is written inside HeavyWorker.runOrPost
     * tasks and read through getServicePid, which is why it is volatile.
     */
    private volatile int mServicePid;
    /**
     * Unique per instance through hashCode. It is passed as the token to
     * HeavyWorker.postDelayedWithToken in reconnect.
     */
    private final String mClientTag;
    private final Intent mBindIntent;
    /**
     * Remote proxy. It is null while disconnected, after a window detach and after destroy, and
     * isConnected tests only this field.
     */
    private ILauncherOverlay mOverlay;
    /**
     * Window params passed to attachWindow. They are null after onDetachedFromWindow, and onPause
     * and onResume forward to the service only while they are non-null.
     */
    private WindowLayoutParams mLayoutParams;
    private LauncherClientCallbacks mLauncherCallbacks;
    private OverlayServiceConnection mConnection;
    private final Context mContext;
    private boolean mDestroyed;
    private boolean mResumed;
    /**
     * Holds CLIENT_STATE_DEFAULT or CLIENT_STATE_CONNECT_SUCCESS. Only onServiceConnected sets
     * success, and the task in reconnect binds only while the value is default.
     */
    private int mState;
    /**
     * Last status accepted by notifyStatusChanged. It starts at -1, whose low bit is set in two's
     * complement, so the (mServiceStatus & 0x01) gates in OverlayCallback pass before any real
     * status arrives.
     */
    private int mServiceStatus;
    /**
     * elapsedRealtime stamp of the last reset of the restart window. It starts at 0.
     */
    private long mLastRestartTime;
    private int mRestartCount;
    private Handler mHandler;
    /**
     * True once bindService has returned true, meaning an unbindService is owed. It does not mean
     * onServiceConnected has run yet.
     */
    private boolean mIsServiceConnected;

    public MirafenOverlayClient(Activity hostActivity, LauncherClientCallbacks launcherClientCallbacks,
                                boolean hostHasWorkspaceFile) {
        mRestartCount = 0;
        mDestroyed = false;
        mResumed = false;
        mIsServiceConnected = false;
        mBindIntent = createOverlayIntent();
        mServicePid = -1;
        mClientTag = "mirafen_" + this.hashCode();
        mServiceStatus = -1;
        // Main-looper handler used only for delayed reconnect attempts. tryRestartService
        // schedules them, and a successful connection cancels them.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == TRY_RESTART_MSG) {
                    reconnect();
                }
            }
        };
        // Uses the application context so the binding and the receiver are not tied to the
        // activity instance. removeClient's unbindService and unregisterReceiver rely on this same
        // context.
        mContext = hostActivity.getApplicationContext();
        mLauncherCallbacks = launcherClientCallbacks;
        mState = CLIENT_STATE_DEFAULT;
        mConnection = new OverlayServiceConnection();
        // Because registration happens here, every constructed client must reach destroy so that
        // the receiver is unregistered.
        registerPackageReceiver();
    }

    /**
     * 获取hiboard自定义视图小组件的包名列表
     *
     * @return 包名列表
     */
    public List<String> getCustomViewWidgetPkgList() {
        // Always returns a fresh non-null list. The list stays empty when widgets are disabled,
        // the service is not connected, or the remote call throws.
        List<String> resultList = new ArrayList<String>();
        if (LauncherEnvironmentManager.getInstance().isMirafenWidgetDisabled()) {
            return resultList;
        }

        if (!isConnected()) {
            return resultList;
        }
        try {
            resultList.addAll(mOverlay.getCustomViewWidgetPkgList());
        } catch (Exception e) {
            Logger.d(TAG, "getMirafenCustomViewWidgetPkgList exception.");
        }
        return resultList;
    }

    /**
     * 获取hiboard小组件黑名单
     *
     * @return 黑名单列表
     */
    public List<ComponentName> getWidgetBlackList() {
        // Returns a fresh non-null list, empty when widgets are disabled, when disconnected, or
        // when the remote call fails with RemoteException. Each entry found is logged below.
        List<ComponentName> resultList = new ArrayList<ComponentName>();
        if (LauncherEnvironmentManager.getInstance().isMirafenWidgetDisabled()) {
            return resultList;
        }

        if (!isConnected()) {
            return resultList;
        }
        try {
            resultList.addAll(mOverlay.getWidgetBlackList());
        } catch (RemoteException e) {
            Logger.d(TAG, "getMirafenWidgetBlackList exception.");
        }
        for (ComponentName cn : resultList) {
            Logger.d(TAG, "MirafenOverlayClient getMirafenWidgetBlackList" + cn.toString());
        }
        return resultList;
    }

    /**
     * setPackage limits this implicit intent to the overlay package, so bindService resolves the
     * service action only inside that package.
     */
    private Intent createOverlayIntent() {
        final Intent bindIntent = new Intent();
        bindIntent.setPackage("com.vivo.mirafen");
        bindIntent.setAction("com.vivo.mirafen.LauncherOverlayService");
        return bindIntent;
    }

    /**
     * 隐藏悬浮窗
     */
    public void hideOverlay() {
        // Unlike most outbound calls, this checks mOverlay directly and catches every Exception,
        // so hiding is attempted whenever a proxy exists.
        Logger.d(TAG, "hideOverlay " + mOverlay);
        if (mOverlay != null) {
            try {
                mOverlay.hide();
            } catch (Exception e) {
                Logger.w(TAG, "hideOverlay", e);
            }
        }
    }

    /**
     * 隐藏悬浮窗
     * isWantShow: 是否希望显浮窗
     */
    public void hideOverlayView(boolean isWantShow) {
        Logger.d(TAG, "hideOverlay");
        // The launcher's icon view is hidden before the proxy check, so it is hidden even when
        // there is no overlay to notify.
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            if (null != Launcher.getInstance().getIconView())
                Launcher.getInstance().getIconView().setVisibility(View.GONE);
        }

        if (mOverlay == null) {
            Logger.e(TAG, "mOverlay == null");
            return;
        }
        try {
            // The flag is sent as an int: true becomes 1 and false becomes 0.
            mOverlay.hideOverlayView(isWantShow ? 1 : 0);
        } catch (RemoteException e) {
            Logger.e(TAG, "hideOverlay remote exception");
        }
    }

    public boolean isConnected() {
        return mOverlay != null;
    }

    /**
     * 关闭小组件商店
     */
    public void notifyWidgetStoreClosed() {
        if (LauncherEnvironmentManager.getInstance().isMirafenWidgetDisabled()) {
            return;
        }

        if (!isConnected()) {
            return;
        }
        Logger.d(TAG, "notifyMiraFenWidgetStoreClose");
        try {
            mOverlay.notifyWidgetStoreClose();
        } catch (RemoteException e) {
            Logger.d(TAG, "notifyMiraFenWidgetStoreClose exception.");
        }
    }

    /**
     * Drops repeated values so the callbacks fire only on a change, and the low bit decides the
     * connected flag passed on. Example: from the initial -1, status 1 is stored and reports true,
     * a second 1 returns early, and a later 0 reports false. type is only logged.
     */
    private void notifyStatusChanged(int status, String type) {
        if (mServiceStatus == status) {
            return;
        }
        mServiceStatus = status;
        Logger.d(TAG, "notifyStatusChanged mServiceStatus:" + mServiceStatus + ",caller:" + type);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onServiceStateChanged((status & 0x01) != 0, true);
        }
    }

    /**
     * 通知hiboard小组件的状态变化
     *
     * @param widgetIndex 小组件状态
     * @param extras      附加数据
     */
    public void notifyWidgetState(int widgetIndex, Bundle extras) {
        if (!isConnected()) {
            return;
        }
        Logger.d(TAG, "notifyWidgetState");
        try {
            mOverlay.notifyWidgetState(widgetIndex, extras);
        } catch (Exception e) {
            Logger.d(TAG, "notifyWidgetState exception.");
        }
    }

    /**
     * 通知小组件下载结果
     *
     * @param isDownloadSuccess 小组件是否下载成功
     */
    public void notifyWidgetsDownloadResult(boolean isDownloadSuccess) {
        if (LauncherEnvironmentManager.getInstance().isMirafenWidgetDisabled()) {
            return;
        }

        if (!isConnected()) {
            return;
        }
        Logger.d(TAG, "notifyWidgetsDownloadResult");
        try {
            mOverlay.notifyWidgetsDownloadResult(isDownloadSuccess);
        } catch (RemoteException e) {
            Logger.d(TAG, "notifyWidgetsDownloadResult exception.");
        }
    }

    /**
     * Takes the launcher window's current attributes. setWindowAttrs attaches them at once if the
     * proxy already exists; otherwise onServiceConnected attaches them later.
     */
    public void onAttachedToWindow() {
        Logger.d(TAG, "onAttachedToWindow destroyed = " + mDestroyed);
        if (mDestroyed) {
            return;
        }
        if (null != Launcher.getInstance()) {
            setWindowAttrs(new WindowLayoutParams(Launcher.getInstance().getWindow().getAttributes()));
        }
    }

    /**
     * Cannot be undone. removeClient sets mDestroyed, after which reconnect's task, onResume,
     * onPause and the window attach and detach handlers all do nothing.
     */
    public void destroy() {
        removeClient();
    }

    public void onDetachedFromWindow() {
        Logger.d(TAG, "onDetachedFromWindow");
        if (mDestroyed) {
            return;
        }
        // Passing null makes setWindowAttrs tell the service that the window is detached and then
        // drop the proxy.
        setWindowAttrs(null);
    }

    public void onPause() {
        Logger.d(TAG, "onPause");
        if (mDestroyed) {
            return;
        }
        mResumed = false;
        // Both the proxy and the window params must exist. Otherwise only mResumed changes, and
        // applyWindowToken replays that state when the window is attached.
        if (mOverlay != null && mLayoutParams != null) {
            try {
                mOverlay.onPause();
            } catch (RemoteException e) {
                Logger.e(TAG, "onPause remove exception");
            }
        }
    }

    public void onResume() {
        Logger.d(TAG, "onResume");
        if (mDestroyed) {
            return;
        }

        // Each resume tries to bind again. reconnect itself returns early when already connected
        // or when mirafen is disabled.
        reconnect();

        // Set after reconnect so a later applyWindowToken replays the resumed state. If the proxy
        // and params already exist, the resume is also forwarded now, and any RemoteException is
        // ignored.
        mResumed = true;
        if (mOverlay != null && mLayoutParams != null) {
            try {
                mOverlay.onResume();
            } catch (RemoteException e) {
            }
        }
    }

    public void onScrollEvent(int scrollState, float deltaX, float velocityX) {
        // Besides a live proxy, this requires a launcher whose custom layout container exists.
        if (Launcher.getInstance() == null || Launcher.getInstance().getCustomLayoutContainer() == null) {
            return;
        }

        if (!isConnected()) {
            return;
        }
        Logger.d(TAG, "onScrollEvent flag:" + scrollState + ",pointX:" + deltaX + ",velocityX:" + velocityX);
        try {
            mOverlay.onScrollEvent(scrollState, deltaX, velocityX);
        } catch (RemoteException e) {
            Logger.d(TAG, "onScrollEvent exception.");
        }
    }

    public void onWindowAlphaChange(float alpha) {
        if (!isConnected()) {
            return;
        }
        Logger.d(TAG, "onWindowAlphaChange" + alpha);
        try {
            mOverlay.onWindowAlphaChange(alpha);
        } catch (Exception e) {
            Logger.d(TAG, "onWindowAlphaChange exception.");
        }
    }

    public void onWindowScaleChange(float scale) {
        if (!isConnected()) {
            return;
        }
        Logger.d(TAG, "onWindowScaleChange" + scale);
        try {
            mOverlay.onWindowScaleChange(scale);
        } catch (Exception e) {
            Logger.d(TAG, "onWindowScaleChange exception.");
        }
    }

    /**
     * 响应三方发出的唤起Hiboard命令
     */
    public void openOverlay() {
        if (!isConnected()) {
            return;
        }
        Logger.d(TAG, "openOverlay");
        try {
            mOverlay.openOverlay(1);
        } catch (RemoteException e) {
            Logger.d(TAG, "openOverlay exception.");
        }
    }

    /**
     * Scans the running processes for the overlay package's process name and stores the first
     * matching pid. If nothing matches, mServicePid keeps its previous value, such as -1.
     */
    private void refreshServicePid() {
        HeavyWorker.runOrPost(new Runnable() {
            @Override
            public void run() {
                List<ActivityManager.RunningAppProcessInfo> list = SystemServices.getActivityManager().getRunningAppProcesses();
                if (list != null && list.size() > 0) {
                    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : list) {
                        if (null != runningAppProcessInfo && "com.vivo.mirafen".equals(runningAppProcessInfo.processName)) {
                            mServicePid = runningAppProcessInfo.pid;
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Drops an existing binding and resets mState to default before calling reconnect, because
     * reconnect's task binds only in the default state. Does nothing when the overlay feature is
     * disabled.
     */
    public void reBindService() {
        if (LauncherEnvironmentManager.getInstance().isMirafenEnabled()) {
            Logger.d(TAG, "reBindService mIsServiceConnected:" + mIsServiceConnected);
            if (mIsServiceConnected) {
                try {
                    mContext.unbindService(mConnection);
                } catch (Exception ex) {
                    Logger.w(TAG, "onDestroy unbindService exception.", ex);
                }
                mIsServiceConnected = false;
                mState = CLIENT_STATE_DEFAULT;
            }
            reconnect();
        }
    }

    /**
     * Returns at once when the overlay is disabled. Otherwise it posts the bind attempt to
     * HeavyWorker with mClientTag as token and zero delay. The task re-reads mDestroyed, mState
     * and the launcher when it runs, not when it is posted.
     */
    public void reconnect() {
        if (!LauncherEnvironmentManager.getInstance().isMirafenEnabled()) {
            Logger.i(TAG, "reconnect return, because mirafen disable.");
            return;
        }
        HeavyWorker.postDelayedWithToken(new Runnable() {
            @Override
            public void run() {
                Launcher launcher = Launcher.getInstance();
                // True here means not ready: there is no launcher, or it has no custom layout
                // container. Binding is skipped in that case.
                boolean launcherStatus = (launcher == null
                        || launcher.getCustomLayoutContainer() == null);
                boolean mirafenLowPriorityOn = LauncherSettingsObserver.getInstance().isBindWaivePriority();
                Logger.i(TAG, "reconnect mDestroyed:" + mDestroyed
                        + ",mState:" + mState + ",launcherStatus:" + launcherStatus
                        + ",mirafenLowPriorityOn:" + mirafenLowPriorityOn);
                if (!mDestroyed && mState == CLIENT_STATE_DEFAULT
                        && !launcherStatus) {
                    TraceHelper.sInstance.beginTrace("reconnect_mirafen");
                    // Binding priority follows the activity, and the low-priority setting adds
                    // BIND_WAIVE_PRIORITY. bindOverlayService then adds BIND_AUTO_CREATE.
                    int bindFlag = Context.BIND_ADJUST_WITH_ACTIVITY;
                    if (mirafenLowPriorityOn) {
                        bindFlag = bindFlag | Context.BIND_WAIVE_PRIORITY;
                    }
                    // A false return leaves mState at default and does not touch
                    // mIsServiceConnected. A true return records that an unbind is owed, even
                    // though the connection callback may not have arrived yet.
                    if (!bindOverlayService(mContext, mConnection, bindFlag)) {
                        mState = CLIENT_STATE_DEFAULT;
                    } else {
                        mIsServiceConnected = true;
                    }
                    Logger.i(TAG, "reconnect mState = " + mState + ", mIsServiceConnected = " + mIsServiceConnected);
                    // 如果还没有连接成功，通知状态重置
                    if (mState == CLIENT_STATE_DEFAULT && launcher != null) {
                        // Reached while mState is still default. Since only onServiceConnected
                        // sets success, this reset to status 0 is posted to the UI thread even
                        // after a successful bind whose callback has not run yet.
                        launcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyStatusChanged(CLIENT_STATE_DEFAULT, "reconnect");
                            }
                        });
                    }
                    // Closes the trace opened above. Begin and end are both inside this branch, so
                    // they always pair.
                    TraceHelper.sInstance.endTraceInstance();
                } else {
                    Logger.infoWithCallers(TAG, "reconnect connectSafely fail");
                }
            }
        }, mClientTag, 0L);
    }

    /**
     * 注册package监听，hiboard安装或更新后重新连接
     */
    public void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry the package name in a package: URI. The scheme together with a
        // literal scheme-specific part therefore limits matches to one package.
        filter.addDataScheme("package");
        filter.addDataSchemeSpecificPart("com.vivo.mirafen", PatternMatcher.PATTERN_LITERAL);
        // The filter only matches ACTION_PACKAGE_ADDED for the literal package com.vivo.mirafen.
        // Installs and updates of that package trigger a reconnect.
        mContext.registerReceiver(packageReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Instance field initializers run before the constructor body, so this receiver already exists
     * when the constructor calls registerPackageReceiver.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "mirafen update, need to reconnect");
            reconnect();
        }
    };

    /**
     * mDestroyed is set first so that any reconnect task or restart message still queued skips
     * binding when it runs. The binding, receiver and callback are released after that.
     * unregisterReceiver is wrapped because it throws when the receiver is not registered, for
     * example on a second destroy.
     */
    private void removeClient() {
        Logger.d(TAG, "removeClient");
        mDestroyed = true;
        if (mIsServiceConnected) {
            try {
                mContext.unbindService(mConnection);
            } catch (Exception ex) {
                Logger.w(TAG, "onDestroy unbindService exception.", ex);
            }
            mIsServiceConnected = false;
        }
        try {
            mContext.unregisterReceiver(packageReceiver);
        } catch (Exception e) {
            Logger.w(TAG, "onDestroy unregisterReceiver exception.", e);
        }
        if (mCallback != null) {
            Logger.d(TAG, "onDestroy clear callback.");
            // Clearing the callback's client and its pending messages keeps queued service events
            // from reaching this destroyed client.
            mCallback.clearClient();
            mCallback = null;
        }

        // 重置状态变量
        mState = CLIENT_STATE_DEFAULT;
        mOverlay = null;
    }

    /**
     * Goes through HeavyWorker.runOrPost, the same route refreshServicePid uses to write
     * mServicePid.
     */
    private void resetServicePid() {
        HeavyWorker.runOrPost(new Runnable() {
            @Override
            public void run() {
                mServicePid = -1;
            }
        });
    }

    /**
     * The wallpaper-derived style is read and logged before the connection check, so it is
     * computed even when nothing is sent.
     */
    public void setStatusBarColorStyle() {
        int color = LauncherWallpaperManager.getInstance().getStatusBarStyleType();
        Logger.d(TAG, "setCurrentStatusBarColorStyle color =" + color);
        if (!isConnected()) {
            Logger.d(TAG, "setCurrentStatusBarColorStyle !isConnected()");
            return;
        }
        try {
            mOverlay.setCurrentStatusBarColorStyle(color);
        } catch (Exception e) {
            Logger.e(TAG, "setCurrentStatusBarColorStyle e =", e);
        }
    }

    /**
     * Non-null attrs are stored and sent by applyWindowToken if a proxy exists. Null tells the
     * service that the window detached, passing whether the launcher is changing configuration,
     * then drops the proxy. Later calls return early until onServiceConnected sets the proxy
     * again; the binding itself is kept.
     */
    public void setWindowAttrs(WindowLayoutParams attrs) {
        Logger.d(TAG, "setWindowAttrs");
        mLayoutParams = attrs;
        if (attrs != null) {
            applyWindowToken();
        } else if (mOverlay != null) {
            try {
                if (Launcher.getInstance() != null)
                    mOverlay.windowDetached(Launcher.getInstance().isChangingConfigurations());
            } catch (RemoteException e) {
                Logger.e(TAG, "setWindowAttrs remote exception");
            }
            mOverlay = null;
        }
    }

    public void showOverlay() {
        Logger.d(TAG, "showOverlay " + mOverlay);
        if (mOverlay != null) {
            try {
                mOverlay.showOverlay();
            } catch (Exception e) {
                Logger.w(TAG, "showOverlay", e);
            }
        }
    }

    /**
     * Resets the service to full scale and opacity, then sends the launcher window's current
     * navigation and status bar colors. All four calls share one try, so a RemoteException
     * silently skips the remaining ones.
     */
    public void startScroll() {
        if (!isConnected()) {
            return;
        }
        try {
            if (Launcher.getInstance() == null) {
                Logger.e(TAG, "launcher is null.");
                return;
            }
            Window window = Launcher.getInstance().getWindow();
            if (window == null) {
                Logger.e(TAG, "startScroll happened error.");
                return;
            }
            mOverlay.onWindowScaleChange(1.0f);
            mOverlay.onWindowAlphaChange(1.0f);
            mOverlay.setNavigationBarColor(1, window.getNavigationBarColor());
            mOverlay.setSystemBarColors(1, window.getNavigationBarColor(), window.getStatusBarColor());
        } catch (RemoteException e) {
        }
    }

    private void tryRestartService() {
        Logger.d(TAG, "try restart Service");
        // Backoff rule: a disconnect more than MIN_TRY_RESTART_MIRAFEN_TIME (1,200,000 ms, which
        // is 20 minutes) after the last recorded restart resets the counter and retries after 1 s.
        // Disconnects inside that window retry after 5 s until the counter reaches 10, and after
        // 20 minutes from then on. mLastRestartTime is only stamped on the reset branch, so the
        // window is measured from the first failure of a burst, not the latest one.
        if (SystemClock.elapsedRealtime() - mLastRestartTime < MIN_TRY_RESTART_MIRAFEN_TIME) {
            // Example: mLastRestartTime starts at 0. A first disconnect 5 minutes after boot
            // (300,000 < 1,200,000) therefore lands here with count 1 and retries in 5 s. A first
            // disconnect 30 minutes after boot takes the reset branch instead.
            Logger.d(TAG, "tryRestartService: time try  " + mRestartCount);
            mRestartCount++;
            //10次之内，5秒后重新尝试启动
            if (mRestartCount < 10) {
                if (mHandler != null) {
                    // Cancelling any pending retry before posting keeps at most one reconnect
                    // message queued.
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 5000);
                }
            } else {
                //10次之外，等待20分钟
                if (mHandler != null) {
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 1200000);
                }
            }
        } else {
            //上次尝试超过20分钟，清零，并在1秒后尝试
            Logger.d(TAG, "tryRestartService: restart now");
            mRestartCount = 0;
            if (mHandler != null) {
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
            mLastRestartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * 更新Hiboard面板的位移
     *
     * @param x 面板x轴的位移
     */
    public void updateMove(float x) {
        // RemoteException is swallowed here without logging.
        if (!isConnected()) {
            return;
        }
        try {
            Logger.d(TAG, "updateMove " + x);
            mOverlay.onScroll(x);
        } catch (RemoteException ex) {

        }
    }

    /**
     * 小组件状态变更
     *
     * @param componentName 状态变更小组件的componentName
     * @param widgetState   小组件状态
     */
    public void widgetStateChange(ComponentName componentName, int widgetState) {
        // The disabled check applies only when the launcher and its custom layout container exist.
        // With no launcher, the call still goes through whenever connected, even if widgets are
        // disabled.
        if (Launcher.getInstance() != null &&
                Launcher.getInstance().getCustomLayoutContainer() != null &&
                LauncherEnvironmentManager.getInstance().isMirafenWidgetDisabled()) {
            return;
        }

        if (!isConnected()) {
            return;
        }
        Logger.d(TAG, "widgetStateChange");
        try {
            mOverlay.widgetStateChange(componentName, widgetState);
        } catch (RemoteException e) {
            Logger.d(TAG, "widgetStateChange exception.");
        }
    }

    /**
     * Stays -1 until refreshServicePid finds the process, and returns to -1 after a disconnect.
     */
    public int getServicePid() {
        return mServicePid;
    }

    /**
     * 获取hiboard已安装小组件列表
     */
    public List<ComponentName> getAddedWidgets() {
        // Returns null rather than an empty list when widgets are unsupported, when disconnected,
        // or when the call fails, so callers must check for null. The gate here is
        // isMirafenWidgetSupported, not the isMirafenWidgetDisabled used by the other widget
        // calls.
        if (!LauncherEnvironmentManager.getInstance().isMirafenWidgetSupported()) {
            return null;
        }

        if (!isConnected()) {
            return null;
        }

        Logger.d(TAG, "getMirafenAddedWidget");
        try {
            if (null != mOverlay)
                return mOverlay.getAddedWidgets();
            else
                Logger.d(TAG, "getMirafenAddedWidget: mOverlay is null.");
        } catch (RemoteException e) {
            Logger.d(TAG, "getMirafenAddedWidget exception.");
        }
        return null;
    }

    /**
     * 向hiboard添加小组件
     *
     * @param componentName 小组件
     * @param extras        附加数据
     */
    public void addWidget(ComponentName componentName, Bundle extras) {
        if (!isConnected()) {
            return;
        }
        Logger.d(TAG, "addWidget");
        try {
            mOverlay.addWidget(componentName, extras);
        } catch (Exception e) {
            Logger.d(TAG, "addWidget exception.");
        }
    }

    /**
     * Needs both mOverlay and mLayoutParams. setWindowAttrs and onServiceConnected both call it,
     * so whichever arrives second completes the attach. One OverlayCallback is reused across
     * rebinds and pointed at this client, and mResumed is replayed afterwards so the service
     * matches the host's lifecycle.
     */
    private void applyWindowToken() {
        Logger.d(TAG, "applyWindowToken mOverlay = " + mOverlay);
        if (mOverlay == null) return;

        try {
            if (mCallback == null) {
                mCallback = new OverlayCallback();
            }
            mCallback.setClient(this);

            // First entry maps to 0 and later entries to 1. Layout direction maps to 1 for
            // left-to-right and 0 for right-to-left.
            boolean isFirst = SpProxy.isMirafenFirstEnter(true);
            Logger.d(TAG, "applyWindowToken firstTimeLoad = " + isFirst);
            final int flags = !LauncherUtilities.isRtl() ? 1 : 0;
            mOverlay.attachWindow(mLayoutParams, mCallback,
                    isFirst ? 0 : 1, flags);

            if (mResumed) {
                mOverlay.onResume();
            } else {
                mOverlay.onPause();
            }
        } catch (RemoteException e) {
            Logger.e(TAG, "applyWindowToken remote exception.");
        }
    }

    /**
     * Returns bindService's result, or false on SecurityException. Any other exception propagates
     * to reconnect's task.
     */
    private boolean bindOverlayService(final Context context,
                                       final ServiceConnection connection, int baseFlags) {
        try {
            if (LauncherUtilities.FeatureSupport.isAndroid14OrLater()) {
                // 该标志位不在公开SDK中，通过反射读取
                Object obj = ContextReflection.getDeclaredFieldValue("BIND_ALLOW_ACTIVITY_STARTS");
                // If reflection does not yield an Integer, the extra flag is 0 and the bind uses
                // only the base flags plus BIND_AUTO_CREATE.
                int allowActivityStarts = (obj instanceof Integer) ? (Integer) obj : 0;
                return context.bindService(mBindIntent, connection,
                        baseFlags | Context.BIND_AUTO_CREATE | allowActivityStarts);
            } else {
                return context.bindService(mBindIntent, connection,
                        Context.BIND_AUTO_CREATE | baseFlags);
            }
        } catch (SecurityException e) {
            Logger.e(TAG, "Unable to connect to overlay service");
            return false;
        }
    }

    public void endMove() {
        // Tells the service a drag has ended. A RemoteException is only logged.
        Logger.d(TAG, "endMove");
        if (!isConnected()) {
            return;
        }
        try {
            mOverlay.endScroll();
        } catch (RemoteException ex) {
            Logger.e(TAG, "endMove remote exception");
        }
    }

    // Hiboard回调
    static class OverlayCallback extends ILauncherOverlayCallback.Stub implements Handler.Callback {
        /**
         * Binder stub that the service calls back on. These calls arrive on binder threads, so
         * most become messages on a main-looper handler and are delivered in handleMessage.
         * getPackages, getComponents, getActivities and getCount answer synchronously instead.
         */
        private static final String TAG = "Launcher.MirafenOverlayClient";
        private static final int MSG_SCROLL_CHANGED = 10;
        /**
         * Main-looper handler with this object as its callback. Removing messages of one code
         * before posting keeps only the newest pending value of that code.
         */
        private final Handler handler;
        /**
         * Set by applyWindowToken and cleared by clearClient. Each use copies it into a local
         * first, because it can change between the binder and main threads.
         */
        private MirafenOverlayClient client;
        /**
         * Longer side of the real display, for example 2400 on a 1080 × 2400 panel. Only the
         * MSG_UPDATE_WINDOW case reads it.
         */
        private int maxDisplaySize;
        private boolean scrollFlag;
        private static final int MSG_UPDATE_WINDOW = 11;
        private static final int MSG_STATUS_CHANGED = 12;
        private static final int MSG_SNAP = 13;
        private static final int MSG_DATA_PREPARED = 14;
        private static final int MSG_NAV_BAR_COLOR = 15;
        private static final int MSG_LAUNCHER_POPUP = 16;
        private static final int MSG_HIDE_POPUP = 17;
        private static final int MSG_STATUS_BAR_COLOR = 18;
        private static final int MSG_REGISTER_ANIMATIONS = 19;
        private static final int MSG_UNREGISTER_ANIMATIONS = 20;
        private static final int MSG_SWITCH_TO_GOOGLE = 21;
        private static final int MSG_UPDATE_ICON = 22;
        private static final int MSG_CONTENT_WIDTH = 23;
        private static final int MSG_DOWNLOAD_ALL = 24;
        private static final int MSG_PAGE_STATE = 25;
        private static final int MSG_REFRESH_WIDGETS = 26;
        private static final int MSG_DISMISS = 27;

        OverlayCallback() {
            scrollFlag = false;
            handler = new Handler(Looper.getMainLooper(), this);
        }

        /**
         * Shows the popup with the given string. Only the newest pending request is kept.
         */
        @Override
        public void onTitleChanged(String overlayListeningName) {
            Logger.d(TAG, "showLauncherPopup");
            handler.removeMessages(MSG_LAUNCHER_POPUP);
            Message.obtain(handler, MSG_LAUNCHER_POPUP, overlayListeningName).sendToTarget();
        }

        /**
         * Only logs the value.
         */
        @Override
        public void onIndexSelected(int status) throws RemoteException {
            Logger.d(TAG, "mirafenFeatureStatus status = " + status);
        }

        /**
         * Forwarded on the calling binder thread, not through the handler.
         */
        @Override
        public void onResult(int status, Bundle extras) throws RemoteException {
            WidgetPackageManager.getInstance().handleDownloadStatusFromMirafen(status, extras);
        }

        /**
         * Removes every pending message so that none is delivered after destroy. handleMessage
         * also tolerates a null client.
         */
        void clearClient() {
            client = null;
            Handler localHandler = handler;
            if (null != localHandler) {
                localHandler.removeCallbacksAndMessages(null);
            }
        }

        private void setScrollFlag(boolean flag) {
            if (this.scrollFlag != flag) {
                this.scrollFlag = flag;
            }
        }

        /**
         * Measures the real display on each call. Without a launcher, maxDisplaySize keeps its
         * previous value, which is 0 initially.
         */
        public void setClient(MirafenOverlayClient client) {
            Logger.d(TAG, "setClient client = " + client);
            this.client = client;
            if (Launcher.getInstance() == null) {
                return;
            }

            final Point maxPoint = new Point();
            Launcher.getInstance().getWindowManager().getDefaultDisplay().getRealSize(maxPoint);
            maxDisplaySize = Math.max(maxPoint.x, maxPoint.y);
        }


        /**
         * Checks the connected bit and the callbacks on the binder thread before posting, which is
         * why handleMessage's scroll case skips those checks. Scroll messages are not coalesced,
         * so every progress value is delivered in order.
         */
        @Override
        public void onOffsetChanged(float overlayScrollProgress) throws RemoteException {
            MirafenOverlayClient mirafenOverlayClient = client;
            if (mirafenOverlayClient == null) {
                Logger.d(TAG, "overlayScrollChanged mirafenOverlayClient is null");
                return;
            }

            if ((mirafenOverlayClient.mServiceStatus & 0x01) == 0
                    || mirafenOverlayClient.mLauncherCallbacks == null) {
                Logger.d(TAG, "overlayScrollChanged abnormal mirafenOverlayClient.mServiceStatus  = "
                        + mirafenOverlayClient.mServiceStatus + ",mLauncherClientCallbacks  = "
                        + mirafenOverlayClient.mLauncherCallbacks);
                return;
            }

            boolean noLoggable = !mirafenOverlayClient.mLauncherCallbacks.isScrollTraceDisabled();
            // A trace section opens only when the callbacks have not disabled scroll tracing and
            // logging is on. The same condition guards the close below, so the two always pair.
            if (noLoggable && Logger.isLoggable) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "overlayScrollChanged_" + overlayScrollProgress);
            }
            Logger.d(TAG, "overlayScrollChanged progress:" + overlayScrollProgress);
            Message.obtain(handler, MSG_SCROLL_CHANGED, overlayScrollProgress).sendToTarget();
            // Any positive progress clears scrollFlag.
            if (overlayScrollProgress > 0.0f) {
                setScrollFlag(false);
            }
            if (noLoggable && Logger.isLoggable) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        }

        /**
         * The status travels in arg1 and is not coalesced. On the main thread it passes through
         * notifyStatusChanged, which drops repeats.
         */
        @Override
        public void onStateChanged(int status) {
            Logger.d(TAG, "overlayStatusChanged status = " + status);
            Message.obtain(handler, MSG_STATUS_CHANGED, status, 0).sendToTarget();
        }

        /**
         * Delivered to the callbacks as onDismiss.
         */
        @Override
        public void onReady() throws RemoteException {
            handler.removeMessages(MSG_DISMISS);
            Message.obtain(handler, MSG_DISMISS).sendToTarget();
        }


        /**
         * The newest status replaces any pending one and is delivered as onSnapToMirafen.
         */
        @Override
        public void onSwitch(int status) {
            Logger.d(TAG, "snapToMiraFen status = " + status);
            handler.removeMessages(MSG_SNAP);
            Message.obtain(handler, MSG_SNAP, status).sendToTarget();
        }

        /**
         * Both ints travel in arg1 and arg2 and reach onMirafenContentWidthChanged unchanged.
         */
        @Override
        public void onRangeChanged(int i1, int i2) throws RemoteException {
            Logger.d(TAG, "mirafenContentWidth horizontalContentWidth = "
                    + i1 + " verticallContentWidth = " + i2);
            Message.obtain(handler, MSG_CONTENT_WIDTH, i1, i2).sendToTarget();
        }

        /**
         * The int is delivered to changeStatusBarColor, and only the newest pending value
         * survives.
         */
        @Override
        public void onAlphaChanged(int color) {
            Logger.i(TAG, "change statusBar color from mirafen.");
            handler.removeMessages(MSG_STATUS_BAR_COLOR);
            Message.obtain(handler, MSG_STATUS_BAR_COLOR, color).sendToTarget();
        }

        /**
         * Answered synchronously on the binder thread. Returns null when there is no client, when
         * the connected bit is clear, or when callbacks are missing.
         */
        @Override
        public List<String> getPackages() throws RemoteException {
            Logger.d(TAG, "getLauncherCustomViewWidgetPkgList.");
            MirafenOverlayClient mirafenOverlayClient = client;
            if (mirafenOverlayClient != null) {
                if ((mirafenOverlayClient.mServiceStatus & 0x01) != 0
                        && mirafenOverlayClient.mLauncherCallbacks != null) {
                    return mirafenOverlayClient.mLauncherCallbacks.getCustomViewWidgetPkgList();
                }
            } else {
                Logger.d(TAG, "getLauncherCustomViewWidgetPkgList: mirafenOverlayClient is null");
            }
            return null;
        }

        /**
         * Returns the wallpaper manager's status bar style type directly, without touching the
         * client.
         */
        @Override
        public int getCount() throws RemoteException {
            Logger.d(TAG, "getCurrentStatusBarColorStyle");
            return LauncherWallpaperManager.getInstance().getStatusBarStyleType();
        }

        /**
         * Runs on the main thread. Every listed code returns true whether or not it acted, and
         * unknown codes return false. Most cases re-check the connected bit and the callbacks,
         * because state may have changed since posting. The scroll, window, status and popup cases
         * skip that check.
         */
        @Override
        public boolean handleMessage(Message msg) {
            MirafenOverlayClient mirafenOverlayClient = client;
            if (mirafenOverlayClient == null) {
                Logger.d(TAG, "handleMessage: mirafenOverlayClient is null return");
                return true;
            }

            switch (msg.what) {
                case MSG_SCROLL_CHANGED:
                    // Callbacks are not re-checked here; onOffsetChanged checked them before
                    // posting.
                    mirafenOverlayClient.mLauncherCallbacks.onOverlayScrolled((Float) msg.obj);
                    return true;
                case MSG_UPDATE_WINDOW:
                    if (Launcher.getInstance() == null) {
                        return true;
                    }

                    WindowManager.LayoutParams attrs = Launcher.getInstance().getWindow()
                            .getAttributes();
                    if ((Boolean) msg.obj) {
                        attrs.x = this.maxDisplaySize;
                        attrs.flags |= 512;
                    }
                    Launcher.getInstance().getWindowManager().updateViewLayout(
                            Launcher.getInstance().getWindow().getDecorView(),
                            attrs);
                    return true;
                case MSG_STATUS_CHANGED:
                    // Passes arg1 through unchanged, tagging the call as coming from the service.
                    mirafenOverlayClient.notifyStatusChanged(msg.arg1, "aidl");
                    return true;
                case MSG_SNAP:
                    if ((mirafenOverlayClient.mServiceStatus & 0x01) == 0
                            || mirafenOverlayClient.mLauncherCallbacks == null) {
                        return true;
                    }
                    mirafenOverlayClient.mLauncherCallbacks.onSnapToMirafen((Integer) msg.obj);
                    return true;
                case MSG_DATA_PREPARED:
                    if ((mirafenOverlayClient.mServiceStatus & 0x01) == 0
                            || mirafenOverlayClient.mLauncherCallbacks == null) {
                        return true;
                    }
                    mirafenOverlayClient.mLauncherCallbacks.onMirafenDataPrepared();
                    return true;
                case MSG_NAV_BAR_COLOR:
                    if ((mirafenOverlayClient.mServiceStatus & 0x01) == 0
                            || mirafenOverlayClient.mLauncherCallbacks == null) {
                        return true;
                    }
                    mirafenOverlayClient.mLauncherCallbacks.changeNavigationBarColor((Integer) msg.obj);
                    return true;
                case MSG_LAUNCHER_POPUP:
                    MiraFenPopupManager.getInstance().showMiraFenPopView((String) msg.obj);
                    return true;
                case MSG_HIDE_POPUP:
                    MiraFenPopupManager.getInstance().hideMiraFenPopView(4);
                    return true;
                case MSG_STATUS_BAR_COLOR:
                    if ((mirafenOverlayClient.mServiceStatus & 0x01) == 0
                            || mirafenOverlayClient.mLauncherCallbacks == null) {
                        return true;
                    }
                    mirafenOverlayClient.mLauncherCallbacks.changeStatusBarColor((Integer) msg.obj);
                    return true;
                case MSG_REGISTER_ANIMATIONS:
                    if ((mirafenOverlayClient.mServiceStatus & 0x01) == 0
                            || mirafenOverlayClient.mLauncherCallbacks == null) {
                        return true;
                    }
                    mirafenOverlayClient.mLauncherCallbacks.registerRemoteAnimations();
                    return true;
                case MSG_UNREGISTER_ANIMATIONS:
                    if ((mirafenOverlayClient.mServiceStatus & 0x01) == 0
                            || mirafenOverlayClient.mLauncherCallbacks == null) {
                        return true;
                    }
                    mirafenOverlayClient.mLauncherCallbacks.unregisterRemoteAnimations();
                    return true;
                case MSG_SWITCH_TO_GOOGLE:
                    if ((mirafenOverlayClient.mServiceStatus & 0x01) == 0
                            || mirafenOverlayClient.mLauncherCallbacks == null) {
                        return true;
                    }
                    mirafenOverlayClient.mLauncherCallbacks.onSwitchOverlay();
                    return true;
                case MSG_UPDATE_ICON:
                    if ((mirafenOverlayClient.mServiceStatus & 0x01) == 0
                            || mirafenOverlayClient.mLauncherCallbacks == null) {
                        return true;
                    }
                    mirafenOverlayClient.mLauncherCallbacks.onBundleReceived((Bundle) msg.obj);
                    return true;
                case MSG_CONTENT_WIDTH:
                    if ((mirafenOverlayClient.mServiceStatus & 0x01) == 0
                            || mirafenOverlayClient.mLauncherCallbacks == null) {
                        return true;
                    }
                    mirafenOverlayClient.mLauncherCallbacks.onMirafenContentWidthChanged(msg.arg1, msg.arg2);
                    return true;
                case MSG_DOWNLOAD_ALL:
                    if ((mirafenOverlayClient.mServiceStatus & 0x01) == 0
                            || mirafenOverlayClient.mLauncherCallbacks == null) {
                        return true;
                    }
                    mirafenOverlayClient.mLauncherCallbacks.downloadAllWidgets();
                    return true;
                case MSG_PAGE_STATE:
                    if ((mirafenOverlayClient.mServiceStatus & 0x01) == 0
                            || mirafenOverlayClient.mLauncherCallbacks == null) {
                        return true;
                    }
                    mirafenOverlayClient.mLauncherCallbacks.onPageStateChanged(msg.arg1);
                    return true;
                case MSG_REFRESH_WIDGETS:
                    if ((mirafenOverlayClient.mServiceStatus & 0x01) == 0
                            || mirafenOverlayClient.mLauncherCallbacks == null) {
                        return true;
                    }
                    mirafenOverlayClient.mLauncherCallbacks.refreshWidgets();
                    return true;
                case MSG_DISMISS:
                    if ((mirafenOverlayClient.mServiceStatus & 0x01) == 0
                            || mirafenOverlayClient.mLauncherCallbacks == null) {
                        return true;
                    }
                    mirafenOverlayClient.mLauncherCallbacks.onDismiss();
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Hides the popup through MSG_HIDE_POPUP, keeping only one pending request.
         */
        @Override
        public void onScrollStart() {
            Logger.d(TAG, "hideLauncherPopup");
            handler.removeMessages(MSG_HIDE_POPUP);
            Message.obtain(handler, MSG_HIDE_POPUP).sendToTarget();
        }

        /**
         * The int argument is delivered to changeNavigationBarColor as the color.
         */
        @Override
        public void onDelay(int delayMs) {
            Logger.i(TAG, "change navigationBar color from mirafen.");
            handler.removeMessages(MSG_NAV_BAR_COLOR);
            Message.obtain(handler, MSG_NAV_BAR_COLOR, delayMs).sendToTarget();
        }

        /**
         * Delivered as unregisterRemoteAnimations, and coalesced.
         */
        @Override
        public void onFinish() {
            Logger.i(TAG, "unRegisterRemoteAnimations");
            handler.removeMessages(MSG_UNREGISTER_ANIMATIONS);
            Message.obtain(handler, MSG_UNREGISTER_ANIMATIONS).sendToTarget();
        }

        /**
         * Delivered as refreshWidgets, and coalesced.
         */
        @Override
        public void onHide() throws RemoteException {
            handler.removeMessages(MSG_REFRESH_WIDGETS);
            Message.obtain(handler, MSG_REFRESH_WIDGETS).sendToTarget();
        }

        /**
         * Unlike most posts this is not coalesced, so each call triggers its own
         * downloadAllWidgets.
         */
        @Override
        public void onShow() throws RemoteException {
            Logger.d(TAG, "downloadAllWidgets.");
            Message.obtain(handler, MSG_DOWNLOAD_ALL).sendToTarget();
        }

        /**
         * The bundle goes to onBundleReceived, and a newer payload replaces a pending one.
         */
        @Override
        public void onPayload(Bundle payload) throws RemoteException {
            Logger.d(TAG, "updateOverlayIcon");
            handler.removeMessages(MSG_UPDATE_ICON);
            Message.obtain(handler, MSG_UPDATE_ICON, payload).sendToTarget();
        }

        /**
         * Follows the same synchronous rule as getPackages, answered from getCustomViewComponents.
         */
        @Override
        public List<ComponentName> getComponents() throws RemoteException {
            Logger.d(TAG, "getNoUpdateLimitedWidgets.");
            MirafenOverlayClient mirafenOverlayClient = client;
            if (mirafenOverlayClient != null) {
                if ((mirafenOverlayClient.mServiceStatus & 0x01) != 0
                        && mirafenOverlayClient.mLauncherCallbacks != null) {
                    return mirafenOverlayClient.mLauncherCallbacks.getCustomViewComponents();
                }
            } else {
                Logger.d(TAG, "getNoUpdateLimitedWidgets: mirafenOverlayClient is null");
            }
            return null;
        }

        /**
         * Delivered as onMirafenDataPrepared, and coalesced.
         */
        @Override
        public void onBegin() {
            Logger.i(TAG, "mirafenDataPrepared ");
            handler.removeMessages(MSG_DATA_PREPARED);
            Message.obtain(handler, MSG_DATA_PREPARED).sendToTarget();
        }

        /**
         * Delivered as onSwitchOverlay, and coalesced.
         */
        @Override
        public void onCancel() throws RemoteException {
            Logger.d(TAG, "switchToGoogle");
            handler.removeMessages(MSG_SWITCH_TO_GOOGLE);
            Message.obtain(handler, MSG_SWITCH_TO_GOOGLE).sendToTarget();
        }

        /**
         * The state travels in arg1 to onPageStateChanged, and only the newest pending value is
         * kept.
         */
        @Override
        public void onHeightChanged(int state) throws RemoteException {
            handler.removeMessages(MSG_PAGE_STATE);
            Message.obtain(handler, MSG_PAGE_STATE, state, 0).sendToTarget();
        }

        /**
         * Delivered as registerRemoteAnimations, and coalesced.
         */
        @Override
        public void onEnd() {
            Logger.i(TAG, "registerRemoteAnimations");
            handler.removeMessages(MSG_REGISTER_ANIMATIONS);
            Message.obtain(handler, MSG_REGISTER_ANIMATIONS).sendToTarget();
        }

        /**
         * Synchronous like getPackages, answered from getDefaultWidgetComponents.
         */
        @Override
        public List<ComponentName> getActivities() throws RemoteException {
            Logger.d(TAG, "getUnActiveWidgets.");
            MirafenOverlayClient mirafenOverlayClient = client;
            if (mirafenOverlayClient != null) {
                if ((mirafenOverlayClient.mServiceStatus & 0x01) != 0
                        && mirafenOverlayClient.mLauncherCallbacks != null) {
                    return mirafenOverlayClient.mLauncherCallbacks.getDefaultWidgetComponents();
                }
            } else {
                Logger.d(TAG, "getUnActiveWidgets: mirafenOverlayClient is null");
            }
            return null;
        }
    }

    /**
     * An inner class, so it writes the client's fields directly. The framework calls both of its
     * methods on the main thread.
     */
    private class OverlayServiceConnection implements ServiceConnection {
        OverlayServiceConnection() {
        }

        /**
         * The order matters: the success state and proxy are set first, then the fallback window
         * params, the switch flag and the status bar style. After that the window is attached, any
         * pending restart is cancelled and the pid is recorded. applyWindowToken depends on the
         * proxy and params already being set.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d(TAG, "onServiceConnected  name = " + name);
            mState = CLIENT_STATE_CONNECT_SUCCESS;
            mOverlay = ILauncherOverlay.Stub.asInterface(service);
            // Fills the params from the launcher window when onAttachedToWindow has not supplied
            // them, so applyWindowToken can attach right away.
            if (mLayoutParams == null && Launcher.getInstance() != null) {
                // 尚未设置窗口参数时，使用Launcher窗口的属性
                mLayoutParams = new WindowLayoutParams(
                        Launcher.getInstance().getWindow().getAttributes());
            }

            // 设置Launcher实时状态到Hiboard
            if (mOverlay != null && !LauncherEnvironmentManager.getInstance().getOverlayConfig().isShowSwitch()) {
                try {
                    // Sent only when the config says not to show the switch, so the bundle always
                    // carries false.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("showswitch",LauncherEnvironmentManager.getInstance().getOverlayConfig().isShowSwitch());
                    mOverlay.updateSwitchIcon(bundle);
                } catch (RemoteException e) {
                    Logger.e(TAG, "updateSwitchIcon showswitch");
                }
            }

            // Calls setStatusBarColorStyle on whichever client the MirafenOverlay singleton holds,
            // not necessarily this one.
            if(MirafenOverlay.getInstance().getRemoteClient() != null) {
                MirafenOverlay.getInstance().getRemoteClient().setStatusBarColorStyle();
            }
            applyWindowToken();
            // A connection that arrives cancels any retry that tryRestartService has queued.
            if (mHandler != null) {
                mHandler.removeMessages(TRY_RESTART_MSG);
            }
            //记录悬浮窗服务的进程号
            refreshServicePid();
        }

        /**
         * The binding stays registered. Resetting mState to default lets a later reconnect bind
         * again, and tryRestartService schedules that call. Status 0 is reported so the callbacks
         * see the service as down.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d(TAG, "onServiceDisconnected  name = " + name);
            mState = CLIENT_STATE_DEFAULT;
            mOverlay = null;
            // 清理服务的进程号
            resetServicePid();
            //通知重置悬浮窗状态
            notifyStatusChanged(CLIENT_STATE_DEFAULT, "Disconnected");
            //重启悬浮窗
            tryRestartService();
            // Finishes the global widgets holder when one exists.
            if (GlobalWidgets.getInstance() != null){
                GlobalWidgets.getInstance().finish();
            }
        }
    }

}
