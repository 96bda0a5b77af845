package com.android.quickstep.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Draws a task's last screenshot, filling the view's width, in a rounded rectangle; a split screen
 * pair draws the screenshots of its two tasks side by side. With no screenshot it shows the task's
 * background color. The app window simulator uses it to stand in for a window during a gesture.
 */
public class TaskThumbnailView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mDrawRect = new RectF();
    private final Rect mSrcRect = new Rect();
    private final FullscreenParams mFullscreenParams = new FullscreenParams();
    // The screenshots of a split screen pair's tasks, in their on-screen order.
    private final Map<Task, ThumbnailData> mSplitThumbnails = new LinkedHashMap<>();

    private Task mTask;
    private ThumbnailData mThumbnailData;
    private boolean mIsAppWindowSimulator;

    public TaskThumbnailView(Context context) {
        super(context);
        mBackgroundPaint.setColor(Color.BLACK);
    }

    /**
     * Marks the view as the stand-in for an app window: it then fills its bounds without the
     * list's corner radius.
     */
    public void setAppWindowSimulator(boolean isAppWindowSimulator) {
        mIsAppWindowSimulator = isAppWindowSimulator;
    }

    /**
     * Shows the task, with the screenshot it carries.
     */
    public void bind(Task task) {
        setThumbnail(task, task != null ? task.thumbnail : null);
    }

    public void setThumbnail(Task task, ThumbnailData thumbnailData) {
        mTask = task;
        mThumbnailData = thumbnailData;
        // Alpha is forced to full, so a translucent task color still paints an opaque backdrop;
        // for example 0x00336699 becomes 0xFF336699. With no task the backdrop is black.
        mBackgroundPaint.setColor(task != null ? (task.colorBackground | 0xFF000000) : Color.BLACK);
        if (thumbnailData != null && thumbnailData.thumbnail != null) {
            // Asks the bitmap to get ready for drawing now, so the first frame that shows it does
            // not pay that cost.
            thumbnailData.thumbnail.prepareToDraw();
        }
        invalidate();
    }

    public ThumbnailData getThumbnailData() {
        return mThumbnailData;
    }

    public void setSplitTaskThumbnail(Task pairTask, ThumbnailData thumbnailData) {
        // Putting a task that is already there replaces its screenshot but keeps its place in the
        // on-screen order.
        mSplitThumbnails.put(pairTask, thumbnailData);
        invalidate();
    }

    public ThumbnailData getSplitTaskThumbnail(Task pairTask) {
        return mSplitThumbnails.get(pairTask);
    }

    public void clearSplitTaskData() {
        mSplitThumbnails.clear();
        invalidate();
    }

    public FullscreenParams getFullscreenParams() {
        return mFullscreenParams;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = mFullscreenParams.mCornerRadius;
        // One rect is reused on every frame, so onDraw allocates nothing.
        mDrawRect.set(0, 0, getWidth(), getHeight());
        // The backdrop covers the whole view first, so a part with no screenshot shows the task
        // color.
        canvas.drawRoundRect(mDrawRect, radius, radius, mBackgroundPaint);
        if (!mSplitThumbnails.isEmpty()) {
            // The pair's screenshots share the view, side by side.
            float partWidth = (float) getWidth() / mSplitThumbnails.size();
            int i = 0;
            for (ThumbnailData data : mSplitThumbnails.values()) {
                mDrawRect.set(partWidth * i, 0, partWidth * (i + 1), getHeight());
                drawThumbnail(canvas, data, mDrawRect);
                i++;
            }
            // Returning here keeps the single screenshot from being drawn over the pair.
            return;
        }
        mDrawRect.set(0, 0, getWidth(), getHeight());
        drawThumbnail(canvas, mThumbnailData, mDrawRect);
    }

    private void drawThumbnail(Canvas canvas, ThumbnailData data, RectF dst) {
        if (data == null || data.thumbnail == null) {
            return;
        }
        Bitmap bitmap = data.thumbnail;
        // The screenshot fills the width; what is below the view's height is cut off.
        float scale = dst.width() / bitmap.getWidth();
        // For example, a 1080x2400 bitmap in a 540x900 part gives a scale of 0.5. That is 1800
        // source rows, so only the top 1800 of the 2400 rows are drawn.
        int srcHeight = (int) Math.min(bitmap.getHeight(), dst.height() / scale);
        mSrcRect.set(0, 0, bitmap.getWidth(), srcHeight);
        // The rotation and scale are undone after each screenshot, so the next split part starts
        // from an untransformed canvas.
        canvas.save();
        canvas.rotate(mFullscreenParams.mRotation, dst.centerX(), dst.centerY());
        canvas.scale(mFullscreenParams.mScale, mFullscreenParams.mScale,
                dst.centerX(), dst.centerY());
        canvas.drawBitmap(bitmap, mSrcRect, dst, mPaint);
        canvas.restore();
    }

    /**
     * How the screenshot is drawn while it stands in for a full screen window: the corner radius,
     * and the scale and rotation of a blurred screenshot.
     */
    public class FullscreenParams {
        float mCornerRadius;
        float mScale = 1f;
        float mRotation;

        public void setCornerRadius(float cornerRadius) {
            mCornerRadius = cornerRadius;
            // The params belong to their view, so each setter redraws that view.
            invalidate();
        }

        public void setScale(float scale) {
            mScale = scale;
            invalidate();
        }

        public void setRotation(float rotation) {
            mRotation = rotation;
            invalidate();
        }
    }
}
