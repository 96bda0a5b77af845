/*
 * Receives keyguard and screen state callbacks over a binder and turns them into launcher lock and
 * unlock handling. A bound client calls the KeyguardCallbackStub methods, and each one forwards to
 * an UnlockAnimHelper. The helper updates flags in the UnLockAnimManager singleton and posts UI
 * work to the Launcher's handler or drag layer. A lock event resets the flags and posts
 * processLock(true). The first unlock event of a cycle sets hasUnlocked and either posts the
 * unlock animation or restores the drag layer directly; later unlock events return early until the
 * next lock. The static serviceConnected flag follows binding state, and two reflected Method
 * objects are cached statically and dropped on destroy.
 */
package com.evmerel.launcher2.keyguardstatechanged.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.Service;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Trace;

import com.android.launcher3.BaseActivity;
import com.android.quickstep.Constants;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.VivoRecentsManager;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.BubbleManager;
import com.evmerel.launcher2.bubblet.VirtualDisplayManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.TipsManager;

import launcher.transition.LauncherTransitionController;
import launcher.transition.BlurAnimController;

import compat.reflection.ViewRootImplReflection;

import sysutil.SystemServices;

import java.lang.reflect.Method;
import java.util.List;

import anim.UnLockAnimManager;

import app.suggest.widget.SugWidgetRefreshControl;

import app.uninstall2.AppExecutors;

import app.util3.LauncherUtilities;
import app.util3.DraverioHelper;

import app.launcher.layout.LayoutSwitchManager;
import app.launcher.style.PelsaLiaManager;
import launcher.util.WallpaperUtils;
import app.gartario.GartaRioMonitor;
import app.fenvatec.FenvaTecKeyguardStateChangedHelper;
import keyguard.KeyguardStateChanged;
import log2.Logger;
import launcher.upgrade.UpgradeSdkManager;

public class UnLockAnimService extends Service {
    private static final String TAG = "UnLockAnimService";

    /**
     * Built once per service instance and returned unchanged from every onBind, so all clients
     * share one stub and therefore one UnlockAnimHelper.
     */
    public final IBinder binder = new KeyguardCallbackStub();

    /**
     * Static and unsynchronized; set true on bind and false on unbind or destroy, so it reflects
     * only the latest of those calls for the process.
     */
    public static boolean serviceConnected = false;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(TAG, "onBind");
        serviceConnected = true;
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceConnected = false;

        // Dropping the cached reflective methods makes isLauncherOnTop look them up again on its
        // next call.
        UnlockAnimHelper.setTopComponentMethod(null);
        UnlockAnimHelper.setWindowingModeMethod(null);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d(TAG, "onUnbind");
        serviceConnected = false;
        return super.onUnbind(intent);
    }

    /**
     * Binder entry points. Each callback logs under the helper's step name, not the binder method
     * name, and then delegates; several also notify FenvaTecKeyguardStateChangedHelper after the
     * helper has run.
     */
    public static class KeyguardCallbackStub extends KeyguardStateChanged.Stub {
        public final UnlockAnimHelper helper;

        public KeyguardCallbackStub() {
            this.helper = new UnlockAnimHelper();
        }

        @Override
        public void onUserPresent() throws RemoteException {
            Logger.d(TAG, "onKeyguardLocked");
            helper.onKeyguardLocked();

            FenvaTecKeyguardStateChangedHelper.getInstance().onUserPresent();
        }

        @Override
        public void onScreenOn() throws RemoteException {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "onKeyguardPreHide");
            Logger.d(TAG, "onKeyguardPreHide");
            improveProcessPriority();
            helper.onKeyguardPreHide();

            FenvaTecKeyguardStateChangedHelper.getInstance().onScreenOn();
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }

        @Override
        public void onKeyguardDismissed() throws RemoteException {
            Logger.d(TAG, "onScreenTurnedOff");
            helper.onScreenTurnedOff();
        }

        /**
         * Acts only while hasUnlocked is false, so only the first unlock-style callback of a lock
         * cycle changes priority. The branch on isTouchPriorityEnabled chooses which
         * DraverioHelper call is made; the numeric arguments are passed through as given.
         */
        public final void improveProcessPriority() {
            if (!UnLockAnimManager.getInstance().hasUnlocked()) {
                if (DraverioHelper.isTouchPriorityEnabled()) {
                    DraverioHelper.setProcessPriority(500, android.os.Process.myPid(),
                            7, 1);
                    Logger.d(TAG, "improveProcessPriorityInner setThreadPriority");
                } else {
                    Logger.d(TAG, "improveProcessPriorityInner setProcessPriority");
                    DraverioHelper.onKeyguardPreHide(500, 3);
                }
            }
        }

        @Override
        public void onKeyguardShown() throws RemoteException {
            Logger.d(TAG, "onScreenTurningOn");
            helper.onScreenTurningOn();
        }

        @Override
        public void onStateChanged(String stateName, int stateValue) throws RemoteException {
            Logger.d(TAG, "onExStateChanged");
            helper.onExStateChanged(stateName, stateValue);

            FenvaTecKeyguardStateChangedHelper.getInstance().onStateChanged(stateName, stateValue);
        }

        @Override
        public void onScreenOff() throws RemoteException {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "onKeyguardDismiss");
            Logger.d(TAG, "onKeyguardDismiss");
            improveProcessPriority();
            helper.onKeyguardDismiss();

            FenvaTecKeyguardStateChangedHelper.getInstance().onScreenOff();
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    /**
     * Keeps no per-instance state; everything it reads or writes lives in singletons or in the two
     * static Method caches, so several helper instances would share behavior.
     */
    public static class UnlockAnimHelper {
        private static final String TAG = "MainProcessKeyguardStateChangedListener";

        /**
         * Lazily filled caches for the reflective TaskInfo and ActivityTaskManager lookups in
         * isLauncherOnTop; null means look up again.
         */
        public static Method windowingModeMethod;
        public static Method topComponentMethod;

        /**
         * Resets the cycle: hasUnlocked=false lets the next unlock callback proceed, and
         * workspaceReady=true makes SCREEN_START_TURNING_OFF return early until onUnlocked clears
         * it. The UI part is posted and silently skipped when there is no launcher or handler.
         */
        public void onKeyguardLocked() {
            Logger.d(TAG, "onKeyguardLocked: lock...");
            UnLockAnimManager.getInstance().setKeyguardLocked(true);
            UnLockAnimManager.getInstance().setHasUnlocked(false);
            UnLockAnimManager.getInstance().setGuideShown(false);
            UnLockAnimManager.getInstance().setWorkspaceReady(true);
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Handler handler = launcher.getHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            processLock(true);
                        }
                    });
                }
            }
        }

        public void onKeyguardPreHide() {
            Logger.d(TAG, "onKeyguardPreHide: unlock...");
            onUnlocked("onKeyguardPreHide");
            // Runs after onUnlocked even when onUnlocked returned early, so fixed layout is always
            // cleared on this path.
            UnLockAnimManager.getInstance().setFixedLayout(false);
        }

        public void onScreenTurnedOff() {
        }

        public void onScreenTurningOn() {
            UnLockAnimManager.getInstance().setFixedLayout(false);
        }

        public void onExStateChanged(String stateName, int stateValue) {
            Logger.d(TAG, "onExStateChanged....stateName:" + stateName + ",stateValue:" + stateValue);
            // Switching on a null stateName would throw a NullPointerException, which reaches the
            // binder call.
            switch (stateName) {
                case "KEYGUARD_RESET_STATUS":
                    Logger.warn(TAG, "KEYGUARD_RESET_STATUS hasUnlock: " + UnLockAnimManager.getInstance().hasUnlocked());
                    // Posted, not run inline, so the drag layer and launcher state change on the
                    // launcher handler's thread.
                    postToHandler(this::resetUnlockStatus);
                    break;
                case "SCREEN_START_TURNING_OFF":
                    Logger.d(TAG, "onExStateChanged....SCREEN_TURN_OFF_TAG");
                    Launcher launcher = Launcher.getInstance();
                    if (launcher != null && launcher.getHandler() != null) {
                        // Ends any running close or open launcher transition and the
                        // gesture-exit-app animation on the handler thread. This is queued before
                        // the flag checks below, so it runs even when the rest of this branch
                        // returns early.
                        launcher.getHandler().post(new Runnable() {
                            @SuppressLint("NewApi")
                            @Override
                            public void run() {
                                if (LauncherTransitionController.getInstance() != null && LauncherTransitionController.getInstance().hasActiveTransition()) {
                                    BlurAnimController transitionAnimInfo = LauncherTransitionController.getInstance().getCloseAnimInfo();
                                    if (transitionAnimInfo != null) {
                                        transitionAnimInfo.endAllAnimDefault();
                                    } else {
                                        Logger.d(TAG, "onExStateChanged: closeLauncherAppTransitionAnimInfo is null");
                                    }
                                }
                                if (LauncherTransitionController.getInstance() != null && LauncherTransitionController.getInstance().isOpenAnimRunning()) {
                                    BlurAnimController transitionAnimInfo = LauncherTransitionController.getInstance().getOpenAnimInfo();
                                    if (transitionAnimInfo != null) {
                                        transitionAnimInfo.endAllAnimDefault();
                                    } else {
                                        Logger.d(TAG, "onExStateChanged: openLauncherAppTransitionAnimInfo is null");

                                    }
                                }

                                if (Launcher.getInstance() != null) {
                                    if (VivoLauncherHelper.INSTANCE.get(Launcher.getInstance()).isGestureExitAppRunning()) {
                                        VivoOtherActivityGestureProcessor.get(Launcher.getInstance()).endAppToHomeAnim(false);
                                    }
                                }
                            }
                        });
                    }

                    // Set synchronously, and before every early return, so the fixed layout is in
                    // force whatever the outcome of the checks below.
                    UnLockAnimManager.getInstance().setFixedLayout(true);
                    // workspaceReady is true from onKeyguardLocked until the next onUnlocked.
                    // While it is set, the screen turning off needs no drag-layer preparation, so
                    // the branch stops here.
                    boolean keyguardShowing = UnLockAnimManager.getInstance().isWorkspaceReady();
                    if (keyguardShowing) {
                        Logger.d(TAG, "onScreenTurningOff: keyguardShowing, return");
                        return;
                    }
                    // Only stateValue 1 continues; any other value returns after the flag above is
                    // set.
                    if (1 != stateValue) {
                        Logger.d(TAG, "onScreenTurningOff: stateValue not match, return");
                        return;
                    }
                    if (UnLockAnimManager.getInstance().isFirstUnlockAnim()) {
                        Logger.d(TAG, "isDefaultNoAnim, return");
                        return;
                    }
                    if (Launcher.getInstance() != null && Launcher.getInstance().isWorkspaceTranslated()) {
                        Logger.d(TAG, "onExStateChanged isOnMirafen, return");
                        return;
                    }

                    // Marks the drag layer transparent for the unlock that follows. It is actually
                    // hidden here only when the launcher is stopped but still loading its
                    // workspace; in other cases this method leaves the alpha as it is.
                    UnLockAnimManager.getInstance().setTransparentDragLayer(true);
                    Launcher launcher1 = Launcher.getInstance();
                    if (launcher1 != null && !launcher1.isStarted() && launcher1.isWorkspaceLoading()) {
                        Logger.d(TAG, "onScreenTurningOff: launcher has stop....");
                        postToHandler(() -> hideDragLayer());
                    }
                    break;
            }
        }

        /**
         * Does nothing when the alpha is already 0, so repeated posts are harmless. Otherwise it
         * hides the layer, records the current keyguard lock state for the animation, and asks the
         * view root to report its next draw.
         */
        public static void hideDragLayer() {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                DragLayer dragLayer = launcher.getDragLayer();
                if (dragLayer != null && dragLayer.getAlpha() > 0f) {
                    Logger.d(TAG, "onScreenTurningOff: reflect do windows focus = "
                                    + launcher.isStartupDone() + " isOpause:" + launcher.isDragEnabled());
                    dragLayer.setAlpha(0f);
                    UnLockAnimManager.getInstance().setKeyguardLockedForAnim(LauncherUtilities.isKeyguardLocked());
                    ViewRootImplReflection.requestReportNextDraw(launcher.getDragLayer());
                }
            } else {
                Logger.d(TAG, "onScreenTurningOff: launcher is null");
            }
        }

        /**
         * Runs on AppExecutors from onUnlocked, off the calling binder thread.
         */
        public static void clearWallpaperBlur() {
            WallpaperUtils.checkOneShotWallpaper(LauncherApplication.getInstance());
        }

        /**
         * Decides whether onUnlocked posts the animated unlock. With the third unlock-anim mode it
         * refuses while the environment is loading. If the manager is disabled, it re-enables it
         * and refuses this once, so the following unlock can animate. It then requires WORKSPACE
         * state, no first-unlock anim mode, an untranslated workspace, no multi-window and a
         * foreground launcher. Example: all of these hold but the flip is folded, so guideShown is
         * set true and false is returned.
         */
        public final boolean canDoAnim() {
            Launcher launcher = Launcher.getInstance();
            if (launcher == null) {
                Logger.error(TAG, "canDoAnim: launcher is null...");
                return false;
            }
            if (UnLockAnimManager.getInstance().isThirdUnlockAnim()) {
                if (LauncherEnvironmentManager.getInstance().isLoading()) {
                    Logger.warn(TAG, "is loading cannot do anim\uff01");
                    return false;
                }
                if (!UnLockAnimManager.getInstance().isEnabled()) {
                    UnLockAnimManager.getInstance().setEnabled(true);
                    Logger.warn(TAG, "can do anim next time");
                    return false;
                }
            }
            // Computed before the log and before the combined check. It can fall through to the
            // reflective task lookup even when an earlier condition already fails.
            boolean launcherForeground = isLauncherForeground();
            boolean isFlipFolded = GartaRioMonitor.getInstance().isFolded();
            Logger.d(TAG, "state = " + launcher.getState()
                    + ", noAnim = " + UnLockAnimManager.getInstance().isFirstUnlockAnim()
                    + ", isOnMirafen = " + launcher.isWorkspaceTranslated()
                    + ", multiWindowMode = " + launcher.isInMultiWindow()
                    + ", launcherForeground = " + launcherForeground
                    + ", isFlipFolded = " + isFlipFolded);
            boolean can = (launcher.getState() == Launcher.LauncherState.WORKSPACE
                    && !UnLockAnimManager.getInstance().isFirstUnlockAnim()
                    && !launcher.isWorkspaceTranslated() && !launcher.isInMultiWindow()
                    && launcherForeground);
            if (!can) {
                return false;
            }
            if (isFlipFolded) {
                Logger.d(TAG, "onKeyguardDismiss: flip is Folded state");
                UnLockAnimManager.getInstance().setGuideShown(true);
            }
            return !isFlipFolded;
        }

        public void onKeyguardDismiss() {
            Logger.d(TAG, "onKeyguardDismiss: unlock...");
            onUnlocked("onKeyguardDismiss");
            UnLockAnimManager.getInstance().setFixedLayout(false);
        }

        /**
         * Shared by both unlock callbacks. The recent-task caches are cleared on every call,
         * before the hasUnlocked guard, so a second unlock callback in the same cycle still clears
         * them.
         */
        public final void onUnlocked(String source) {
            Logger.d(TAG, "onUnlocked: source = " + source);
            // clear recent task cache
            VivoLauncherHelper.INSTANCE.get(LauncherApplication.getInstance()).clearTaskWhenUnlock();
            VivoRecentsManager.INSTANCE.get(LauncherApplication.getInstance()).clearAllControllers();

            if (UnLockAnimManager.getInstance().hasUnlocked()) {
                Logger.d(TAG, "onKeyguardDismiss: has process pre unlock,so return...");
                return;
            }

            // Wallpaper blur is cleared only when dynamic blur is supported and micro blur is
            // enabled in the animation config.
            if (Constants.SUPPORT_DYNAMIC_BLUR) {
                boolean microBlurOpen = LauncherEnvironmentManager.getInstance().getAnimationConfig().isMicroBlurOpen();
                if (microBlurOpen) {
                    AppExecutors.execute(() -> {
                        clearWallpaperBlur();
                    });
                    LauncherWallpaperManager.getInstance().setIsNeedToSendMsg(true);
                }
            }


            GartaRioMonitor.getInstance().retryRegisterIfNeeded();
            VirtualDisplayManager.getInstance().setVisible(true);
            // From here on, further unlock callbacks return at the guard above until
            // onKeyguardLocked or resetUnlockStatus resets the flag.
            UnLockAnimManager.getInstance().setHasUnlocked(true);
            UnLockAnimManager.getInstance().setWorkspaceReady(false);

            // unlockEnabled holds the previous result, which is true only if an animated unlock
            // was successfully posted and has not been reset since. While it is still true, this
            // call stops before touching the drag layer.
            if (UnLockAnimManager.getInstance().isUnlockEnabled()) {
                Logger.error(TAG, "onKeyguardDismiss: illegal RPC from keyguard module because there is an animation in progress!!!");
                return;
            }
            // Cleared before the attempt so that every exit below except the post-success path
            // leaves it false; the final line stores whether the post succeeded.
            UnLockAnimManager.getInstance().setUnlockEnabled(false);
            boolean result = false;
            final Launcher currentLauncher = Launcher.getInstance();
            if (canDoAnim()) {
                if (currentLauncher == null) {
                    Logger.error(TAG, "onUnlocked:canDoAnim,launcher is null...");
                    return;
                }
                // The animation runs on the drag layer's queue: processLock(false) first, so the
                // lock flags are cleared before the guide and unlock animations start.
                result = currentLauncher.postOnDragLayer(new Runnable() {
                    @Override
                    public void run() {
                        processLock(false);
                        UnLockAnimManager.getInstance().runAppGuideAnim(true);
                        UnLockAnimManager.getInstance().doUnLockAnim();
                    }
                });
            } else {
                // No animation: restore full drag-layer alpha, the search bar and the icons on the
                // launcher handler, undoing any transparency set while the screen was turning off.
                if (currentLauncher != null && currentLauncher.getHandler() != null) {
                    currentLauncher.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentLauncher != null && currentLauncher.getDragLayer() != null) {
                                currentLauncher.getDragLayer().setAlpha(1f);
                            }
                            UnLockAnimManager.getInstance().resetSearchBarAlpha();
                            UnLockAnimManager.getInstance().setTransparentDragLayer(false);
                            UnLockAnimManager.getInstance().resetAllIcons();
                            UnLockAnimManager.getInstance().runAppGuideAnim(false);
                            if (currentLauncher != null) {
                                TipsManager.getInstance().showIconAndTitleTips(false, currentLauncher.getState(), "onUnlocked");
                            }
                        }
                    });
                } else {
                    // Without a launcher or handler nothing can be restored on the UI thread, so
                    // only the transparent flag is cleared, and only when grade is not 1 and the
                    // manager reports transparent-and-animating.
                    int grade = LauncherEnvironmentManager.getInstance().getAnimationConfig().getAnimationGrade();
                    boolean shouldTransparentDragLayer = UnLockAnimManager.getInstance().isTransparentAndAnimating();
                    Logger.error(TAG, "onUnlocked: launcher or handler is null AnimationGrade:" + grade + ", shouldTransparentDragLayer:" + shouldTransparentDragLayer);
                    if (grade != 1 && shouldTransparentDragLayer) {
                        UnLockAnimManager.getInstance().setTransparentDragLayer(false);
                    }
                }
                // Runs on both non-animated paths, including the one without a launcher.
                SugWidgetRefreshControl.getInstance().checkIfNeedForceRefresh();
            }
            // result stays false on every non-animated path, so unlockEnabled is true only after a
            // successful postOnDragLayer.
            UnLockAnimManager.getInstance().setUnlockEnabled(result);
            Logger.d(TAG, "post to do animation result:" + result);
        }

        /**
         * Reached from KEYGUARD_RESET_STATUS and acts only if an unlock was recorded. It ends the
         * unlock animation, hides the drag layer unless first-unlock anim mode is on, and then
         * reruns the lock path so the next unlock callback is handled again. Exceptions are logged
         * and swallowed.
         */
        private void resetUnlockStatus() {
            if (UnLockAnimManager.getInstance().hasUnlocked()) {
                try {
                    UnLockAnimManager.getInstance().endUnLockAnim();

                    Launcher launcher = Launcher.getInstance();
                    if (launcher != null && !UnLockAnimManager.getInstance().isFirstUnlockAnim()) {
                        DragLayer dragLayer = launcher.getDragLayer();
                        if (dragLayer != null && dragLayer.getAlpha() != 0f) {
                            dragLayer.setAlpha(0f);
                        }
                    }
                    onKeyguardLocked();
                } catch (Exception e) {
                    Logger.errorWithException(TAG, "KEYGUARD_RESET_STATUS e : ", e);
                }
            }
        }

        /**
         * Shared by lock (true, from onKeyguardLocked) and unlock (false, from the posted
         * animation). The argument is stored for the animation first; in the non-multi-window
         * branch it is later overwritten with the system's actual keyguard lock state.
         */
        public final void processLock(boolean isKeyguardLocked) {
            if (isKeyguardLocked) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "KeyguardLocked");
            } else {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "KeyguardUnLocked");
            }
            UnLockAnimManager.getInstance().setKeyguardLockedForAnim(isKeyguardLocked);
            // Reset first, then set again only when locking with a current unlock animation other
            // than 0, so an unlock always leaves the drag layer non-transparent.
            UnLockAnimManager.getInstance().setTransparentDragLayer(false);
            if (isKeyguardLocked && UnLockAnimManager.getInstance().getCurrentUnLockAnim() != 0) {
                UnLockAnimManager.getInstance().setTransparentDragLayer(true);
            }

            Launcher launcher = Launcher.getInstance();
            Logger.d(TAG, "processLock isKeyguardLocked: " + isKeyguardLocked);
            // Any open PelsaLia panel and skill guide popup are closed on both lock and unlock.
            if (PelsaLiaManager.getInstance().isPelsaLiaShowing()) {
                PelsaLiaManager.getInstance().closePelsaLia("MainProcessKeyguardStateChangedListener-processLock");
            }

            if (launcher != null && launcher.getSkillGuidePopup() != null
                    && launcher.getSkillGuidePopup().isShowing()) {
                launcher.getSkillGuidePopup().dismiss();
            }

            // Lock only: bubbles are disabled, app-guide animations stopped and the virtual
            // display hidden; onUnlocked makes the display visible again.
            if (isKeyguardLocked) {
                BubbleManager.getInstance().setEnabled(false);
                if (launcher != null) {
                    launcher.stopAllAppGuideAnimation();
                }
                VirtualDisplayManager.getInstance().setVisible(false);
            }

            if (launcher != null && !launcher.isInMultiWindow()) {
                Workspace workspace = launcher.getWorkspace();
                // A page left mid-swipe is snapped only when locking.
                if (workspace != null && workspace.isPageMoving() && isKeyguardLocked) {
                    workspace.snapToNearestPage();
                }

                launcher.sendDelayedMessage();

                try {
                    Logger.d(TAG, "process lock:" + isKeyguardLocked);
                    UnLockAnimManager.getInstance().setKeyguardLockedForAnim(LauncherUtilities.isKeyguardLocked());
                    // With a layout switch in progress, the switch is cancelled and the state walk
                    // below is skipped. Otherwise each drag state is first stepped back to its
                    // parent, then to MENU, then to WORKSPACE. Example: MENU_FOLDER_DRAG goes to
                    // MENU_FOLDER, then MENU, then WORKSPACE; WORKSPACE is set even when the
                    // launcher is already there.
                    if (isKeyguardLocked) {
                        if (launcher.isLayoutSwitching()) {
                            LayoutSwitchManager.getInstance().cancelWithDefaultDelay();
                        } else {
                            if (launcher.getState() == Launcher.LauncherState.MENU_FOLDER_DRAG) {
                                launcher.setState(Launcher.LauncherState.MENU_FOLDER,
                                        null, false, 0, true);
                            }
                            if (launcher.getState() == Launcher.LauncherState.MENU_ALL_APPS_DRAG) {
                                launcher.setState(Launcher.LauncherState.MENU_ALL_APPS,
                                        null, false, 0, true);
                            }
                            if (launcher.getState() == Launcher.LauncherState.MENU_DRAG
                                    || launcher.getState() == Launcher.LauncherState.MENU_FOLDER
                                    || launcher.getState() == Launcher.LauncherState.MENU_ALL_APPS) {
                                launcher.setState(Launcher.LauncherState.MENU,
                                        null, false, 0, true);
                            }
                            launcher.setState(Launcher.LauncherState.WORKSPACE,
                                    null, false, 0, true);
                        }

                        resetFolderIconState();
                        // The foreground-only reset clears unlockEnabled, so the next onUnlocked
                        // is not blocked by the in-progress check; in the background that flag is
                        // left as it was.
                        if (isLauncherForeground()) {
                            UnLockAnimManager.getInstance().setKeyguardLockedState(true);
                            VivoRecentsManager.INSTANCE.get(launcher.getApplicationContext()).setClickedItemInfo(null);
                            UnLockAnimManager.getInstance().setUnlockEnabled(false);
                        } else {
                            Logger.d(TAG, "processLock: launcher is not in foreground");
                        }

                        UpgradeSdkManager.getInstance().scheduleTryInstall();
                    }
                } catch (Exception e) {
                    Logger.warnWithException(TAG, "onReceive exception e : ", e);
                }
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            } else {
                Logger.d(TAG, "MultiWindowMode not support unlock anim");
            }
        }

        /**
         * Both setters return the stored value; onDestroy passes null to force a fresh reflective
         * lookup.
         */
        public static Method setTopComponentMethod(Method value) {
            topComponentMethod = value;
            return value;
        }

        public static Method setWindowingModeMethod(Method value) {
            windowingModeMethod = value;
            return value;
        }

        /**
         * Checks whether the launcher is the visible top. It reads at most two running tasks: the
         * first task's top activity matches, or, when the first task's windowing mode is 2 and
         * exactly two tasks came back, the second task's top activity matches. If neither matches,
         * it falls back to the top component of display 0. Any reflection or service failure is
         * logged and yields false.
         */
        public static boolean isLauncherOnTop() {
            try {
                ActivityManager am = SystemServices.getActivityManager();
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(2);
                if (tasks != null && !tasks.isEmpty()) {
                    ActivityManager.RunningTaskInfo defaultRecentInfo = tasks.get(0);
                    if (isLauncherComponent(defaultRecentInfo.topActivity)) {
                        return true;
                    }
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "getWindowingMode");
                    if (windowingModeMethod == null) {
                        windowingModeMethod = TaskInfo.class.getDeclaredMethod("getWindowingMode");
                    }
                    // Invoked reflectively because getWindowingMode is looked up as a declared
                    // method of TaskInfo, not called directly.
                    int windowingMode = (Integer) windowingModeMethod.invoke(tasks.get(0));
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    if (windowingMode == 2 && tasks.size() == 2) {
                        ActivityManager.RunningTaskInfo splitRecentInfo = tasks.get(1);
                        if (splitRecentInfo != null && isLauncherComponent(splitRecentInfo.topActivity)) {
                            return true;
                        }
                    }
                }
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "getTopComponentNameForDisplay");
                if (topComponentMethod == null) {
                    topComponentMethod = ActivityTaskManager.class.getDeclaredMethod(
                            "getTopComponentNameForDisplay", int.class);
                }
                // Static method, hence the null receiver; 0 is the display id passed through.
                ComponentName topCN = (ComponentName) topComponentMethod.invoke(null, 0);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                return isLauncherComponent(topCN);
            } catch (Exception e) {
                Logger.errorWithException("MainProcessKeyguardStateChangedListener", "obtain top activity failed: ", e);
            }
            return false;
        }

        /**
         * Compares only the class name with the running Launcher instance's class, not the
         * package; it is false when either value is null.
         */
        public static boolean isLauncherComponent(ComponentName cn) {
            Launcher launcher = Launcher.getInstance();
            if (cn == null || launcher == null) {
                return false;
            }
            return cn.getClassName().equals(launcher.getClass().getName());
        }

        /**
         * The cheap in-process foreground check is tried first; the reflective task query runs
         * only when it fails or there is no launcher.
         */
        public static boolean isLauncherForeground() {
            BaseActivity launcher = Launcher.getInstance();
            if (launcher != null && launcher.isSimpleForeground()) {
                return true;
            }
            return isLauncherOnTop();
        }

        /**
         * Closes an open user folder by moving to WORKSPACE with the custom layout container, and
         * is a no-op without a launcher.
         */
        public final void resetFolderIconState() {
            Launcher launcher = Launcher.getInstance();
            if (launcher == null) {
                return;
            }
            if (launcher.isUserFolderOpen()) {
                Logger.d(TAG, "resetFolderIcon setState");
                launcher.setState(Launcher.LauncherState.WORKSPACE, launcher.getCustomLayoutContainer2(), false,
                        0, true);
            }
        }

        /**
         * Drops the runnable silently when there is no launcher or handler, so posted work such as
         * resetUnlockStatus or hideDragLayer may never run.
         */
        public final void postToHandler(Runnable r) {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Handler handler = launcher.getHandler();
                if (handler != null) {
                    handler.post(r);
                }
            }
        }
    }
}
