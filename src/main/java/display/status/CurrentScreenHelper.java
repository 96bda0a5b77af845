/*
 * Looks up the id of the screen the launcher is showing now by walking launcher, workspace and
 * current cell layout, and returns -1 when any link in that chain is null.
 */
package display.status;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;

/**
 * @ClassName CurrentScreenHelper
 * @Description 获取当前ScreenId帮助类
 */
public class CurrentScreenHelper {

    /**
     * 获取当前ScreenId
     * @return 当前屏幕的Id
     */
    public static long getCurrentScreenId() {
        Launcher launcher = Launcher.getInstance();

        if (launcher != null) {
            Workspace workspace = launcher.getWorkspace();
            if (workspace != null) {
                CellLayout currentCellLayout = workspace.getCurrentScreen();
                if (currentCellLayout != null) {
                    return currentCellLayout.getScreenId();
                }
            }
        }
        // -1 is the value DisplayStatusAuxiliaryEntity.updateRule tests for to fall back to
        // ruleNone.
        return -1;
    }
}
