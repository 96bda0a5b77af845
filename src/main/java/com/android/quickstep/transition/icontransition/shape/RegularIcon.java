/*
 * Maps each frame of the window animation onto a floating icon that keeps the source icon's aspect
 * ratio and scales the window's corner radius. updateSizeInfo must run before transit. It stores
 * the window and icon sizes, picks which side of the model rect drives the layout, and copies the
 * icon rect into mIconBounds, a Rect declared on IIconShape and shared with every implementation.
 * transit writes into and returns TEMP_TRANS_INFO, so each call overwrites the previous result.
 */
package com.android.quickstep.transition.icontransition.shape;

import android.graphics.Rect;
import android.graphics.RectF;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.transition.icontransition.FloatingIconTransitionInfo;

/**
 * Transit shape for regular icon source view while the target animation view is rect.
 */
public class RegularIcon implements IIconShape {
    private final static String TAG = "RegularIcon";
    private boolean mWindowIsFatterThanIcon;
    private float mWindowSourceWidth;
    private float mWindowSourceHeight;
    private float mIconSourceWidth;
    private float mIconSourceHeight;


    @Override
    public FloatingIconTransitionInfo transit(boolean isOpening, float transProgress,
                                              float currentModelAlpha, RectF currentModelBounds, float currentModelRadius) {
        if (currentModelBounds == null) {
            LogUtils.i(TAG, "transit: currentModelBounds is null");
            return TEMP_TRANS_INFO;
        }

        /*
         * mWindowIsFatterThanIcon == true [WINDOW_IS_FATTER]
         *          ___R_SP_
         *          |        |
         *          |        |
         *          |        |
         *          ---------
         * mWindowIsFatterThanIcon != true [WINDOW_IS_TALLER]
         *          ______R_SP__________
         *          |                   |
         *          |                   |
         *          |                   |
         *          ---------------------
         * R: Remote anim rect
         * S: Source view icon rect
         * P: Target view bounds
         */
        FloatingIconTransitionInfo info = TEMP_TRANS_INFO;
        info.reset();
        // When the window is relatively wider than the icon, the model width and top edge are
        // kept. The height comes from the icon ratio, and the overflow goes into the bottom inset.
        // Example: a 100x200 icon gives a ratio of 2, so a 100x120 model yields 100x200 bounds and
        // an 80 bottom inset.
        if (mWindowIsFatterThanIcon) {
            float aspectRatio = mIconSourceHeight / mIconSourceWidth;

            // Set model icon bounds according to the ratio
            info.bounds.left = currentModelBounds.left;
            info.bounds.right = currentModelBounds.right;
            info.bounds.top = currentModelBounds.top;
            info.bounds.bottom = currentModelBounds.top + info.bounds.width() * aspectRatio;

            // Set draw insets
            info.insets.left = 0.f;
            info.insets.right = 0.f;
            info.insets.top = 0.f;
            info.insets.bottom = info.bounds.height() - currentModelBounds.height();
        } else {
            // Otherwise the model height is kept and a ratio-derived width is centred on it, with
            // the excess split equally between the left and right insets. Example: a 200x100 icon
            // and a 120x100 model centred at x=60 give left -40, right 160 and insets of 40.
            float aspectRatio = mIconSourceWidth / mIconSourceHeight;
            info.bounds.top = currentModelBounds.top;
            info.bounds.bottom = currentModelBounds.bottom;
            info.bounds.left = currentModelBounds.centerX()
                    - currentModelBounds.height() * aspectRatio / 2;
            info.bounds.right = currentModelBounds.centerX()
                    + currentModelBounds.height() * aspectRatio / 2;

            info.insets.top = 0.f;
            info.insets.bottom = 0.f;
            info.insets.left = (info.bounds.width() - currentModelBounds.width()) / 2.f;
            info.insets.right = info.insets.left;

        }

        // Closing scales the source icon rect about its centre from 60% to 100% as the
        // interpolated progress rises. Values above 0.99 snap to 1 so the last frame equals
        // mIconBounds.
        if (isOpening) {
            info.sourceBounds.set(mIconBounds);
        } else {
            float lastIconProgressInterpolated = mIconProgressInterpolator.getInterpolation(transProgress);
            if (lastIconProgressInterpolated > 0.99) lastIconProgressInterpolated = 1.f;

            float iconWidthOnProgress = mIconBounds.width();
            float iconHeightOnProgress = mIconBounds.height();
            iconWidthOnProgress *= (EXPAND_SCALE_FACTOR + lastIconProgressInterpolated * (1 - EXPAND_SCALE_FACTOR));
            iconHeightOnProgress *= (EXPAND_SCALE_FACTOR + lastIconProgressInterpolated * (1 - EXPAND_SCALE_FACTOR));
            // Each side is kept at least 1px so the rect never collapses.
            iconWidthOnProgress = Math.max(1, iconWidthOnProgress);
            iconHeightOnProgress = Math.max(1, iconHeightOnProgress);
            info.sourceBounds.set(
                    Math.round(mIconBounds.centerX() - iconWidthOnProgress / 2),
                    Math.round(mIconBounds.centerY() - iconHeightOnProgress / 2),
                    Math.round(mIconBounds.centerX() + iconWidthOnProgress / 2),
                    Math.round(mIconBounds.centerY() + iconHeightOnProgress / 2)
            );
        }

        info.progress = transProgress;
        info.isOpening = isOpening;
        // The window radius shrinks in proportion to the model width over the stored window width.
        // Example: radius 40, model width 200 and window width 800 give 10.
        info.radius = (currentModelRadius * currentModelBounds.width()) / mWindowSourceWidth;
        info.alpha = currentModelAlpha;

        return info;
    }

    @Override
    public void updateSizeInfo(float windowSourceWidth, float windowSourceHeight,
                                float iconSourceWidth, float iconSourceHeight, Rect iconRealBounds) {
        LogUtils.i(TAG, "updateSizeInfo: windowSourceWidth=" + windowSourceWidth + " windowSourceHeight="
                + windowSourceHeight + " iconSourceWidth=" + iconSourceWidth + " iconSourceHeight="
                + iconSourceHeight);
        // Compares width/height ratios. Example: a 1080x2340 window (about 0.46) against a square
        // icon (1.0) selects the taller branch.
        mWindowIsFatterThanIcon = (windowSourceWidth / windowSourceHeight) >
                (iconSourceWidth / iconSourceHeight);
        mWindowSourceWidth = windowSourceWidth;
        mWindowSourceHeight = windowSourceHeight;
        mIconSourceWidth = iconSourceWidth;
        mIconSourceHeight = iconSourceHeight;
        mIconBounds.set(iconRealBounds);
    }
}
