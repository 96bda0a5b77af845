package com.android.quickstep.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.android.systemui.shared.recents.model.ThumbnailData;

/**
 * Draws a task's last screenshot, scaled to the view's width, in a rounded rectangle; with no
 * screenshot it shows the task's background color.
 */
public class TaskThumbnailView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final RectF mDrawRect = new RectF();

    private ThumbnailData mThumbnailData;
    private BitmapShader mBitmapShader;
    private float mCornerRadius;

    public TaskThumbnailView(Context context) {
        super(context);
        mBackgroundPaint.setColor(Color.BLACK);
    }

    /**
     * Shows the screenshot, or the background color when there is none.
     */
    public void setThumbnail(ThumbnailData thumbnailData, int backgroundColor) {
        mBackgroundPaint.setColor(backgroundColor | 0xFF000000);
        mThumbnailData = thumbnailData;
        Bitmap bitmap = thumbnailData != null ? thumbnailData.thumbnail : null;
        if (bitmap != null) {
            bitmap.prepareToDraw();
            mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint.setShader(mBitmapShader);
            updateThumbnailMatrix();
        } else {
            mBitmapShader = null;
            mPaint.setShader(null);
        }
        invalidate();
    }

    public ThumbnailData getThumbnailData() {
        return mThumbnailData;
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateThumbnailMatrix();
    }

    private void updateThumbnailMatrix() {
        if (mBitmapShader == null || getWidth() == 0) {
            return;
        }
        Bitmap bitmap = mThumbnailData.thumbnail;
        // The screenshot fills the width; a lower resolution screenshot is scaled up to it.
        float scale = (float) getWidth() / bitmap.getWidth();
        mMatrix.setScale(scale, scale);
        mBitmapShader.setLocalMatrix(mMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mDrawRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mDrawRect, mCornerRadius, mCornerRadius, mBackgroundPaint);
        if (mBitmapShader != null) {
            canvas.drawRoundRect(mDrawRect, mCornerRadius, mCornerRadius, mPaint);
        }
    }
}
