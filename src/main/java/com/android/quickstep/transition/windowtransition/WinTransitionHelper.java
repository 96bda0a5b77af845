/*
 * Maps an animated icon rectangle to window transition data for app open and close animations, and
 * chooses the shape by icon type. Callers set state first: updateSizeInfo stores the window and
 * icon source sizes and the aspect comparison, and updateIconType picks regular or irregular mode.
 * transit is then called per frame; it resets a shared static WinTransitionInfo, fills it through
 * transitWithRegularIcon or transitWithIrregularIcon, and returns it. Every call returns that same
 * instance, so its contents last only until the next transit.
 */
package com.android.quickstep.transition.windowtransition;

import android.content.Context;
import android.graphics.RectF;
import android.view.animation.PathInterpolator;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.transition.iconcontroller.IconType;

public class WinTransitionHelper {
    private static final String TAG = "WinTransitionHelper";

    /**
     * Double-checked lazy singleton; volatile ensures that other threads see a fully built
     * instance.
     */
    private static volatile WinTransitionHelper sInstance;

    private static final WinTransitionInfo TEMP_WIN_TRANSITION_INFO
            = new WinTransitionInfo();
    private Context mContext;
    private RectF mTmpRect = new RectF();

    private boolean mIsRegularIcon;
    private boolean mWindowIsFatterThanIcon;
    private float mWindowIconSizeRatio;
    private float mWindowSourceWidth;
    private float mWindowSourceHeight;
    private float mIconSourceWidth;
    private float mIconSourceHeight;

    /**
     * Cubic Bézier easing, applied only when an irregular icon closes, to reshape alpha.
     */
    private PathInterpolator mAlphaProgressInterpolator
            = new PathInterpolator(0.48f, 0.05f, 0.83f, 0.82f);

    private WinTransitionHelper(Context context) {
        mContext = context;
    }

    /**
     * Keeps the application context rather than the caller's context; once the instance exists,
     * later calls ignore their argument.
     */
    public static WinTransitionHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WinTransitionHelper.class) {
                if (sInstance == null) {
                    sInstance = new WinTransitionHelper(context.getApplicationContext());
                }
            }
        }

        return sInstance;
    }

    /**
     * True when the window is wider for its height than the icon, e.g. 1080x1080 against 100x200
     * (1 > 0.5). This flag picks the regular-icon layout branch, and updateSizeInfo also
     * overwrites it.
     */
    public void updateWindowFatter(float windowWidth, float windowHeight,
            float iconWidth, float iconHeight) {
        mWindowIsFatterThanIcon = windowWidth / windowHeight > iconWidth / iconHeight;
    }

    public void updateIconType(IconType iconType) {
        // Types not listed leave mIsRegularIcon unchanged. It starts false, so until a regular
        // type is set, transit takes the irregular path.
        switch (iconType) {
            case REGULAR_1_1_ICON:
            case REGULAR_1_2_ICON:
            case REGULAR_2_1_ICON:
            case REGULAR_2_2_ICON:
            case WIDGET_ICON:
                mIsRegularIcon = true;
                break;
            case IRREGULAR_ICON:
                mIsRegularIcon = false;
                break;
            default:
                break;
        }
    }

    /**
     * Must run before transit, because zero window sizes would make the later divisions produce
     * infinity or NaN.
     */
    public void updateSizeInfo(float windowSourceWidth, float windowSourceHeight,
            float iconSourceWidth, float iconSourceHeight) {
        LogUtils.i(TAG, "updateSizeInfo: windowSourceWidth=" + windowSourceWidth
                + " windowSourceHeight=" + windowSourceHeight
                + " iconSourceWidth=" + iconSourceWidth
                + " iconSourceHeight=" + iconSourceHeight);
        mWindowIconSizeRatio = windowSourceWidth / iconSourceWidth;
        mWindowIsFatterThanIcon = windowSourceWidth / windowSourceHeight
                > iconSourceWidth / iconSourceHeight;
        mWindowSourceWidth = windowSourceWidth;
        mWindowSourceHeight = windowSourceHeight;
        mIconSourceWidth = iconSourceWidth;
        mIconSourceHeight = iconSourceHeight;
    }

    private void transitWithIrregularIcon(boolean isOpened,
            RectF currentModelBounds, float windowSourceRadius, float alpha) {
        mTmpRect.set(currentModelBounds);

        // Closing: the rectangle is scaled around its centre by alpha, so alpha 0.5 on a 200-wide
        // model gives a 100-wide rect with the same centre.
        if (!isOpened) {
            mTmpRect.left = currentModelBounds.centerX()
                    - (currentModelBounds.width() / 2) * alpha;
            mTmpRect.right = currentModelBounds.centerX()
                    + (currentModelBounds.width() / 2) * alpha;
            mTmpRect.top = currentModelBounds.centerY()
                    - (currentModelBounds.height() / 2) * alpha;
            mTmpRect.bottom = currentModelBounds.centerY()
                    + (currentModelBounds.height() / 2) * alpha;
            // Only values strictly between 0.005 and 1 are eased; values below 0.005 become 0 and
            // values above 1 become 1.
            if (alpha > 0.005f && alpha < 1f) {
                alpha = mAlphaProgressInterpolator.getInterpolation(alpha);
            }
            if (alpha < 0.005f) {
                alpha = 0;
            }
            if (alpha > 1f) {
                alpha = 1f;
            }
        } else {
            // Opening: each side moves inward by a quarter of the size times (1 - alpha), so the
            // rect is half size at alpha 0 and matches the model at alpha 1. A 200-wide model at
            // alpha 0.5 loses 25 per side, leaving 150.
            mTmpRect.right = currentModelBounds.right
                    - (currentModelBounds.width() / 4) * (1 - alpha);
            mTmpRect.left = currentModelBounds.left
                    + (currentModelBounds.width() / 4) * (1 - alpha);
            mTmpRect.bottom = currentModelBounds.bottom
                    - (currentModelBounds.height() / 4) * (1 - alpha);
            mTmpRect.top = currentModelBounds.top
                    + (currentModelBounds.height() / 4) * (1 - alpha);
        }

        TEMP_WIN_TRANSITION_INFO.bounds.left = mTmpRect.left;
        TEMP_WIN_TRANSITION_INFO.bounds.top = mTmpRect.top;
        TEMP_WIN_TRANSITION_INFO.bounds.right = mTmpRect.right;
        // The width is kept and the height follows the window aspect. The overhang below the model
        // becomes a bottom inset, held in window source pixels in insets and in screen pixels in
        // realInsets.
        TEMP_WIN_TRANSITION_INFO.bounds.bottom = mTmpRect.top + mWindowSourceHeight
                / mWindowSourceWidth * mTmpRect.width();
        float extraHeight =  TEMP_WIN_TRANSITION_INFO.bounds.height() - mTmpRect.height();

        TEMP_WIN_TRANSITION_INFO.insets.left = 0;
        TEMP_WIN_TRANSITION_INFO.insets.top = 0;
        TEMP_WIN_TRANSITION_INFO.insets.right = 0;
        TEMP_WIN_TRANSITION_INFO.insets.bottom = mWindowSourceHeight
                / TEMP_WIN_TRANSITION_INFO.bounds.height() * extraHeight;


        TEMP_WIN_TRANSITION_INFO.realInsets.left = 0;
        TEMP_WIN_TRANSITION_INFO.realInsets.top = 0;
        TEMP_WIN_TRANSITION_INFO.realInsets.right = 0;
        TEMP_WIN_TRANSITION_INFO.realInsets.bottom = extraHeight;

        // The source radius is scaled by the ratio of window width to bounds width and capped at
        // half the window width.
        TEMP_WIN_TRANSITION_INFO.radius = Math.min(windowSourceRadius
                * (mWindowSourceWidth / TEMP_WIN_TRANSITION_INFO.bounds.width()),
                mWindowSourceWidth / 2);
        TEMP_WIN_TRANSITION_INFO.alpha = alpha;
    }

    private void transitWithRegularIcon(
            RectF currentModelBounds, float windowSourceRadius, float alpha) {
        // A wider window is fitted to the model's height and centred horizontally, with the
        // overhang split equally left and right. Example: a 100x200 model and a 1080x1080 window
        // give bounds 200 wide, extraWidth 100, realInsets of 50 per side and insets of 1080 / 200
        // * 50 = 270 per side.
        if (mWindowIsFatterThanIcon) {
            TEMP_WIN_TRANSITION_INFO.bounds.left = currentModelBounds.centerX()
                    - (mWindowSourceWidth / mWindowSourceHeight
                    * currentModelBounds.height() / 2);
            TEMP_WIN_TRANSITION_INFO.bounds.top = currentModelBounds.top;
            TEMP_WIN_TRANSITION_INFO.bounds.right = currentModelBounds.centerX()
                    + (mWindowSourceWidth / mWindowSourceHeight
                    * currentModelBounds.height() / 2);
            TEMP_WIN_TRANSITION_INFO.bounds.bottom = currentModelBounds.bottom;

            float extraWidth = TEMP_WIN_TRANSITION_INFO.bounds.width()
                    - currentModelBounds.width();

            TEMP_WIN_TRANSITION_INFO.insets.left = mWindowSourceWidth
                    / TEMP_WIN_TRANSITION_INFO.bounds.width() * (extraWidth / 2);
            TEMP_WIN_TRANSITION_INFO.insets.top = 0;
            TEMP_WIN_TRANSITION_INFO.insets.right = mWindowSourceWidth
                    / TEMP_WIN_TRANSITION_INFO.bounds.width() * (extraWidth / 2);
            TEMP_WIN_TRANSITION_INFO.insets.bottom = 0;

            TEMP_WIN_TRANSITION_INFO.realInsets.left = extraWidth / 2;
            TEMP_WIN_TRANSITION_INFO.realInsets.top = 0;
            TEMP_WIN_TRANSITION_INFO.realInsets.right = extraWidth / 2;
            TEMP_WIN_TRANSITION_INFO.realInsets.bottom = 0;
        } else {
            // Otherwise the model width is kept and the window extends downward, as in the
            // irregular path but without scaling the rect.
            TEMP_WIN_TRANSITION_INFO.bounds.left = currentModelBounds.left;
            TEMP_WIN_TRANSITION_INFO.bounds.top = currentModelBounds.top;
            TEMP_WIN_TRANSITION_INFO.bounds.right = currentModelBounds.right;
            TEMP_WIN_TRANSITION_INFO.bounds.bottom = currentModelBounds.top + mWindowSourceHeight
                    / mWindowSourceWidth * currentModelBounds.width();

            float extraHeight =  TEMP_WIN_TRANSITION_INFO.bounds.height()
                    - currentModelBounds.height();

            TEMP_WIN_TRANSITION_INFO.insets.left = 0;
            TEMP_WIN_TRANSITION_INFO.insets.top = 0;
            TEMP_WIN_TRANSITION_INFO.insets.right = 0;
            TEMP_WIN_TRANSITION_INFO.insets.bottom = mWindowSourceHeight
                    / TEMP_WIN_TRANSITION_INFO.bounds.height() * extraHeight;

            TEMP_WIN_TRANSITION_INFO.realInsets.left = 0;
            TEMP_WIN_TRANSITION_INFO.realInsets.top = 0;
            TEMP_WIN_TRANSITION_INFO.realInsets.right = 0;
            TEMP_WIN_TRANSITION_INFO.realInsets.bottom = extraHeight;
        }

        // Unlike the irregular path, the radius is not scaled to the bounds; it is only capped at
        // half the window width.
        TEMP_WIN_TRANSITION_INFO.radius = Math.min(windowSourceRadius,
                mWindowSourceWidth / 2);
        TEMP_WIN_TRANSITION_INFO.alpha = alpha;
    }

    public WinTransitionInfo transit(boolean isOpened, RectF currentModelBounds,
            float windowSourceRadius, float alpha) {
        // Null input returns the shared object without a reset, so it still holds the previous
        // frame's values.
        if (currentModelBounds == null) {
            LogUtils.i(TAG, "transit: currentModelBounds is null");
            return TEMP_WIN_TRANSITION_INFO;
        }
        TEMP_WIN_TRANSITION_INFO.reset();

        // isOpened affects only the irregular-icon path.
        if (mIsRegularIcon) {
            transitWithRegularIcon(currentModelBounds, windowSourceRadius, alpha);
        } else {
            transitWithIrregularIcon(isOpened, currentModelBounds, windowSourceRadius, alpha);
        }

        return TEMP_WIN_TRANSITION_INFO;
    }
}
