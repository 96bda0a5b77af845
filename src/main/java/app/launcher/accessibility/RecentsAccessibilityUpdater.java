/*
 * Sets how important each recent-task description is to accessibility, but only while
 * TalkBackManager.isEnabled reports true. In layout mode 0, the task at the target index is marked
 * with value 2 and every other task with value 1. In any other mode, descriptions already at 2 are
 * reset to 1.
 */
package app.launcher.accessibility;

import com.android.quickstep.recents.utils.RecentsPreferences;
import com.android.quickstep.views.TaskStackView;
import com.android.quickstep.views.TaskView;

import java.util.List;

public class RecentsAccessibilityUpdater {
    public TaskStackView stackView;

    public RecentsAccessibilityUpdater(TaskStackView stackView) {
        this.stackView = stackView;
    }

    public void updateTaskImportance() {
        int importanceFlag;
        int defaultLayout;
        if (TalkBackManager.getInstance().isEnabled()) {
            // Layout mode 0 selects the per-task marking; any other mode only undoes earlier
            // marks.
            if (RecentsPreferences.getInstance(this.stackView.getContext()).getLayoutMode() == 0) {
                defaultLayout = 1;
            } else {
                defaultLayout = 0;
            }
            List<TaskView> taskViews = this.stackView.getTaskViews();
            // Page nearest the current scroll plus one; e.g. nearest page 3 gives 4, so only the
            // task at index 4 gets value 2.
            int focusTaskId = this.stackView.getPageNearestToCenterOfScreen(this.stackView.getScroller().getScroll()) + 1;
            for (TaskView taskView : taskViews) {
                if (defaultLayout != 0) {
                    if (this.stackView.indexOfTask(taskView.getTask()) != focusTaskId) {
                        importanceFlag = 1;
                    } else {
                        importanceFlag = 2;
                    }
                    taskView.getTaskDescription().setImportantForAccessibility(importanceFlag);
                } else if (taskView.getTaskDescription().getImportantForAccessibility() == 2) {
                    taskView.getTaskDescription().setImportantForAccessibility(1);
                }
            }
        }
    }
}
