/*
 * Converts a model rectangle, animated by the caller, into window transition data for multi-window
 * use. The bounds keep the model's width but take the window's aspect ratio, and the part that
 * overhangs the model becomes a bottom or top inset. updateSizeInfo must run first to store the
 * window source size. Each transit call then fills and returns one shared static
 * WinTransitionInfo, so a result is valid only until the next call.
 */
package com.android.quickstep.transition.windowtransition;

import android.graphics.RectF;

import com.android.launcher3.util.LogUtils;

public class MultiWindowWinTransitionHelper {
    private static final String TAG = "WinTransitionHelper";

    /**
     * Lazily created with double-checked locking; volatile makes the fully constructed instance
     * visible to other threads before their null check passes.
     */
    private static volatile MultiWindowWinTransitionHelper sInstance;

    /**
     * Reused output object: every transit call returns this same instance and overwrites its
     * contents.
     */
    private static final WinTransitionInfo TEMP_WIN_TRANSITION_INFO
            = new WinTransitionInfo();
    private RectF mTmpRect = new RectF();

    private float mWindowSourceWidth;
    private float mWindowSourceHeight;

    private MultiWindowWinTransitionHelper() {
    }

    public static MultiWindowWinTransitionHelper getInstance() {
        if (sInstance == null) {
            synchronized (MultiWindowWinTransitionHelper.class) {
                if (sInstance == null) {
                    sInstance = new MultiWindowWinTransitionHelper();
                }
            }
        }

        return sInstance;
    }

    /**
     * Only the window size is stored for later use; the icon sizes are just logged.
     */
    public void updateSizeInfo(float windowSourceWidth, float windowSourceHeight,
            float iconSourceWidth, float iconSourceHeight) {
        LogUtils.i(TAG, "updateSizeInfo: windowSourceWidth=" + windowSourceWidth
                + " windowSourceHeight=" + windowSourceHeight
                + " iconSourceWidth=" + iconSourceWidth
                + " iconSourceHeight=" + iconSourceHeight);
        mWindowSourceWidth = windowSourceWidth;
        mWindowSourceHeight = windowSourceHeight;
    }

    public WinTransitionInfo transit(RectF currentModelBounds,
            float windowSourceRadius, float alpha, boolean isRectOverFlipped) {
        // Null input returns the shared object without a reset, so it still holds the previous
        // call's values.
        if (currentModelBounds == null) {
            LogUtils.i(TAG, "transit: currentModelBounds is null");
            return TEMP_WIN_TRANSITION_INFO;
        }
        TEMP_WIN_TRANSITION_INFO.reset();

        mTmpRect.set(currentModelBounds);
        TEMP_WIN_TRANSITION_INFO.bounds.left = mTmpRect.left;
        TEMP_WIN_TRANSITION_INFO.bounds.top = mTmpRect.top;
        TEMP_WIN_TRANSITION_INFO.bounds.right = mTmpRect.right;
        // Height follows the window aspect: a 100x80 model with a 1080x2340 window gives a height
        // of 216.67, so extraHeight is 136.67. A negative extraHeight means the model is taller
        // than that aspect allows.
        TEMP_WIN_TRANSITION_INFO.bounds.bottom = mTmpRect.top + mWindowSourceHeight
                / mWindowSourceWidth * mTmpRect.width();
        float extraHeight =  TEMP_WIN_TRANSITION_INFO.bounds.height() - mTmpRect.height();

        TEMP_WIN_TRANSITION_INFO.insets.left = 0;
        TEMP_WIN_TRANSITION_INFO.insets.right = 0;
        if (!isRectOverFlipped) {
            TEMP_WIN_TRANSITION_INFO.insets.top = 0;
            // Converts the overhang into window source pixels: 2340 / 216.67 * 136.67 = 1476 in
            // the example.
            TEMP_WIN_TRANSITION_INFO.insets.bottom = mWindowSourceHeight
                    / TEMP_WIN_TRANSITION_INFO.bounds.height() * extraHeight;
        } else {
            TEMP_WIN_TRANSITION_INFO.insets.bottom = 0;
            TEMP_WIN_TRANSITION_INFO.insets.top = mWindowSourceHeight
                    / TEMP_WIN_TRANSITION_INFO.bounds.height() * extraHeight;

            // When flipped, the overhang sits above the model, so the bounds move up and their
            // bottom stays on the model's bottom edge.
            TEMP_WIN_TRANSITION_INFO.bounds.top -= extraHeight;
            TEMP_WIN_TRANSITION_INFO.bounds.bottom -= extraHeight;
        }


        TEMP_WIN_TRANSITION_INFO.realInsets.left = 0;
        TEMP_WIN_TRANSITION_INFO.realInsets.top = 0;
        TEMP_WIN_TRANSITION_INFO.realInsets.right = 0;
        // realInsets keep the overhang in screen pixels and always at the bottom, even in the
        // flipped case.
        TEMP_WIN_TRANSITION_INFO.realInsets.bottom = extraHeight;

        // The source radius is scaled into window source units (r * 1080 / 100 in the example) and
        // capped at half the window width.
        TEMP_WIN_TRANSITION_INFO.radius = Math.min(windowSourceRadius
                * (mWindowSourceWidth / TEMP_WIN_TRANSITION_INFO.bounds.width()),
                mWindowSourceWidth / 2);
        TEMP_WIN_TRANSITION_INFO.alpha = alpha;

        return TEMP_WIN_TRANSITION_INFO;
    }
}
