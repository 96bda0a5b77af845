/*
 * Maps each frame of the window animation onto a floating icon drawn as a square with no corner
 * radius. updateSizeInfo must run first. It records whether the source window is wider than tall,
 * and it copies the icon rect into mIconBounds, which transit reads on every frame. transit fills
 * and returns the single TEMP_TRANS_INFO declared on the interface, so each call overwrites the
 * previous result.
 */
package com.android.quickstep.transition.icontransition.shape;

import android.graphics.Rect;
import android.graphics.RectF;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.transition.icontransition.FloatingIconTransitionInfo;

/**
 * Transit shape for irregular-shaped icon source view while the target animation view is rect.
 */
public class IrregularIcon implements IIconShape {
    private static final String TAG = "RegularIcon";

    private float mIconSourceWidth;
    private float mIconSourceHeight;

    /**
     * Whether the window is wider than it is tall.
     */
    private boolean mWindowWidthIsFatterThanHeight;

    @Override
    public FloatingIconTransitionInfo transit(boolean isOpening, float transProgress,
                                              float currentModelAlpha, RectF currentModelBounds, float currentModelRadius) {
        // With no model bounds, the info is returned still holding the previous frame's values.
        if (currentModelBounds == null) {
            LogUtils.i(TAG, "transit: currentModelBounds is null");
            return TEMP_TRANS_INFO;
        }

        /*
         * mWindowWidthIsFatterThanHeight == true [WIDTH_IS_FATTER]
         *          ___________________
         *          |        |        |
         *          |        |        |
         *          |        |        |
         *          ---------|---------
         *                  RSP
         * mWindowWidthIsFatterThanHeight != true [HEIGHT_IS_FATTER]
         *          ______RSP___________
         *          |                   |
         *          |___________________|
         *
         * R: Remote anim rect
         * S: Source view icon rect
         * P: Target view bounds
         */
        FloatingIconTransitionInfo info = TEMP_TRANS_INFO;
        info.reset();
        // The square's side is the model's shorter dimension for that orientation, centred on the
        // model. Example: model (50,0,250,100) has centre x 150 and height 100, giving left 100
        // and right 200.
        if (mWindowWidthIsFatterThanHeight) {
            info.bounds.top = currentModelBounds.top;
            info.bounds.bottom = currentModelBounds.bottom;
            info.bounds.left = currentModelBounds.centerX() - currentModelBounds.height() / 2.f;
            info.bounds.right = currentModelBounds.centerX() + currentModelBounds.height() / 2.f;
        } else {
            info.bounds.left = currentModelBounds.left;
            info.bounds.right = currentModelBounds.right;
            info.bounds.top = currentModelBounds.centerY() - currentModelBounds.width() / 2.f;
            info.bounds.bottom = currentModelBounds.centerY() + currentModelBounds.width() / 2.f;
        }
        // No insets are used, because the square is the whole drawn area.
        info.insets.left = 0.f;
        info.insets.top = 0.f;
        info.insets.right = 0.f;
        info.insets.bottom = 0.f;

        // Opening shows the full recorded icon rect, while closing scales it about its centre from
        // 60% up to full size.
        if (isOpening) {
            info.sourceBounds.set(mIconBounds);
        } else {
            // Values above 0.99 snap to 1 so the last frame matches mIconBounds exactly. Example:
            // an interpolated 0.5 gives a scale of 0.6 + 0.5 * 0.4 = 0.8, so a 100px-wide icon
            // becomes 80px wide about the same centre.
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
        // currentModelRadius is not used here, so corners stay square.
        info.radius = 0.f;
        info.alpha = currentModelAlpha;

        return info;
    }

    @Override
    public void updateSizeInfo(float windowSourceWidth, float windowSourceHeight,
                                float iconSourceWidth, float iconSourceHeight, Rect iconRealBounds) {
        LogUtils.i(TAG, "updateSizeInfo: windowSourceWidth=" + windowSourceWidth + " windowSourceHeight="
                + windowSourceHeight + " iconSourceWidth=" + iconSourceWidth + " iconSourceHeight="
                + iconSourceHeight);
        mIconSourceWidth = iconSourceWidth;
        mIconSourceHeight = iconSourceHeight;
        // Only the comparison is kept; the window size itself is not stored.
        mWindowWidthIsFatterThanHeight = windowSourceWidth > windowSourceHeight;
        mIconBounds.set(iconRealBounds);
    }
}
