/*
 * Draws a rounded background rectangle with an optional icon centered inside it, and rotates the
 * icon when the display is sideways. Callers set the geometry through setDrawParam. They drive
 * animation through color, alpha, radius, icon size and a vertical translation. Each onDraw first
 * shifts the rectangle by the translation change since the last draw and recenters the icon, then
 * paints. Getters return the live RectF objects, so changes made to them alter the next draw.
 */
package com.android.quickstep.vivo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.evmerel.launcher2.R;

/**
 * 多窗模式下的按钮效果展示视图.
 */
public class MultiWindowRectangleView extends View {
    private static final String TAG = "MultiWindowRectangleView";
    private Paint mBackgroundPaint;
    private float mPivotX = 0;
    private float mPivotY = 0;

    /**
     * Corner radius. It starts at the circle-radius dimension; setDrawParam makes it half the
     * background width, and reset sets it to 0.
     */
    private float mRadius = 0;
    private float mCircleRadius;
    private Paint mIconPaint;

    private int mRotation ;
    private boolean mNeedRotation;
    private Bitmap mIcon;
    private Context mContext;
    /**
     * mTranslateY is the target offset, and mAppliedTranslateY is the part already added to
     * mBackgroundRectF. setDrawParam and reset zero only the applied part, so the next draw adds
     * the whole target to the new rectangle.
     */
    private float mTranslateY;
    private float mAppliedTranslateY;
    private RectF mIconBounds;
    private RectF mBackgroundRectF;
    private float mIconWidth;
    private float mIconHeight;
    private float mMaxIconSize;
    private boolean mNeedDrawBitmap;

    /**
     * 构造方法.
     */
    public MultiWindowRectangleView(Context context) {
        this(context, null);
    }

    /**
     *构造方法.
     */
    public MultiWindowRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();
        mRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        mCircleRadius = context.getResources().getDimension(R.dimen.hint_view_circle_radius_size);
        mRadius = mCircleRadius;
        mBackgroundRectF = new RectF();
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mIconBounds = new RectF();
        mIconPaint = new Paint();
        mIconPaint.setAntiAlias(true);
        // The icon starts fully transparent, and onDraw skips a transparent icon. Only the
        // background shows until setIconPaintAlpha raises the alpha.
        mIconPaint.setAlpha(0);
        mMaxIconSize =
                getResources().getDimension(R.dimen.split_screen_icon_max_width);
    }

    /**
     * Draw icon.
     */
    private void drawBitmap(Canvas canvas) {
        canvas.save();
        // Rotate the icon around the background center: 90 for rotation 1, otherwise 270.
        float rotation = 90f;
        if (mRotation == 1) {
            rotation = 90f;
        } else {
            rotation = 270f;
        }
        // The icon bounds are centered on the background, so rotating about the background center
        // turns the icon in place.
        mPivotX = this.mBackgroundRectF.centerX();
        mPivotY = this.mBackgroundRectF.centerY();
        canvas.rotate(rotation, mPivotX, mPivotY);
        canvas.drawBitmap(mIcon, null, mIconBounds, mIconPaint);
        canvas.restore();
    }


    public RectF geIconRectF() {
        return mIconBounds;
    }

    public int getBackgroundAlpha() {
        return Color.alpha(mBackgroundPaint.getColor());
    }

    public float getBackgroundHeight() {
        return mBackgroundRectF.height();
    }

    public float getBackgroundRadius() {
        return mRadius;
    }

    public RectF getBackgroundRectF() {
        return mBackgroundRectF;
    }

    public float getBackgroundTranslate() {
        return mTranslateY;
    }

    public float getBackgroundWidth() {
        return mBackgroundRectF.width();
    }

    public Bitmap getIcon() {
        return mIcon;
    }


    public int getIconAlpha() {
        return mIconPaint.getAlpha();
    }

    public float getIconHeight() {
        return mIconBounds.height();
    }

    public float getIconWidth() {
        return mIconBounds.width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Moves the rect by mTranslateY once, applying only the change since the last draw.
        updateDrawParamForTranslate();
        canvas.drawRoundRect(this.mBackgroundRectF, mRadius,
                mRadius, mBackgroundPaint);
        if (mIcon != null) {
            if (getIconAlpha() == 0) {
                return;
            }
            if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
                canvas.drawBitmap(mIcon,
                        null, mIconBounds, mIconPaint);
            } else {
                drawBitmap(canvas);
            }
        }
    }

    /**
     * 重置数据.
     */
    public void reset() {
        LogUtils.d(TAG, " reset ");
        mIconBounds.set(0, 0, 0, 0);
        mBackgroundRectF.set(0, 0, 0, 0);
        mAppliedTranslateY = 0;
        // White with alpha 0 keeps the round rect invisible until setPaintColor gives it alpha.
        mBackgroundPaint.setColor(Color.argb(0, 255, 255, 255));
        mIconPaint.setAlpha(0);
        mRadius = 0;
    }

    /**
     * 更新所需参数.
     */
    public void setDrawParam(RectF rectF, float iconWidth,
            float iconHeight, int currentRot, boolean needRotation) {
        // The coordinates are copied rather than keeping rectF, so later changes to the caller's
        // rectangle have no effect. Example: a rect 80 wide gives a radius of 40, which makes the
        // short ends semicircles when the height is at least 80.
        mBackgroundRectF.left = rectF.left;
        mBackgroundRectF.top = rectF.top;
        mBackgroundRectF.right = rectF.right;
        mBackgroundRectF.bottom = rectF.bottom;
        mAppliedTranslateY = 0;
        this.mRadius = mBackgroundRectF.width() / 2;
        mIconWidth = iconWidth;
        mIconHeight = iconHeight;
        updateIconBounds(1.0f);
        mNeedRotation = needRotation;
        mRotation = currentRot;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    public void setIconPaintAlpha(int alpha) {
        mIconPaint.setAlpha(alpha);
    }

    /**
     * Only stores the size. The icon bounds change on the next updateIconBounds call, which every
     * onDraw makes.
     */
    public void setIconSize(float iconWidth, float iconHeight) {
        this.mIconWidth = iconWidth;
        this.mIconHeight = iconHeight;
    }

    public void setNeedDrawBitmap(boolean needDrawBitmap) {
        mNeedDrawBitmap = needDrawBitmap;
    }

    public void setPaintColor(int color) {
        mBackgroundPaint.setColor(color);
    }

    public void setRadius(float radius) {
        this.mRadius = radius;
    }

    public void setTranslateForSmallWindow(float translateY) {
        this.mTranslateY = translateY;
    }


    /**
     * 平移效果更新.
     */
    public void updateDrawParamForTranslate() {
        // Example: mTranslateY of 30 with 10 already applied moves top and bottom down by 20 and
        // records 30. A redraw with no new translation then moves nothing.
        float delta = mTranslateY - mAppliedTranslateY;
        mBackgroundRectF.top += delta;
        mBackgroundRectF.bottom += delta;
        mAppliedTranslateY = mTranslateY;
        updateIconBounds(1.0f);
    }

    /**
     * 更新Icon位置.
     */
    public void updateIconBounds(float scale) {
        // The scale is folded into the stored size, so repeated calls compound: two calls with 0.5
        // leave a quarter of the width and height. onDraw always passes 1.0, which keeps the size
        // unchanged.
        mIconWidth *= scale;
        mIconHeight *= scale;
        // Example: a 100 by 60 background with a 40 by 40 icon gives dx 30 and dy 10, so the icon
        // spans left+30 to right-30 and top+10 to bottom-10. An icon larger than the background
        // makes the insets negative, and its bounds extend past the background.
        float dx = (mBackgroundRectF.width() - mIconWidth) / 2;
        float dy = (mBackgroundRectF.height() - mIconHeight) / 2;
        mIconBounds.left = mBackgroundRectF.left + dx;
        mIconBounds.top = mBackgroundRectF.top + dy;
        mIconBounds.right = mBackgroundRectF.right - dx;
        mIconBounds.bottom = mBackgroundRectF.bottom - dy;
    }
}
