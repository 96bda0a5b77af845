/*
 * Connects launcher messages, launcher state changes and drag events to a CancelOpenTargetBar.
 * canHandle accepts only messages whose target is ALL. handleItem forwards type-40 messages into
 * onLauncherStateChanged and always returns false. Drag start notifies the bar only in the
 * all-apps drag state, while drag end notifies it unconditionally.
 */
package launcher.droptarget;

import app.drag.DragObject;
import app.launcher.base.ResponsibilityItem;
import app.launcher.contract.ScreenChangeListener;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.smallwindow.CancelOpenTargetBar;

import launcher.message.LauncherMessage;
import launcher.message.StateChangeMessage;

public class CancelTargetController extends ResponsibilityItem implements ScreenChangeListener {
    public CancelOpenTargetBar cancelBar;

    public CancelTargetController(CancelOpenTargetBar bar) {
        this.cancelBar = bar;
    }

    @Override
    public boolean handleItem(LauncherMessage msg) {
        if (msg.getType() == 40) {
            // The cast relies on every type-40 message being a StateChangeMessage. Any other class
            // here would throw ClassCastException.
            StateChangeMessage message = (StateChangeMessage) msg;
            this.onLauncherStateChanged(message.getPreviousState(), message.getCurrentState());
        }

        return false;
    }

    @Override
    public boolean canHandle(LauncherMessage message) {
        return message.target == LauncherMessage.Target.ALL;
    }

    public void setCancelBarShown(boolean shown) {
        if (this.cancelBar != null) {
            // The shown flag is passed to hideBar unchanged. A null bar is silently skipped.
            this.cancelBar.hideBar(shown);
        }
    }

    @Override
    public void onDragStart(DragObject object) {
        // Drags started from any other launcher state do not reach the bar. onDragEnd still calls
        // it with false for them.
        if (Launcher.getInstance().getLauncherState() == Launcher.LauncherState.ALL_APPS_DRAG) {
            this.cancelBar.onDragStartedWithPackage(object, true);
        }
    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState prev, Launcher.LauncherState current) {
        // Only the state being left matters. Leaving the workspace or any folder state calls
        // setCancelBarShown(true), but only when the bar reports itself shown. All other previous
        // states do nothing.
        switch (prev) {
            case WORKSPACE:
            case MENU_FOLDER:
            case MENU_FOLDER_DRAG:
            case USER_FOLDER:
            case USER_FOLDER_DRAG:
                if (this.cancelBar.getShow()) {
                    this.setCancelBarShown(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDragEnd(DragObject object) {
        this.cancelBar.onDragStartedWithPackage(object, false);
    }
}
