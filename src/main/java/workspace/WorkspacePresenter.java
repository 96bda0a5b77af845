package workspace;

import android.content.Context;

import app.launcher.base.ResponsibilityItem;
import app.launcher.contract.LauncherCallbacks;
import app.launcher.contract.WorkspaceHost2;
import launcher.message.LauncherMessage;

public class WorkspacePresenter extends ResponsibilityItem implements LauncherCallbacks {

    public enum WorkspaceState {
        NORMAL,
        MENU_WORKSPACE
    }

    public interface Task2 {
        void execute();
    }

    public WorkspacePresenter(Context context, WorkspaceHost2 workspace) {
    }

    @Override
    public boolean canHandle(LauncherMessage launcherMessage) {
        return false;
    }

    @Override
    public boolean handleItem(LauncherMessage launcherMessage) {
        return false;
    }
}
