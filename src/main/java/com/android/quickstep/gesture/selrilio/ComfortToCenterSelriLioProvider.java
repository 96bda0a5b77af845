/*
 * Fills in one fixed spring-tuning set for the rect animation. Each value is read by getFloat or
 * getLong under a key, with the number in the call as its default, and passed to a setter
 * inherited from SelriLioProvider. The constructor takes no arguments and has no branches, so
 * every instance gets the same keys and defaults.
 */
package com.android.quickstep.gesture.selrilio;

/**
 * Every key here except the two centre velocity ratio keys is also read by the Medium providers,
 * so setting one of them changes that value for each provider that reads it.
 */
class ComfortToCenterSelriLioProvider extends SelriLioProvider {
    public ComfortToCenterSelriLioProvider() {

        setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1.0f));
        setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1.0f));
        setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1.0f));
        setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 1.0f));
        setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1.0f));
        setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 1.0f));
        setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1.0f));
        setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1.0f));
        setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1.0f));

        setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 150f));
        setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 150f));
        setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 150f));
        setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 150f));
        setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 150f));
        setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 150f));
        // Launcher scale, wallpaper scale and blur clarity get stiffness defaults of 120, 100 and
        // 200, departing from the 150 shared by the six rect channels above.
        setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 120f));
        setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 100f));
        setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 200f));

        setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 200));
        setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f));
        setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.5f));
        setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 0));
        // No corner-radius destination or height-clip minimum visible change is set here, so those
        // keep whatever the base class holds.
        setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));

        setRectStartVelocityCenterxRatio(getFloat("persist.rect.start.velocity.centerx.ratio", 0.7f));
        setRectStartVelocityCenteryRatio(getFloat("persist.rect.start.velocity.centery.ratio", 0.7f));
        setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 0.0f));

        setFakeGestureBarAlphaStiffness(getFloat("persist.fake.gesturebar.alpha.stiffness", 300f));
        setFakeStatusBarAlphaStiffness(getFloat("persist.fake.statusbar.alpha.stiffness", 300f));

        // The close-app alpha span defaults to 0.6 through 0.8.
        setCloseappAlphaStartRatio(getFloat("closeapp.alpha.start.ratio", 0.6f));
        setCloseappAlphaEndRatio(getFloat("closeapp.alpha.end.ratio", 0.8f));
    }
}
