/*
 * Receives broadcast launcher-state messages for the blur surface. A type-40 message is unpacked
 * into onLauncherStateChanged, which ignores an unchanged state. Otherwise it calls onStateEntered
 * and then onStateLeft; both have empty bodies, so a change only writes a debug log.
 */
package app.workspace;

import android.content.Context;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.LauncherBlurSurfaceView;

import launcher.message.LauncherMessage;
import launcher.message.StateChangeMessage;

import app.launcher.base.ResponsibilityItem;
import log2.Logger;

/**
 * Chain item that reacts only to broadcast (Target.ALL) messages. handleItem always returns
 * false, so every message continues down the chain.
 */
public class BlurSurfacePresenter extends ResponsibilityItem implements com.evmerel.launcher2.LauncherListener {
    public Context context;
    public LauncherBlurSurfaceView blurSurfaceView;
    /**
     * Static, so every instance shares one cubic-bezier curve with control points (0.25, 0.1) and
     * (0.25, 1).
     */
    public static PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    public BlurSurfacePresenter(Context context, LauncherBlurSurfaceView blurSurfaceView) {
        this.context = context;
        this.blurSurfaceView = blurSurfaceView;
    }

    @Override
    public boolean handleItem(LauncherMessage message) {
        switch (message.getType()) {
            // launcher state changed
            case 40:
            // The cast requires every type-40 message to arrive as a StateChangeMessage.
            StateChangeMessage stateChangeMessage = (StateChangeMessage) message;
            onLauncherStateChanged(stateChangeMessage.getNewState(), stateChangeMessage.getOldState());
                break;
            default:
                break;
        }
        return false;
    }

    public final void onStateEntered(Launcher.LauncherState newState, Launcher.LauncherState oldState) {

    }

    public final void onStateLeft(Launcher.LauncherState newState, Launcher.LauncherState oldState) {

    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        Logger.debug("BlurSurfacePresenter", "handleWorkspaceStateChange state:  " + newState +
                " oldState:" + oldState);

        if (newState == oldState) {
            return;
        }
        // For the same pair of states, entry is handled before leave.
        onStateEntered(newState, oldState);
        onStateLeft(newState, oldState);
    }

    @Override
    public boolean canHandle(LauncherMessage message) {
        return message.target == LauncherMessage.Target.ALL;
    }
}
