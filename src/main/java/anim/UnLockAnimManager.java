/*
 * Keeps one process-wide record of the launcher's unlock animation: the chosen animation type, the
 * UnLockAnimation that UnlockAnimFactory builds for it, and the keyguard and running flags that
 * other launcher code sets and reads. To unlock, doUnLockAnim first loads the type from the
 * settings provider on HeavyWorker if it is still -1. Then, on the launcher handler, it creates
 * the animation and marks it running, which sends a change message. The animation plays at once,
 * or after a loading workspace draws or 200 ms pass. Keyguard changes go through
 * updateKeyguardLockedViewState to lockAnim or resetUnLockAnim, and the reset methods restore icon
 * alpha and scale.
 */
package anim;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Trace;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import app.launcher.base.ResponsibilityChainManager;
import app.launcher.util.HeavyWorker;
import app.locate.AppLocateManager;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.util3.SpecialAiIconUtils;
import launcher.message.LauncherMessage;
import launcher.message.UnlockAnimChangedMessage;
import log2.Logger;

public final class UnLockAnimManager {
    private static final String TAG = "Launcher.UnLockAnimManager";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built manager.
     */
    public static volatile UnLockAnimManager sInstance;
    /**
     * Static flag that is set and read only through setSkipUnlockAnim and isSkipUnlockAnim;
     * nothing else in this class consults it.
     */
    public static boolean sSkipUnlockAnim = false;
    /**
     * Changed through setUnlockAnimRunning, which notifies only when the value really changes.
     */
    public boolean mUnlockAnimRunning;
    public boolean mIconAnimRunning;
    public boolean mPendingUnlock = false;
    /**
     * -1 means the type has not been read from settings yet. The values 0 and 3 are what
     * isFirstUnlockAnim and isThirdUnlockAnim test for.
     */
    public int mCurrentUnLockAnim = -1;
    /**
     * Built from the type by UnlockAnimFactory. It is null until one is created or after
     * clearCurrentAnim, so the methods here test it before calling into it.
     */
    public UnLockAnimation mCurrentAnimation = null;
    /**
     * Read by updateKeyguardLockedViewState and resetUnLockAnim; while it is true, neither of them
     * restores the unlocked views.
     */
    public boolean mIsKeyguardLocked = false;
    /**
     * Separate keyguard flag reported by isSystemLocked. resetUnLockAnim only resets views in its
     * listed launcher states while this is false, unless the workspace is translated with the
     * mirafen off.
     */
    public boolean mIsKeyguardLockedForAnim = false;
    public boolean mFixedLayout;
    /**
     * Read by shouldShowTransparentDrag and isTransparentAndAnimating, and both of them ignore it
     * for animation type 0.
     */
    public volatile boolean mTransparentDragLayer = false;
    public volatile boolean workspaceReady = false;
    public volatile boolean mUnlockEnabled = false;
    public volatile boolean mPowerSaveMode = false;
    /**
     * Starts as the opposite of the keyguard lock state at construction; afterwards only
     * setHasUnlocked changes it.
     */
    public volatile boolean mHasUnlocked = true;

    // set when the keyguard locks while the launch helper animation is still running
    public boolean mFlyInLayerPending = false;
    /**
     * Combined with mUnlockAnimRunning in isFirstUnlockAnimRunning.
     */
    public boolean mFirstRunning = false;
    public boolean mGuideShown = false;
    public boolean mEnabled = true;

    /**
     * Reads the keyguard state once, then hands the type lookup to HeavyWorker.runOrPost. Until
     * that lookup finishes the type may still read -1, and doUnLockAnim handles that case by
     * loading the type again.
     */
    public UnLockAnimManager() {
        mHasUnlocked = !LauncherUtilities.isKeyguardLocked();
        Logger.d(TAG, "UnLockAnimationUtils anim : " + mCurrentUnLockAnim
                + " ,init hasUnlock : " + mHasUnlocked);
        if (mCurrentUnLockAnim == -1) {
            HeavyWorker.runOrPost(new Runnable() {
                @Override
                public void run() {
                    loadUnlockAnimFromSettings();
                }
            });
        }
    }

    public static void setSkipUnlockAnim(boolean skipUnlockAnim) {
        sSkipUnlockAnim = skipUnlockAnim;
    }

    /**
     * Lazily creates the singleton. The unsynchronized first check keeps later calls lock-free,
     * and the second check inside the lock stops two threads that both saw null from building two
     * managers.
     */
    public static UnLockAnimManager getInstance() {
        if (sInstance == null) {
            synchronized (UnLockAnimManager.class) {
                if (sInstance == null) {
                    sInstance = new UnLockAnimManager();
                }
            }
        }
        return sInstance;
    }

    public static boolean isSkipUnlockAnim() {
        return sSkipUnlockAnim;
    }

    public boolean isThirdUnlockAnim() {
        return mCurrentUnLockAnim == 3;
    }

    public boolean isKeyguardLocked() {
        return mIsKeyguardLocked;
    }

    public boolean isFixedLayout() {
        return this.mFixedLayout;
    }

    public boolean isUnlockAnimRunning() {
        return mUnlockAnimRunning;
    }

    public boolean isWorkspaceReady() {
        return workspaceReady;
    }

    /**
     * 解锁动画状态改变时通知解锁动画状态改变
     */
    private void notifyUnlockAnimChanged() {
        Logger.d(TAG, "notifyUnlockAnimChanged mIsUnlockAnimRunning:"
                + mUnlockAnimRunning + ",mCurrentUnLockAnim:" + mCurrentUnLockAnim);
        // Broadcasts the change as an UnlockAnimChangedMessage through the responsibility chain,
        // tagged with the setter as caller, whether the animation started or stopped.
        LauncherMessage msg = new UnlockAnimChangedMessage(
                58, LauncherMessage.Target.OVERFLOW);
        msg.setCaller("setUnlockAnimRunning");
        ResponsibilityChainManager.getInstance().sendRequest(msg);
        if (Launcher.getInstance() != null) {
            // Only when an animation stops and the launcher exists: starts the all-apps guide
            // animation with appGuide false and calls showPointToSettingsIcon(false).
            if (!mUnlockAnimRunning) {
                runAppGuideAnim(false);
                SpecialAiIconUtils.showPointToSettingsIcon(false);
            }
        }
    }

    /**
     * Restores the workspace pages, the hotseat and the slider indicator after an animation. Icons
     * get alpha 1 and the layout's resting scale, and hotseat cells lose their translation. It
     * returns without touching anything when there is no launcher or workspace.
     */
    public void resetAllIcons() {
        Logger.d(TAG, "resetAllIcon");
        if (Launcher.getInstance() == null) {
            Logger.d(TAG, "resetAnim Launcher.getLauncher() == null");
            return;
        }
        ViewGroup workspace = Launcher.getInstance().getWorkspace();
        if (workspace == null) {
            Logger.d(TAG, "resetAnim workspace == null");
            return;
        }

        // Each workspace child is cast to CellLayout, so a child of any other type would throw
        // ClassCastException here.
        for (int workspaceIndex = 0; workspaceIndex < workspace.getChildCount(); ++workspaceIndex) {
            final CellLayout child = (CellLayout) workspace.getChildAt(workspaceIndex);
            if (child != null) {
                final ShortcutAndWidgetContainer shortcutAndWidgetContainer = child
                        .getShortcutsAndWidgets();
                if (shortcutAndWidgetContainer != null) {
                    int cellXCount = child.getCellCountX();
                    int cellYCount = child.getCellCountY();
                    // Pages whose grid is empty in either direction are skipped. With a 4x5 grid
                    // the loops make 20 getChildAtCell lookups, and null results are passed over.
                    if (cellXCount > 0 && cellYCount > 0) {
                        for (int yPos = 0; yPos < cellYCount; yPos++) {
                            for (int xPos = 0; xPos < cellXCount; xPos++) {
                                final View unlockAnimView = shortcutAndWidgetContainer
                                        .getChildAtCell(xPos, yPos);
                                if (unlockAnimView != null) {
                                    unlockAnimView.setAlpha(1.0f);
                                    // Resting scale: in a scaled layout, widgets go to 0.6 and
                                    // every other view to 0.7; otherwise both go back to 1.
                                    if (Launcher.getInstance() != null
                                            && Launcher.getInstance().isScaledLayout()) {
                                        if (unlockAnimView instanceof LauncherAppWidgetHostView) {
                                            unlockAnimView.setScaleX(0.6f);
                                            unlockAnimView.setScaleY(0.6f);
                                        } else {
                                            unlockAnimView.setScaleX(0.7f);
                                            unlockAnimView.setScaleY(0.7f);
                                        }
                                    } else {
                                        unlockAnimView.setScaleX(1f);
                                        unlockAnimView.setScaleY(1f);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        Hotseat unlockAnimHotseat = Launcher.getInstance().getHotseat();
        if (unlockAnimHotseat != null) {
            unlockAnimHotseat.setAlpha(1f);
            // Hotseat cells are reset in alpha and translation but not in scale, unlike the
            // workspace cells above.
            unlockAnimHotseat.resetState();
            ShortcutAndWidgetContainer shortcutAndWidgetContainer = unlockAnimHotseat.getContent()
                    .getShortcutAndWidgetContainer();
            int cellXCount = unlockAnimHotseat.getContent().getCellCountX();
            int cellYCount = unlockAnimHotseat.getContent().getCellCountY();
            for (int yPos = 0; yPos < cellYCount; yPos++) {
                for (int xPos = 0; xPos < cellXCount; xPos++) {
                    final View unlockAnimView = shortcutAndWidgetContainer
                            .getChildAtCell(xPos, yPos);
                    if (unlockAnimView != null) {
                        unlockAnimView.setAlpha(1f);
                        unlockAnimView.setTranslationX(0f);
                        unlockAnimView.setTranslationY(0f);
                    }
                }
            }
        }
        // The slider indicator is left as it is while the launcher is in the all-apps state.
        if (!Launcher.getInstance().isAllAppsState()) {
            View sliderIndicator = Launcher.getInstance().getSliderIndicator();
            if (sliderIndicator != null) {
                sliderIndicator.setAlpha(1f);
                sliderIndicator.setScaleX(1f);
                sliderIndicator.setScaleY(1f);
            }
        }
    }

    /**
     * Applies the same per-cell reset as resetAllIcons, limited to one workspace page and without
     * the hotseat or slider indicator.
     */
    public void resetIconForIndex(int childIndex) {
        Logger.d(TAG, "resetIconForIndex childIndex: " + childIndex);
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.d(TAG, "resetIconForIndex Launcher.getLauncher() == null");
            return;
        }
        ViewGroup workspace = launcher.getWorkspace();
        if (workspace == null) {
            Logger.d(TAG, "resetIconForIndex workspace == null");
            return;
        }
        // Example: with 5 pages, index 5 stops here. Index -1 passes this test, but
        // ViewGroup.getChildAt returns null for it, so the null check below stops it.
        if (workspace.getChildCount() <= childIndex) {
            Logger.d(TAG, "resetIconForIndex childCount : + " + workspace.getChildCount()
                    + ",childIndex: " + childIndex);
            return;
        }
        final CellLayout child = (CellLayout) workspace.getChildAt(childIndex);
        if (child == null) {
            Logger.d(TAG, "resetIconForIndex cellLayout == null");
            return;
        }

        ShortcutAndWidgetContainer shortcutAndWidgetContainer = child.getShortcutsAndWidgets();
        if (shortcutAndWidgetContainer == null) {
            Logger.d(TAG, "resetIconForIndex shortcutAndWidgetContainer == null");
            return;
        }

        int cellXCount = child.getCellCountX();
        int cellYCount = child.getCellCountY();
        if (cellXCount > 0 && cellYCount > 0) {
            for (int yPos = 0; yPos < cellYCount; yPos++) {
                for (int xPos = 0; xPos < cellXCount; xPos++) {
                    final View unlockAnimView = shortcutAndWidgetContainer
                            .getChildAtCell(xPos, yPos);
                    if (unlockAnimView != null) {
                        unlockAnimView.setAlpha(1.0f);
                        if (Launcher.getInstance() != null
                                && Launcher.getInstance().isScaledLayout()) {
                            if (unlockAnimView instanceof LauncherAppWidgetHostView) {
                                unlockAnimView.setScaleX(0.6f);
                                unlockAnimView.setScaleY(0.6f);
                            } else {
                                unlockAnimView.setScaleX(0.7f);
                                unlockAnimView.setScaleY(0.7f);
                            }
                        } else {
                            unlockAnimView.setScaleX(1f);
                            unlockAnimView.setScaleY(1f);
                        }
                    }
                }
            }
        } else {
            Logger.d(TAG, "resetIconForIndex cellCountX == 0 or cellCountY == 0");
        }
    }

    /**
     * Brings the launcher back to its unlocked look, either through the current animation's
     * resetAnim or, when there is no animation, by making the drag layer opaque. Nothing happens
     * without a launcher.
     */
    public void resetUnLockAnim(boolean byFlyInLayerOut) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        boolean isKeyguardLocked = isKeyguardLocked();

        // With byFlyInLayerOut and an unlocked keyguard, an existing animation is reset at once
        // and the method returns, skipping the state checks below. Without an animation, the drag
        // layer is made opaque and the checks below still run.
        if (byFlyInLayerOut) {
            if (mCurrentAnimation != null) {
                Logger.d(TAG, "resetUnLockAnim mIsKeyguardLocked : " + mIsKeyguardLocked);
                if (!isKeyguardLocked) {
                    mCurrentAnimation.resetAnim();
                    return;
                }
            } else {
                if (!isKeyguardLocked) {
                    if (launcher.getDragLayer() != null) {
                        launcher.getDragLayer().setAlpha(1f);
                    }
                }
            }
        }

        // isSystemLocked reads mIsKeyguardLockedForAnim, which is a different flag from the
        // isKeyguardLocked value above.
        boolean isSystemLocked = getInstance().isSystemLocked();
        Logger.d(TAG, "resetUnLockAnim anim: " + mCurrentUnLockAnim + ",isSystemLocked:"
                + isSystemLocked + ",launcherState:" + launcher.getState() + ",mCurrentAnimation:"
                + mCurrentAnimation + ", isKeyguardLocked:" + isKeyguardLocked);
        // Resets only in a resting launcher state while not system-locked and not translated, or
        // whenever translated with the mirafen disabled. Nothing is reset while the keyguard is
        // locked.
        if (((!isSystemLocked) && (launcher.isAllAppsState() || launcher.isWorkspaceState2()
                || launcher.isMenuHandState() || launcher.isUserFolderOpen())
                && (!launcher.isWorkspaceTranslated()))
                || (launcher.isWorkspaceTranslated()
                        && !LauncherEnvironmentManager.getInstance().isMirafenEnabled())
        ) {
            // Example: on the workspace, untranslated and not system-locked, the reset runs. With
            // the workspace translated and the mirafen enabled, nothing happens whatever the other
            // flags say.
            if (mCurrentAnimation != null) {
                Logger.d(TAG, "resetUnLockAnim mIsKeyguardLocked : " + mIsKeyguardLocked);
                if (!isKeyguardLocked) {
                    mCurrentAnimation.resetAnim();
                }
            } else {
                if (!isKeyguardLocked) {
                    if (launcher.getDragLayer() != null) {
                        launcher.getDragLayer().setAlpha(1f);
                    }
                }
            }
        }
    }

    /**
     * Restores the all-apps guide view's alpha only while that view is visible and the slider
     * indicator exists and is not showing.
     */
    public void resetSearchBarAlpha() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        if (launcher.getAllAppGuideView() != null && launcher.getSliderIndicator() != null
                && !launcher.getSliderIndicator().isShowing()) {
            if (launcher.getAllAppGuideView().getVisibility() == View.VISIBLE) {
                launcher.getAllAppGuideView().setAlpha(1f);
            }
        }
    }

    public void setEnabled(boolean ena) {
        this.mEnabled = ena;
    }

    /**
     * Only stores the changed-unlock-anim flag in SpProxy, which isSupportUnlockAnim reads back.
     */
    public void lockLayout() {
        SpProxy.setChangedUnlockAnim(true);
    }

    /**
     * On ROM 12 or later, stores the type and builds its animation; the fly-out and power-save
     * values are only logged. On older ROMs a type 0 animation is built but mCurrentUnLockAnim
     * keeps its old value. So a call with 3 on such a ROM can leave the type at -1 while an
     * animation exists.
     */
    public void setCurrentUnLockAnim(int unLockAnimation, String caller) {
        Logger.d(TAG, "setCurrentUnLockAnim currentUnLockAnim: " + unLockAnimation + ", caller : "
                + caller);
        if (LauncherUtilities.isRom12OrLater()) {
            boolean flyOutOneByOne = LauncherEnvironmentManager.getInstance()
                    .getAnimConfig().isSupportFlyOutOneByOne();
            Logger.d(TAG, "setCurrentUnLockAnim isSupportFlyOutOneByOne : "
                    + flyOutOneByOne);
            Logger.d(TAG, "underPowerSaveMode = " + mPowerSaveMode);
            this.mCurrentUnLockAnim = unLockAnimation;
            mCurrentAnimation = UnlockAnimFactory.createAnim(unLockAnimation);
        } else {
            this.mCurrentAnimation = UnlockAnimFactory.createAnim(0);
        }
        Logger.d(TAG, "setCurrentUnLockAnim mCurrentUnLockAnim = " + mCurrentUnLockAnim
                + "");
    }

    /**
     * Like setCurrentUnLockAnim but without the ROM check or logging, so the type and the
     * animation both follow the argument.
     */
    public void setUnLockAnimType(int unLockAnimation) {
        this.mCurrentUnLockAnim = unLockAnimation;
        mCurrentAnimation = UnlockAnimFactory.createAnim(unLockAnimation);
    }

    /**
     * Marks whether the icons are still moving in an unlock animation; the fly-in clears it when
     * its last set ends.
     */
    public void setIconAnimRunning(boolean running) {
        this.mIconAnimRunning = running;
    }

    /**
     * Selects the unlock animation of the given type for the next unlock.
     */
    public void updateUnlockState(int unLockAnimation) {
        setCurrentUnLockAnim(unLockAnimation, "updateUnlockState");
    }

    /**
     * Shows the locked or unlocked pose that matches the current keyguard state.
     */
    public void applyUnlockState() {
        updateKeyguardLockedViewState();
    }

    public boolean isUnlocking() {
        return isUnlockAnimRunning();
    }

    /**
     * An unlock reported before the launcher could play it; cleared once handled or when the
     * keyguard turns out to be still locked.
     */
    public boolean isPendingUnlock() {
        return mPendingUnlock;
    }

    public void setPendingUnlock(boolean pending) {
        this.mPendingUnlock = pending;
    }

    public void setUnlockEnabled(boolean unlockEnabled) {
        this.mUnlockEnabled = unlockEnabled;
    }

    public void startCurrentAnim() {
        if (mCurrentAnimation != null) {
            this.mCurrentAnimation.startAnim();
        }
    }

    public void setFirstRunning(boolean firstRunning) {
        this.mFirstRunning = firstRunning;
    }

    public void setGuideShown(boolean val) {
        this.mGuideShown = val;
    }

    public void setHasUnlocked(boolean hasUnlock) {
        mHasUnlocked = hasUnlock;
    }

    /**
     * The flag is stored first, so it stays current even when a layout switch or the mirafen stops
     * the view update that follows.
     */
    public void setKeyguardLockedState(boolean isKeyguardLocked) {
        setKeyguardLocked(isKeyguardLocked);
        if (Launcher.getInstance() == null) {
            Logger.d(TAG, "setIsKeyguardLocked launcher activity is null.");
            return;
        }
        if (Launcher.getInstance().isLayoutSwitching()) {
            Logger.d(TAG, "setIsKeyguardLocked state is layout switch, return.");
            return;
        }
        if (Launcher.getInstance().isWorkspaceTranslated()) {
            Logger.d(TAG, "setIsKeyguardLocked is on mirafen.");
            return;
        }
        Logger.d(TAG, "setIsKeyguardLocked isKeyguardLocked -= " + mIsKeyguardLocked);
        updateKeyguardLockedViewState();
    }

    /**
     * Locking while the launch helper's animation runs sets mFlyInLayerPending, which
     * flyInLayerByLayerAnimEnd later consumes. Unlocking leaves that pending flag as it is.
     */
    public void setKeyguardLockedForAnim(boolean val) {
        Logger.d(TAG, "setIsKeyguardLockedForAnim locked:" + val);
        if (val) {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                AppLocateManager helper = launcher.getLaunchHelper();
                if (helper != null && helper.isAnimRunning()) {
                    mFlyInLayerPending = true;
                }
            }
        }
        mIsKeyguardLockedForAnim = val;
    }

    /**
     * Stores the flag only; the views change through setKeyguardLockedState or
     * updateKeyguardLockedViewState.
     */
    public void setKeyguardLocked(boolean lock) {
        Logger.d(TAG, "setKeyguardLocked isKeyguardLocked = "
                + lock + " mIsKeyguardLocked = " + mIsKeyguardLocked);
        mIsKeyguardLocked = lock;
    }

    /**
     * When locked, the current animation, if there is one, takes its locked pose through lockAnim.
     * When unlocked, resetUnLockAnim(false) runs, so its launcher-state and mirafen checks decide
     * whether anything is reset.
     */
    public void updateKeyguardLockedViewState() {
        Logger.d(TAG, "setKeyguardLockedViewState mCurrentUnLockAnim = "
                + mCurrentUnLockAnim);
        if (Launcher.getInstance() == null) {
            return;
        }
        Logger.d(TAG, "setKeyguardLockedViewState mIsKeyguardLocked:"
                + mIsKeyguardLocked + ",  currentAnimation = " + mCurrentAnimation);
        if (mIsKeyguardLocked) {
            // 设置屏保下的加锁动画显示
            if (mCurrentAnimation != null) {
                this.mCurrentAnimation.lockAnim();
            }
        } else {
            // 设置非屏保下的正常显示
            resetUnLockAnim(false);
        }
    }

    public void setWorkspaceReady(boolean ready) {
        this.workspaceReady = ready;
    }

    public void setPowerSaveMode(boolean powerSaveMode) {
        Logger.d(TAG, "setPowerSaveMode: saveMode = " + powerSaveMode + "");
        this.mPowerSaveMode = powerSaveMode;
    }

    public void setFixedLayout(boolean fixedLayout) {
        this.mFixedLayout = fixedLayout;
    }

    public void setTransparentDragLayer(boolean transparentDragLayer) {
        Logger.d(TAG, "setTransparentDragLayer: transparent = "
                + transparentDragLayer);
        this.mTransparentDragLayer = transparentDragLayer;
    }

    /**
     * Notifies only when the value changes, so doUnlockAnimBySettings passing true while an
     * animation already runs sends no second message.
     */
    public void setUnlockAnimRunning(boolean running) {
        if (this.mUnlockAnimRunning != running) {
            this.mUnlockAnimRunning = running;
            notifyUnlockAnimChanged();
        }
    }

    /**
     * Type 0 never uses the transparent drag layer, and neither does the translated (mirafen)
     * workspace.
     */
    public boolean shouldShowTransparentDrag() {
        return mTransparentDragLayer && (getCurrentUnLockAnim() != 0)
                && (Launcher.getInstance() != null)
                && !Launcher.getInstance().isWorkspaceTranslated();
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Wraps launcher.unlockStartAllAppGuideAnimation in a trace section; without a launcher it
     * returns at once.
     */
    public void runAppGuideAnim(boolean appGuide) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "appGuideAnim");
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        launcher.unlockStartAllAppGuideAnimation(appGuide);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Cancels and drops the animation, so the next doUnlockAnimBySettings builds a fresh one from
     * the stored type.
     */
    public void clearCurrentAnim() {
        if (mCurrentAnimation != null) {
            Logger.d(TAG, "clear");
            this.mCurrentAnimation.cancel();
            this.mCurrentAnimation = null;
        }
    }

    public boolean isPowerSaveMode() {
        return mPowerSaveMode;
    }

    /**
     * Entry point for playing the unlock animation. If the type is unknown, the settings read runs
     * through HeavyWorker and doUnlockAnimBySettings is then posted to the launcher's handler; if
     * the launcher is gone by then, nothing plays. If the type is known, it runs right away on the
     * caller's thread.
     */
    public void doUnLockAnim() {
        Logger.d(TAG, "doUnLockAnim mCurrentUnLockAnim:" + mCurrentUnLockAnim);
        if (mCurrentUnLockAnim == -1) {
            HeavyWorker.runOrPost(new Runnable() {
                @Override
                public void run() {
                    loadUnlockAnimFromSettings();
                    Logger.d(TAG, "doUnLockAnim inHeavy mCurrentUnLockAnim:" + mCurrentUnLockAnim);
                    if (Launcher.getInstance() != null) {
                        Launcher.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                doUnlockAnimBySettings();
                            }
                        });
                    }
                }
            });
        } else {
            doUnlockAnimBySettings();
        }
    }

    /**
     * Reuses an existing animation, for example one chosen through setCurrentUnLockAnim, before
     * building one from the stored type. It then marks the animation running and waits for the
     * workspace draw.
     */
    private void doUnlockAnimBySettings() {
        Logger.d(TAG, "doUnlockAnimBySettings mCurrentAnimation:"
                + mCurrentAnimation);
        if (mCurrentAnimation == null) {
            mCurrentAnimation = UnlockAnimFactory.createAnim(mCurrentUnLockAnim);
        }
        UnLockAnimManager.getInstance().setUnlockAnimRunning(true);

        doUnlockAnimOnDrawFinished();
    }

    /**
     * Plays the animation at once unless the workspace is loading. In that case it plays on the
     * first draw or after 200 ms, whichever comes first.
     */
    private void doUnlockAnimOnDrawFinished() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.d(TAG, "doUnlockAnimOnDrawFinished launcher is null");
            return;
        }

        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            Logger.d(TAG, "doUnlockAnimOnDrawFinished workspace is null");
            return;
        }
        boolean shouldWait = launcher.isWorkspaceLoading();
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "unlockAnimWait_" + shouldWait);
        // One-element array used as a mutable flag that the anonymous runnable can change, so the
        // draw path and the timeout together play at most once.
        final boolean[] isAnimDone = { false };
        Runnable animRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "animRunnable isAnimDone:" + isAnimDone[0]);
                if (!isAnimDone[0]) {
                    isAnimDone[0] = true;
                    // The field is read when the runnable runs, so an animation set between
                    // scheduling and running is the one that plays.
                    mCurrentAnimation.play();
                }
            }
        };

        Logger.d(TAG, "doUnlockAnimOnDrawFinished shouldWait:" + shouldWait);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        // Example: the workspace is loading and draws after 80 ms, so DrawDoneRunnable cancels the
        // timeout and plays. If there is no draw within 200 ms, the timeout plays, and a later
        // draw only removes the listener because the flag is already set.
        if (shouldWait) {
            Handler handler = launcher.getHandler();
            workspace.getViewTreeObserver().addOnDrawListener(
                    new DrawWaitListener(UnLockAnimManager.this, workspace, handler, animRunnable));
            // Without a handler there is no timeout, and only a workspace draw starts the
            // animation.
            if (handler != null) {
                // run the animation anyway if the workspace does not draw in time
                handler.removeCallbacks(animRunnable);
                handler.postDelayed(animRunnable, 200);
            }
        } else {
            animRunnable.run();
        }
    }

    /**
     * Cancels only while the running flag is set; the flag itself is not cleared here.
     */
    public void endUnLockAnim() {
        if (this.isUnlockAnimRunning() && mCurrentAnimation != null) {
            Logger.d(TAG, "endUnLockAnim currentAnimation is running ,so end！");
            mCurrentAnimation.cancel();
        }
    }

    /**
     * Consumes the pending flag set by setKeyguardLockedForAnim. The flag is cleared before
     * resetAnim, so each pending lock yields one reset. Without an animation the flag stays set.
     */
    public void flyInLayerByLayerAnimEnd() {
        if (mCurrentAnimation != null && mFlyInLayerPending) {
            Logger.d(TAG, "flyInLayerByLayerAnimEnd mCurrentAnimation.resetAnim()");
            mFlyInLayerPending = false;

            mCurrentAnimation.resetAnim();
        }
    }

    /**
     * Returns 0 when there is no current animation.
     */
    public long getAnimDuration() {
        if (mCurrentAnimation != null) {
            return mCurrentAnimation.getDuration();
        }
        return 0;
    }

    public UnLockAnimation getCurrentAnimation() {
        return mCurrentAnimation;
    }

    public int getCurrentUnLockAnim() {
        return mCurrentUnLockAnim;
    }

    /**
     * Reports mIsKeyguardLockedForAnim, not mIsKeyguardLocked; resetUnLockAnim consults both.
     */
    public boolean isSystemLocked() {
        return mIsKeyguardLockedForAnim;
    }

    /**
     * Same test as shouldShowTransparentDrag minus the launcher and mirafen checks. It does not
     * look at whether an animation is actually running.
     */
    public boolean isTransparentAndAnimating() {
        return this.mTransparentDragLayer
                && (getCurrentUnLockAnim() != 0);
    }

    public boolean hasUnlocked() {
        return mHasUnlocked;
    }

    /**
     * Reads the type from the settings provider. On any exception it logs and keeps the previous
     * value, which is -1 if nothing was loaded before.
     */
    private void loadUnlockAnimFromSettings() {
        try {
            ContentResolver cn = LauncherApplication.getInstance().getContentResolver();
            mCurrentUnLockAnim = LauncherSettingsObserver.getUnlockEnterLauncherAnim(cn);
        } catch (Exception e) {
            Logger.e(TAG, "init exception e", e);
        }
    }

    public void setCurrentAnimFinishing() {
        // Copied to a local so the null check and the call see the same object even if the field
        // changes in between.
        UnLockAnimation currentAnimation = this.mCurrentAnimation;
        if (currentAnimation != null) {
            currentAnimation.setFinishing(true);
        }
    }

    /**
     * Answers from the SpProxy flag that lockLayout sets.
     */
    public boolean isSupportUnlockAnim() {
        return SpProxy.isChangedUnlockAnim();
    }

    public boolean isFirstUnlockAnim() {
        return mCurrentUnLockAnim == 0;
    }

    public boolean isUnlockEnabled() {
        return mUnlockEnabled;
    }

    /**
     * True only while an animation runs and mFirstRunning is set; it logs on every call.
     */
    public boolean isFirstUnlockAnimRunning() {
        Logger.d(TAG, "isFirstUnlockAnimRunning mIsUnlockAnimRunning:" + mUnlockAnimRunning
                + " isFirstRunning:" + mFirstRunning);
        return mUnlockAnimRunning && mFirstRunning;
    }

    public boolean isGuideShown() {
        return this.mGuideShown;
    }
}
