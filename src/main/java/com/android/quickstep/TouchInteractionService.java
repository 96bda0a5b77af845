package com.android.quickstep;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.view.Choreographer;
import android.view.Display;
import android.view.InputEvent;
import android.view.MotionEvent;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.LooperExecutor;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.gesture.remote.VivoRemoteAnimationGestureProcessor;
import com.android.quickstep.inputconsumers.BackInputConsumer;
import com.android.quickstep.inputconsumers.ControlCenterInputConsumer;
import com.android.quickstep.inputconsumers.HomeOnlyInputConsumer;
import com.android.quickstep.inputconsumers.IInputProducer;
import com.android.quickstep.inputconsumers.InputConsumer;
import com.android.quickstep.inputconsumers.NoAnimationWrapperConsumer;
import com.android.quickstep.inputconsumers.NormalInputConsumer;
import com.android.quickstep.inputconsumers.QuadeTixConsumer;
import com.android.quickstep.inputconsumers.RecentsInputConsumer;
import com.android.quickstep.inputconsumers.ResetGestureInputConsumer;
import com.android.quickstep.inputconsumers.ShortcutCenterInputConsumer;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.systemui.shared.recents.IOverviewProxy;
import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.InputChannelCompat;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.InputMonitorCompat;

import launcher.transition.LauncherTransitionController;

/**
 * The overview service that SystemUI binds (action android.intent.action.QUICKSTEP_SERVICE). It
 * watches the touches on the gesture bar, picks for each gesture the consumer of the key area the
 * finger went down in, and takes the overview calls SystemUI makes.
 */
public class TouchInteractionService extends Service implements IInputProducer {
    private static final String TAG = "TouchInteractionService";

    // The key SystemUI puts its proxy binder under in the bundle of onInitialize.
    private static final String KEY_EXTRA_SYSUI_PROXY = "extra_sysui_proxy";

    // System UI state bits (QuickStepContract): screen pinning, notification panel expanded, IME
    // shown and quick settings (control center) expanded.
    private static final int SYSUI_STATE_SCREEN_PINNING = 1 << 0;
    private static final int SYSUI_STATE_NOTIFICATION_PANEL_EXPANDED = 1 << 2;
    private static final int SYSUI_STATE_IME_SHOWING = 1 << 8;
    private static final int SYSUI_STATE_QUICK_SETTINGS_EXPANDED = 1 << 11;

    /**
     * The binder calls below post their work to this executor, so the service fields and the input
     * events are both handled on the main thread.
     */
    public static final LooperExecutor MAIN_THREAD_EXECUTOR = Executors.MAIN_EXECUTOR;
    /**
     * A looper thread of its own at background priority, started once when the class loads and
     * shared by every user of this field.
     */
    public static final LooperExecutor BACKGROUND_EXECUTOR = new LooperExecutor(
            Executors.createAndStartNewLooper("TouchInteractionServiceBg",
                    Process.THREAD_PRIORITY_BACKGROUND));

    /** The notification panel is expanded. */
    public static volatile boolean sNofiVisible = false;
    /** The quick settings panel is expanded. */
    public static volatile boolean sQuickSettingsVisible = false;
    /** A pull-down of the notification panel is in progress and it is about to show. */
    public static volatile boolean sNofiPendingVisible = false;
    /** Saves the pending edits of the recents privacy screen while it is shown. */
    public static Runnable sPrivacyRunnable;

    // The configuration changes after which the launcher activity is created again.
    private static final int CONFIG_RECREATE_LAUNCHER = ActivityInfo.CONFIG_DENSITY
            | ActivityInfo.CONFIG_FONT_SCALE | ActivityInfo.CONFIG_LOCALE
            | ActivityInfo.CONFIG_UI_MODE;

    // The launcher is being created again; gestures wait until it has set itself up.
    private static volatile boolean sWaitLauncherReinit = false;

    /**
     * Binder calls arrive on binder threads; each one here only posts its work to the main thread.
     */
    private final IOverviewProxy.Stub mMyBinder = new IOverviewProxy.Stub() {

        @Override
        public void onInitialize(Bundle bundle) {
            // The binder is read on the calling thread; only handing it to SystemUiProxy is posted
            // to the main thread.
            ISystemUiProxy proxy = ISystemUiProxy.Stub.asInterface(
                    bundle.getBinder(KEY_EXTRA_SYSUI_PROXY));
            MAIN_THREAD_EXECUTOR.execute(() -> {
                SystemUiProxy.INSTANCE.get(TouchInteractionService.this).setProxy(proxy);
                LogUtils.i(TAG, "onInitialize: proxy=" + proxy);
            });
        }

        @Override
        public void onOverviewToggle() {
            MAIN_THREAD_EXECUTOR.execute(() -> toggleOverview(false));
        }

        @Override
        public void onOverviewShown(boolean triggeredFromAltTab) {
            MAIN_THREAD_EXECUTOR.execute(() -> toggleOverview(false));
        }

        @Override
        public void onOverviewHidden(boolean triggeredFromAltTab, boolean triggeredFromHomeKey) {
            // Only a hide caused by the home key starts the home intent; any other hide does
            // nothing here.
            if (triggeredFromHomeKey) {
                MAIN_THREAD_EXECUTOR.execute(() -> startActivity(
                        OverviewComponentObserver.get(TouchInteractionService.this)
                                .getHomeIntent()));
            }
        }

        @Override
        public void onSystemUiStateChanged(int stateFlags) {
            // The flags are stored on the main thread, where newConsumer also reads them, so no
            // lock is needed.
            MAIN_THREAD_EXECUTOR.execute(() -> onSystemUiFlagsChanged(stateFlags));
        }
    };

    private SysUINavigationMode mSysUINavigationMode;
    private InputConsumerController mInputConsumerController;
    private InputMonitorCompat mInputMonitorCompat;
    private InputChannelCompat.InputEventReceiver mInputEventReceiver;
    private InputConsumer mConsumer;
    /**
     * Set on each down event that gets past the reset case. It stays set after the gesture ends
     * and toggleOverview reuses it.
     */
    private ActivityManager.RunningTaskInfo mRunningTaskInfo;
    /**
     * The last SYSUI_STATE_* bits reported; 0 until the first report, which means no pinning and
     * no open panel.
     */
    private int mSystemUiStateFlags;
    private Configuration mLastConfiguration;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.i(TAG, "onCreate");
        mSysUINavigationMode = SysUINavigationMode.INSTANCE.get(this);
        // A copy is kept so that onConfigurationChanged can diff the next configuration against
        // this one.
        mLastConfiguration = new Configuration(getResources().getConfiguration());
        // The display helper re-reads display 0 when it changes (a turn), for the touch bounds and the launcher.
        VivoDisplayHelper.get(this).create();
        OverviewComponentObserver.get(this);

        // The recents animation's own input consumer; the gesture code routes its touches.
        mInputConsumerController = InputConsumerController.getRecentsAnimationInputConsumer();
        VivoOtherActivityGestureProcessor.get(this).setInputConsumerController(
                mInputConsumerController);
        LauncherTransitionController.setInputConsumerController(mInputConsumerController);

        // Set up last, after the display helper, because the touch bounds set here read its size
        // and rotation.
        initInputMonitor();
    }

    private void initInputMonitor() {
        // Drops any earlier receiver and monitor, so a second call does not leave two monitors on
        // the display.
        disposeEventHandlers();
        mInputMonitorCompat = new InputMonitorCompat("swipe-up", Display.DEFAULT_DISPLAY);
        // Events are delivered on the main looper, paced by the choreographer, so onInputEvent
        // runs on the main thread.
        mInputEventReceiver = mInputMonitorCompat.getInputReceiver(Looper.getMainLooper(),
                Choreographer.getInstance(), this::onInputEvent);
        Point realSize = VivoDisplayHelper.get(this).getRealSize();
        mSysUINavigationMode.initTouchBounds(VivoDisplayHelper.get(this).getDisplayRotaion(),
                realSize);
    }

    private void disposeEventHandlers() {
        if (mInputEventReceiver != null) {
            mInputEventReceiver.dispose();
            mInputEventReceiver = null;
        }
        if (mInputMonitorCompat != null) {
            mInputMonitorCompat.dispose();
            mInputMonitorCompat = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.i(TAG, "Touch service connected");
        return mMyBinder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // diff sets one bit per field that differs; a font size change, for example, sets
        // CONFIG_FONT_SCALE. The copy is replaced before the check so the next diff starts from
        // this configuration.
        int changes = mLastConfiguration.diff(newConfig);
        mLastConfiguration = new Configuration(newConfig);
        // These changes make the launcher activity start over; gestures wait until it is set up.
        if ((changes & CONFIG_RECREATE_LAUNCHER) != 0) {
            // Only set here. The wait lasts until someone calls setWaitLauncherReinit(false).
            setWaitLauncherReinit(true);
        }
        // Touch bounds are recomputed on every configuration change, including a turn of the
        // screen.
        Point realSize = VivoDisplayHelper.get(this).getRealSize();
        mSysUINavigationMode.initTouchBounds(VivoDisplayHelper.get(this).getDisplayRotaion(),
                realSize);
    }

    @Override
    public void onDestroy() {
        LogUtils.i(TAG, "onDestroy");
        // Input is stopped first, so no event reaches a consumer after the display helper and the
        // proxy are gone.
        disposeEventHandlers();
        VivoDisplayHelper.get(this).destroy();
        SystemUiProxy.INSTANCE.get(this).setProxy(null);
        super.onDestroy();
    }

    private void onSystemUiFlagsChanged(int stateFlags) {
        mSystemUiStateFlags = stateFlags;
        sNofiVisible = (stateFlags & SYSUI_STATE_NOTIFICATION_PANEL_EXPANDED) != 0;
        sQuickSettingsVisible = (stateFlags & SYSUI_STATE_QUICK_SETTINGS_EXPANDED) != 0;
        // The pending mark is only cleared once the panel is reported open; a closed panel leaves
        // it as it is.
        if (sNofiVisible) {
            // The pull-down has ended in an open panel.
            sNofiPendingVisible = false;
        }
    }

    private void onInputEvent(InputEvent ev) {
        // Key and other non-motion events are logged and dropped.
        if (!(ev instanceof MotionEvent)) {
            LogUtils.w(TAG, "Unknown event " + ev);
            return;
        }
        MotionEvent event = (MotionEvent) ev;
        // Each down event starts a new gesture and replaces the consumer.
        if (event.getAction() == ACTION_DOWN) {
            mConsumer = newConsumer(event);
            // With no consumer, every event up to the next down is ignored.
            if (mConsumer != null) {
                mConsumer.setInputProducer(this);
                // Runs on every gesture start while it is set; it is not cleared here.
                if (sPrivacyRunnable != null) {
                    // Leaving the recents privacy screen by a gesture keeps its edits.
                    sPrivacyRunnable.run();
                }
            }
        }
        if (mConsumer != null) {
            // The down event reaches the consumer after it is made, so the consumer sees the
            // gesture from its start.
            mConsumer.onMotionEvent(event);
        }
        // Cleared only after the up or cancel is delivered, so the consumer gets the last event of
        // its gesture.
        if (event.getAction() == ACTION_UP || event.getAction() == ACTION_CANCEL) {
            mConsumer = null;
        }
    }

    /**
     * Picks the consumer for a gesture that starts with the given down event.
     */
    private InputConsumer newConsumer(MotionEvent event) {
        // Outside gesture navigation no consumer is made and touches pass on untouched.
        if (!mSysUINavigationMode.isGestureMode()) {
            return null;
        }
        SwipeSharedState sharedState = SwipeSharedState.getInstance();
        if (sharedState.getActiveListener() != null && !sharedState.isLastAnimationRunning()) {
            // The previous gesture left a listener behind; it is cleaned up by this touch.
            return new ResetGestureInputConsumer(sharedState);
        }
        // Looked up here, so the home-only consumer and the key consumers below all see the task
        // of this gesture.
        mRunningTaskInfo = ActivityManagerWrapper.getInstance().getRunningTask(0);
        int direction = mSysUINavigationMode.getTouchScreenEdge();
        boolean imeVisible = (mSystemUiStateFlags & SYSUI_STATE_IME_SHOWING) != 0;
        // Any one of pinning, an open notification panel or open quick settings is enough; the IME
        // state is passed on rather than deciding here.
        if ((mSystemUiStateFlags & (SYSUI_STATE_SCREEN_PINNING
                | SYSUI_STATE_NOTIFICATION_PANEL_EXPANDED
                | SYSUI_STATE_QUICK_SETTINGS_EXPANDED)) != 0) {
            // Over a pinned screen or an open panel a swipe only goes home.
            return new HomeOnlyInputConsumer(this, mSystemUiStateFlags, imeVisible, direction);
        }
        // The launcher counts as on top only when it also hosts recents and is resumed.
        boolean launcherOnTop = OverviewComponentObserver.get(this).isHomeAndOverviewSame()
                && OverviewComponentObserver.get(this).getActivityControlHelper().isResumed();
        // The wait only blocks gestures over the launcher; gestures over other apps go on as
        // usual.
        if (sWaitLauncherReinit && launcherOnTop) {
            LogUtils.i(TAG, "newConsumer: waiting for the launcher to set up again");
            return null;
        }
        // In one-slice mode the whole bar is one area, so no key index is looked up and the home
        // consumer always takes the gesture.
        if (mSysUINavigationMode.isOneSlicesGestureMode()) {
            return withQuadeTix(newHomeConsumer(launcherOnTop), event);
        }
        int keyIndex = mSysUINavigationMode.getDownKeyIndex(event, false);
        // A down outside every key area starts no gesture.
        if (keyIndex == SysUINavigationMode.KEY_INDEX_UNKNOWN) {
            return null;
        }
        InputConsumer consumer;
        // Any type not listed here, the home area included, gets the home consumer.
        switch (mSysUINavigationMode.getConsumerTypeForPosition(keyIndex)) {
            case 2048:
                consumer = new RecentsInputConsumer(this, keyIndex, direction);
                break;
            case 16384:
                consumer = new BackInputConsumer(this, keyIndex, direction);
                break;
            case 32768:
                consumer = new ControlCenterInputConsumer(this, keyIndex, direction);
                break;
            case 65536:
                consumer = new ShortcutCenterInputConsumer(this, keyIndex, direction);
                break;
            default:
                consumer = newHomeConsumer(launcherOnTop);
                break;
        }
        // Checked before the wrap, so a switched-off area gets no global drawer gesture either.
        if (consumer.isDisabled()) {
            LogUtils.i(TAG, "newConsumer: key area " + keyIndex + " is switched off");
            return null;
        }
        return withQuadeTix(consumer, event);
    }

    /**
     * A gesture from the corner that the user gave to the global drawer goes to the drawer first;
     * the consumer picked for the key area keeps it when the drawer does not take it.
     */
    private InputConsumer withQuadeTix(InputConsumer consumer, MotionEvent event) {
        // Both the user switch and the down position must allow the drawer.
        if (mSysUINavigationMode.isQuadeTixEnabled()
                && mSysUINavigationMode.canTriggerQuadeTixAction(event)) {
            return new QuadeTixConsumer(this, consumer, mInputMonitorCompat);
        }
        return consumer;
    }

    private InputConsumer newHomeConsumer(boolean launcherOnTop) {
        if (mSysUINavigationMode.supportQuickSwitch()) {
            return new NoAnimationWrapperConsumer(this, launcherOnTop, false);
        }
        return new NormalInputConsumer(this);
    }

    /**
     * A consumer has taken the gesture: the windows under the finger stop receiving it.
     */
    @Override
    public void onInterceptTouch() {
        // The monitor is null after onDestroy; a late intercept then does nothing.
        if (mInputMonitorCompat != null) {
            mInputMonitorCompat.pilferPointers();
        }
    }

    /**
     * Null after onDestroy.
     */
    public InputMonitorCompat getInputMonitorCompat() {
        return mInputMonitorCompat;
    }

    /**
     * @return the task that was on top when the current gesture went down.
     */
    public ActivityManager.RunningTaskInfo getRunningTaskInfo() {
        return mRunningTaskInfo;
    }

    public void toggleOverview() {
        toggleOverview(true);
    }

    /**
     * Opens the recents overview, over the launcher or over the stand-alone recents activity.
     */
    public void toggleOverview(boolean isGesture) {
        OverviewComponentObserver observer = OverviewComponentObserver.get(this);
        boolean homeAndOverviewSame = observer.isHomeAndOverviewSame();
        boolean fromLauncher = homeAndOverviewSame
                && observer.getActivityControlHelper().isResumed();
        // The recents activity is passed only when recents runs apart from home; otherwise null.
        RecentsActivity recentsActivity = homeAndOverviewSame
                ? null : RecentsActivityTracker.getCurrentActivity();
        // The task from the last gesture is preferred; only when no gesture has run yet is the top
        // task looked up now.
        ActivityManager.RunningTaskInfo runningTaskInfo = mRunningTaskInfo != null
                ? mRunningTaskInfo : ActivityManagerWrapper.getInstance().getRunningTask(0);
        LogUtils.i(TAG, "toggleOverview: isGesture=" + isGesture + ", fromLauncher="
                + fromLauncher);
        VivoRemoteAnimationGestureProcessor.get(this).showRecentsView(isGesture, fromLauncher,
                runningTaskInfo, recentsActivity, null);
    }

    public static void setWaitLauncherReinit(boolean wait) {
        sWaitLauncherReinit = wait;
    }

    /**
     * An app is being opened from a launcher icon: a recents animation that the last swipe left
     * running is ended at home, so that it does not hold up the launch.
     */
    public static void onShortcutIconClick() {
        SwipeSharedState sharedState = SwipeSharedState.getInstance();
        // With no running animation this does nothing.
        if (sharedState.isLastAnimationRunning()) {
            LogUtils.i(TAG, "onShortcutIconClick: finishing the last recents animation");
            sharedState.clearAllState(true);
        }
    }

}
