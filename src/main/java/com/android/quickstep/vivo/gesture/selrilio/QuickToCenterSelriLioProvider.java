/*
 * Provides a fixed set of tuning values with no constructor arguments: after super(), every setter
 * receives getFloat or getLong of a key with a literal chosen here. It sets the same keys as
 * MediumToCenterSelriLioProvider, but with stiffer springs for most properties, damping ratios of
 * 0.8 for centre, width and corner radius, and a shorter alpha start time.
 */
package com.android.quickstep.vivo.gesture.selrilio;

class QuickToCenterSelriLioProvider extends SelriLioProvider {
    public QuickToCenterSelriLioProvider() {
        super();

        // spring xxx dumping
        setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 0.8f));
        setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 0.8f));
        setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 0.8f));
        // Height clip progress uses 1.2, the only ratio here above 1.
        setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 1.2f));
        setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1f));

        setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 0.8f));
        setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1f));
        setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1f));
        setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1f));

        // spring xxx stiffness
        setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 250f));
        setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 250f));
        // Width stiffness 450 is higher than the centre stiffness 250, so the width and centre
        // springs are tuned apart.
        setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 450f));
        setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 550f));
        setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 350f));

        setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 950f));
        setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 350f));
        setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 170f));
        setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 250f));

        setIconProgressPathInterpolatorX1(getFloat("persist.iconprogress.controlx1", 0.40f));
        setIconProgressPathInterpolatorY1(getFloat("persist.iconprogress.controly1", 0.00f));
        setIconProgressPathInterpolatorX2(getFloat("persist.iconprogress.controlx2", 1.00f));
        setIconProgressPathInterpolatorY2(getFloat("persist.iconprogress.controly2", 1.00f));

        setRectAlphaStartDelay(getFloat("persist.rect.alpha.start", 0.6f));
        // The alpha start time is 100, with the same 0.6 fraction as
        // MediumToCenterSelriLioProvider, which uses 250.
        setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 100));

        setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.1f));

        setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.3f));

        // Height clip progress has a start delay time of 40 here, the only nonzero literal for
        // that key across the four providers.
        setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 40L));

        // The int 10 widens to 10.0 when passed to getFloat.
        setRectScreenEdgeDistance(getFloat("persist.rect.screen.edge.distance", 10));
        setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));

        setIconWeightDefaultSquare(getFloat("persist.icon.weight.default.square", 0f));
        setIconWeightHorizontalRectangle(getFloat("persist.icon.weight.horizontal.rectangle", 0.05f));
        setIconWeightVerticalRectangle(getFloat("persist.icon.weight.vertical.rectangle", 0.05f));
        setIconWeightBiggerSquare(getFloat("persist.icon.weight.bigger.square", 0.1f));

        // Centre start-velocity ratios of 0.7 and a width ratio of 0 match
        // MediumToCenterSelriLioProvider.
        setRectStartVelocityCenterxRatio(getFloat("persist.rect.start.velocity.centerx.ratio", 0.7f));
        setRectStartVelocityCenteryRatio(getFloat("persist.rect.start.velocity.centery.ratio", 0.7f));
        setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 0f));

        // The alpha start width ratio, 0.5, is set only by the two to-centre providers.
        setAlphaStartWidthRatio(getFloat("persist.alpha.start.width.ratio", 0.5f));
    }
}
