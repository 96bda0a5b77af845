/*
 * Fills in one fixed set of rectangle, blur, scale, alpha, fake-bar and closeapp animation
 * parameters through setters inherited from SelriLioProvider, with no preset choice. Each value
 * comes from getFloat or getLong with a key and a literal second argument. Many keys match those
 * of QuickIrregularSelriLioProvider, though the literals differ.
 */
package com.android.quickstep.gesture.selrilio;

class QuickToCenterSelriLioProvider extends SelriLioProvider {
    public QuickToCenterSelriLioProvider() {
        // Every damping ratio here is 1.0, within the 0.75 to 1.1 range used by the
        // QuickIrregularSelriLioProvider presets.
        setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1.0f));
        setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1.0f));
        setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1.0f));
        setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 1.0f));
        setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1f));
        setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 1f));
        setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1f));
        setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1f));
        setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1f));

        // Stiffness is 250 for centre, width, height clip, alpha and corner radius. It is lower
        // for launcher scale (200) and wallpaper scale (180), and highest for blur clarity (350).
        setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 250));
        setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 250));
        setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 250));
        setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 250));
        setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 250));
        setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 250));
        setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 200));
        setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 180));
        setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 350));

        setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 100));
        setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 135));
        setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.1f));
        setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.5f));
        // Height clip starts after 40 here, where both QuickIrregularSelriLioProvider presets use
        // 0.
        setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 40));
        setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));
        setRectStartVelocityCenterxRatio(getFloat("persist.rect.start.velocity.centerx.ratio", 0.7f));
        setRectStartVelocityCenteryRatio(getFloat("persist.rect.start.velocity.centery.ratio", 0.7f));
        // The width start velocity ratio is 0, against 0.7 for both centre coordinates.
        setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 0.0f));
        
        setFakeGestureBarAlphaStiffness(getFloat("persist.fake.gesturebar.alpha.stiffness", 500f));
        setFakeStatusBarAlphaStiffness(getFloat("persist.fake.statusbar.alpha.stiffness", 500f));

        // Closeapp alpha start 0.6 and end 0.8 give a span of 0.2.
        setCloseappAlphaStartRatio(getFloat("closeapp.alpha.start.ratio", 0.6f));
        setCloseappAlphaEndRatio(getFloat("closeapp.alpha.end.ratio", 0.8f));
    }
}
