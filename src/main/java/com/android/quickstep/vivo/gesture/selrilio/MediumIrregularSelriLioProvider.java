/*
 * Sets the inherited SelriLioProvider values for the irregular Medium variant inside the
 * constructor. Each setter receives what getFloat or getLong returns for a persist.* key and the
 * number paired with it. The damping values match ComfortIrregularSelriLioProvider with abEnable
 * set, but most stiffnesses are higher.
 */
package com.android.quickstep.vivo.gesture.selrilio;

/**
 * Like ComfortIrregularSelriLioProvider, this class sets an end scale and a corner radius
 * destination rather than icon weights. Apart from the wallpaper start scale, every value is
 * independent of abEnable.
 */
class MediumIrregularSelriLioProvider extends SelriLioProvider {

    public MediumIrregularSelriLioProvider(boolean abEnable) {
        // These damping numbers are the same as ComfortIrregularSelriLioProvider's abEnable
        // branch, including height clip damping of 0.9 and alpha damping of 1.0.
        setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1.1f));
        setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1.1f));
        setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1.1f));
        setRectHeightClipProgressDampingRatio(
                getFloat("persist.rect.heightclipprogress.dampingradio", 0.9f));
        setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1.0f));

        setRectCornerRadiusDampingRatio(
                getFloat("persist.rect.cornerradius.dampingradio", 0.85f));
        setRectLauncherScaleDampingRatio(
                getFloat("persist.rect.launcherscale.dampingradio", 1.1f));
        setRectWallpaperScaleDampingRatio(
                getFloat("persist.rect.wallpaperscale.dampingradio", 1.1f));
        setRectDynamicBlurClarityDumpingRatio(
                getFloat("persist.rect.blurclarity.dampingradio", 1.1f));

        // The stiffnesses are above ComfortIrregularSelriLioProvider's: centre X and Y 500 against
        // 350 or 250, width 700 against 450, height clip 1050 against 850, alpha 350 against 250,
        // launcher scale 320 against 150 and wallpaper scale 330 against 150 or 130. Corner radius
        // (300) and blur (350) are equal.
        setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 500f));
        setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 500f));
        setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 700f));
        setRectHeightClipProgressStiffness(
                getFloat("persist.rect.heightclipprogress.stiffness", 1050f));
        setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 350f));
        setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 300));
        setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 320));
        setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 330));
        setRectDynamicBlurClarityStiffness(
                getFloat("persist.rect.blurclarity.stiffness", 350f));

        setIconProgressPathInterpolatorX1(getFloat("persist.iconprogress.controlx1", 0.4f));
        setIconProgressPathInterpolatorY1(getFloat("persist.iconprogress.controly1", 0.0f));
        setIconProgressPathInterpolatorX2(getFloat("persist.iconprogress.controlx2", 0.4f));
        setIconProgressPathInterpolatorY2(getFloat("persist.iconprogress.controly2", 1.0f));

        // An alpha start delay of 100 sits between MediumSelriLioProvider's 80 and the 120 of the
        // Comfort providers.
        setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 100));

        setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.3f));
        setRectHeightClipProgressStartDelayTime(
                getLong("persist.rect.heightclipprogress.start.time", 0));

        setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));

        // A width ratio of 1.2 is the largest among the providers here.
        setRectStartVelocityWidthRatio(
                getFloat("persist.rect.start.velocity.width.ratio", 1.2f));

        setRectEndScale(getFloat("persist.rect.dest.scale", 1f));
        // The corner radius destination is 780, compared with 580 in
        // ComfortIrregularSelriLioProvider.
        setRectCornerRadiusDest(getFloat("persist.rect.cornerradius.dest", 780f));

        // As in MediumSelriLioProvider, abEnable selects 1.1 and otherwise 1.15.
        if (abEnable) {
            setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.1f));
        } else {
            setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f));
        }
    }
}
