/*
 * Carries what the animation service is sent for an app launch from a launcher icon: icon and
 * badge layers, start and target geometry, corner radii, alpha, offsets, spring settings and a
 * SurfaceControl.Transaction. AnimationServerClient.startLauncherApp serializes it with
 * writeToParcel. That method writes the Transition header and targets first, then this class's
 * fields in a fixed order. The constructor stores references only, so rects, arrays and leashes
 * changed after construction are sent in their changed state.
 */
package com.evmerel.launcher2.quickstepAppTransition.remote;

import android.graphics.RectF;
import android.os.IBinder;
import android.os.Parcel;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewRootImpl;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.Launcher;

import java.util.Arrays;

import log2.Logger;

/**
 * 启动动画数据类
 *
 */
public class LauncherAppTransition extends Transition {
    public SurfaceControl iconLeash;
    public SurfaceControl badgeLeash;
    /**
     * Set from the constructor's rightMarginToLeftX argument; badgeTopMargin below comes from
     * topMarginToTopY.
     */
    public float badgeRightMargin;
    public float badgeTopMargin;
    public float badgeWidth;
    public float badgeHeight;
    public float originIconDrawableScale;
    public boolean needRefreshBadgeAlpha;
    public boolean isShowIcon;
    public boolean canShowNotification;
    public int iconSpace;
    public float iconTopPadding;
    public float iconLeftPadding;

    public RectF startRect;
    public RectF targetRect;
    public RectF clipRect;
    public float startCornerRadius;
    public float targetCornerRadius;
    public float startAlpha;
    public float targetAlpha;
    public float startOffset;
    public float targetOffset;
    public boolean useSpring;
    public float[] springParams;
    public long[] animDelayTimes;
    public float scale;
    public int iconType;
    /**
     * Written into the parcel as a whole, followed directly by needApplyTransaction.
     */
    public SurfaceControl.Transaction transaction;
    public boolean needApplyTransaction;

    /**
     * recent, transit, duration, callback and targets go to Transition along with displayRotation,
     * dispalyW and displayH near the end; every other argument is kept here.
     */
    public LauncherAppTransition(boolean recent, int transit, int duration, IBinder callback,
            RemoteAnimationTargetCompat[] targets,
            SurfaceControl icon, boolean isShowIcon,
            SurfaceControl badge,
            float rightMarginToLeftX, float topMarginToTopY,
            float badgeWidth, float badgeHeight,
            float originIconDrawableScale,
            boolean isNeedRefreshBadgeAlpha,
            boolean isCanShowNotification,
            int iconSpace, float iconTopPadding, float iconLeftPadding,
            RectF startRect, RectF targetRect,
            RectF clipRect,
            float startCornerRadius, float targetCornerRadius,
            float startAlpha, float targetAlpha,
            float startOffset, float targetOffset,
            boolean useSpring, float[] springParams, long[] animDelayTimes,
            float scale, int iconType,
            int displayRotation, int dispalyW, int displayH,
            SurfaceControl.Transaction transaction, boolean needApplyTransaction) {
        super(recent, transit, duration, callback, targets, displayRotation, dispalyW, displayH);
        this.iconLeash = icon;
        this.isShowIcon = isShowIcon;
        this.badgeLeash = badge;
        this.badgeRightMargin = rightMarginToLeftX;
        this.badgeTopMargin = topMarginToTopY;
        this.badgeWidth = badgeWidth;
        this.badgeHeight = badgeHeight;
        this.originIconDrawableScale = originIconDrawableScale;
        this.canShowNotification = isCanShowNotification;
        this.needRefreshBadgeAlpha = isNeedRefreshBadgeAlpha;
        this.iconSpace = iconSpace;
        this.iconTopPadding = iconTopPadding;
        this.iconLeftPadding = iconLeftPadding;
        this.startRect = startRect;
        this.targetRect = targetRect;
        this.clipRect = clipRect;
        this.startCornerRadius = startCornerRadius;
        this.targetCornerRadius = targetCornerRadius;
        this.startAlpha = startAlpha;
        this.targetAlpha = targetAlpha;
        this.springParams = springParams;
        this.animDelayTimes = animDelayTimes;
        this.startOffset = startOffset;
        this.targetOffset = targetOffset;
        this.useSpring = useSpring;
        this.scale = scale;
        this.iconType = iconType;
        this.transaction = transaction;
        this.needApplyTransaction = needApplyTransaction;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: reordering or inserting any write shifts every value
        // read after it.
        super.writeToParcel(dest, flags);
        // iconLeash, badgeLeash, the three rects and transaction are used without null checks, so
        // a null one throws before the parcel is complete.
        iconLeash.writeToParcel(dest, flags);
        dest.writeBoolean(isShowIcon);
        startRect.writeToParcel(dest, flags);
        targetRect.writeToParcel(dest, flags);
        clipRect.writeToParcel(dest, flags);

        dest.writeFloat(startCornerRadius);
        dest.writeFloat(targetCornerRadius);
        dest.writeFloat(startAlpha);
        dest.writeFloat(targetAlpha);
        dest.writeFloat(startOffset);
        dest.writeFloat(targetOffset);
        dest.writeBoolean(useSpring);
        dest.writeFloat(scale);
        dest.writeInt(iconType);
        // Null arrays are accepted; Parcel writes a length of -1 for them.
        dest.writeFloatArray(springParams);
        dest.writeLongArray(animDelayTimes);
        badgeLeash.writeToParcel(dest, flags);
        dest.writeFloat(badgeRightMargin);
        dest.writeFloat(badgeTopMargin);
        dest.writeFloat(badgeWidth);
        dest.writeFloat(badgeHeight);
        dest.writeFloat(originIconDrawableScale);
        dest.writeBoolean(canShowNotification);
        dest.writeBoolean(needRefreshBadgeAlpha);
        dest.writeInt(iconSpace);
        dest.writeFloat(iconTopPadding);
        dest.writeFloat(iconLeftPadding);
        transaction.writeToParcel(dest, flags);
        dest.writeBoolean(needApplyTransaction);

        // The launcher's view root surface goes last, as a boolean followed by the SurfaceControl
        // only when the boolean is true. It is looked up at write time and is not stored in a
        // field.
        Launcher launcher = Launcher.getInstance();
        SurfaceControl viewRootSC = null;
        View dragLayer = launcher != null ? Launcher.getInstance().getDragLayer() : null;
        if (dragLayer != null) {
            ViewRootImpl viewRootImpl = dragLayer.getViewRootImpl();
            if (viewRootImpl == null) {
                Logger.d("BinderData", "viewRootImpl == null");
            } else {
                viewRootSC = viewRootImpl.getSurfaceControl();
            }
        }
        // An invalid surface is sent the same way as a missing one, as false with nothing after
        // it, so only two trailing layouts exist: false alone, or true plus a SurfaceControl.
        if (viewRootSC != null) {
            if (viewRootSC.isValid()) {
                Logger.d("BinderData", "viewRootSC != null");
                dest.writeBoolean(true);
                viewRootSC.writeToParcel(dest, flags);
            } else {
                Logger.d("BinderData", "viewRootSC != null but is invalid");
                dest.writeBoolean(false);
            }
        } else {
            Logger.d("BinderData", "viewRootSC == null");
            dest.writeBoolean(false);
        }

        // The log reads mNativeObject from both leashes, which relies on the non-null leashes that
        // the writes above already needed.
        Logger.d("BinderData", "mIcon = " + iconLeash + ", mIcon mNativeObject = " + iconLeash.mNativeObject
                + ", mIsShowIcon = " + isShowIcon + ", mStartRect = " + startRect + ", mTargetRect = " + targetRect
                + ", mStartCornerRadius = " + startCornerRadius + ", mTargetCornerRadius = " + targetCornerRadius
                + ", mStartAlpha = " + startAlpha + ", mTargetAlpha = " + targetAlpha + ", mScale = " + scale
                + ", mIconType = " + iconType + ", mIconNB = " + badgeLeash + ", mIconNB mNativeObject = "
                + badgeLeash.mNativeObject + ", mBadgeRightMarginItemIconRight = " + badgeRightMargin
                + ", mBadgeTopMarginItemIconTop = " + badgeTopMargin + ", mBadgeWidth = " + badgeWidth
                + ", mBadgeHeight = " + badgeHeight + ", mOriginIconDrawableScale = " + originIconDrawableScale
                + ", mIsCanShowNotification = " + canShowNotification + ", mIsNeedRefreshBadgeAlpha = "
                + needRefreshBadgeAlpha + ", mIconSpace = " + iconSpace + ", mIconTopPadding = " + iconTopPadding
                + ", mIconLeftPadding = " + iconLeftPadding + ", dest.dataSize() = " + dest.dataSize()
                + ", mSpringParams = " + Arrays.toString(springParams) + ", mAnimDelayTime = " + Arrays.toString(animDelayTimes));
    }
}
