/*
 * Sets the inherited SelriLioProvider values for one variant, all in the constructor. Each setter
 * receives what getFloat or getLong returns for a persist.* key and the number paired with it. The
 * abEnable flag picks one of two blocks that call the same setters in the same order. The calls
 * after the branch, including the icon weights, are common to both blocks, and nothing is read
 * back.
 */
package com.android.quickstep.vivo.gesture.selrilio;

class ComfortSelriLioProvider extends SelriLioProvider {

    public ComfortSelriLioProvider(boolean isUseAiCompanion, boolean abEnable) {
        // The blocks differ only in height clip damping (1.2 with abEnable, 1.1 without), the
        // centre X, centre Y, width and height clip stiffnesses (350 against 250), launcher scale
        // stiffness (200 against 150), wallpaper scale stiffness (180 against 190), interpolator
        // x2 (1.0 against 0.4) and wallpaper start scale (1.1 against 1.15). Everything else is
        // repeated unchanged in both.
        if (abEnable) {
            setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1.1f));
            setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1.1f));
            setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1.1f));
            setRectHeightClipProgressDampingRatio(
                    getFloat("persist.rect.heightclipprogress.dampingradio", 1.2f));
            setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1.0f));

            setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 350f));
            setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 350f));
            setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 350f));
            setRectHeightClipProgressStiffness(
                    getFloat("persist.rect.heightclipprogress.stiffness", 350f));
            // At 800, alpha stiffness is the largest of the first five stiffnesses, and it is the
            // same in both branches.
            setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 800f));

            setRectCornerRadiusDampingRatio(
                    getFloat("persist.rect.cornerradius.dampingradio", 1.1f));
            setRectLauncherScaleDampingRatio(
                    getFloat("persist.rect.launcherscale.dampingradio", 1.1f));
            setRectWallpaperScaleDampingRatio(
                    getFloat("persist.rect.wallpaperscale.dampingradio", 1.1f));
            setRectDynamicBlurClarityDumpingRatio(
                    getFloat("persist.rect.blurclarity.dampingradio", 1.1f));

            // Corner radius stiffness is 950 in both branches, against 300 in the irregular
            // providers.
            setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 950));
            setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 200));
            // Wallpaper scale stiffness is the one stiffness that is lower with abEnable: 180 here
            // against 190 in the other branch.
            setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 180));
            setRectDynamicBlurClarityStiffness(
                    getFloat("persist.rect.blurclarity.stiffness", 350f));

            setIconProgressPathInterpolatorX1(getFloat("persist.iconprogress.controlx1", 0.4f));
            setIconProgressPathInterpolatorY1(getFloat("persist.iconprogress.controly1", 0.0f));
            // With x2 at 1.0 the second control point becomes (1, 1), where the other branch uses
            // (0.4, 1); the first point (0.4, 0) is the same in both.
            setIconProgressPathInterpolatorX2(getFloat("persist.iconprogress.controlx2", 1.0f));
            setIconProgressPathInterpolatorY2(getFloat("persist.iconprogress.controly2", 1.0f));

            setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 120));

            // This start scale of 1.1 is the value the irregular and Medium providers also use
            // when abEnable is set.
            setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.1f));
        } else {
            setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1.1f));
            setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1.1f));
            setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1.1f));
            setRectHeightClipProgressDampingRatio(
                    getFloat("persist.rect.heightclipprogress.dampingradio", 1.1f));
            setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1.0f));

            setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 250f));
            setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 250f));
            setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 250f));
            setRectHeightClipProgressStiffness(
                    getFloat("persist.rect.heightclipprogress.stiffness", 250f));
            setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 800f));

            setRectCornerRadiusDampingRatio(
                    getFloat("persist.rect.cornerradius.dampingradio", 1.1f));
            setRectLauncherScaleDampingRatio(
                    getFloat("persist.rect.launcherscale.dampingradio", 1.1f));
            setRectWallpaperScaleDampingRatio(
                    getFloat("persist.rect.wallpaperscale.dampingradio", 1.1f));
            setRectDynamicBlurClarityDumpingRatio(
                    getFloat("persist.rect.blurclarity.dampingradio", 1.1f));

            setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 950));
            setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 150));
            setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 190));
            setRectDynamicBlurClarityStiffness(
                    getFloat("persist.rect.blurclarity.stiffness", 350f));

            setIconProgressPathInterpolatorX1(getFloat("persist.iconprogress.controlx1", 0.4f));
            setIconProgressPathInterpolatorY1(getFloat("persist.iconprogress.controly1", 0.0f));
            setIconProgressPathInterpolatorX2(getFloat("persist.iconprogress.controlx2", 0.4f));
            setIconProgressPathInterpolatorY2(getFloat("persist.iconprogress.controly2", 1.0f));

            setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 120));

            setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f));
        }

        // Everything from here down applies whatever abEnable is. The start blur clarity of 0.6
        // matches MediumSelriLioProvider; the irregular and to-center providers use 0.3.
        setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.6f));
        // The delay is read through getLong and is 0 in both modes.
        setRectHeightClipProgressStartDelayTime(
                getLong("persist.rect.heightclipprogress.start.time", 0));

        setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));

        // The weights go 0 for the default square, 0.02 for either rectangle and 0.04, twice that,
        // for the bigger square. MediumSelriLioProvider uses 0.03 and 0.06, and
        // ComfortToCenterSelriLioProvider uses 0.05 and 0.1, keeping the same one-to-two ratio.
        setIconWeightDefaultSquare(getFloat("persist.icon.weight.default.square", 0.0f));
        setIconWeightHorizontalRectangle(
                getFloat("persist.icon.weight.horizontal.rectangle", 0.02f));
        setIconWeightVerticalRectangle(getFloat("persist.icon.weight.vertical.rectangle", 0.02f));
        setIconWeightBiggerSquare(getFloat("persist.icon.weight.bigger.square", 0.04f));

        // A width ratio of 1.0 is the same as in ComfortIrregularSelriLioProvider and
        // MediumSelriLioProvider.
        setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 1.0f));
    }
}
