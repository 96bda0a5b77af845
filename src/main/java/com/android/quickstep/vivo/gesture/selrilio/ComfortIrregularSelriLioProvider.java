/*
 * Fills in the settings inherited from SelriLioProvider for one animation variant, all inside the
 * constructor. Each setter receives what getFloat or getLong returns for a persist.* key and the
 * number paired with it. The abEnable flag chooses between two blocks that call the same setters
 * with mostly equal numbers. The calls after the branch are the same either way, and nothing here
 * reads a value back.
 */
package com.android.quickstep.vivo.gesture.selrilio;

/**
 * Unlike ComfortSelriLioProvider, this class sets no icon weights. Instead it sets an end scale
 * and a corner radius destination.
 */
class ComfortIrregularSelriLioProvider extends SelriLioProvider {

    public ComfortIrregularSelriLioProvider(boolean abEnable) {
        // These four damping values are set before the branch, so abEnable cannot change them.
        // Height clip progress gets 0.9, below the 1.1 shared by centre X, centre Y and width.
        setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1.1f));
        setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1.1f));
        setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1.1f));
        setRectHeightClipProgressDampingRatio(
                getFloat("persist.rect.heightclipprogress.dampingradio", 0.9f));

        // The two blocks differ in only four places: alpha damping (1.0 with abEnable, 0.8
        // without), centre X and Y stiffness (350 against 250), wallpaper scale stiffness (150
        // against 130) and wallpaper start scale (1.1 against 1.15). Every other number is
        // repeated in both blocks, so a change meant for both modes must be made twice.
        if (abEnable) {
            setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1.0f));
            setRectCornerRadiusDampingRatio(
                    getFloat("persist.rect.cornerradius.dampingradio", 0.85f));
            setRectLauncherScaleDampingRatio(
                    getFloat("persist.rect.launcherscale.dampingradio", 1.1f));
            setRectWallpaperScaleDampingRatio(
                    getFloat("persist.rect.wallpaperscale.dampingradio", 1.1f));
            setRectDynamicBlurClarityDumpingRatio(
                    getFloat("persist.rect.blurclarity.dampingradio", 1.1f));

            setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 350f));
            setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 350f));
            setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 450f));
            setRectHeightClipProgressStiffness(
                    getFloat("persist.rect.heightclipprogress.stiffness", 850f));
            setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 250f));
            // Corner radius stiffness is 300 in both branches, well below the 950 that
            // ComfortSelriLioProvider uses.
            setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 300));
            setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 150));
            setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 150));
            setRectDynamicBlurClarityStiffness(
                    getFloat("persist.rect.blurclarity.stiffness", 350f));

            // The four interpolator values are passed in the order x1, y1, x2, y2. With 0.4, 0,
            // 0.4, 1 the control points are (0.4, 0) and (0.4, 1), the same in both branches.
            setIconProgressPathInterpolatorX1(getFloat("persist.iconprogress.controlx1", 0.4f));
            setIconProgressPathInterpolatorY1(getFloat("persist.iconprogress.controly1", 0.0f));
            setIconProgressPathInterpolatorX2(getFloat("persist.iconprogress.controlx2", 0.4f));
            setIconProgressPathInterpolatorY2(getFloat("persist.iconprogress.controly2", 1.0f));

            // The delay goes through getLong rather than getFloat, so it is a whole number; 120 is
            // used in both branches.
            setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 120));

            setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.1f));
        } else {
            setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 0.8f));
            setRectCornerRadiusDampingRatio(
                    getFloat("persist.rect.cornerradius.dampingradio", 0.85f));
            setRectLauncherScaleDampingRatio(
                    getFloat("persist.rect.launcherscale.dampingradio", 1.1f));
            setRectWallpaperScaleDampingRatio(
                    getFloat("persist.rect.wallpaperscale.dampingradio", 1.1f));
            setRectDynamicBlurClarityDumpingRatio(
                    getFloat("persist.rect.blurclarity.dampingradio", 1.1f));

            setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 250f));
            setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 250f));
            setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 450f));
            setRectHeightClipProgressStiffness(
                    getFloat("persist.rect.heightclipprogress.stiffness", 850f));
            setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 250f));
            setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 300));
            setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 150));
            setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 130));
            setRectDynamicBlurClarityStiffness(
                    getFloat("persist.rect.blurclarity.stiffness", 350f));

            setIconProgressPathInterpolatorX1(getFloat("persist.iconprogress.controlx1", 0.4f));
            setIconProgressPathInterpolatorY1(getFloat("persist.iconprogress.controly1", 0.0f));
            setIconProgressPathInterpolatorX2(getFloat("persist.iconprogress.controlx2", 0.4f));
            setIconProgressPathInterpolatorY2(getFloat("persist.iconprogress.controly2", 1.0f));

            setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 120));

            setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f));
        }

        // The start blur clarity here is 0.3, half the 0.6 used by ComfortSelriLioProvider.
        setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.3f));
        // getLong is used here as well. The delay is 0, as in the other providers in this package.
        setRectHeightClipProgressStartDelayTime(
                getLong("persist.rect.heightclipprogress.start.time", 0));

        // The scale minimum of 0.2 matches the other providers here.
        setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));

        // A width ratio of 1.0 matches ComfortSelriLioProvider and MediumSelriLioProvider.
        // MediumIrregularSelriLioProvider uses 1.2, and ComfortToCenterSelriLioProvider uses 0.
        setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 1.0f));

        // The end scale of 1 and the corner radius destination of 580 are set only by the
        // irregular providers. MediumIrregularSelriLioProvider uses 780 for the corner radius
        // destination.
        setRectEndScale(getFloat("persist.rect.dest.scale", 1f));
        // Both destination calls come after the branch, so abEnable changes neither of them.
        setRectCornerRadiusDest(getFloat("persist.rect.cornerradius.dest", 580f));
    }
}
