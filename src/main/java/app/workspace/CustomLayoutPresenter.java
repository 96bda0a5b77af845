/*
 * Pushes the environment's mirafen flag into the custom layout container. It is addressed only by
 * CUSTOMLAYOUTCONTAINER messages. A type-45 message runs the update and is reported handled with
 * true; every other type returns false.
 */
package app.workspace;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.launcheroverlay.CustomLayoutContainer;

import app.launcher.base.ResponsibilityItem;
import app.launcher.contract.BaseListener;
import launcher.message.LauncherMessage;
import log2.Logger;

public class CustomLayoutPresenter extends ResponsibilityItem implements BaseListener {
    public CustomLayoutContainer container;

    public CustomLayoutPresenter(CustomLayoutContainer container) {
        this.container = container;
    }

    @Override
    public boolean handleItem(LauncherMessage message) {
        // mirafen state update
        if (message.getType() == 45) {
            updateMirafenState();
            return true;
        }
        return false;
    }

    public void updateMirafenState() {
        // With no container nothing is updated, not even the static flag, but handleItem still
        // returns true for the message.
        if (container == null) {
            return;
        }
        Logger.debug("Launcher.CustomLayoutContainerPresenter", "handle message updateMirafenState.");
        // The environment flag is read twice, once for the static setting and once for this
        // container's service, so both see the value current at each read.
        CustomLayoutContainer.setMirafenEnabled(LauncherEnvironmentManager.getInstance().isMirafenEnabled());
        container.updateMirafenService(LauncherEnvironmentManager.getInstance().isMirafenEnabled());
    }

    /**
     * The custom layout container has nothing that depends on the launcher state; it reacts only
     * to the mirafen message above.
     */
    @Override
    public void onLauncherStateChanged(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
    }

    @Override
    public boolean canHandle(LauncherMessage message) {
        return message.target == LauncherMessage.Target.CUSTOMLAYOUTCONTAINER;
    }
}
