/*
 * Reacts to broadcast launcher-state messages by changing the drag layer's background and release
 * animation, and holds flags for the current drag session. handleItem unpacks a type-40 message
 * into onLauncherStateChanged. That method drops unchanged states, then calls
 * handleLauncherStateChanged and the empty handleWorkspaceStateEnd in that order. The remaining
 * fields are flags that other code sets and reads; setDragging and setDragStarted each also update
 * a second value. handleItem returns false for every message.
 */
package app.workspace;

import android.content.Context;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.DragLayer;

import app.launcher.base.ResponsibilityItem;
import app.launcher.contract.MarkerListener;
import launcher.message.LauncherMessage;
import launcher.message.StateChangeMessage;
import log2.Logger;

public class AllAppsContainerPresenter extends ResponsibilityItem implements MarkerListener {
    public Context context;
    public DragLayer dragLayer;
    public boolean dragging = false;
    /**
     * Becomes true whenever setDragging(true) runs; only setInterrupted clears it.
     */
    public boolean interrupted = false;

    public AllAppsContainerPresenter(Context context, DragLayer dragLayer) {
        this.context = context;
        this.dragLayer = dragLayer;
    }

    @Override
    public boolean handleItem(LauncherMessage message) {
        // Only type 40 is acted on, and the cast requires every type-40 message to be a
        // StateChangeMessage.
        switch (message.getType()) {
            // launcher state changed
            case 40:
                StateChangeMessage stateChangeMessage = (StateChangeMessage) message;
                onLauncherStateChanged(stateChangeMessage.getNewState(), stateChangeMessage.getOldState());
                break;
            default:
                break;
        }
        return false;
    }

    public final void handleLauncherStateChanged(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        // onLauncherStateChanged already filters equal states, but this public method can be
        // called directly, so it repeats the check and treats an unchanged state as a no-op.
        if (oldState == newState) {
            return;
        }
        Logger.debug("DragLayerPresenter", "handleLauncherStateChanged newState = " + newState +
                ", oldState = " + oldState);
        switch (newState) {
            case MENU:
                // Returning to MENU from any of its sub-states (menu drag, menu folder, all-apps
                // and their drag forms) leaves the background untouched.
                if (oldState == Launcher.LauncherState.MENU_DRAG || oldState == Launcher.LauncherState.MENU_FOLDER || oldState == Launcher.LauncherState.MENU_FOLDER_DRAG
                        || oldState == Launcher.LauncherState.MENU_ALL_APPS || oldState == Launcher.LauncherState.MENU_ALL_APPS_DRAG) {
                    break;
                }
                // Only MENU_HAND passes false to updateBackgroundColor; any other remaining old
                // state passes true. For example, WORKSPACE -> MENU passes true and also skips the
                // drag release animation.
                if (oldState == Launcher.LauncherState.MENU_HAND) {
                    dragLayer.updateBackgroundColor(false);
                } else {
                    dragLayer.updateBackgroundColor(true);
                }
                if (oldState == Launcher.LauncherState.WORKSPACE) {
                    dragLayer.skipDragReleaseAnim();
                }
                break;
            case WORKSPACE:
                // Only these three old states refresh the background when the workspace returns,
                // so MENU_FOLDER -> WORKSPACE does nothing here.
                if (oldState == Launcher.LauncherState.MENU_HAND || oldState == Launcher.LauncherState.MENU
                        || oldState == Launcher.LauncherState.MENU_SETTING) {
                    dragLayer.updateBackgroundColor(true);
                }
                break;
            case MENU_SETTING:
                // Entering settings refreshes the background only when coming from MENU or
                // WORKSPACE.
                if (oldState == Launcher.LauncherState.MENU || oldState == Launcher.LauncherState.WORKSPACE) {
                    dragLayer.updateBackgroundColor(true);
                }
                break;
            case USER_FOLDER:
                if (oldState == Launcher.LauncherState.MENU_FOLDER) {
                    dragLayer.updateBackgroundColor(true);
                }
                break;
            default:
                break;
        }
    }

    public final void handleWorkspaceStateEnd(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        Logger.debug("DragLayerPresenter", "handleWorkspaceStateChange state:  " + newState +
                " oldState:" + oldState);

        if (newState == oldState) {
            return;
        }
        handleLauncherStateChanged(newState, oldState);
        handleWorkspaceStateEnd(newState, oldState);
    }

    @Override
    public boolean canHandle(LauncherMessage message) {
        return message.target == LauncherMessage.Target.ALL;
    }

    /**
     * Starting a drag marks the environment as not idle and sets interrupted. Stopping only clears
     * dragging and leaves both interrupted and the idle state as they were.
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
        if (dragging) {
            LauncherEnvironmentManager.getInstance().setIdle(false);
            interrupted = true;
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    /** The toast that dragging is restricted has been shown during this drag session. */
    public boolean hintShown = false;

    /**
     * isHintShown/setHintShown and hasShownDragTip/setDragTipShown are two pairs over the same
     * hintShown flag, so a write through either pair is seen by both.
     */
    public boolean isHintShown() {
        return hintShown;
    }

    public void setHintShown(boolean shown) {
        hintShown = shown;
    }

    public boolean hasShownDragTip() {
        return hintShown;
    }

    public void setDragTipShown(boolean shown) {
        hintShown = shown;
    }

    /**
     * Set when a drag was started in the current touch; each touch down clears it. A started drag
     * allows the lock-drag tip once for that touch.
     */
    public boolean dragStarted = false;
    public boolean lockDragTipAllowed = false;

    /**
     * Both flags move together, so starting a drag also allows the lock-drag tip.
     * setLockDragTipAllowed can later clear the permission alone without touching dragStarted.
     */
    public void setDragStarted(boolean started) {
        this.dragStarted = started;
        this.lockDragTipAllowed = started;
    }

    public boolean isDragStarted() {
        return dragStarted;
    }

    /** The tip that dragging is locked applies only while the desktop's drag lock is on. */
    public boolean isLockDragTipEnabled() {
        return LauncherEnvironmentManager.getInstance().isDragLocked();
    }

    public boolean isLockDragTipAllowed() {
        return lockDragTipAllowed;
    }

    public void setLockDragTipAllowed(boolean allowed) {
        this.lockDragTipAllowed = allowed;
    }
    /** Several picked items are being dragged from this layer. */
    public boolean multiDragging = false;

    public boolean isMultiDragging() {
        return multiDragging;
    }

    public void setMultiDragging(boolean multiDragging) {
        this.multiDragging = multiDragging;
    }

    /** The toast that shortcuts cannot be added here has been shown during this drag session. */
    public boolean restrictToastShown = false;

    public boolean isRestrictToastShown() {
        return restrictToastShown;
    }

    public void setRestrictToastShown(boolean shown) {
        restrictToastShown = shown;
    }
}
