/*
 * Exposes a recents view's horizontal scale and whether a task view's icon is scaled down.
 */
package com.android.quickstep.vivo.views;

import com.android.quickstep.views.TaskView;

public interface IRecentsView {
    float getScaleX();
    boolean isTaskIconScaledDown(TaskView taskView);
}
