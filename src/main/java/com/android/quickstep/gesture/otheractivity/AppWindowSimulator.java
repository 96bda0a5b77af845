/*
 * A view layer that stands in for an app window during transitions by drawing a task thumbnail and
 * moving, scaling, fading and rounding it to match a transform. applyTransform takes the current
 * rect minus insets and derives one uniform scale against the display size. It rebinds the
 * thumbnail only when the task or its last active time changes, copying thumbnail data from the
 * TaskView that Callback supplies, then applies translation, scale, alpha and corner radius.
 * TaskOutlineProvider clips the thumbnail to a rounded rect with the latest radius. hide clears
 * the thumbnail and current task, so the next applyTransform rebinds.
 */
package com.android.quickstep.gesture.otheractivity;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.views.TaskThumbnailView;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;

import java.util.Objects;

/**
 * 应用窗口模拟层，用任务缩略图模拟应用窗口的位置、缩放、透明度和圆角变换。
 */
public class AppWindowSimulator extends FrameLayout {

    private static final String TAG = "AppWindowSimulator";

    private Callback mCallback;
    private TaskThumbnailView mThumbnailView;
    private TaskOutlineProvider mOutlineProvider;

    /**
     * 预览图的位置大小记录。
     */
    private RectF mCurrentRectF = new RectF();

    /**
     * Last task bound to the thumbnail; compared with equals to skip rebinding.
     */
    private Task mCurrentTask;

    public AppWindowSimulator(Context context, Callback callback) {
        super(context);
        mCallback = callback;
        // The thumbnail is the only child; outline clipping is set up once here and updated per
        // transform.
        mThumbnailView = new TaskThumbnailView(context);
        mThumbnailView.setAppWindowSimulator(true);
        addView(mThumbnailView);
        mOutlineProvider = new TaskOutlineProvider();
        mThumbnailView.setOutlineProvider(mOutlineProvider);
        mThumbnailView.setClipToOutline(true);
    }

    /**
     * width and height may come in either order, since min and max are used. The transform uses
     * the current task only when one is given, and taskIndex is used only to fetch thumbnail data
     * on a rebind.
     */
    public void applyTransform(Task task, int taskIndex, VivoClipAnimationHelper.TransformParams params, float width, float height, boolean rotate, float scale, int rotation) {
        mCurrentRectF.left = params.currentRect.left + params.realInsets.left;
        mCurrentRectF.top = params.currentRect.top + params.realInsets.top;
        mCurrentRectF.right = params.currentRect.right - params.realInsets.right;
        mCurrentRectF.bottom = params.currentRect.bottom - params.realInsets.bottom;
        // Uniform scale from the long side; a 540x1170 rect on a 1080x2340 display gives 1170 /
        // 2340 = 0.5.
        float displayScale = Math.max(mCurrentRectF.width(), mCurrentRectF.height()) / Math.max(height, width);
        // With a 1080x2340 display the half sizes are 540 and 1170, so a rect centred at (540,
        // 1170) gives tx = 0 and ty = 0.
        float portraitHalfWidth = Math.min(width, height) / 2;
        float portraitHalfHeight = Math.max(width, height) / 2;
        if (rotate) {
            // The rotated bounds come from the raw currentRect without insets, and displayScale
            // was already computed above, so rotation changes only the translation.
            mCurrentRectF.set(OrientationHandler.transformBoundsFromL2P(
                    VivoDisplayHelper.get(getContext()).getDisplayRotaion(),
                    params.currentRect, Math.min(height, width), Math.max(height, width)));
        }

        // task改变了更新
        boolean needSetTask = task != null && !Objects.equals(mCurrentTask, task);
        // lastActiveTime改变了更新
        needSetTask |= mCurrentTask != null && task != null
                && mCurrentTask.key != null
                && task.key != null
                && mCurrentTask.key.lastActiveTime != task.key.lastActiveTime;
        if (needSetTask) {
            mCurrentTask = task;
            mThumbnailView.bind(task);
            final TaskView taskView = mCallback.getTaskView(taskIndex);
            // Without a TaskView the task is bound but no thumbnail data is copied.
            if (taskView != null) {
                if (FeatureUtils.ENABLE_SPLIT_SCREEN_FOR_T && TaskUtils.isPairTask(task)) {

                    // For a paired task, each pair member's split thumbnail is copied from the
                    // TaskView's thumbnail.
                    for (Task pairTask : task.key.pairTasks) {
                        TaskThumbnailView thumbnailView = taskView.getThumbnail();
                        mThumbnailView.setSplitTaskThumbnail(pairTask, thumbnailView.getSplitTaskThumbnail(pairTask));
                    }
                } else {
                    final ThumbnailData thumbnailData = taskView.getThumbnail().getThumbnailData();
                    mThumbnailView.setThumbnail(task, thumbnailData);
                }
            }
        }
        float tx = mCurrentRectF.centerX() - portraitHalfWidth;
        float ty = mCurrentRectF.centerY() - portraitHalfHeight;
        mThumbnailView.setTranslationX(tx);
        mThumbnailView.setTranslationY(ty);
        mThumbnailView.setScaleX(displayScale);
        mThumbnailView.setScaleY(displayScale);
        mThumbnailView.setAlpha(params.targetAlpha);
        // Dividing by the scale keeps the on-screen radius at params.cornerRadius after view
        // scaling; 30 at scale 0.5 is set as 60.
        mThumbnailView.getFullscreenParams().setCornerRadius(params.cornerRadius / displayScale);
        if (task != null && task.ext.isBlurTask()) {
            // Blur tasks get the inverse of the given scale and the given rotation; all other
            // tasks are reset to scale 1 and rotation 0.
            mThumbnailView.getFullscreenParams().setScale(1 / scale);
            mThumbnailView.getFullscreenParams().setRotation(rotation);
        } else {
            mThumbnailView.getFullscreenParams().setScale(1.0f);
            mThumbnailView.getFullscreenParams().setRotation(0.0f);
        }
        mOutlineProvider.setFullscreenParams(params.cornerRadius);
        // Makes getOutline run again so the new radius takes effect.
        mThumbnailView.invalidateOutline();
    }

    public void show() {
        LogUtils.i(TAG, "show");
        setVisibility(VISIBLE);
    }

    public void hide() {
        hide(true);
    }

    /**
     * Passing false skips the log. Resetting mCurrentTask forces the next applyTransform to
     * rebind, even for the same task.
     */
    public void hide(boolean logging) {
        if (logging) LogUtils.i(TAG, "hide");
        setVisibility(GONE);
        mThumbnailView.setThumbnail(null, null);
        mThumbnailView.clearSplitTaskData();
        mCurrentTask = null;
    }

    /**
     * 按当前圆角数值裁剪视图轮廓。
     */
    public static final class TaskOutlineProvider extends ViewOutlineProvider {

        /**
         * Set through setFullscreenParams and read each time the outline is rebuilt.
         */
        private float mCurrentDrawnCornerRadius;

        /**
         * Only the enclosing class can create it.
         */
        private TaskOutlineProvider() {}

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                    mCurrentDrawnCornerRadius);
        }

        public void setFullscreenParams(float currentDrawnCornerRadius) {
            this.mCurrentDrawnCornerRadius = currentDrawnCornerRadius;
        }
    }

    /**
     * Supplies the TaskView for a task index; a null return skips copying thumbnail data.
     */
    public interface Callback {
        TaskView getTaskView(int taskIndex);
    }
}
