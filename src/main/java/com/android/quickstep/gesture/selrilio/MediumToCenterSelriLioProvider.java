/*
 * Sets up a full set of rectangle animation parameters when the object is built. Each value is
 * read through SelriLioProvider.getFloat or getLong, which are given a key and a default literal,
 * and the result is passed to the matching setter inherited from SelriLioProvider. The class
 * computes nothing and keeps no state of its own beyond those setter calls. Once the constructor
 * returns, the object holds whatever each read produced.
 */
package com.android.quickstep.gesture.selrilio;

class MediumToCenterSelriLioProvider extends SelriLioProvider {
    /**
     * Every damping-ratio default in this constructor is 1. The stiffness defaults vary by
     * property: 200 for center X, center Y, width, height clip, alpha and corner radius, 150 for
     * launcher scale, 120 for wallpaper scale and 300 for blur clarity. With no keys set,
     * wallpaper scale therefore gets the lowest stiffness of the group.
     */
    public MediumToCenterSelriLioProvider() {
        setRectCenterXDampingRatio(
                SelriLioProvider.getFloat("persist.rect.centerx.dampingradio", 1f));

        setRectCenterYDampingRatio(
                SelriLioProvider.getFloat("persist.rect.centery.dampingradio", 1f));

        setRectWidthDampingRatio(
                SelriLioProvider.getFloat("persist.rect.width.dampingradio", 1f));

        setRectHeightClipProgressDampingRatio(
                SelriLioProvider.getFloat("persist.rect.heightclipprogress.dampingradio", 1f));

        setRectAlphaDampingRatio(
                SelriLioProvider.getFloat("persist.rect.alpha.dampingradio", 1f));

        setRectCornerRadiusDampingRatio(
                SelriLioProvider.getFloat("persist.rect.cornerradius.dampingradio", 1f));

        setRectLauncherScaleDampingRatio(
                SelriLioProvider.getFloat("persist.rect.launcherscale.dampingradio", 1f));

        setRectWallpaperScaleDampingRatio(
                SelriLioProvider.getFloat("persist.rect.wallpaperscale.dampingradio", 1f));

        setRectDynamicBlurClarityDumpingRatio(
                SelriLioProvider.getFloat("persist.rect.blurclarity.dampingradio", 1f));

        setRectCenterXStiffness(
                SelriLioProvider.getFloat("persist.rect.centerx.stiffness", 200f));

        setRectCenterYStiffness(
                SelriLioProvider.getFloat("persist.rect.centery.stiffness", 200f));

        setRectWidthStiffness(
                SelriLioProvider.getFloat("persist.rect.width.stiffness", 200f));

        setRectHeightClipProgressStiffness(
                SelriLioProvider.getFloat("persist.rect.heightclipprogress.stiffness", 200f));

        setRectAlphaStiffness(
                SelriLioProvider.getFloat("persist.rect.alpha.stiffness", 200f));

        setRectCornerRadiusStiffness(
                SelriLioProvider.getFloat("persist.rect.cornerradius.stiffness", 200f));

        setRectLauncherScaleStiffness(
                SelriLioProvider.getFloat("persist.rect.launcherscale.stiffness", 150f));
        setRectWallpaperScaleStiffness(
                SelriLioProvider.getFloat("persist.rect.wallpaperscale.stiffness", 120f));

        setRectDynamicBlurClarityStiffness(
                SelriLioProvider.getFloat("persist.rect.blurclarity.stiffness", 300f));

        // The alpha start delay is read with getLong, unlike the float values around it. Its
        // default of 150 is well above the 30 or 50 that QuickSelriLioProvider passes for the same
        // key.
        setRectAlphaStartDelayTime(
                SelriLioProvider.getLong("persist.rect.alpha.start.time", 150));

        setRectWallpaperStartScale(
                SelriLioProvider.getFloat("persist.rect.wallpaper.startscale", 1.1f));

        setRectStartBlurClarity(
                SelriLioProvider.getFloat("persist.rect.blurclarity.start", 0.5f));

        setRectHeightClipProgressStartDelayTime(
                SelriLioProvider.getLong("persist.rect.heightclipprogress.start.time", 0));

        setRectScaleMinimum(
                SelriLioProvider.getFloat("persist.rect.scale.minimum", 0.2f));

        // The center X and center Y start velocity ratios both default to 0.7. The width ratio
        // defaults to 0.0, the only zero default among the three start velocity ratios.
        setRectStartVelocityCenterxRatio(
                SelriLioProvider.getFloat("persist.rect.start.velocity.centerx.ratio", 0.7f));

        setRectStartVelocityCenteryRatio(
                SelriLioProvider.getFloat("persist.rect.start.velocity.centery.ratio", 0.7f));

        setRectStartVelocityWidthRatio(
                SelriLioProvider.getFloat("persist.rect.start.velocity.width.ratio", 0.0f));

        setFakeGestureBarAlphaStiffness(
                SelriLioProvider.getFloat("persist.fake.gesturebar.alpha.stiffness", 350f));

        setFakeStatusBarAlphaStiffness(
                SelriLioProvider.getFloat("persist.fake.statusbar.alpha.stiffness", 350f));

        // The start default of 0.6 sits below the end default of 0.8, leaving a gap of 0.2 between
        // the two closing-alpha ratios when no keys change them.
        setCloseappAlphaStartRatio(
                SelriLioProvider.getFloat("closeapp.alpha.start.ratio", 0.6f));

        setCloseappAlphaEndRatio(
                SelriLioProvider.getFloat("closeapp.alpha.end.ratio", 0.8f));
    }
}
