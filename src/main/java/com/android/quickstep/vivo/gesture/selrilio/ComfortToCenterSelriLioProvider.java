/*
 * Sets the inherited SelriLioProvider values for one variant in a constructor that takes no flags,
 * so every setting comes only from getFloat or getLong with a persist.* key and its paired number.
 * It is the only provider here that also sets an alpha start delay fraction, a screen edge
 * distance, centre start velocity ratios and an alpha start width ratio.
 */
package com.android.quickstep.vivo.gesture.selrilio;

class ComfortToCenterSelriLioProvider extends SelriLioProvider {

    public ComfortToCenterSelriLioProvider() {
        // Damping of 0.88 for centre X, centre Y, width and corner radius is lower than the 1.1 or
        // 0.85 the other providers use for these.
        setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 0.88f));
        setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 0.88f));
        setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 0.88f));
        setRectHeightClipProgressDampingRatio(
                getFloat("persist.rect.heightclipprogress.dampingradio", 1.2f));
        setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1.0f));
        setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 0.88f));
        setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1.0f));
        setRectWallpaperScaleDampingRatio(
                getFloat("persist.rect.wallpaperscale.dampingradio", 1.0f));
        setRectDynamicBlurClarityDumpingRatio(
                getFloat("persist.rect.blurclarity.dampingradio", 1.0f));

        // At 150, the centre and width stiffnesses are the lowest here. The other providers range
        // from 250 to 700.
        setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 150f));
        setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 150f));
        setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 150f));
        setRectHeightClipProgressStiffness(
                getFloat("persist.rect.heightclipprogress.stiffness", 250f));
        // Alpha stiffness of 100 compares with 800 in ComfortSelriLioProvider.
        setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 100f));
        setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 950));

        setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 150));
        setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 180));
        setRectDynamicBlurClarityStiffness(
                getFloat("persist.rect.blurclarity.stiffness", 250f));

        setIconProgressPathInterpolatorX1(getFloat("persist.iconprogress.controlx1", 0.4f));
        setIconProgressPathInterpolatorY1(getFloat("persist.iconprogress.controly1", 0.0f));
        setIconProgressPathInterpolatorX2(getFloat("persist.iconprogress.controlx2", 1.0f));
        setIconProgressPathInterpolatorY2(getFloat("persist.iconprogress.controly2", 1.0f));

        // Two alpha delay values are set: a float, 0.6, through setRectAlphaStartDelay, and a
        // whole number, 150, through setRectAlphaStartDelayTime.
        setRectAlphaStartDelay(getFloat("persist.rect.alpha.start", 0.6f));
        setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 150));

        setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f));

        setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.3f));
        setRectHeightClipProgressStartDelayTime(
                getLong("persist.rect.heightclipprogress.start.time", 0));

        // No other provider here sets the screen edge distance.
        setRectScreenEdgeDistance(getFloat("persist.rect.screen.edge.distance", 10f));
        setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));

        // The bigger square weight, 0.1, is double the rectangle weight of 0.05.
        setIconWeightDefaultSquare(getFloat("persist.icon.weight.default.square", 0.0f));
        setIconWeightHorizontalRectangle(
                getFloat("persist.icon.weight.horizontal.rectangle", 0.05f));
        setIconWeightVerticalRectangle(getFloat("persist.icon.weight.vertical.rectangle", 0.05f));
        setIconWeightBiggerSquare(getFloat("persist.icon.weight.bigger.square", 0.1f));

        // The start velocity ratios are 0.7 for centre X and Y and 0 for width. The other
        // providers set only the width ratio, using 1.0, or 1.2 in
        // MediumIrregularSelriLioProvider.
        setRectStartVelocityCenterxRatio(
                getFloat("persist.rect.start.velocity.centerx.ratio", 0.7f));
        setRectStartVelocityCenteryRatio(
                getFloat("persist.rect.start.velocity.centery.ratio", 0.7f));
        setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 0.0f));

        // Only this provider sets the alpha start width ratio.
        setAlphaStartWidthRatio(getFloat("persist.alpha.start.width.ratio", 0.5f));
    }
}
