/*
 * Unlock animation with zero duration and no motion. play immediately marks the unlock animation
 * as not running, applies any pending icon states and resets the search bar alpha, and it never
 * calls the base start or end hooks. getState returns 0, and setCallback ignores its argument, so
 * no callback is stored or run.
 */
package anim;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import iconstyle.VivoAnimationUtils;

import workspace.WorkspacePresenter;

import log2.Logger;

/**
 * Title: 默认的解锁动画，空实现
 * Description: <br>
 */
public class DefaultAnim extends AbstractAnim {
    @Override
    public long getDuration() {
        return 0L;
    }

    @Override
    public void play() {
        // Cleared at once because no animator exists to clear it later, unlike the end listeners
        // in ScaleAnim and SlideAnim.
        UnLockAnimManager.getInstance().setUnlockAnimRunning(false);
        if (LauncherEnvironmentManager.getInstance().isIconStatePending()) {
            LauncherEnvironmentManager.getInstance().setIconStatePending(false);
            VivoAnimationUtils.getInstance().applyPendingIconStates(true);
        }
        // 为避免意外 重置下搜索框alpha
        UnLockAnimManager.getInstance().resetSearchBarAlpha();
        Logger.debug("Launcher.DefaultNoAnim", "doAnim");
    }

    @Override
    public void lockAnim() {
        Logger.debug("Launcher.DefaultNoAnim", "DefaultNoAnim setKeyguardLockedViewState");
    }


    @Override
    public void cancel() {

    }

    @Override
    public void resetAnim() {
        // Full drag layer opacity and the factory reset happen only when both the launcher and the
        // drag layer exist; otherwise only a warning is logged.
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            Launcher.getInstance().getDragLayer().setAlpha(1);
            Logger.debug("Launcher.DefaultNoAnim", "DefaultNoAnim draglayer" + " setAlpha 1");
            UnlockAnimFactory.resetAnimState();
        } else {
            Logger.warn("Launcher.DefaultNoAnim", "launcher is null");
        }
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public void setCallback(WorkspacePresenter.AnimationCallback callback) {
        // do nothing
    }
}
