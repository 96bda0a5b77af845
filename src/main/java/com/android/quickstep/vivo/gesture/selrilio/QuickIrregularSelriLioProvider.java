/*
 * Supplies tuning values for one animation variant: after super(), each setter gets getFloat or
 * getLong of a key string paired with a literal chosen here, and the constructor flag picks
 * between two literals for the wallpaper start scale. Of the four providers shown, it is the only
 * one that sets an end scale and a corner-radius destination.
 */
package com.android.quickstep.vivo.gesture.selrilio;

class QuickIrregularSelriLioProvider extends SelriLioProvider {
    public QuickIrregularSelriLioProvider(boolean usingWallpaperScaleLimit) {
        super();

        // spring xxx dumping
        setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1.1f));
        setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1.1f));
        setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1.1f));
        // Height clip progress takes 0.9 and corner radius 0.85, while the centre, width and scale
        // springs take 1.1, so these two are the only ratios here below 1.
        setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 0.9f));
        setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1f));

        setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 0.85f));
        setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1.1f));
        setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1.1f));
        setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1.1f));

        // spring xxx stiffness
        setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 900f));
        setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 900f));
        setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 1200f));
        setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 1350f));
        setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 450f));

        // Corner radius stiffness is 300 here, far under the 950 that the other three providers
        // use.
        setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 300f));
        setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 700f));
        setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 500f));
        setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 350f));

        setIconProgressPathInterpolatorX1(getFloat("persist.iconprogress.controlx1", 0.40f));
        setIconProgressPathInterpolatorY1(getFloat("persist.iconprogress.controly1", 0.00f));
        setIconProgressPathInterpolatorX2(getFloat("persist.iconprogress.controlx2", 0.40f));
        setIconProgressPathInterpolatorY2(getFloat("persist.iconprogress.controly2", 1.00f));

        // Unlike the to-centre providers, only the alpha start time, 80, is set; the fractional
        // alpha start and the alpha start width ratio keep what super() left.
        setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 80));

        setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.3f));

        setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 0L));

        setRectScreenEdgeDistance(getFloat("persist.rect.screen.edge.distance", 10));
        setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));

        setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 1.0f));

        setRectEndScale(getFloat("persist.rect.dest.scale", 1f));
        setRectCornerRadiusDest(getFloat("persist.rect.cornerradius.dest", 850f));

        // With usingWallpaperScaleLimit true the wallpaper start-scale literal is 1.1, otherwise
        // 1.15; the key is the same, so only the literal passed to getFloat changes.
        if (usingWallpaperScaleLimit) {
            setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.1f));
        } else {
            setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f));
        }
    }
}
