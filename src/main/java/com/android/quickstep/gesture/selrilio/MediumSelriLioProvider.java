/*
 * Chooses spring tuning for the rect animation from two inputs: the close-app animation type,
 * where only "1" differs from the default branch, and isStartAnim. Within each type the start and
 * non-start sets differ only in the height-clip channel, so most values are shared, and the code
 * after each inner if/else sets the values common to both. Each value comes from getFloat or
 * getLong, with the number in the call as its default, and goes to a setter inherited from
 * SelriLioProvider.
 */
package com.android.quickstep.gesture.selrilio;

/**
 * Public, unlike the other two providers, so code outside this package can construct it.
 */
public class MediumSelriLioProvider extends SelriLioProvider {

    public MediumSelriLioProvider(boolean isStartAnim, String closeAppAnimType) {
        // Only an exact "1" selects the first case, and any other string, including an empty one,
        // goes to default. A null type throws NullPointerException, since a String switch calls
        // hashCode.
        switch (closeAppAnimType) {
            case "1": {
                // The start and non-start sets of type "1" match except for height-clip stiffness
                // (700 against 500) and minimum visible change (0.001 against 0.007). Every other
                // line is duplicated, so editing a shared value means editing both sides to keep
                // them equal.
                if (isStartAnim) {
                    setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1.1f));
                    setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1.1f));
                    setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1.1f));
                    setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 1.1f));
                    // Alpha is the only channel in this type with damping below 1.0, at 0.6. It is
                    // paired with the highest stiffness here, 1000.
                    setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 0.6f));
                    setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 1.1f));
                    setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1.1f));
                    setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1.1f));
                    setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1.0f));

                    setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 500f));
                    setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 500f));
                    setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 500f));
                    setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 700f));
                    setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 1000f));
                    setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 950f));
                    setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 400f));
                    setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 300f));
                    // The start value 0.001 is seven times smaller than the 0.007 used for the
                    // non-start animation.
                    setHeightClipProgressMinVisibleChange(getFloat("persist.rect.heightclip.minvisiblechange", 0.001f));
                } else {
                    setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1.1f));
                    setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1.1f));
                    setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1.1f));
                    setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 1.1f));
                    setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 0.6f));
                    setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 1.1f));
                    setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1.1f));
                    setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1.1f));
                    setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1.0f));

                    setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 500f));
                    setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 500f));
                    setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 500f));
                    setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 500f));
                    setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 1000f));
                    setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 950f));
                    setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 400f));
                    setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 300f));
                    setHeightClipProgressMinVisibleChange(getFloat("persist.rect.heightclip.minvisiblechange", 0.007f));
                }

                // This runs after the inner if/else, so blur stiffness and everything below apply
                // to both the start and non-start animations of type "1".
                setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 250f));

                // Alpha start delay defaults to 80 here against 30 in the default branch, and the
                // scale minimum is 0.3 against 0.2.
                setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 80));
                setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f));
                setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.5f));
                setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 0));
                setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.3f));

                // Width velocity ratio defaults to 1.0 for both types.
                setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 1.0f));

                // The centre velocity ratios are read from "velocity.radian" keys, not the
                // "start.velocity.*.ratio" keys that ComfortToCenterSelriLioProvider uses.
                // Setting one property does not affect the other class.
                setRectStartVelocityCenterxRatio(getFloat("persist.rect.centerx.velocity.radian", 1.0f));

                setRectStartVelocityCenteryRatio(getFloat("persist.rect.centery.velocity.radian", 8.0f));

                setFakeGestureBarAlphaStiffness(getFloat("persist.fake.gesturebar.alpha.stiffness", 300f));
                setFakeStatusBarAlphaStiffness(getFloat("persist.fake.statusbar.alpha.stiffness", 300f));

                // Only type "1" sets the close-app alpha ratios. The default branch leaves them at
                // whatever the base class holds.
                setCloseappAlphaStartRatio(getFloat("closeapp.alpha.start.ratio", 0.4f));
                setCloseappAlphaEndRatio(getFloat("closeapp.alpha.end.ratio", 0.8f));
                break;
            }
            default: {
                // In the default branch the start and non-start sets differ only in the
                // height-clip channel: damping 1.0 against 0.76, and stiffness 740 against 200. No
                // height-clip minimum visible change is set anywhere in this branch.
                if (isStartAnim) {
                    // Centre and width use damping 0.76 here against 1.1 in type "1", while their
                    // stiffness drops from 500 to 200.
                    setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 0.76f));
                    setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 0.76f));
                    setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 0.76f));
                    setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 1.0f));
                    setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 0.8f));
                    setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 1.0f));
                    setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1.0f));
                    setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1.0f));
                    setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1.0f));

                    setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 200f));
                    setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 200f));
                    setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 200f));
                    setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 740f));
                    setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 900f));
                    setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 750f));
                    setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 350f));
                    setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 400f));
                } else {
                    setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 0.76f));
                    setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 0.76f));
                    setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 0.76f));
                    setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 0.76f));
                    setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 0.8f));
                    setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 1.0f));
                    setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1.0f));
                    setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1.0f));
                    setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1.0f));

                    setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 200f));
                    setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 200f));
                    setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 200f));
                    setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 200f));
                    setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 900f));
                    setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 750f));
                    setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 350f));
                    setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 400f));
                }

                // Blur stiffness defaults to 250 for both types and both start modes.
                setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 250f));

                setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 30));
                setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f));
                setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.5f));
                setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 0));
                setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));

                setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 1.0f));

                // The centre-X velocity ratio is 3.0 here against 1.0 in type "1". The centre-Y
                // ratio is 8.0 in every branch.
                setRectStartVelocityCenterxRatio(getFloat("persist.rect.centerx.velocity.radian", 3.0f));
                setRectStartVelocityCenteryRatio(getFloat("persist.rect.centery.velocity.radian", 8.0f));

                // The fake gesture-bar and status-bar alpha stiffness defaults of 300 are the same
                // as in ComfortToCenterSelriLioProvider and MediumIrregularSelriLioProvider.
                setFakeGestureBarAlphaStiffness(getFloat("persist.fake.gesturebar.alpha.stiffness", 300f));
                setFakeStatusBarAlphaStiffness(getFloat("persist.fake.statusbar.alpha.stiffness", 300f));
                break;
            }
        }
    }
}
