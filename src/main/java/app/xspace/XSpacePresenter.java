/*
 * Chain-of-responsibility handler that animates the XSpace icon on launcher state changes. It
 * accepts only messages targeted at ALL, and handleItem passes type-40 state-change messages to
 * onLauncherStateChanged. That method drops transitions whose old and new state are equal, then
 * turns the icon animation off on WORKSPACE and on during DRAG when the dragged object can be
 * dropped into the XSpace. handleItem returns false on every path.
 */
package app.xspace;

import app.launcher.contract.ScreenStateListener;
import app.launcher.contract.LauncherMarker;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.hotseat.xspace.XSpace;

import app.launcher.base.ResponsibilityItem;

import launcher.message.LauncherMessage;
import launcher.message.StateChangeMessage;

import log2.Logger;

import app.drag.DragController;

public class XSpacePresenter extends ResponsibilityItem implements LauncherMarker {

    public final XSpace xSpace;
    public final Context context;

    public XSpacePresenter(@NonNull Context context,
                           @NonNull ScreenStateListener screenStateListener) {
        this.context = context;
        // The listener must be an XSpace, otherwise this cast throws ClassCastException.
        xSpace = (XSpace) screenStateListener;
    }

    @Override
    public boolean handleItem(LauncherMessage message) {
        // A type-40 message that is not a StateChangeMessage is logged as an error, and other
        // types are ignored.
        if (message.getType() == 40) {
            if (message instanceof StateChangeMessage) {
                StateChangeMessage changeMessage = (StateChangeMessage) message;
                onLauncherStateChanged(changeMessage.getNewState(), changeMessage.getOldState());
            } else {
                Logger.error("XSpacePresenter", "operation type disMatch request type, "
                        + "operation is CHANGE_STATE, while request is: " + message);
                return false;
            }
        }
        return false;
    }

    public final void handleLauncherStateChanged(Launcher.LauncherState toState, Launcher.LauncherState fromState) {
        Logger.debug("XSpacePresenter", "handleLauncherStateChanged newState = " + toState +
                ", oldState = " + fromState);
        switch (toState) {
            case WORKSPACE:
                xSpace.animateXSpaceIcon(false);
                break;
            case DRAG:
                // The controller may be null, so it is checked before its drag object is tested.
                if (DragController.getInstance() != null
                        && xSpace.canDropToXSpace(DragController.getInstance().getDragObject())) {
                    xSpace.animateXSpaceIcon(true);
                }
                break;
            // Other states leave the icon animation as it is.
            default:

                break;
        }
    }

    @Override
    public boolean canHandle(LauncherMessage message) {
        return message.target == LauncherMessage.Target.ALL;
    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState toState,
                                           Launcher.LauncherState fromState) {
        // Equal states are a no-op, so the icon is not re-animated.
        if (fromState == toState) {
            Logger.debug("XSpacePresenter", "handleWorkspaceStateChange while old state equals new state, return");
            return;
        }
        handleLauncherStateChanged(toState, fromState);
    }

}
