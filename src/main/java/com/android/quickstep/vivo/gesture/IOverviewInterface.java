/*
 * Contract the gesture code uses to drive the recents view. It covers attaching to and detaching
 * from the current task through a shared handle id, entering and leaving standard recents,
 * querying neighbouring tasks by page position, launching tasks, and pushing bounds and
 * thumbnails. Two members have default bodies, so implementers may leave them out.
 */
package com.android.quickstep.vivo.gesture;

import android.graphics.RectF;
import android.view.View;

import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.quickstep.views.TaskView;
import com.android.quickstep.vivo.gesture.otheractivity.AppWindowSimulator;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;

import java.util.function.Consumer;

public interface IOverviewInterface {

    /**
     * The handleId given here is the one detachFromCurrentTask later receives; an Integer result
     * comes back through callback.
     */
    void attachToCurrentTask(int duration, boolean fromBottomSwipe, Consumer<Integer> callback, int handleId);

    void detachFromCurrentTask(int handleId);

    View getRecentsView();

    AppWindowSimulator getAppWindowSimulator();

    /**
     * is used for multi window recents layout
     */
    boolean isPageLayout();

    int getLayoutRotation();

    /**
     * Defaults to false, so an implementation that does not override it is never reported as fully
     * visible.
     */
    default boolean isFullyVisible() {
        return false;
    }

    /**
     * is used for multi window recents layout
     *
     * @param fromTaskId   if has taskId in task manager, return the task offset on {@param fromTaskId}, else return its offset on its own
     */
    Task getNearByTaskId(int pagePosition, int fromTaskId);

    TaskView getNearByTaskView(int pagePosition);

    float getSpaceSizeBetweenTasks(int pageOffset);

    /**
     * The outcome arrives through resultCallback as a Boolean, not as a return value.
     */
    void launchTask(int taskId, boolean animate, boolean exitRecents, Consumer<Boolean> resultCallback);

    void reloadTasks(int currentUser, String reason);

    void cancelExitRecentsAnim();

    /**
     * Overloaded: one form takes animate and slightMove, the other takes nothing, and both return
     * an AnimatorPlaybackController.
     */
    AnimatorPlaybackController enterStandardRecents(boolean animate, boolean slightMove);

    AnimatorPlaybackController enterStandardRecents();

    void resetRecents(boolean animate);

    void exitStandardRecents(boolean animate, Runnable runnable, boolean fromHome);

    void exitStandardRecentsProgress(float progress);

    void onEnterStandardRecentsCompletely(boolean needHidden);

    void onTaskThumbnailCaptured(int taskId, ThumbnailData thumbnailData);

    void onEnterHome();

    void showOrHideTask(boolean isShow, int taskId);

    RectF getTaskBoundsInStandardRecents(int taskId);

    void notifyHomeStackBounds(RectF stackBounds, int rotation);

    void updateCurrentTaskBounds(RectF rect, int rotation, float alpha);

    default void onKeyguardStateChanged(){
        //empty implement
    }
}
