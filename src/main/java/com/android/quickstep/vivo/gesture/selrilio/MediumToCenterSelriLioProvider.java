/*
 * Fills in one fixed set of animation tuning values: after the superclass constructor, each setter
 * gets the result of getFloat or getLong called with a key string and a literal this class
 * supplies. The values cover spring damping ratios and stiffnesses, four icon-progress control
 * values, start delays and start values, limits, icon weights and start-velocity ratios.
 */
package com.android.quickstep.vivo.gesture.selrilio;

class MediumToCenterSelriLioProvider extends SelriLioProvider {
    public MediumToCenterSelriLioProvider() {
        // Because super() runs first, each setter below replaces any value the superclass
        // constructor gave that field.
        super();

        // Centre X, centre Y, width and corner radius use 0.83 where QuickToCenterSelriLioProvider
        // uses 0.8; the other five ratios match it.
        setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 0.83f));
        setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 0.83f));
        setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 0.83f));
        setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 1.2f));
        setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1f));
        setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 0.83f));
        setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1f));
        setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1f));
        setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1f));

        // Stiffnesses sit below QuickToCenterSelriLioProvider's for centre, width, height clip,
        // alpha and both scales, for example 200 against 250 for centre X; corner radius 950 and
        // blur clarity 250 match.
        setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 200f));
        setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 200f));
        setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 220f));
        setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 400f));
        setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 150f));
        setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 950f));
        setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 220f));
        setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 150f));
        setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 250f));

        setIconProgressPathInterpolatorX1(getFloat("persist.iconprogress.controlx1", 0.40f));
        setIconProgressPathInterpolatorY1(getFloat("persist.iconprogress.controly1", 0.00f));
        setIconProgressPathInterpolatorX2(getFloat("persist.iconprogress.controlx2", 1.00f));
        setIconProgressPathInterpolatorY2(getFloat("persist.iconprogress.controly2", 1.00f));

        setRectAlphaStartDelay(getFloat("persist.rect.alpha.start", 0.6f));
        setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 250));

        setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.10f));

        setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.3f));

        setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 0L));

        // The int literal 10 widens to the float 10.0 for getFloat.
        setRectScreenEdgeDistance(getFloat("persist.rect.screen.edge.distance", 10));
        setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));

        setIconWeightDefaultSquare(getFloat("persist.icon.weight.default.square", 0f));
        setIconWeightHorizontalRectangle(getFloat("persist.icon.weight.horizontal.rectangle", 0.05f));
        setIconWeightVerticalRectangle(getFloat("persist.icon.weight.vertical.rectangle", 0.05f));
        setIconWeightBiggerSquare(getFloat("persist.icon.weight.bigger.square", 0.1f));

        // Centre start-velocity ratios are 0.7 and the width ratio is 0, whereas the Quick
        // providers set only the width ratio, to 1.0.
        setRectStartVelocityCenterxRatio(getFloat("persist.rect.start.velocity.centerx.ratio", 0.7f));
        setRectStartVelocityCenteryRatio(getFloat("persist.rect.start.velocity.centery.ratio", 0.7f));
        setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 0f));

        setAlphaStartWidthRatio(getFloat("persist.alpha.start.width.ratio", 0.5f));
    }
}
