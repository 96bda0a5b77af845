/*
 * Shared base for unlock animations. A subclass calls onUnlockAnimStart and resetUnlockAnim when
 * its animation begins, and calls onUnlockAnimFinish and then onUnlockAnimEnd when it ends. These
 * calls switch tips, popups, search-box content refresh, frame detection and the draverio display
 * state off and back on around each run. The skipAnim flag set by setFinishing carries between
 * those calls: it decides whether the end step resets or ends frame detection, and the end step
 * then clears it. The workspace presenter receives onExtras code 40 at start and 41 at end.
 */
package anim;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.TipsManager;
import com.evmerel.launcher2.ui.Workspace;

import iconstyle.VivoAnimationUtils;

import workspace.WorkspacePresenter;

import app.util3.SpecialAiIconUtils;
import app.util3.DraverioHelper;

import app.suggest.widget.SugUiUpdateController;

import launcher.transition.FrameDetector;

import log2.Logger;

/**
 * Title: 解锁动画模板
 * Description: 提供解锁动画设置基础函数，具体anim继承此类并重写函数即可<br>
 */
public abstract class AbstractAnim implements UnLockAnimation {
    /**
     * 是否跳过动画
     */
    public boolean skipAnim;
    /**
     * 动画结束后回调
     */
    public WorkspacePresenter.AnimationCallback callback;
    @Override
    public void startAnim() {
    }

    /**
     * The skip flag is held until onUnlockAnimEnd, which then resets frame detection instead of
     * ending it. If an unlock animation is already running, draverio is told the display refresh has
     * returned to normal.
     */
    @Override
    public void setFinishing(boolean isFinishLauncher) {
        skipAnim = isFinishLauncher;
        if (UnLockAnimManager.getInstance().isUnlockAnimRunning()) {
            // 其他跑了解锁动画再退出桌面需恢复vboost的刷新状态
            DraverioHelper.notifyDisplayChanged(false);
        }
    }

    public void setKeyguardLockedState() {
        // The tag embeds getState(), so each subclass gives TipsManager a distinct label, for
        // example "setKeyguardLockedViewState_2" for the fly-in animation.
        String tag = "setKeyguardLockedViewState_" + getState();
        TipsManager.getInstance().hideIconAndTitleTips(false, tag);
        SpecialAiIconUtils.dismissTipPopup();
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().dismissPopup();
        }
    }
    
    public void onUnlockAnimFinish() {
        // Deferred icon states are applied here and the pending flag is cleared first, so a later
        // call sees false and does not apply them twice.
        if (LauncherEnvironmentManager.getInstance().isIconStatePending()) {
            LauncherEnvironmentManager.getInstance().setIconStatePending(false);
            VivoAnimationUtils.getInstance().applyPendingIconStates(true);
        }
        String tag = "unlockAnimEnd_" + getState();
        // 动画结束 恢复角标
        if (Launcher.getInstance() != null) {
            // Tips are shown again for whatever state the launcher is in now, not the state it had
            // when they were hidden.
            TipsManager.getInstance().showIconAndTitleTips(true, Launcher.getInstance().getState(), tag);
        }
        // 重新开启搜索框组件有内容刷新
        SugUiUpdateController.getInstance().restartUpdateContent(tag);
        // The workspace is notified last, after tips and search content have been restored.
        notifyWorkspaceUnlockEnd();
    }


    public void onUnlockAnimStart() {
        final String animStart = "unlockAnimStart_" + getState();
        TipsManager.getInstance().setSpecialScene(-1, animStart);
        TipsManager.getInstance().hideIconAndTitleTips(false, animStart);
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().dismissPopup();
        }
        // 暂停 搜索框组件内容刷新
        SugUiUpdateController.getInstance().pauseUpdateContent(animStart);
        notifyWorkspaceUnlockStart();
    }

    public void onUnlockAnimEnd() {
        Logger.debug("AbstractUnLockAnimation", "onUnlockAnimEnd " + "animType:" + getState() + ",skip:" + skipAnim);
        // When setFinishing(true) came before the end, frame detection is reset rather than ended
        // for the UnLockAnim type.
        if (skipAnim) {
            FrameDetector.getInstance().resetState("onUnlockAnimEnd");
        } else {
            FrameDetector.getInstance().endDetect("com.evmerel.launcher2",
                    FrameDetector.AnimType.UnLockAnim);
        }
        // Cleared so the next run starts with skip off even if setFinishing is not called again.
        skipAnim = false;
        DraverioHelper.notifyDisplayChanged(false);
    }

    /**
     * This must run when the animation starts. It pairs with onUnlockAnimEnd, which turns the
     * draverio state back off and ends frame detection.
     */
    public void resetUnlockAnim() {
        // 动画开始时 需要确保vboost的刷新状态，以正常刷新高帧率
        DraverioHelper.notifyDisplayChanged(true);
        skipAnim = false;
        // Starts the frame detection that onUnlockAnimEnd later ends or resets; skipAnim is
        // cleared here too so a stale flag from a previous run cannot affect this one.
        FrameDetector.getInstance().beginDetect(FrameDetector.AnimType.UnLockAnim);
    }

    public final void notifyWorkspaceUnlockEnd() {
        // Nothing happens when the launcher, its workspace or the presenter is absent; otherwise
        // the presenter gets code 41 with no extra data.
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
            Workspace workspace = Launcher.getInstance().getWorkspace();
            if (workspace != null && workspace.getPresenter() != null) {
                workspace.getPresenter().onExtras(41, null);
            }
        }
    }

    public final void notifyWorkspaceUnlockStart() {
        // Same guard as the end notice, but sends code 40 at animation start.
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
            Workspace workspace = Launcher.getInstance().getWorkspace();
            if (workspace != null && workspace.getPresenter() != null) {
                workspace.getPresenter().onExtras(40, null);
            }
        }
    }

    public void setCallback(WorkspacePresenter.AnimationCallback callback) {
        // Stored for a subclass to run when its animation finishes; ScaleAnim and SlideAnim null
        // it after calling execute.
        this.callback = callback;
    }

}
