/*
 * Stands in for an app window during a transition by drawing a task thumbnail inside a frame
 * layout and moving, scaling, fading and rounding it to follow the animated window rect. Each
 * applyTransform call takes the current rect from the transform params and optionally maps it from
 * landscape to portrait. It rebinds the thumbnail only when the task changes, copying pixel data
 * from the live TaskView that the Callback supplies, and then sets translation, scale, alpha and
 * corner radius. show and hide toggle visibility, and hide also drops the bound thumbnail so the
 * next transform binds again.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.views.TaskThumbnailView;
import com.android.quickstep.views.TaskView;
import com.android.quickstep.vivo.VersionUtils;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;

import java.util.Objects;

public class AppWindowSimulator extends FrameLayout {
    private static final String TAG = "AppWindowSimulator";

    private Callback mCallback;

    private TaskThumbnailView mThumbnailView;
    private TaskOutlineProvider mOutlineProvider;
    private RectF mCurrentRectF = new RectF();
    private Task mCurrentTask;

    public interface Callback {
        /**
         * Returns the recents TaskView for a task id, or null; with null the thumbnail stays bound
         * but gets no pixel data.
         */
        TaskView getTaskView(int taskId);
    }

    public AppWindowSimulator(Context context, Callback cb) {
        super(context);
        mCallback = cb;
        mThumbnailView = new TaskThumbnailView(context);
        addView(mThumbnailView);
        // Holds the corner radius that applyTransform updates, and the thumbnail clips to it
        // because clipToOutline is enabled below.
        mOutlineProvider = new TaskOutlineProvider();
        mThumbnailView.setOutlineProvider(mOutlineProvider);
        mThumbnailView.setClipToOutline(true);
    }

    public void applyTransform(Task task, int taskId,
                               VivoClipAnimationHelper.TransformParams params,
                               float taskWidth, float taskHeight, boolean l2p) {
        // Scale compares the larger side of the untransformed rect with the larger task side: a
        // 540×1170 rect over a 1080×2340 task gives 1170 / 2340 = 0.5. When l2p is set, only the
        // position is taken from the rotated rect.
        mCurrentRectF.set(params.currentRect);
        // 计算appRect相对taskRect的缩放系数。
        float scale = Math.max(mCurrentRectF.width(), mCurrentRectF.height())
                / Math.max(taskHeight, taskWidth);
        // Half of each task side, used below to turn the rect center into a translation.
        float taskHalfSmallSide = Math.min(taskWidth, taskHeight) / 2;
        float taskHalfLargeSide = Math.max(taskWidth, taskHeight) / 2;
        // 横竖屏翻转。
        if (l2p) {
            mCurrentRectF.set(OrientationHandler.transformBoundsFromL2P(VivoDisplayHelper.get(getContext()).getDisplayRotaion(),
                params.currentRect, Math.min(taskHeight, taskWidth), Math.max(taskHeight, taskWidth)));
        }
        // rebind the thumbnail view only when the task changed
        boolean diffKey = true;
        // Task equality decides first. For an equal task the thumbnail is rebound only when both
        // keys exist and their lastActiveTime values differ, so a missing key keeps the old
        // binding.
        if (Objects.equals(mCurrentTask, task)) {
            // same task: rebind only if the last active time differs
            diffKey = mCurrentTask.key != null && task.key != null &&
                    mCurrentTask.key.lastActiveTime != task.key.lastActiveTime;
        }
        if (diffKey) {
            mCurrentTask = task;
            mThumbnailView.bind(task);

            TaskView taskView = mCallback.getTaskView(taskId);
            if (taskView != null) {
                // Split pairs copy one thumbnail per paired task from the TaskView; a single task
                // copies its one thumbnail.
                if (VersionUtils.ENABLE_SPLIT_SCREEN_FOR_T && TaskUtils.isPairTask(task)) {
                    for (Task t: task.key.pairTasks) {
                        ThumbnailData outSplitTask = taskView.getThumbnail().getSplitTaskThumbnail(t);
                            mThumbnailView.setSplitTaskThumbnail(t, outSplitTask);
                    }
                } else {
                    ThumbnailData thumbnailData = taskView.getThumbnail().getThumbnailData();
                    mThumbnailView.setThumbnail(task, thumbnailData);
                }
            }
        }

        // 任务快照的尺寸和app窗口、tasklayout差不多，需要缩放处理。
        // 这里计算缩放的pivot都是相对于任务快照中心的，所以这里考虑需要旋转角的情况，都计算了旋转中心。
        float translationX = mCurrentRectF.centerX() - taskHalfSmallSide;
        // Subtracting the half sides positions by center: with a 1080×2340 task and a rect
        // centered at (540, 1000), the translation is (0, -170).
        float translationY = mCurrentRectF.centerY() - taskHalfLargeSide;
        mThumbnailView.setTranslationX(translationX);
        mThumbnailView.setTranslationY(translationY);
        // 按比例缩放任务快照。
        mThumbnailView.setScaleX(scale);
        // Scaling keeps the default pivot at the view center, so the center placed above stays
        // where it is.
        mThumbnailView.setScaleY(scale);
        // 透明度和圆角作用在任务快照上。
        mThumbnailView.setAlpha(params.targetAlpha);
        mOutlineProvider.setFullscreenParams(params.cornerRadius);
        // Invalidating the outline makes getOutline run again with the new radius; without it the
        // old corners would remain.
        mThumbnailView.invalidateOutline();
    }

    public void hide() {
        setVisibility(GONE);
        mThumbnailView.setThumbnail(null, null);
        mThumbnailView.clearSplitTaskData();
        // Clearing the task makes the next applyTransform see a different task and bind again.
        mCurrentTask = null;
    }

    public void show() {
        LogUtils.i(TAG, "show");
        setVisibility(VISIBLE);
    }

    private static final class TaskOutlineProvider extends ViewOutlineProvider {

        private float mCurrentDrawnCornerRadius;

        @Override
        public void getOutline(View view, Outline outline) {
            // The rounded rect covers the view's own unscaled bounds, and the scale and
            // translation set in applyTransform then apply to the clipped result.
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                    mCurrentDrawnCornerRadius);
        }

        public void setFullscreenParams(float currentCornerRadius) {
            mCurrentDrawnCornerRadius = currentCornerRadius;
        }
    }
}
