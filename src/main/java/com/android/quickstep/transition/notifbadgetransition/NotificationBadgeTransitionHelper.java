/*
 * Positions and fades an icon's notification badge while the icon animates with a window.
 * updateNotificationBadgeInfo must be called first to store the source size, margins, drawable
 * scale, placement space and the enabled flag. transit then turns the current model rect and
 * drawable rect into badge bounds and an alpha on each frame. A single instance built from the
 * application context holds this state, and one NotificationBadgeTransitionInfo holds the result,
 * so each transit call overwrites the previous one.
 */
package com.android.quickstep.transition.notifbadgetransition;

import android.content.Context;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.transition.iconcontroller.IconSpace;

/**
 * Controller for notification badge transition
 */
public class NotificationBadgeTransitionHelper {
    private final static String TAG = "NotificationBadgeTransitionHelper";
    /**
     * Reused for every result; its enabled flag is set only by updateNotificationBadgeInfo.
     */
    private static final NotificationBadgeTransitionInfo TEMP_NOTIF_BADGE_TRANSITION_INFO =
            new NotificationBadgeTransitionInfo();
    private Context mContext;
    private float mBadgeRightMarginItemIconRight;
    private float mBadgeTopMarginItemIconTop;
    private float mIconSourceWidth;
    private float mIconSourceHeight;
    /**
     * Scratch rect holding the scaled source size, reused on every transit call.
     */
    private RectF mTempRect = new RectF();


    private static volatile NotificationBadgeTransitionHelper sInstance;

    /**
     * Double-checked locking: the volatile field and the second null check under the lock make
     * concurrent first calls create one instance. Later calls ignore their context argument.
     */
    public static NotificationBadgeTransitionHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NotificationBadgeTransitionHelper.class) {
                if (sInstance == null) {
                    sInstance = new NotificationBadgeTransitionHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private NotificationBadgeTransitionHelper(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Progress windows for the badge: opening fades it out over 0 to 0.3, and closing fades it in
     * over 0.6 to 0.9.
     */
    private float mBadgeFadeOpeningStart = 0;
    private float mBadgeFadeOpeningEnd = 0.3f;
    private float mBadgeShowClosingStart = 0.6f;
    private float mBadgeShowClosingEnd = 0.9f;


    private boolean mIsNeedRefreshBadgeAlpha = false;
    private float mOriginIconDrawableScale = 1.f;
    private IconSpace mIconSpace = IconSpace.WORKSPACE_ICON;

    /**
     * Returns 0-255, linear inside the window and clamped outside it. Opening returns 255 before
     * the window and 0 after it; closing does the reverse. Example: opening at 0.15 gives 255 -
     * 0.5 * 255, truncated to 127, and closing at 0.75 gives 0.5 * 255, also 127.
     */
    public int getCurrentBadgeAlpha(boolean isOpening, float transProgress) {
        if (isOpening) {
            if (transProgress >= mBadgeFadeOpeningStart &&
                    transProgress < mBadgeFadeOpeningEnd) {
                return (int)(255 - (transProgress - mBadgeFadeOpeningStart) / (mBadgeFadeOpeningEnd - mBadgeFadeOpeningStart) * 255);
            }
            return transProgress >= mBadgeFadeOpeningEnd ? 0 : 255;
        } else {
            if (transProgress >= mBadgeShowClosingStart &&
                    transProgress < mBadgeShowClosingEnd) {
                return (int)((transProgress - mBadgeShowClosingStart) / (mBadgeShowClosingEnd - mBadgeShowClosingStart) * 255);
            }
            return transProgress >= mBadgeShowClosingEnd ? 255 : 0;
        }
    }

    /**
     * Calculate the transit info according to the icon-original info.
     *
     * @param isOpening   true if the transition is an opening one, false otherwise.
     * @param transProgress original transit progress value.
     * @param currentModelBounds Bounds of the icon when window transits.
     * @param iconDrawableBounds Bounds of the icon drawable.
     * @return The latest NotificationBadgeTransitionInfo to control the transition of the notification
     *          badge layer, or null if the badge is disabled.
     */
    public @Nullable NotificationBadgeTransitionInfo transit(boolean isOpening, float transProgress,
                      RectF currentModelBounds, RectF iconDrawableBounds) {

        NotificationBadgeTransitionInfo info = TEMP_NOTIF_BADGE_TRANSITION_INFO;
        // A disabled badge yields null before any field is touched.
        if (!info.notificationBadgeEnable) {
            return null;
        }

        // Missing bounds return the info still holding the previous frame's values.
        if (currentModelBounds == null || iconDrawableBounds == null) {
            LogUtils.i(TAG, "transit: currentModelBounds is null or iconSourceBounds is null");
            return info;
        }

        // reset clears only bounds; alpha is rewritten just below and the enabled flag is kept.
        info.reset();

        // Without the refresh flag the badge stays at alpha 0 for the whole transition.
        if (mIsNeedRefreshBadgeAlpha) {
            info.alpha = getCurrentBadgeAlpha(isOpening, transProgress);
        } else {
            info.alpha = 0;
        }

        // Scale from the original icon to the current model: model width times the stored drawable
        // scale (1 if not positive), divided by the drawable width, or by the model width when the
        // drawable width is not positive. Example: model width 96, scale 1 and drawable width 192
        // give 0.5.
        float originIcon2icon = currentModelBounds.width() *
                (mOriginIconDrawableScale <= 0 ? 1.f : mOriginIconDrawableScale) /
                ((iconDrawableBounds.width() <= 0) ? currentModelBounds.width() :
                        iconDrawableBounds.width());
        // The badge size is the stored source size times that scale. Example: 40x40 at 0.5 becomes
        // 20x20.
        mTempRect.set(0, 0, mIconSourceWidth * originIcon2icon, mIconSourceHeight * originIcon2icon);

        float top, left, right, bottom;
        // For a hotseat folder the badge is centred on a point offset from the model's centre, up
        // by the scaled top margin and right by the scaled right margin.
        if (mIconSpace == IconSpace.HOTSEAT_FOLDER_ICON) {
            top = currentModelBounds.centerY() - mBadgeTopMarginItemIconTop * originIcon2icon - mTempRect.height() / 2.f;
            left = currentModelBounds.centerX() + mBadgeRightMarginItemIconRight * originIcon2icon - mTempRect.width() / 2.f;
        } else {
            // Elsewhere the top sits below the model top by the scaled top margin less the icon
            // top padding. The left edge sits left of the model's right edge by the scaled sum of
            // the right margin minus the left padding plus the source width.
            top = currentModelBounds.top +
                    (mBadgeTopMarginItemIconTop - IconControllerUtils.getIconTopPadding())
                            * originIcon2icon;
            left = currentModelBounds.right +
                    (mBadgeRightMarginItemIconRight - IconControllerUtils.getIconLeftPadding() + mIconSourceWidth) * -1
                            * originIcon2icon;

        }
        // The size always comes from mTempRect, so only the top-left corner depends on the branch.
        right = left + mTempRect.width();
        bottom = top + mTempRect.height();
        info.bounds.set(left, top, right, bottom);
        return info;
    }

    /**
     * Update notification badge info.
     * @param badgeRightMarginItemIconRight Margin right of badge
     * @param badgeTopMarginItemIconTop Margin top of badge
     * @param isNeedRefreshBadgeAlpha True if refreshing badge alpha during transition, false
     *                                otherwise.
     * @param originIconDrawableScale  Scale of original icon drawable.
     * @param notificationBadgeEnable  Whether it's enabled.
     * @param iconSpace The space where icon controller is placed, it's more meaningful when
     *                  it's in folder or hotseat, but not so much in workspace scene.
     */
    public void updateNotificationBadgeInfo(float iconSourceWidth, float iconSourceHeight,
                             float badgeRightMarginItemIconRight,
                                            float badgeTopMarginItemIconTop,
                                            boolean isNeedRefreshBadgeAlpha,
                                            float originIconDrawableScale,
                                            boolean notificationBadgeEnable,
                                            IconSpace iconSpace) {
        LogUtils.i(TAG, "updateNotificationBadgeInfo: badgeRightMarginItemIconRight=" + badgeRightMarginItemIconRight
                + " badgeTopMarginItemIconTop=" + badgeTopMarginItemIconTop + " iconSourceWidth=" + iconSourceWidth + " isNeedRefreshBadgeAlpha=" + isNeedRefreshBadgeAlpha
        + " originIconDrawableScale=" + originIconDrawableScale + " notificationBadgeEnable=" + notificationBadgeEnable
        + " iconSpace=" + iconSpace);
        mBadgeRightMarginItemIconRight = badgeRightMarginItemIconRight;
        mBadgeTopMarginItemIconTop = badgeTopMarginItemIconTop;
        mIconSourceWidth = iconSourceWidth;
        mIconSourceHeight = iconSourceHeight;
        mIsNeedRefreshBadgeAlpha = isNeedRefreshBadgeAlpha;
        mOriginIconDrawableScale = originIconDrawableScale;
        mIconSpace = iconSpace;
        // The flag is stored on the result object, so transit can check it and return null before
        // doing any work.
        TEMP_NOTIF_BADGE_TRANSITION_INFO.notificationBadgeEnable = notificationBadgeEnable;
    }

}
