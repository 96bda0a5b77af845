/*
 * Fills the inherited spring tuning for the rect animation (damping ratios, stiffnesses, start
 * delays, start scales and velocity ratios) according to a UI mode string given to the
 * constructor. Every value is fetched through getFloat or getLong with a property key and a
 * literal fallback, then stored with the matching base-class setter. The two branches therefore
 * differ only in their fallback numbers and in which setters they call.
 */
package com.android.quickstep.gesture.selrilio;

class ComfortIrregularSelriLioProvider extends SelriLioProvider {
    /**
     * Exactly "1" takes the first branch, while "0" and any other string fall to the second. A
     * null uiMode throws NullPointerException, because a switch on a String calls hashCode on it.
     */
    public ComfortIrregularSelriLioProvider(String uiMode) {
        switch (uiMode) {
            case "1":
                // Most damping fallbacks in this branch are 1 or above, e.g. 1.15 for corner
                // radius and launcher scale, while alpha at 0.6 is the only one below 1.
                setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1f));
                setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1f));
                setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1f));
                setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 1f));
                setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 0.6f));
                setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 1.15f));
                setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1.15f));
                setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1.05f));
                setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1.0f));

                // Stiffness fallbacks vary per channel: center and width share 180, height clip
                // takes 400 and corner radius 600, so those two get larger stiffness than the
                // position channels.
                setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 180));
                setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 180));
                setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 180));
                setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 400));
                setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 80));
                setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 600));
                setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 160));
                setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 140));
                setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 200));

                // Only this branch sets the height-clip minimum visible change and the close-app
                // alpha ratios. The default branch leaves them at whatever the base class holds.
                setHeightClipProgressMinVisibleChange(getFloat("persist.rect.heightclip.minvisiblechange", 0.007f));
                // Start delays are read as longs. Alpha falls back to 120 here against 200 in the
                // default branch, and the height-clip delay falls back to 0 in both.
                setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 120));
                setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f)); // 壁纸默认起始放大 1.15 倍, 可以调整起始大小
                setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.5f));

                setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 0));
                setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));

                setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 1f));
                setRectStartVelocityCenterxRatio(getFloat("persist.rect.centerx.velocity.radian", 1f));
                setRectStartVelocityCenteryRatio(getFloat("persist.rect.centery.velocity.radian", 8f));
                setRectCornerRadiusDest(getFloat("persist.rect.cornerradius.dest", 580));
                setFakeGestureBarAlphaStiffness(getFloat("persist.fake.gesturebar.alpha.stiffness", 300f));
                setFakeStatusBarAlphaStiffness(getFloat("persist.fake.statusbar.alpha.stiffness", 300f));
                // Close-app alpha start and end fall back to 0.55 and 0.85, so start stays below
                // end. These two keys lack the persist. prefix that every other key here carries.
                setCloseappAlphaStartRatio(getFloat("closeapp.alpha.start.ratio", 0.55f));
                setCloseappAlphaEndRatio(getFloat("closeapp.alpha.end.ratio", 0.85f));
                break;
            case "0":
            default:
                // Default branch for "0" and any unmatched mode. Center, width and height clip
                // share damping 0.81 and stiffness 120, while alpha, corner radius and the scale
                // channels use their own values.
                setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 0.81f));
                setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 0.81f));
                setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 0.81f));
                setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 0.81f));
                setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1.0f));
                setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 0.85f));
                setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1.1f));
                setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1.1f));
                setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1.1f));

                setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 120));
                setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 120));
                setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 120));
                setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 120));
                setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 200));
                setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 300));
                setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 320));
                setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 230));
                setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 200));

                setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 200));
                setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f)); // 壁纸默认起始放大 1.15 倍, 可以调整起始大小
                setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.5f));

                setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 0));
                setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));

                setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 0.7f));
                setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 1f));
                // The center-x velocity ratio falls back to 3 here against 1 in mode "1", while
                // center-y stays at 8 in both.
                setRectStartVelocityCenterxRatio(getFloat("persist.rect.centerx.velocity.radian", 3f));
                setRectStartVelocityCenteryRatio(getFloat("persist.rect.centery.velocity.radian", 8f));
                // The corner radius destination fallback of 580 and the two fake bar alpha
                // stiffnesses of 300 are the same in both branches.
                setRectCornerRadiusDest(getFloat("persist.rect.cornerradius.dest", 580));
                setFakeGestureBarAlphaStiffness(getFloat("persist.fake.gesturebar.alpha.stiffness", 300f));
                setFakeStatusBarAlphaStiffness(getFloat("persist.fake.statusbar.alpha.stiffness", 300f));
                break;
        }
    }
}
