/*
 * Declares what the gesture code asks of the recents view: the bounds of tasks and of home,
 * entering and leaving the standard recents screen, launching, attaching to, showing or hiding
 * tasks, thumbnail updates, and layout queries such as rotation, page mode and task spacing. An
 * implementation is registered with ServiceHolder.holdOverviewService. Three members have default
 * bodies, so an implementation may leave out onForceEnterRecents, onKeyguardStateChanged and
 * isFullyVisible.
 */
package com.android.quickstep.gesture;

import android.graphics.RectF;
import android.view.View;

import androidx.annotation.Nullable;

import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.quickstep.gesture.otheractivity.AppWindowSimulator;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;

import java.util.function.Consumer;

public interface IOverviewInterface {

    RectF getTaskBoundsInStandardRecents(int taskId);

    View getRecentsView();

    void exitStandardRecents(boolean animate, @Nullable Runnable runnable, boolean isReallyGoingToLaunch);

    void exitStandardRecentsProgress(float slop);

    void onEnterHome();

    /**
     * Returns a Task object chosen by nearByType and layoutId, not an int id. getNearByTaskView
     * takes the same nearByType and returns a TaskView instead.
     */
    Task getNearByTaskId(int nearByType, int layoutId);

    /**
     * The launch outcome comes back through resultCallback as a Boolean, not as a return value.
     */
    void launchTask(int taskId, boolean b, boolean fromRecents, Consumer<Boolean> resultCallback);

    void attachToCurrentTask(int order, boolean hasGestureBar, Consumer<Integer> destroyCallback, int activityMode);

    void detachFromCurrentTask(int order);

    void updateCurrentTaskBounds(RectF targetStackBounds, int rotation, float scaleFactor);

    void onTaskThumbnailCaptured(int taskId, ThumbnailData thumbnail);

    AppWindowSimulator getAppWindowSimulator();

    /**
     * No-argument overload. The two-argument form below lets the caller request an instant entry
     * and say it starts from home; both return an AnimatorPlaybackController.
     */
    AnimatorPlaybackController enterStandardRecents();

    void onEnterStandardRecentsCompletely(boolean animated);

    void resetRecents(boolean animated);

    void cancelExitRecentsAnim();

    void showOrHideTask(boolean show, int taskId);

    int getLayoutRotation();

    void reloadTasks(int reason, String stackBlackList);

    /**
     * 进入通用最近任务动画，动画可以自己定义
     *
     * @param animated 是否直接进入最近任务，无动画，立即进入
     * @param onHome   是home进入
     */
    AnimatorPlaybackController enterStandardRecents(boolean animated, boolean onHome);

    /**
     * 更新home区域
     *
     * @param positionBounds home矩形区域
     * @param rotation       旋转方向
     */
    void notifyHomeStackBounds(RectF positionBounds, int rotation);

    /**
     * 是否是分页模式
     *
     * @return true 分页模式 false 全屏模式
     */
    boolean isPageLayout();

    default void onForceEnterRecents(boolean mHasMotionEvents) {
    }

    default void onKeyguardStateChanged() {
    }

    /**
     * 是否完整展示：分布、堆叠模式时，完整展示不会缩小显示任务,移除动画播放到中间位置位false
     *
     * @return 判断是否完成展示
     */
    default boolean isFullyVisible() {
        // Without an override, tasks are never reported as fully visible.
        return false;
    }

    float getSpaceSizeBetweenTasks(int layoutRotation);

    TaskView getNearByTaskView(int nearByType);
}
