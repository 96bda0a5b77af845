/*
 * Runs the launcher's SF app-to-home animation and exposes it to the gesture code. A per-process
 * singleton registers an anonymous ISfAnimaInterface with ServiceHolder in onLauncherCreate, and
 * callers use that object to offset, break, cancel or query the animation and to hide the floating
 * icon and badge windows. startSfAnim takes the running task's remote animation targets from the
 * recents wrapper, packs them with first-frame and end callbacks into an AnimParcel and starts it
 * through the default animation strategy. Those callbacks, posted to the main looper, set and
 * clear mSfAppToHomeStart, which isSfAppToHomeAnimRunning reports only while Constants.SUPPORT_SF
 * is true.
 */
package com.android.quickstep;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.SurfaceControl;
import android.view.View;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.gesture.ISfAnimaInterface;
import com.android.quickstep.gesture.ServiceHolder;
import com.android.quickstep.gesture.otheractivity.VivoGestureAnimationController;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.utils.TraceUtils;
import com.android.quickstep.utils.VivoAsyncAnimBoostUtils;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SurfaceControlCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.quickstepAppTransition.remote.IconWindowManager;
import com.evmerel.launcher2.quickstepAppTransition.remote.RemoteTransitionManager;

import launcher.transition.AnimParcel;
import launcher.transition.AppTransitionController;

import anim.strategy.AnimStrategyFactory;
import anim.strategy.SFAnimStrategy;

import java.util.ArrayList;

public class VivoSfAnimaHelper {
    /**
     * Created lazily on the main thread through the private constructor, so every caller in the
     * process shares one helper and its running flag.
     */
    public static final MainThreadInitializedObject<VivoSfAnimaHelper> INSTANCE =
            new MainThreadInitializedObject<>(VivoSfAnimaHelper::new);
    private static final String TAG = "VivoSfAnimaHelper";
    public static long quickOpenOnTasksAppearedTime = 0;
    AppTransitionController mVivoAppTransitionController;
    private Context mContext;
    /**
     * Set true by the first-frame callback and false by the end callback of startSfAnim;
     * updateSfAppToHomeStartStatus can also overwrite it directly.
     */
    private boolean mSfAppToHomeStart;
    /**
     * Becomes reachable by other components only after onLauncherCreate hands it to ServiceHolder.
     */
    private ISfAnimaInterface mISfAnimaInterface = new ISfAnimaInterface() {

        @Override
        public void sendOffset(RectFSpringAnim appToHomeAnim, float offset) {
            // The offset is applied while the animation runs, unless the launcher and its state
            // manager both exist, the state manager is mid-transition and the environment
            // disallows SF offsets; a null launcher therefore does not block the offset.
            if (appToHomeAnim.isRunning() && !(Launcher.getInstance() != null
                    && Launcher.getInstance().getStateManager() != null
                    && Launcher.getInstance().getStateManager().isInTransition()
                    && !LauncherEnvironmentManager.getInstance().isSfOffsetAllowed())) {
                AnimStrategyFactory.defaultStrategy().offsetAnim(appToHomeAnim, offset, 0f);
            }
        }

        @Override
        public boolean isSfSwitchOpen() {
            return Constants.SUPPORT_SF;
        }

        @Override
        public void hideFloatingIconView(SyncRtSurfaceTransactionApplierCompat applierCompat, String caller) {
            LogUtils.d(TAG, "hideFloatingIconView, caller:" + caller);
            // With the SF feature off, the icon windows are left untouched.
            if (!Constants.SUPPORT_SF) {
                return;
            }
            if (applierCompat == null) {
                LogUtils.e(TAG, "hideFloatingIconView applierCompat == null");
                return;
            }
            IconWindowManager handler = RemoteTransitionManager.getInstance().getHandler();
            android.view.SurfaceControl iconWindow = handler.getIconWindow();
            android.view.SurfaceControl badgeWindow = handler.getBadgeWindow();
            Matrix m = new Matrix();
            // The icon and badge surfaces are first raised above the drag layer, then both get
            // alpha 0 with an identity matrix in one scheduled apply.
            setFloatingIconViewLayer();
            SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] params = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[2];
            params[0] = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(new SurfaceControlCompat(iconWindow), 0.0f,
                    m, null, 0, -1);
            params[1] = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(new SurfaceControlCompat(badgeWindow), 0.0f,
                    m, null, 0, -1);
            applierCompat.scheduleApplyForIconWindow(params);
            LogUtils.d(TAG, "hideFloatingIconView surfaceControl：" + iconWindow);
        }

        @Override
        public void startBreakAnimForSFAnim(RectFSpringAnim appToHomeAnim, VivoGestureAnimationController gestureController,
                                            RectF screenBounds, float targetAlpha,
                                            VivoGestureAnimationController.GestureAnimationListener endListener, Runnable endRunnable) {
            // The cast requires the default strategy to be an SFAnimStrategy; any other strategy
            // would fail here with a ClassCastException.
            ArrayList<Float> argsList = ((SFAnimStrategy) AnimStrategyFactory.defaultStrategy()).getWindowParams(appToHomeAnim);
            LogUtils.d(TAG, "upSlideBreakAnim " + argsList);
            // At least six values are needed: the first four become the RectF as left, top, right
            // and bottom, and the fifth and sixth are passed as further arguments, so a five-value
            // list falls through to endRunnable.
            if (argsList != null && argsList.size() > 5) {
                gestureController.startBreakAnimForSFAnim(
                        null, screenBounds, targetAlpha, 1f, new RectF(argsList.get(0), argsList.get(1),
                                argsList.get(2), argsList.get(3)),
                        argsList.get(4), argsList.get(5), true, endListener);
            } else {
                // Running endRunnable lets the caller finish its gesture cleanup even though no
                // break animation starts.
                endRunnable.run();
                LogUtils.d(TAG, "breakAppLaunchAnim argsList invalidate");
            }
        }

        @Override
        public void cancelSfAnima(RectFSpringAnim appToHomeAnim) {
            if (appToHomeAnim == null) {
                LogUtils.d(TAG, "cancelSfAnima appToHomeAnim == null");
            } else {
                // A null animation is only logged; otherwise the strategy ends it, which is
                // expected to trigger the end callback set up in startSfAnim.
                AnimStrategyFactory.defaultStrategy().endAnim(appToHomeAnim);
            }
        }

        @Override
        public boolean isSfAppToHomeAnimRunning() {
            return VivoSfAnimaHelper.this.isSfAppToHomeAnimRunning();
        }

    };

    private VivoSfAnimaHelper(Context context) {
        // Keeping the application context stops the process-wide singleton from holding the
        // context it was created with.
        mContext = context.getApplicationContext();
    }

    /**
     * Returns the unfiltered app targets of the current recents animation, or null when the
     * wrapper, its target set or the target array is missing.
     */
    private RemoteAnimationTargetCompat[] getRunningTaskTarget() {
        VivoOtherActivityGestureProcessor otherActivityGestureProcessor = VivoOtherActivityGestureProcessor.get(mContext);
        RecentsAnimationWrapper recentsAnimationWrapper = otherActivityGestureProcessor.getRecentsAnimationWrapper();
        if (recentsAnimationWrapper == null) {
            LogUtils.e(TAG, "getRunningTaskTarget mRecentsAnimationWrapper == null");
            return null;
        }
        RemoteAnimationTargetSet targetSet = recentsAnimationWrapper.targetSet;
        if (targetSet == null || targetSet.unfilteredApps == null) {
            LogUtils.e(TAG, "getRunningTaskTarget targetSet == null");
            return null;
        }
        return targetSet.unfilteredApps;
    }

    /**
     * 将图标窗口和角标窗口的Surface置于拖拽层Surface之上
     */
    private void setFloatingIconViewLayer() {
        android.view.SurfaceControl iconSurface = RemoteTransitionManager.getInstance().getHandler().getIconWindow();
        android.view.SurfaceControl badgeSurface = RemoteTransitionManager.getInstance().getHandler().getBadgeWindow();
        View syncView = null;
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            syncView = Launcher.getInstance().getDragLayer();
        }
        LogUtils.d(TAG, "setFloatingIconViewLayer syncView = " + syncView);
        // Without a launcher drag layer, no transaction is applied and the surfaces keep their
        // current layering.
        if (syncView != null) {
            android.view.SurfaceControl.Transaction transaction = new android.view.SurfaceControl.Transaction();
            android.view.SurfaceControl sc = syncView.getViewRootImpl().getSurfaceControl();
            // A relative layer of 1 places each surface just above the drag layer's view-root
            // surface, so they draw over the launcher content.
            transaction.setRelativeLayer(iconSurface, sc, 1);
            transaction.setRelativeLayer(badgeSurface, sc, 1);
            transaction.apply();
        }
    }

    /**
     * Both the SF feature flag and the gesture processor having handled the current task must hold
     * before an SF animation may start.
     */
    public boolean isCanStartSFAnima() {
        VivoOtherActivityGestureProcessor otherActivityGestureProcessor = VivoOtherActivityGestureProcessor.get(mContext);
        return Constants.SUPPORT_SF && otherActivityGestureProcessor.isHandledCurrentTask();
    }

    public boolean isSfAppToHomeAnimRunning() {
        return Constants.SUPPORT_SF && mSfAppToHomeStart;
    }

    public void onLauncherCreate(BaseDraggingActivity activity) {
        LogUtils.i(TAG, "onLauncherCreate");
        // Registering here is what lets the gesture code reach the callbacks; before this call,
        // ServiceHolder has no SF interface from this helper.
        ServiceHolder.holdSfAnimaService(mISfAnimaInterface);
    }

    public void startSfAnim(RectFSpringAnim appToHomeAnim, VivoGestureAnimationController.GestureAnimationListener endListener, boolean isFinyNotCouldShow) {
        VivoOtherActivityGestureProcessor mOtherActivityGestureProcessor = VivoOtherActivityGestureProcessor.get(mContext);
        IconController iconController = IconController.getInstance(mContext);
        RemoteAnimationTargetCompat[] targetCompat = getRunningTaskTarget();
        // Runs when the strategy renders its first frame; the work is posted to the main looper,
        // so the running flag changes on the main thread.
        Runnable firstFrameCallback = () -> {
            LogUtils.d(TAG, "startSfAnim firstFrameCallback");
            VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
                TraceUtils.asyncBegin(TraceUtils.TraceTag.APP_TO_HOME_ANIMATION);
                appToHomeAnim.setSFAnimStartState();
                mOtherActivityGestureProcessor.onSfAppToHomeAnimStart();
                mSfAppToHomeStart = true;
            });
        };

        // Marks both the end and the success of the animation on the gesture processor, then
        // clears the running flag.
        Runnable onEnd = () -> {
            LogUtils.d(TAG, "startSfAnim endCallback");
            VivoAsyncAnimBoostUtils.runningInMainLooper(() -> {
                TraceUtils.asyncEnd(TraceUtils.TraceTag.APP_TO_HOME_ANIMATION);
                appToHomeAnim.setSFAnimEndState();
                mOtherActivityGestureProcessor.onSfAppToHomeAnimEnd();
                mOtherActivityGestureProcessor.onSfAppToHomeAnimSuccess();
                mSfAppToHomeStart = false;
            });
        };
        // The background show callbacks are left empty and only fill the parcel's slots.
        Runnable onStartShowBg = () -> {
        };

        Runnable onEndShowBg = () -> {
        };

        // Notifications may show only when the icon controller allows them and the caller did not
        // pass isFinyNotCouldShow as true.
        boolean isCanShowNotification = iconController.isCanShowNotification() && !isFinyNotCouldShow;
        AnimParcel parcel = new AnimParcel<>(appToHomeAnim, iconController, targetCompat, 4,
                onEndShowBg, onEnd, firstFrameCallback, onStartShowBg, false, isCanShowNotification, false);
        // With no targets the parcel is built but never started, so neither callback runs and
        // mSfAppToHomeStart keeps its previous value.
        if (targetCompat == null) {
            LogUtils.e(TAG, "startAppToHomeAnim: targetCompat = " + targetCompat, new Exception());
        } else {
            AnimStrategyFactory.defaultStrategy().startAnimation(parcel);
            for (RemoteAnimationTargetCompat target : targetCompat) {
                LogUtils.i(TAG, "startAppToHomeAnim: targetCompat = " + target);
            }
        }

    }

    /**
     * Lets callers outside the animation callbacks force the running flag, which
     * isSfAppToHomeAnimRunning then reports.
     */
    public void updateSfAppToHomeStartStatus(boolean sfAppToHomeStart) {
        this.mSfAppToHomeStart = sfAppToHomeStart;
    }
}
