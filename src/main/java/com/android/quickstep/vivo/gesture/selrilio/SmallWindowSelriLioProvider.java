/*
 * Configures one fixed parameter set for a small-window transition in a no-argument constructor,
 * with no open or close variant. Beyond the rect springs it also covers launcher and wallpaper
 * scale, blur clarity, start-velocity ratios, fake bar alpha and close-app alpha ratios, each
 * fetched by key through the inherited getFloat or getLong.
 */
package com.android.quickstep.vivo.gesture.selrilio;

/**
 * Provider animation parameters
 */
public class SmallWindowSelriLioProvider extends SelriLioProvider {

    public SmallWindowSelriLioProvider() {
        setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1.1f));
        setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1.1f));
        setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1.1f));
        setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 1.1f));
        // Alpha alone gets damping 0.6 while the geometry uses 1.1. As spring ratios, 0.6
        // oscillates before settling, and 1.1 approaches without overshoot but more slowly than
        // 1.0.
        setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 0.6f));

        setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 500f));
        setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 500f));
        setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 500f));
        setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 500f));
        setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 1000f));
        setHeightClipProgressMinVisibleChange(getFloat("persist.rect.heightclip.minvisiblechange", 0.007f));
        setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 1.1f));
        setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1.1f));
        setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1.1f));
        setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1.0f));
        setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 950f));
        setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 400f));
        setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 300f));
        setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 600f));
        setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 80));

        setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f));
        setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.6f));
        setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 0));
        setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.3f));
        setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 1f));
        setRectStartVelocityCenterxRatio(getFloat("persist.rect.centerx.velocity.radian", 1f));
        // The center Y literal is 8 against 1 for center X and width, so if these ratios scale an
        // incoming velocity, vertical motion starts with eight times the weight.
        setRectStartVelocityCenteryRatio(getFloat("persist.rect.centery.velocity.radian", 8f));

        setFakeGestureBarAlphaStiffness(getFloat("persist.fake.gesturebar.alpha.stiffness", 300));
        setFakeStatusBarAlphaStiffness(getFloat("persist.fake.statusbar.alpha.stiffness", 300));

        // Unlike every other key here, these two have no persist. prefix; the start literal 0.4 is
        // below the end literal 0.8.
        setCloseappAlphaStartRatio(getFloat("closeapp.alpha.start.ratio", 0.4f));
        setCloseappAlphaEndRatio(getFloat("closeapp.alpha.end.ratio", 0.8f));
    }
}
