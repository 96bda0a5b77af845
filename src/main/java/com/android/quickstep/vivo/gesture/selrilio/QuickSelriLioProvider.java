/*
 * Sets the tuning values for another variant in the same way: super() first, then each setter
 * receives getFloat or getLong of a key and a literal given here. The constructor takes two flags,
 * and usingSmallStartScale selects the wallpaper start-scale literal.
 */
package com.android.quickstep.vivo.gesture.selrilio;

class QuickSelriLioProvider extends SelriLioProvider {
    public QuickSelriLioProvider(boolean usingWallpaperScaleLimit, boolean usingSmallStartScale) {
        super();

        // Centre and width ratios are 1.1 and height clip is 1.2, with stiffness 900 for all four,
        // so those springs share one stiffness.
        setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1.1f));
        setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1.1f));
        setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1.1f));
        setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 1.2f));
        setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1f));

        setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 900f));
        setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 900f));
        setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 900f));
        setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 900f));
        // Alpha stiffness, 1500, is the highest stiffness literal in any of the four providers.
        setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 1500f));

        setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 1.1f));
        setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1f));
        setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1f));
        setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1f));

        setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 950f));
        setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 320f));
        setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 340f));
        setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 350f));

        setIconProgressPathInterpolatorX1(getFloat("persist.iconprogress.controlx1", 0.40f));
        setIconProgressPathInterpolatorY1(getFloat("persist.iconprogress.controly1", 0.00f));
        setIconProgressPathInterpolatorX2(getFloat("persist.iconprogress.controlx2", 0.40f));
        setIconProgressPathInterpolatorY2(getFloat("persist.iconprogress.controly2", 1.00f));

        setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 60));

        // Blur clarity starts at 0.6 here, against 0.3 in the other three providers.
        setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.6f));

        setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 0L));

        // Unlike the other providers, no screen edge distance is set here, so that value stays as
        // super() left it.
        setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));

        setIconWeightDefaultSquare(getFloat("persist.icon.weight.default.square", 0f));
        // Rectangle weights of 0.04 and a bigger-square weight of 0.08 are lower than the 0.05 and
        // 0.1 the to-centre providers use.
        setIconWeightHorizontalRectangle(getFloat("persist.icon.weight.horizontal.rectangle", 0.04f));
        setIconWeightVerticalRectangle(getFloat("persist.icon.weight.vertical.rectangle", 0.04f));
        setIconWeightBiggerSquare(getFloat("persist.icon.weight.bigger.square", 0.08f));

        setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 1.0f));

        // usingSmallStartScale true gives the literal 1.1 and false gives 1.15 for the same
        // wallpaper start-scale key.
        if (usingSmallStartScale) {
            setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.1f));
        } else {
            setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f));
        }
    }
}
