/*
 * Draws a rounded-rectangle background with an optional bitmap icon centered inside it. Callers
 * place it with setDrawParam, then adjust paint color, radius, icon alpha, icon size and
 * translation. Each onDraw re-centers the icon on the current background, shifts the canvas by the
 * stored translation, and draws the icon upright for rotations 0 and 2 or turned about the
 * background center otherwise. Getters hand out the live rectangles and paint values, and reset
 * clears geometry and alpha.
 */
package com.android.quickstep.multiwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.VivoDisplayHelper;

public class MultiWindowRectangleView extends View {

    private final static String TAG="MultiWindowRectangleView";
    private RectF mIconBounds;
    private Paint mIconPaint;
    private Bitmap mIcon;
    private RectF mBackgroundRectF;
    private Paint mBackgroundPaint;
    private Context mContext;
    private float mRadius=0;
    private float mIconWidth;
    private float mIconHeight;
    private float mMaxIconSize;
    private float mTranslateY;
    private float mCircleRadius;

    private int mRotation;
    private float mPivotX=0;
    private float mPivotY=0;
    private boolean mNeedDrawBitmap;
    private boolean mNeedRotation;

    public MultiWindowRectangleView(Context context) {
        this(context, null);
    }

    public MultiWindowRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();
        VivoDisplayHelper displayHelper = VivoDisplayHelper.get(mContext);
        mRotation = displayHelper.getDisplayRotaion();
        // The corner radius starts at a resource dimension, so the background is rounded even
        // before setDrawParam derives it from the width.
        mCircleRadius = context.getResources().getDimension(2131166970);
        mRadius = mCircleRadius;
        mBackgroundRectF = new RectF();
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);

        mIconBounds = new RectF();
        mIconPaint = new Paint();
        mIconPaint.setAntiAlias(true);
        // The icon starts fully transparent, and onDraw skips it while alpha is 0, so it stays
        // hidden until setIconPaintAlpha raises it.
        mIconPaint.setAlpha(0);
        mMaxIconSize = getResources().getDimension(2131169047);
    }

    /**
     * Calling updateIconBounds with scale 1.0 keeps the icon size and only re-centers it, so edits
     * made through getBackgroundRectF carry the icon along.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // The background and icon are drawn shifted by mTranslateY without moving the stored
        // rectangles, so the shift is the same on every frame.
        updateIconBounds(1.0f);
        canvas.save();
        canvas.translate(0, mTranslateY);
        canvas.drawRoundRect(mBackgroundRectF, mRadius, mRadius, mBackgroundPaint);
        // The icon is drawn only when a bitmap is set and its paint alpha is nonzero.
        if (mIcon != null) {
            if (getIconAlpha() != 0) {
                if (mRotation == 0 || mRotation == 2) {
                    canvas.drawBitmap(mIcon, null, mIconBounds,mIconPaint);
                } else {
                    drawBitmap(canvas);
                }
            }
        }
        canvas.restore();
    }

    /**
     * Rotates by 90 degrees for rotation 1 and 270 for any other value, around the background
     * center, so the icon turns in place; save and restore keep the rotation off later drawing.
     */
    private void drawBitmap(Canvas canvas) {
        canvas.save();
        float rotation = 270;
        if (mRotation == 1) {
            rotation = 90;
        }
        mPivotX=mBackgroundRectF.centerX();
        mPivotY=mBackgroundRectF.centerY();
        canvas.rotate(rotation,mPivotX,mPivotY);
        canvas.drawBitmap(mIcon, null, mIconBounds,mIconPaint);
        canvas.restore();
    }

    /**
     * Returns the internal rectangle itself, so writes to it are overwritten by the next
     * updateIconBounds.
     */
    public RectF geIconRectF() {
        return mIconBounds;
    }

    /**
     * Alpha, 0 to 255, taken from the background paint's current color.
     */
    public int getBackgroundAlpha() {
        return Color.alpha(mBackgroundPaint.getColor());
    }

    public float getBackgroundHeight() {
        return mBackgroundRectF.height();
    }

    public float getBackgroundRadius() {
        return mRadius;
    }

    /**
     * The live rectangle; changes to it show on the next draw.
     */
    public RectF getBackgroundRectF() {
        return mBackgroundRectF;
    }

    /**
     * A draw-time shift, not part of the rectangle unless updateDrawParamForTranslate folds it in.
     */
    public float getBackgroundTranslate() {
        return mTranslateY;
    }

    public float getBackgroundWidth() {
        return mBackgroundRectF.width();
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public int getIconAlpha()  {
        return mIconPaint.getAlpha();
    }

    public float getIconHeight() {
        return mIconBounds.height();
    }

    public float getIconWidth() {
        return mIconBounds.width();
    }

    /**
     * Clears both rectangles, makes the color transparent white, hides the icon and sets the
     * radius to 0; icon size, bitmap, rotation and translation are kept.
     */
    public void reset() {
        LogUtils.d(TAG," reset ");
        // Restore parameters
        mIconBounds.set(0, 0, 0, 0);
        mBackgroundRectF.set(0, 0, 0, 0);
        mBackgroundPaint.setColor(Color.argb(0, 255, 255, 255));
        mIconPaint.setAlpha(0);

        mRadius = 0;
    }

    /**
     * Copies the four edges rather than keeping originalRectF, and sets the radius to half the
     * width; a 96 by 96 rectangle with a 48 by 48 icon gives radius 48 and icon bounds (24, 24,
     * 72, 72).
     */
    public void setDrawParam(RectF originalRectF, float iconWidth, float iconHeight,
                             int rotation, boolean needRotation) {
        mBackgroundRectF.left = originalRectF.left;
        mBackgroundRectF.top = originalRectF.top;
        mBackgroundRectF.right = originalRectF.right;
        mBackgroundRectF.bottom = originalRectF.bottom;
        mRadius = mBackgroundRectF.width()/2.0f;

        mIconWidth = iconWidth;
        mIconHeight = iconHeight;
        updateIconBounds(1.0f);
        mNeedRotation = needRotation;
        mRotation = rotation;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    public void setIconPaintAlpha(int alpha) {
        mIconPaint.setAlpha(alpha);
    }

    /**
     * Stores the size only; the bounds follow on the next updateIconBounds or draw.
     */
    public void setIconSize(float iconWidth,float iconHeight) {
        mIconWidth = iconWidth;
        mIconHeight = iconHeight;
    }

    public void setNeedDrawBitmap(boolean needDrawBitmap) {
        mNeedDrawBitmap = needDrawBitmap;
    }

    public void setPaintColor(int color) {
        mBackgroundPaint.setColor(color);
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    /**
     * Applied only as a canvas translation in onDraw, leaving the stored rectangles unmoved.
     */
    public void setTranslateForSmallWindow(float translateY) {
        mTranslateY = translateY;
    }

    /**
     * Moves the background by mTranslateY and re-centers the icon; mTranslateY is kept, and each
     * call adds the shift again.
     */
    public void updateDrawParamForTranslate() {
        mBackgroundRectF.top = mBackgroundRectF.top + mTranslateY;
        mBackgroundRectF.bottom = mBackgroundRectF.bottom + mTranslateY;
        updateIconBounds(1.0f);
    }

    /**
     * The scale compounds into the stored size, so calling it twice with 0.5 quarters the icon; a
     * 100-wide background with a 40-wide icon gives a 30 inset per side, and an icon wider than
     * the background gets negative insets and overhangs.
     */
    public void updateIconBounds(float scale) {
        mIconWidth *= scale;
        mIconHeight *= scale;
        float backgroudInsetX = (mBackgroundRectF.width() - mIconWidth) / 2;
        float backgroudInsetY = (mBackgroundRectF.height() - mIconHeight) / 2;
        mIconBounds.left = mBackgroundRectF.left + backgroudInsetX;
        mIconBounds.top = mBackgroundRectF.top + backgroudInsetY;
        mIconBounds.right = mBackgroundRectF.right - backgroudInsetX;
        mIconBounds.bottom = mBackgroundRectF.bottom - backgroudInsetY;
    }
}
