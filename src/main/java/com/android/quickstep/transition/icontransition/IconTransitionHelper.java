package com.android.quickstep.transition.icontransition;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.transition.iconcontroller.IconType;
import com.android.quickstep.transition.icontransition.shape.IIconShape;
import com.android.quickstep.transition.icontransition.shape.IrregularIcon;
import com.android.quickstep.transition.icontransition.shape.RegularIcon;

/**
 * Controller for morphing icon transition
 */
public class IconTransitionHelper {
    private final static String TAG = "IconTransitionHelper";
    private Context mContext;
    /**
     * Starts as RegularIcon, so transit and updateSizeInfo work before any updateIconType call.
     */
    private IIconShape mIconShape = new RegularIcon();

    private static volatile IconTransitionHelper sInstance;

    /**
     * Double-checked lazy singleton; the volatile field makes the fully built instance visible to
     * other threads. Only the application context is kept, so an Activity passed in is not
     * retained.
     */
    public static IconTransitionHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (IconTransitionHelper.class) {
                if (sInstance == null) {
                    sInstance = new IconTransitionHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private IconTransitionHelper(@NonNull Context context) {
        mContext = context;
    }


    /**
     * Calculate the transit info according to the icon-original info.
     * @param isOpening   true if the transition is an opening one, false otherwise.
     * @param transProgress original transit progress value.
     * @param currentModelAlpha Alpha of the icon when window transits.
     * @param currentModelBounds Bounds of the icon when window transits.
     * @param currentModelRadius Radius of the icon when window transits. It's more meaningful when
     *                          the shape of the floating icon transition is regular-shaped icon.
     * @return The latest FloatingIconTransitionInfo to control the transition of the floating icon
     *          layer.
     */

    public FloatingIconTransitionInfo transit(boolean isOpening, float transProgress,
                                              float currentModelAlpha, RectF currentModelBounds, float currentModelRadius) {
        return mIconShape.transit(isOpening, transProgress, currentModelAlpha, currentModelBounds,
                currentModelRadius);
    }

    /**
     * Update icon transition morphing shape, either REGULAR or IRREGULAR.
     * @param iconType  The icon source type of the view for trigger one shortcut open.
     */
    public void updateIconType(IconType iconType) {
        // Each call builds a new shape whose size info is empty, so updateSizeInfo must follow
        // updateIconType or transit runs on zero sizes.
        switch (iconType) {
            case REGULAR_1_1_ICON:
            case REGULAR_1_2_ICON:
            case REGULAR_2_1_ICON:
            case REGULAR_2_2_ICON:
            case WIDGET_ICON:
                mIconShape = new RegularIcon();
                break;
            case IRREGULAR_ICON:
                mIconShape = new IrregularIcon();
                break;
            // Any other icon type keeps the current shape and its size info unchanged.
            default:
                break;
        }
    }

    /**
     * Update the view shape after it's created.
     * @param originWindowWidth Width of view.
     * @param originWindowHeight Height of view.
     * @param originIconWidth Width of icon drawable.
     * @param originIconHeight Height of icon drawable.
     * @param originIconBounds Rect of icon bounds.
     */
    public void updateSizeInfo(float originWindowWidth, float originWindowHeight,
                                float originIconWidth, float originIconHeight, Rect originIconBounds) {
        LogUtils.i(TAG, "updateSizeInfo: windowSourceWidth=" + originWindowWidth +
                " windowSourceHeight=" + originWindowHeight + " iconSourceWidth="
                + originIconWidth + " iconSourceHeight=" + originIconHeight +
                " originIconRealBound=" + originIconBounds);
        // Size info goes only to the current shape; switching the type afterwards discards it.
        mIconShape.updateSizeInfo(originWindowWidth, originWindowHeight,  originIconWidth,
                originIconHeight, originIconBounds);
    }

}
