/*
 * Sets spring and timing parameters for a small-window rectangle animation in a single
 * constructor. It calls the inherited setters with values from getFloat or getLong, each given a
 * key and a literal. It has no strategy or open/close choice, so one set of literals applies to
 * every instance.
 */
package com.android.quickstep.gesture.selrilio;

public class SmallWindowSelriLioProvider extends SelriLioProvider {

    public SmallWindowSelriLioProvider() {
        // Geometry springs use damping ratio 1.1, slightly above 1 and so overdamped with no
        // overshoot. Alpha, at 0.6 with stiffness 1000, is underdamped and can overshoot.
        setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1.1f));
        setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1.1f));
        setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1.1f));
        setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 1.1f));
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
        setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1f));

        setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 950f));
        setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 400f));
        setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 300f));
        setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 600f));

        setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 80L));
        setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f));
        setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.5f));
        setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 0L));

        setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.3f));

        // Several key strings here differ from their setter names (the center ratios read keys
        // ending in radian), so trace a value by its key, not its setter. Center Y gets 8, against
        // 1 for width and center X.
        setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 1f));
        setRectStartVelocityCenterxRatio(getFloat("persist.rect.centerx.velocity.radian", 1f));
        setRectStartVelocityCenteryRatio(getFloat("persist.rect.centery.velocity.radian", 8f));

        setFakeGestureBarAlphaStiffness(getFloat("persist.fake.gesturebar.alpha.stiffness", 300f));
        setFakeStatusBarAlphaStiffness(getFloat("persist.fake.statusbar.alpha.stiffness", 300f));

        // Close-app alpha ratios start at 0.4 and end at 0.8, so the start stays below the end.
        setCloseappAlphaStartRatio(getFloat("closeapp.alpha.start.ratio", 0.4f));
        setCloseappAlphaEndRatio(getFloat("closeapp.alpha.end.ratio", 0.8f));
    }
}
