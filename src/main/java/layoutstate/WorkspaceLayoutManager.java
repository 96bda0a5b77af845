package layoutstate;

import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;

import log2.Logger;

/**
 * Checks the home screen's layout once loading is done: every item on a page must lie inside
 * the page's grid and no two items may share a cell. What is wrong is logged with the caller.
 */
public class WorkspaceLayoutManager {
    private static final String TAG = "Launcher.WorkspaceLayoutManager";

    private static final WorkspaceLayoutManager INSTANCE = new WorkspaceLayoutManager();

    public static WorkspaceLayoutManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the number of problems found on the workspace pages.
     */
    public int checkLayout(String caller) {
        Launcher launcher = Launcher.getInstance();
        Workspace workspace = launcher != null ? launcher.getWorkspace() : null;
        if (workspace == null) {
            Logger.w(TAG, "checkLayout(" + caller + "): no workspace");
            // With no launcher or workspace nothing is checked and zero is returned, the same as a
            // clean layout.
            return 0;
        }
        int problems = 0;
        for (int page = 0; page < workspace.getChildCount(); page++) {
            CellLayout layout = workspace.getScreenLayout(page);
            // Pages whose layout is missing are skipped.
            if (layout != null) {
                problems += checkPage(caller, layout);
            }
        }
        Logger.d(TAG, "checkLayout(" + caller + "): " + workspace.getChildCount() + " pages, " + problems + " problems");
        return problems;
    }

    public int checkPage(String caller, CellLayout layout) {
        int countX = layout.getCellCountX();
        int countY = layout.getCellCountY();
        // One slot per cell remembers the first item seen there; clamping at zero keeps a negative
        // count from making an invalid array size.
        View[][] owners = new View[Math.max(0, countX)][Math.max(0, countY)];
        int problems = 0;
        ViewGroup container = layout.getShortcutAndWidgetContainer();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Children without cell layout params have no cell position and are not checked.
            if (!(child.getLayoutParams() instanceof CellLayout.LayoutParams)) {
                continue;
            }
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            // Bounds are checked before marking cells so owners is never indexed outside the grid.
            // Example: on a 4-wide grid, cellX 3 with span 2 ends at 5 and is outside.
            if (lp.cellX < 0 || lp.cellY < 0 || lp.cellX + lp.cellHSpan > countX || lp.cellY + lp.cellVSpan > countY) {
                Logger.w(TAG, "checkLayout(" + caller + "): screen " + layout.getScreenId() + " item outside grid "
                        + child.getTag() + " at " + lp.cellX + "," + lp.cellY + " span " + lp.cellHSpan + "x" + lp.cellVSpan);
                problems++;
                continue;
            }
            for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan; x++) {
                for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan; y++) {
                    // Each shared cell counts once per later item, so a 2x2 item fully covering
                    // another adds four problems.
                    if (owners[x][y] != null) {
                        Logger.w(TAG, "checkLayout(" + caller + "): screen " + layout.getScreenId() + " cell " + x + "," + y
                                + " shared by " + owners[x][y].getTag() + " and " + child.getTag());
                        problems++;
                    } else {
                        // The first item to claim a cell keeps it; later ones are reported against
                        // it.
                        owners[x][y] = child;
                    }
                }
            }
        }
        return problems;
    }
}
