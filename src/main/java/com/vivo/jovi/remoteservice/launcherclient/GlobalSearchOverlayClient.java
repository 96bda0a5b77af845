/*
 * Binds the launcher to a remote search overlay service in the global search package and drives
 * that overlay from home-screen drag gestures, shrinking and restoring the launcher's DragLayer as
 * it goes. The connection callback stores the binder, then in a task posted to HeavyWorker hands
 * it the window attributes and registers an OverlayCallback; that callback moves the remote
 * progress, status and visibility reports onto the main thread, where handleStateChange and a
 * spring animation apply them. Gesture code is expected to call setDownEvent and startMove, then
 * updateMove repeatedly, then setEndEvent and endMove. reconnect, a timeout listener and a restart
 * handler retry the binding after failed binds or disconnects. mState, mOverlay and the status
 * fields are touched from binder callbacks, main-thread handlers and HeavyWorker tasks.
 */
package com.vivo.jovi.remoteservice.launcherclient;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Trace;
import android.view.MotionEvent;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.views.RecentsView;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.DragLayer;

import app.grid.DelayedTask;
import app.launcher.util.HeavyWorker;
import app.suggest.widget.SugUiUpdateController;
import app.widget.SearchWidgetHelper;
import app.util3.TraceHelper;
import launcher.ffpm.FFPMCollectManager;
import launcher.transition.LauncherTransitionController;
import log2.Logger;
import overlay.GlobalSearchOverlay;
import search.SearchCallback;

import java.util.HashMap;

public class GlobalSearchOverlayClient {
    private static final String TAG = "Launcher.GlobalSearchOverlayClient";

    /**
     * Message codes used only by OverlayCallback's main-thread handler; MSG_PROGRESS is also
     * removed before each send so at most one progress update is queued.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_NOTIFY_STATUS = 2;
    private static final int MSG_NOTIFY_DISPLAY_STATE = 3;

    /**
     * Bounds for the bind timeout loop: each timeout is 10 s and at most five retries follow
     * before the failure is reported and the counter starts over.
     */
    private static final int MAX_RECONNECT_TIMES = 5;
    private static final int RECONNECT_TIMEOUT_MILLIS = 10 * 1000;
    /**
     * Limits the restart log report to one per connection; onServiceConnected clears it again.
     */
    private boolean statsReported = false;

    /**
     * restartCount counts restarts that mRestartHandler has run; lastRestartTime is the
     * elapsedRealtime of the last 1 s restart window and starts at 0.
     */
    private int restartCount = 0;
    private long lastRestartTime;

    /**
     * Drag-scale tuning: mMinScale floors the scale reached by finger drags and by the end-of-drag
     * spring, and mShrinkScale is the scale used when the remote reports progress 1.
     */
    private boolean mSupportScaleDirect = false;
    private float mMinScale = 0.85f;
    private float mShrinkScale = 0.85f;

    /**
     * Drag distance (165 px by default) past which updateMove marks the display state idle so
     * endMove plays the shrink spring; it may be replaced by the remote value in
     * fetchShowDistanceThreshold.
     */
    private float mShowDistanceThresholdPX = 3 * 55f;

    private MotionEvent mDownEvent;
    private MotionEvent mEndEvent;
    private boolean mMoving;
    private SpringAnimation mMoveAnim;
    /**
     * When true, spring update frames are ignored so remote-driven scaling wins; cleared when the
     * spring ends or the overlay reports SHOWN.
     */
    private boolean mMoveAnimBlocked = false;

    private Context mContext;
    private Intent mServiceIntent;
    private int mState;
    private boolean mIsServiceConnected;
    private OverlayServiceConnection mServiceConnection;
    private SearchCallback mListener;
    /**
     * Set from meta-data version 1 or higher; switches startMove/endMove from
     * startScroll/endScroll to the point-based scrollBy/scrollTo calls.
     */
    private boolean mIsStartAndEndWithPoint = false;

    private ISearchOverlay mOverlay;
    private OverlayCallback mCallback;
    private WindowLayoutParams mLayoutParams;
    /**
     * One of two flag values chosen by useHighPriority in the constructor and passed unchanged to
     * showOverlay.
     */
    private int mBindFlags;
    private boolean mDestroyed;

    private String mReconnectToken;
    private DelayedTask mReconnectTask;
    /**
     * Counts timeout-driven reconnect attempts; reset on every successful connection and after the
     * limit is hit.
     */
    private int mPeconnectRetry = 0;

    /**
     * Set from meta-data version 2 or higher; when true the gesture threshold is read from the
     * remote in fetchShowDistanceThreshold.
     */
    private boolean mUseGlobalSearchThreshold = false;
    private int mGestureThresholdPX = 45;

    //search state
    private int mGlobalSearchStatus;
    /**
     * Remote overlay statuses. HIDING is 3, so both SHOWING and HIDING have bit 0 set, which
     * handleStateChange and MSG_PROGRESS test with "& 1"; mGlobalSearchStatus starts at -1, which
     * also has that bit set.
     */
    public static final int IDLE = 0;
    public static final int SHOWING = 1;
    public static final int SHOWN = 1 << 1;
    public static final int HIDING = 3;

    /**
     * Display state reported by the remote through onVisibilityChanged or set locally; reset()
     * puts it at -1, which matches none of the constants.
     */
    public int mSearchDisplayState;
    public static final int DISPLAY_STATE_IDLE= 100;
    public static final int DISPLAY_STATE_SHOWING = 102;
    public static final int DISPLAY_STATE_HIDING = 103;

    private boolean mIsResumed;
    /**
     * Runs the delayed restarts scheduled by tryRestartService on the main thread: each message 0
     * counts one restart and rebinds.
     */
    private Handler mRestartHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                restartCount++;
                reBindService();
            }
        }
    };

    public int getGestureThresholdPX() {
        return mGestureThresholdPX;
    }

    /**
     * Derives a per-instance token so reconnect tasks from this client can be told apart on
     * HeavyWorker. The service intent, connection object and bind flags are built before
     * registerPackageReceiver and readMetaData run, because a package broadcast may call
     * reconnect.
     */
    public GlobalSearchOverlayClient(Context context, SearchCallback callback, boolean useHighPriority) {
        mReconnectToken = "globalSearch_" + this.hashCode();
        mReconnectTask = new DelayedTask();
        mDestroyed = false;
        mIsServiceConnected = false;
        mGlobalSearchStatus = -1;
        mContext = context;
        mServiceIntent = createServiceIntent();
        mListener = callback;
        mState = IDLE;
        mServiceConnection = new OverlayServiceConnection();
        // The chosen value is only forwarded to showOverlay; bindService itself always gets
        // BIND_AUTO_CREATE plus the flags passed to bindServiceSafely.
        mBindFlags = useHighPriority ? 3 : 2;
        registerPackageReceiver();
        readMetaData();
    }

    public int getServiceStatus() {
        return mGlobalSearchStatus;
    }

    public Intent createServiceIntent() {
        Intent intent = new Intent();
        intent.setPackage("com.vivo.globalsearch");
        intent.setAction("com.vivo.jovi.remoteservice.launcherclient.SearchOverlayService");
        return intent;
    }

    /**
     * Both thresholds come from the same getProgress() call on the remote. The gesture threshold
     * is truncated to int, so a remote 45.7 becomes 45. The two reads sit in separate try blocks
     * so a failed first call does not skip the second; with neither flag set the defaults stay.
     */
    public void fetchShowDistanceThreshold() {
        if (mOverlay == null) {
            Logger.d(TAG, "getShowDistanceThresholdPX mOverlay is null");
            return;
        }
        try {
            if (mUseGlobalSearchThreshold) {
                mGestureThresholdPX = (int) mOverlay.getProgress();
                Logger.d(TAG, "getShowDistanceThresholdPX mUseGlobalSearchThreshold mGestureThresholdPX:" + mGestureThresholdPX);
            }
        } catch (RemoteException e) {
            Logger.d(TAG, "getShowDistanceThresholdPX RemoteException =" + e.toString());
        }
        try {
            if (mSupportScaleDirect) {
                mShowDistanceThresholdPX = mOverlay.getProgress();
                Logger.d(TAG, "getShowDistanceThresholdPX mShowDistanceThresholdPX:" + mShowDistanceThresholdPX);
            }
        } catch (RemoteException e) {
            Logger.d(TAG, "getShowDistanceThresholdPX mSupportScaleDirect RemoteException =" + e.toString());
        }
    }

    /**
     * Reads capability flags from the search package's manifest meta-data. A missing package
     * leaves the flags as they were; missing keys give false and version 0, which turns every
     * capability off.
     */
    protected void readMetaData() {
        try {
            PackageManager pm = LauncherApplication.getInstance().getPackageManager();
            ApplicationInfo app = pm.getApplicationInfo("com.vivo.globalsearch", PackageManager.GET_META_DATA);
            if (app != null && app.metaData != null) {
                mSupportScaleDirect = app.metaData.getBoolean("globalsearch_support_launcher_direct_scale", false);
                int overlayVersion = app.metaData.getInt("globalsearch_isearchoverlay_version", 0);
                // Version 1 enables point-based scrolling only; version 2 or higher enables that
                // and the remote gesture threshold.
                mIsStartAndEndWithPoint = overlayVersion >= 1;
                mUseGlobalSearchThreshold = overlayVersion >= 2;
                Logger.d(TAG, "global search mIsStartAndEndWithPoint:"
                        + mIsStartAndEndWithPoint + " mUseGlobalSearchThreshold:" + mUseGlobalSearchThreshold + " mSupportScaleDirect:" + mSupportScaleDirect);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "query global search meta-data fail", e);
        }
    }

    public boolean hasOverlay() {
        return mOverlay != null;
    }

    /**
     * Copies the current launcher window attributes; setLayoutParams then pushes them to the
     * overlay if it is already connected.
     */
    public void onAttached() {
        if (mDestroyed) {
            return;
        }
        if (Launcher.getInstance() != null) {
            setLayoutParams(new WindowLayoutParams(Launcher.getInstance().getWindow().getAttributes()));
        }
    }

    public void destroy() {
        releaseResources();
    }

    /**
     * Clearing the layout params also drops the overlay reference without unbinding, so
     * hasOverlay() is false until the next connection.
     */
    public void detach() {
        if (mDestroyed) {
            return;
        }
        setLayoutParams(null);
    }

    /**
     * The remote is told only when both the binder and window params exist; otherwise
     * applyWindowToken syncs the paused state later using mIsResumed.
     */
    public void onPause() {
        Logger.d(TAG, "Pause Begin");
        if (mDestroyed) {
            return;
        }
        mIsResumed = false;
        if (mOverlay != null && mLayoutParams != null) {
            try {
                mOverlay.onPause();
            } catch (RemoteException e) {
                //nothing
            }
        }
        Logger.d(TAG, "Pause End");
    }

    /**
     * Every resume schedules a reconnect; the posted task returns at once unless mState is IDLE,
     * so a live connection is not rebound.
     */
    public void onResume() {
        if (mDestroyed) {
            return;
        }
        reconnect();
        mIsResumed = true;
        if (mOverlay != null && mLayoutParams != null) {
            try {
                mOverlay.onResume();
            } catch (RemoteException e) {
                //nothing
            }
        }
    }

    /**
     * A SecurityException from bindService is reported as a failed bind instead of being thrown to
     * the caller.
     */
    protected boolean bindServiceSafely(Context context, ServiceConnection conn, int retryFlags) {
        try {
            return context.bindService(mServiceIntent, conn, Context.BIND_AUTO_CREATE | retryFlags);
        } catch (SecurityException e) {
            Logger.e(TAG, "Unable to connect to overlay service");
            return false;
        }
    }

    /**
     * Needs both the binder and the callback; when either is null nothing is sent.
     */
    public void unregisterSearchOverlayListener() {
        Logger.d(TAG, "unRegisterSearchOverlayListener");
        if (mOverlay == null || mCallback == null) {
            Logger.d(TAG, "unRegisterSearchOverlayListener mOverlay is null");
            return;
        }
        try {
            mOverlay.unregisterCallback(mCallback);
        } catch (RemoteException e) {
            Logger.d(TAG, "unRegisterSearchOverlayListener remote exception.");
        }
    }

    /**
     * State and the overlay reference are cleared before unbinding so that state reads no longer
     * see a connection even if unbindService throws, e.g. when the connection is not bound.
     */
    private void unbindServiceAsync() {
        Context context = LauncherApplication.getInstance();
        if (context == null || mServiceConnection == null) {
            Logger.d(TAG, "unbindServiceAsync context or connection is null");
            return;
        }
        mState = IDLE;
        mIsServiceConnected = false;
        mOverlay = null;
        try {
            context.unbindService(mServiceConnection);
        } catch (Exception e) {
            Logger.w(TAG, "unbindService exception:", e);
        }
    }

    /**
     * Posts the bind attempt to HeavyWorker under this client's token. Only an IDLE, non-destroyed
     * client binds; mState is not changed here, and onServiceConnected moves it to SHOWING later.
     */
    public void reconnect() {
        Logger.d(TAG, "reconnect mDestroyed:" + mDestroyed + ",mState:" + mState);
        HeavyWorker.postDelayedWithToken(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mState == IDLE) {
                    TraceHelper.sInstance.beginTraceWithResult("reconnect_globalSearch");
                    // A failed bind leaves the client IDLE; a successful one only means the bind
                    // was accepted, so the timeout below still checks whether onServiceConnected
                    // arrived.
                    if (!bindServiceSafely(mContext, mServiceConnection, Context.BIND_ADJUST_WITH_ACTIVITY)) {
                        Logger.d(TAG, "reconnect connectSafely false.");
                        mState = IDLE;
                    } else {
                        mIsServiceConnected = true;
                    }
                    Logger.d(TAG, "reconnect mState = " + mState);
                    // If the connection has not yet moved mState off IDLE, the UI is brought to
                    // the idle search state on the main thread, which restores the DragLayer
                    // scale.
                    if (mState == IDLE && Launcher.getInstance() != null) {
                        Launcher.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleStateChange(IDLE);
                            }
                        });
                    }
                    // Starts one 10 s watchdog per cycle; ReconnectListener retries only if mState
                    // is still IDLE when it fires.
                    if (!mReconnectTask.isActive()) {
                        mReconnectTask.schedule(RECONNECT_TIMEOUT_MILLIS);
                        mReconnectTask.setListener(new ReconnectListener());
                    }
                    TraceHelper.sInstance.endTraceInstance();
                } else {
                    Logger.d(TAG, "reconnect return, mDestroyed is true or mState != 0");
                }
            }
        }, mReconnectToken, 0L);
    }

    /**
     * Tears down an existing connection before binding again: the pending unbind is reposted, the
     * state is forced to IDLE and the remote callback is unregistered while mOverlay is still set.
     */
    public void reBindService() {
        Logger.d(TAG, "reBindService mIsServiceConnected:" + mIsServiceConnected);
        if (mIsServiceConnected) {
            removeReconnectCallbacks();
            mIsServiceConnected = false;
            mState = IDLE;
            unregisterSearchOverlayListener();
        }
        reconnect();
    }

    public boolean isSupportScaleDirect() {
        return mSupportScaleDirect;
    }

    /**
     * Backs off service restarts. Within 20 minutes of lastRestartTime, fewer than 10 restarts
     * retry after 5 s and later ones after 20 minutes. Otherwise the counter resets and a restart
     * runs after 1 s, opening a new window. Because lastRestartTime starts at 0, a device booted 5
     * minutes ago takes the 5 s path on the first call.
     */
    private void tryRestartService() {
        Logger.d(TAG, "try restart Service");
        if (SystemClock.elapsedRealtime() - lastRestartTime < 20 * 60 * 1000) {
            Logger.d(TAG, "tryRestartService: time try  " + restartCount);
            if (restartCount < 10) {
                if (mRestartHandler != null) {
                    // Removing message 0 first keeps at most one pending restart, so repeated
                    // disconnects do not stack rebinds.
                    mRestartHandler.removeMessages(0);
                    mRestartHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                }
            } else {
                if (mRestartHandler != null) {
                    mRestartHandler.removeMessages(0);
                    mRestartHandler.sendEmptyMessageDelayed(0, 20 * 60 * 1000);
                }
            }
        } else {
            Logger.d(TAG, "tryRestartService: restart now");
            restartCount = 0;
            if (mRestartHandler != null) {
                mRestartHandler.removeMessages(0);
                mRestartHandler.sendEmptyMessageDelayed(0, 1000);
            }
            lastRestartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Sends one log-collection event per connection; onServiceConnected resets statsReported.
     */
    private void reportEpmNeedLog() {
        if (!statsReported) {
            FFPMCollectManager manager = FFPMCollectManager.getInstance();
            HashMap<Integer, String> event = new HashMap<>();
            event.put(0, "epm_needlog");
            manager.collectWithVersion(4, 2, event);
            statsReported = true;
        }
    }

    /**
     * Non-null params are sent to the overlay right away; null params detach the client by
     * forgetting the binder, which makes every remote call below a no-op.
     */
    public void setLayoutParams(WindowLayoutParams params) {
        mLayoutParams = params;
        if (params != null) {
            applyWindowToken();
        } else {
            if (mOverlay != null) {
                mOverlay = null;
            }
        }
    }

    /**
     * Gives the overlay the launcher window params, the shared callback and the bind flags, then
     * repeats the current resume state, since lifecycle calls made before the connection were not
     * forwarded.
     */
    protected void applyWindowToken() {
        Logger.d(TAG, "applyWindowToken mIsResumed:" + mIsResumed);
        if (mOverlay == null) {
            Logger.d(TAG, "applyWindowToken mOverlay is null");
            return;
        }
        try {
            if (mCallback == null) {
                mCallback = new OverlayCallback();
            }
            mCallback.setOwner(this);
            mOverlay.showOverlay(mLayoutParams, mCallback, mBindFlags);
            if (mIsResumed) {
                mOverlay.onResume();
            } else {
                mOverlay.onPause();
            }
        } catch (RemoteException e) {
            Logger.d(TAG, "applyWindowToken remote exception.");
        }
    }

    /**
     * Cancels any queued unbind and posts a fresh one, so this call always ends with the service
     * being unbound on HeavyWorker.
     */
    protected void removeReconnectCallbacks() {
        HeavyWorker.removeCallbacks(this.mReconnectRunnable);
        HeavyWorker.post2(this.mReconnectRunnable);
    }

    /**
     * Reuses the single OverlayCallback and points it at this client before registering it, so
     * status reports update this instance.
     */
    public void registerSearchOverlayListener() {
        Logger.d(TAG, "registerSearchOverlayListener");
        if (mOverlay == null) {
            Logger.d(TAG, "registerSearchOverlayListener mOverlay is null");
            return;
        }
        try {
            if (mCallback == null) {
                mCallback = new OverlayCallback();
            }
            mCallback.setOwner(this);
            mOverlay.registerCallback(mCallback);
        } catch (RemoteException e) {
            Logger.d(TAG, "registerSearchOverlayListener remote exception.");
        }
    }

    /**
     * Sends the launcher's status-bar style to the overlay; the style is read before the null
     * check.
     */
    public void setCurrentStatusBarColorStyle() {
        int color = LauncherWallpaperManager.getInstance().getStatusBarStyleType();
        Logger.d(TAG, "setCurrentStatusBarColorStyle color =" + color);
        if (mOverlay == null) {
            Logger.d(TAG, "setCurrentStatusBarColorStyle mOverlay is null");
            return;
        }
        try {
            mOverlay.setMode(color);
        } catch (RemoteException e) {
            Logger.d(TAG, "setCurrentStatusBarColorStyle RemoteException =" + e.toString());
        }
    }

    /**
     * Version 1 or higher remotes get the touch-down position (or 0,0 when none was set); older
     * ones get startScroll. Any RemoteException is dropped.
     */
    public void startMove() {
        if (!hasOverlay()) {
            return;
        }
        Logger.d(TAG, "start move global search");
        try {
            if (mIsStartAndEndWithPoint) {
                if (mDownEvent != null) {
                    mOverlay.scrollBy(mDownEvent.getRawX(), mDownEvent.getRawY());
                } else {
                    mOverlay.scrollBy(0f, 0f);
                }
            } else {
                mOverlay.startScroll();
            }

        } catch (RemoteException e) {
        }
        // With direct scaling, the DragLayer is reset to full size at the start of a drag unless a
        // launcher transition is running.
        if (Launcher.getInstance() != null && mSupportScaleDirect) {
            if (!LauncherTransitionController.getInstance().isAnyAnimRunning()) {
                VivoLauncherHelper.INSTANCE.get(Launcher.getInstance()).scaleLauncher(1f);
            }
        }
    }

    /**
     * Forwards the raw drag distance to the overlay, tracing only the first update of a drag,
     * which is detected by mMoving being false.
     */
    public void updateMove(float progress) {
        if (!hasOverlay()) {
            Logger.d(TAG, "onScroll service is not connected.");
            return;
        }
        boolean isBeginMove = !mMoving;
        if (isBeginMove) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "gloSearch_moveDownStart");
        }
        if (!mMoving) {
            mMoving = true;
        }
        try {
            mOverlay.setProgress(progress);
        } catch (RemoteException e) {
            Logger.d(TAG, "updateMove exception:" + e);
        }

        // Local scaling runs only while the remote is neither showing nor hiding, so it does not
        // fight remote-driven scaling.
        if (mSupportScaleDirect && mSearchDisplayState != DISPLAY_STATE_HIDING && mSearchDisplayState != DISPLAY_STATE_SHOWING) {
            setDragLayerScale(scaleForProgress(progress));
            // Reaching the show threshold, e.g. 165 px by default, marks the drag as far enough
            // for endMove to play the shrink spring.
            if (mShowDistanceThresholdPX <= progress) {
                mSearchDisplayState = DISPLAY_STATE_IDLE;
            }
        }
        if (isBeginMove) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    /**
     * Maps drag pixels to a scale that falls linearly until a third of the screen height. With a
     * 2400 px screen and mMinScale 0.85, a 400 px drag gives 1 - 0.5 * 0.15 = 0.925, and 800 px or
     * more gives 0.85; negative drags give 1.
     */
    private float scaleForProgress(float dragAmount) {
        return 1.0f - Math.min(1f, Math.max(0f,
                dragAmount * 3.0f / LauncherEnvironmentManager.getInstance().getScreenHeight())) * (1.0f - mMinScale);
    }

    /**
     * Finishes a drag: tells the remote where the finger ended, then decides whether the launcher
     * springs smaller or back to full size.
     */
    public void endMove() {
        if (!hasOverlay()) {
            return;
        }
        Logger.d(TAG, "endMove global search, mSupportScaleDirect:" + mSupportScaleDirect
                + ",mSearchDisplayState: " + mSearchDisplayState + ",mServiceStatus: " + mGlobalSearchStatus);
        mMoving = false;
        boolean isEnd = true;

        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "gloSearch_moveDownEnd");
        try {
            if (mIsStartAndEndWithPoint) {
                if (mEndEvent != null) {
                    mOverlay.scrollTo(mEndEvent.getRawX(), mEndEvent.getRawY());
                } else {
                    mOverlay.scrollTo(0f, 0f);
                }
            } else {
                mOverlay.endScroll();
            }

        } catch (DeadObjectException e) {
            // A dead binder means the remote process died, so a backed-off restart is scheduled
            // and one log request is sent.
            tryRestartService();
            reportEpmNeedLog();
            Logger.e(TAG, "endMove exception:" + e + " ,mState:" + mState);
        } catch (RemoteException e) {
            Logger.e(TAG, "endMove exception:" + e);
        }

        // Scaling decisions are skipped while the remote reports HIDING.
        if (mSupportScaleDirect && mGlobalSearchStatus != HIDING) {
            // A drag past the threshold with the remote idle or not yet reporting (-1) springs
            // 0.06 further down but not below mMinScale: from 0.92 it goes to 0.86, from 0.88 it
            // stops at 0.85.
            if (mSearchDisplayState == DISPLAY_STATE_IDLE && (mGlobalSearchStatus == IDLE || mGlobalSearchStatus == -1)) {
                playAnimOnEndMove(Math.max(getLauncherScale() - 0.06f, mMinScale));
            } else if (mGlobalSearchStatus != SHOWN && mGlobalSearchStatus != SHOWING) {
                Logger.d(TAG, "endMove resetDragLayerIfNeed");
                resetDragLayerIfNeed(isEnd);
            }
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Clears per-drag state; -1 is not a display-state constant, so the next updateMove may scale
     * again.
     */
    public void reset() {
        mSearchDisplayState = -1;
        mMoving = false;
        mDownEvent = null;
        mEndEvent = null;
    }

    /**
     * Any install or update of the search package triggers a reconnect, which binds only if the
     * client is idle.
     */
    private final BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "global search update, need to reconnect");
            reconnect();
        }
    };

    /**
     * Listens only for ACTION_PACKAGE_ADDED whose package part matches the search package exactly;
     * 0 is the literal pattern type.
     */
    public void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        filter.addDataSchemeSpecificPart("com.vivo.globalsearch", 0);
        mContext.registerReceiver(mPackageReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Marks the client destroyed, so reconnect, attach, pause and resume become no-ops.
     */
    private void releaseResources() {
        mDestroyed = true;
        // The connection is unbound through removeReconnectCallbacks only when a bind succeeded.
        if (mIsServiceConnected) {
            removeReconnectCallbacks();
            mIsServiceConnected = false;
        }
        try {
            mContext.unregisterReceiver(mPackageReceiver);
        } catch (Exception e) {
            Logger.w(TAG, "onDestroy unregisterReceiver exception.", e);
        }
        // clear() detaches the callback from this client and drops its queued messages, so later
        // remote reports change nothing here.
        if (mCallback != null) {
            Logger.d(TAG, "onDestroy clear callback.");
            mCallback.clear();
            mCallback = null;
        }
    }

    /**
     * process connect remote service
     */
    public class OverlayServiceConnection implements ServiceConnection {
        /**
         * SHOWING is used here as the connected state that reconnect and onServiceReady check.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.dWithCallers(TAG, "onServiceConnected  name = " + name);
            mPeconnectRetry = 0;
            mState = SHOWING;
            mIsServiceConnected = true;
            mOverlay = ISearchOverlay.Stub.asInterface(service);

            // A new connection re-enables the one-time restart log report and cancels any pending
            // restart.
            statsReported = false;
            if (mRestartHandler != null) {
                mRestartHandler.removeMessages(0);
            }
            // A pending unbind is cancelled only for a live client, so a destroyed client still
            // unbinds.
            if (!mDestroyed) {
                HeavyWorker.removeCallbacks(GlobalSearchOverlayClient.this.mReconnectRunnable);
            }
            // The remote setup is done later on HeavyWorker; onServiceReady checks mState again in
            // case a disconnect came in between.
            HeavyWorker.post2(() -> onServiceReady());
        }

        /**
         * Sends window params if the client is attached and registers the callback. It then
         * refreshes the style, meta-data and thresholds on whatever client the GlobalSearchOverlay
         * singleton holds, which need not be this instance.
         */
        private void onServiceReady() {
            if (mState != SHOWING) {
                Logger.d(TAG, "onServiceConnected return,because mState is :" + mState);
                return;
            }
            if (mLayoutParams != null) {
                applyWindowToken();
            }
            registerSearchOverlayListener();
            GlobalSearchOverlayClient client = GlobalSearchOverlay.getInstance().getRemoteClient();
            if (client != null) {
                client.setCurrentStatusBarColorStyle();
                client.readMetaData();
                client.fetchShowDistanceThreshold();
            }
        }

        /**
         * Goes back to IDLE and the idle UI, queues an unbind, schedules a backed-off restart and
         * springs the DragLayer back to full size.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.dWithCallers(TAG, "onServiceDisconnected  name = " + name);
            mState = IDLE;
            // Must run before mOverlay is cleared, because unregisterSearchOverlayListener returns
            // early when the binder is null.
            unregisterSearchOverlayListener();
            removeReconnectCallbacks();
            mOverlay = null;
            handleStateChange(IDLE);
            tryRestartService();
            resetDragLayerIfNeed(true);
        }
    }

    // Unbinds the overlay service; posted to the worker to force a fresh bind
    private final Runnable mReconnectRunnable = () -> unbindServiceAsync();

    /**
     * Runs when the 10 s bind watchdog expires. Any state other than IDLE means the connection
     * arrived. Otherwise it retries until five tries have been made, then sends one log event and
     * resets the count.
     */
    public class ReconnectListener implements DelayedTask.TimeoutListener {
        @Override
        public void onTimeout(DelayedTask delayedTask) {
            Logger.d(TAG, "reconnect times:" + mPeconnectRetry);
            if (mState != IDLE) {
                Logger.d(TAG, "Service Connected");
                return;
            } else {
                if (mPeconnectRetry >= MAX_RECONNECT_TIMES) {
                    mPeconnectRetry = 0;
                    Logger.d(TAG, "The maximum number of reconnect has been reached" + mState);
                    FFPMCollectManager manager = FFPMCollectManager.getInstance();
                    HashMap<Integer, String> event = new HashMap<>();
                    event.put(0, "epm_needlog");
                    manager.collectWithVersion(4, 1, event);
                    return;
                }
                mPeconnectRetry++;
                reconnect();
            }
        }
    }

    /**
     * Receives remote calls on binder threads and moves them to the main thread through its own
     * handler. owner is the client to update; status mirrors the last status handled on the main
     * thread.
     */
    public static class OverlayCallback extends ISearchOverlayCallback.Stub implements Handler.Callback {
        final Handler handler = new Handler(Looper.getMainLooper(), this);
        GlobalSearchOverlayClient owner;
        int status;
        boolean pending = false;
        private float lastProgress;

        /**
         * Detaches the owner and drops every queued message, so nothing reaches a released client.
         */
        void clear() {
            owner = null;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }

        /**
         * Maps the handled status to a trace label; values outside the four constants get a shared
         * label.
         */
        private String statusTag() {
            return status == IDLE ? "gloSearch_hidden" :
                    status == SHOWING ? "gloSearch_showing" :
                            status == SHOWN ? "gloSearch_shown" :
                                    status == HIDING ? "gloSearch_hiding" :
                                            "gloSearch_others";
        }

        /**
         * Records whether progress is pending; only onProgress clears it, once progress is above
         * 0.
         */
        private void setPending(boolean value) {
            if (pending == value) {
                return;
            }
            pending = value;
        }

        public void setOwner(GlobalSearchOverlayClient owner) {
            this.owner = owner;
        }

        /**
         * Identical consecutive values are skipped, and any queued progress is replaced, so the
         * main thread applies only the newest value. With direct scaling, progress is forwarded
         * only while status is HIDING or 4, because local drag scaling handles the rest.
         */
        @Override
        public void onProgress(float progress) throws RemoteException {
            if (lastProgress != progress) {
                lastProgress = progress;
                handler.removeMessages(MSG_PROGRESS);
                if (Logger.isLoggable) {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "ScrollChd_" + progress + "_s_" + status);
                }
                if (owner != null && owner.isSupportScaleDirect()) {
                    if (status == HIDING || status == 4) {
                        Message.obtain(handler, MSG_PROGRESS, progress).sendToTarget();
                    }
                } else {
                    Message.obtain(handler, MSG_PROGRESS, progress).sendToTarget();
                }
                if (progress > 0) {
                    setPending(false);
                }
                if (Logger.isLoggable) {
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }
            }
        }

        /**
         * The owner's status is written on the binder thread before the main-thread message, so
         * the duplicate check sees the new value at once; repeats of the current status are
         * ignored.
         */
        @Override
        public void onStatus(int status) {
            Logger.d(TAG, "overlayStatusChanged: " + status);
            if (owner != null && owner.getServiceStatus() != status) {
                owner.setServiceStatus(status);
                Message.obtain(handler, MSG_NOTIFY_STATUS, status, 0).sendToTarget();
            }
        }

        /**
         * Forwards every visibility report; setDisplayState discards repeats on the main thread.
         */
        @Override
        public void onVisibilityChanged(int state) throws RemoteException {
            Logger.d(TAG, "displayStateChanged state:" + state);
            Message.obtain(handler, MSG_NOTIFY_DISPLAY_STATE, state, 0).sendToTarget();
        }

        /**
         * Applies queued remote events on the main thread and returns false for unknown codes so
         * the Handler can handle them itself.
         */
        @Override
        public boolean handleMessage(Message msg) {
            Logger.d(TAG, "handleMessage msg.what=" + msg.what);
            switch(msg.what) {
                case MSG_PROGRESS:
                    // Only progress inside [0, 1] scales the launcher: 0.5 gives 1 - 0.15 * 0.5 =
                    // 0.925 with mShrinkScale 0.85.
                    if (owner != null && (float)msg.obj >= 0 && (float)msg.obj <= 1) {
                        float mLauncherScale =  1.0f - (1 - owner.mShrinkScale) * (float)msg.obj;
                        owner.setDragLayerScale(mLauncherScale);
                    }
                    if (owner != null) {
                        // The listener gets progress only while the owner's status has bit 0 set,
                        // which holds for SHOWING, HIDING and the initial -1.
                        if ((owner.mGlobalSearchStatus & 1) != 0) {
                            if (owner.mListener != null) {
                                owner.mListener.onProgress((float)msg.obj);
                            }
                        }
                    }
                    return true;

                case MSG_NOTIFY_STATUS:
                    status = msg.arg1;
                    Logger.d(TAG, "handleMessage MSG_NOTIFY_STATUS mGlobalSearchStatus =" + status);
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, statusTag());
                    if (owner != null) {
                        owner.handleStateChange(msg.arg1);
                    }
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    return true;

                case MSG_NOTIFY_DISPLAY_STATE:
                    if (owner != null) {
                        owner.setDisplayState(msg.arg1);
                    }
                    return true;
            }
            return false;
        }

        /**
         * Serves the remote's query with the launcher's status-bar style value.
         */
        @Override
        public int getStatus() {
            Logger.d(TAG, "getCurrentStatusBarColorStyle");
            int color = LauncherWallpaperManager.getInstance().getStatusBarStyleType();
            return color;
        }
    }

    /**
     * Applies a remote status to launcher UI: SHOWN blocks hot words, marks display showing and
     * unblocks the spring; HIDING enters the scaling layer mode; IDLE restores scale and layer.
     * Any other value only notifies the listener.
     */
    private void handleStateChange(int newState) {
        switch (newState) {
            case SHOWN:
                SearchWidgetHelper.getInstance().notifyHotWordsBlocked(1);
                mSearchDisplayState = DISPLAY_STATE_SHOWING;
                SugUiUpdateController.getInstance().restartUpdateContent("open_global_search_start");
                mMoveAnimBlocked = false;
                break;
            case HIDING:
                updateLayerType(true);
                SugUiUpdateController.getInstance().pauseUpdateContent("close_global_search_start");
                break;
            case IDLE:
                resetDragLayerIfNeed(true);
                updateLayerType(false);
                SugUiUpdateController.getInstance().restartUpdateContent("close_global_search_end");
                break;
            default:
                break;
        }
        // The listener's first flag is the status's bit 0, true for SHOWING and HIDING and false
        // for IDLE and SHOWN.
        if (mListener != null) {
            mListener.onStateChanged((newState & 1) != 0, true);
        }
    }

    /**
     * Only the hiding value changes anything: it marks the display hiding and cancels a running
     * spring so remote scaling takes over. Idle and other values are ignored.
     */
    private void setDisplayState(int state) {
        if (mSearchDisplayState == state) {
            return;
        }
        switch (state) {
            case 100:
                break;
            case 103:
                mSearchDisplayState = DISPLAY_STATE_HIDING;
                checkIfNeedEndAnim();
                break;
            default:
                break;
        }
    }

    private void checkIfNeedEndAnim() {
        if (mMoveAnim != null && mMoveAnim.isRunning()) {
            Logger.d(TAG, "checkIfNeedEndAnim stop Anim");
            mMoveAnim.cancel();
        }
    }

    /**
     * Scales outside (0, 1] are ignored, so a bad value cannot flip or enlarge the launcher.
     */
    private void setDragLayerScale(float scale) {
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            DragLayer dragLayer = Launcher.getInstance().getDragLayer();
            if (scale > 0 && scale <= 1) {
                dragLayer.setScaleX(scale);
                dragLayer.setScaleY(scale);
            }
        }
    }

    /**
     * Turns the workspace layer on for scale animations and off otherwise, calling
     * updateWorkspaceLayer only when the DragLayer's layer type does not already match.
     */
    private void updateLayerType(boolean isScaleAnim) {
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            DragLayer dragLayer = Launcher.getInstance().getDragLayer();
            if (isScaleAnim && dragLayer.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                dragLayer.updateWorkspaceLayer(true);
            } else if (!isScaleAnim && dragLayer.getLayerType() != View.LAYER_TYPE_NONE) {
                dragLayer.updateWorkspaceLayer(false);
            }
        }
    }

    public void setEndEvent(MotionEvent ev) {
        mEndEvent = ev;
    }

    public void setDownEvent(MotionEvent ev) {
        mDownEvent = ev;
    }

    public void setServiceStatus(int status) {
        mGlobalSearchStatus = status;
    }

    /**
     * Ignored while the remote is IDLE, so the spring cannot be blocked when no search is in
     * progress.
     */
    public void setMoveAnimBlocked(boolean block) {
        if (mGlobalSearchStatus != IDLE) {
            mMoveAnimBlocked = block;
        }
    }

    /**
     * Springs the DragLayer scale to endScale, but only when no recents animation is in progress.
     * A running spring is retargeted rather than restarted, keeping its velocity.
     */
    private void playAnimOnEndMove(float endScale) {
        if (!checkRecentViewAnimationIfNeeded()) {
            Logger.d(TAG, "RecentView animation doesn't end");
            return;
        }
        if (mMoveAnim != null && mMoveAnim.isRunning()) {
            if (mMoveAnim.getSpring() == null || mMoveAnim.getSpring().getFinalPosition() != endScale) {
                mMoveAnim.animateToFinalPosition(endScale);
            }
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "gloSearch_moveAnimStart_f_" + getLauncherScale() + "_t_" + endScale);
        updateLayerType(true);
        // Damping ratio 1 is critical damping, so the scale settles without overshoot; the spring
        // starts at the current Y scale and treats changes under 0.002 as invisible.
        final SpringForce springAnimation = new SpringForce(endScale).setDampingRatio(1F).setStiffness(2000f);
        mMoveAnim = new SpringAnimation(new FloatValueHolder())
                .setStartValue(getLauncherScale())
                .setMinimumVisibleChange(0.002f)
                .setSpring(springAnimation)
                .addUpdateListener((dynamicAnimation, value, velocity) -> onMoveAnimUpdate(dynamicAnimation, value, velocity))
                .addEndListener((dynamicAnimation, canceled, value, velocity) -> onMoveAnimEnd(dynamicAnimation, canceled, value, velocity));

        mMoveAnim.start();
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        Logger.d(TAG, "playAnimOnEndMove endScale: " + endScale + ",mCurrentLauncherScale: " +
                getLauncherScale() + ",mLauncherScaleAnim: " + mMoveAnim);
    }

    /**
     * Returns true only when recents is hidden, an overview panel exists and its exit-to-home
     * animation is not running; a missing launcher also yields false.
     */
    boolean checkRecentViewAnimationIfNeeded() {
        Launcher launcher;
        boolean isEnd = false;
        launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.d(TAG, "checkRecentViewAnimationIfNeeded: launcher is null, return false.");
            return isEnd;
        }
        isEnd = !launcher.isRecentsVisible() && launcher.getOverviewPanel() != null &&
               !((RecentsView) launcher.getOverviewPanel()).isExitToHomeAnimRunning();
        Logger.d(TAG, "checkRecentViewAnimationIfNeeded: overviewPanel is null : "
            + (launcher.getOverviewPanel() == null) + ",overviewPanel is showing : "
            + launcher.isRecentsVisible() + ",isEnd : " + isEnd);
        return isEnd;
    }

    /**
     * Skips frames while blocked; the animation keeps running and its end listener still clears
     * the block.
     */
    private void onMoveAnimUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
        if (mMoveAnimBlocked) {
            return;
        }
        setDragLayerScale(value);
    }

    /**
     * Runs on finish or cancel: forgets the animation so the next call creates one, lifts the
     * block and drops the scaling layer.
     */
    private void onMoveAnimEnd(DynamicAnimation dynamicAnimation, boolean
        canceled, float value, float velocity) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "gloSearch_moveAnimEnd");
        mMoveAnim = null;
        mMoveAnimBlocked = false;
        boolean isScaleAnim = false;
        updateLayerType(isScaleAnim);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Does nothing when the DragLayer is already at scale 1. Otherwise it springs back, or cancels
     * any spring and jumps straight to 1.
     */
    private void resetDragLayerIfNeed(boolean resetWithAnim) {
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            View dragLayer = Launcher.getInstance().getDragLayer();
            if (dragLayer.getScaleX() == 1 && dragLayer.getScaleY() == 1) {
                return;
            }
            Logger.d(TAG, "resetDragLayerIfNeed resetWithAnim:" + resetWithAnim);
            if (resetWithAnim) {
                playAnimOnEndMove(1f);
            } else {
                if (mMoveAnim != null && mMoveAnim.isRunning()) {
                    mMoveAnim.cancel();
                }
                setDragLayerScale(1f);
            }
        }
    }

    /**
     * Reads the Y scale as the current launcher scale; with no launcher or DragLayer it reports 1.
     */
    private float getLauncherScale() {
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            return Launcher.getInstance().getDragLayer().getScaleY();
        }
        return 1.0f;
    }
}
