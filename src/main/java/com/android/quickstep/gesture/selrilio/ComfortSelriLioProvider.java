/*
 * Fills the inherited rect animation spring tuning from three inputs. These are the UI mode
 * string, whether wallpaper parameters are used, and (only in mode "1" without wallpaper
 * parameters) whether the height clip is for extract. Each branch first sets the center, width,
 * height-clip and alpha springs that depend on the wallpaper flag, then the corner radius, scale,
 * blur, delay and velocity values shared by that mode. All values come from getFloat or getLong
 * with a property key and a literal fallback and are stored through base-class setters, so the
 * last call for a setter wins.
 */
package com.android.quickstep.gesture.selrilio;

class ComfortSelriLioProvider extends SelriLioProvider {
    /**
     * uiMode "1" selects the first branch and anything else, "0" included, the second. A null
     * uiMode throws NullPointerException from the String switch. isHeightClipForExtract is read
     * only in mode "1" with isUseWallpaperParam false and is ignored otherwise.
     */
    public ComfortSelriLioProvider(boolean isUseWallpaperParam, String uiMode,
            boolean isHeightClipForExtract) {
        switch (uiMode) {
            case "1":
                // With wallpaper parameters, mode "1" falls back to damping 1.1 and stiffness 250
                // for center and width. Its height-clip minimum visible change falls back to
                // 0.001, finer than the 0.007 used without them.
                if (isUseWallpaperParam) {
                    setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1.1f));
                    setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1.1f));
                    setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1.1f));
                    setRectHeightClipProgressDampingRatio(
                            getFloat("persist.rect.heightclipprogress.dampingradio", 1.1f));
                    setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 0.6f));

                    setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 250));
                    setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 250));
                    setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 250));
                    setRectHeightClipProgressStiffness(
                            getFloat("persist.rect.heightclipprogress.stiffness", 450));
                    setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 1000));
                    setHeightClipProgressMinVisibleChange(
                            getFloat("persist.rect.heightclip.minvisiblechange", 0.001f));
                } else {
                    // Without wallpaper parameters the stiffness fallbacks are lower: 180 for
                    // center and height clip, 160 for width, and 550 for alpha instead of 1000.
                    setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1f));
                    setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1f));
                    setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1f));
                    setRectHeightClipProgressDampingRatio(
                            getFloat("persist.rect.heightclipprogress.dampingradio", 1f));
                    setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 0.6f));

                    setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 180));
                    setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 180));
                    setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 160));
                    setRectHeightClipProgressStiffness(
                            getFloat("persist.rect.heightclipprogress.stiffness", 180));
                    setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 550));
                    setHeightClipProgressMinVisibleChange(
                            getFloat("persist.rect.heightclip.minvisiblechange", 0.007f));
                    // Runs after the values above and overwrites the three height-clip settings.
                    // It reuses the same keys, so only the fallbacks passed differ: stiffness goes
                    // from 180 to 120 and minimum visible change from 0.007 to 0.02, while the
                    // damping fallback stays 1.
                    if (isHeightClipForExtract) {
                        setRectHeightClipProgressDampingRatio(
                                getFloat("persist.rect.heightclipprogress.dampingradio", 1f));
                        setRectHeightClipProgressStiffness(
                                getFloat("persist.rect.heightclipprogress.stiffness", 120));
                        setHeightClipProgressMinVisibleChange(
                                getFloat("persist.rect.heightclip.minvisiblechange", 0.02f));
                    }
                }
                // From here to the end of the branch the values do not depend on the wallpaper
                // flag and are shared by both cases of mode "1".
                setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 1.15f));
                setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1f));
                setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1.05f));
                setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1.0f));

                setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 600));
                setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 160));
                setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 140));
                setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 200));

                setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 120));
                setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f)); // 壁纸默认起始放大 1.15 倍, 可以调整起始大小
                setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.5f));

                // Mode "1" gives the height-clip start delay a fallback of 30, while mode "0" uses
                // 0. The alpha start delay falls back to 120 here and 0 there.
                setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 30));
                setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));

                setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 1f));
                setRectStartVelocityCenterxRatio(getFloat("persist.rect.centerx.velocity.radian", 1f));
                setRectStartVelocityCenteryRatio(getFloat("persist.rect.centery.velocity.radian", 8f));
                // Unlike ComfortIrregularSelriLioProvider, neither mode here sets the corner
                // radius destination, so it keeps whatever the base class holds.
                setFakeGestureBarAlphaStiffness(getFloat("persist.fake.gesturebar.alpha.stiffness", 300f));
                setFakeStatusBarAlphaStiffness(getFloat("persist.fake.statusbar.alpha.stiffness", 300f));
                // Close-app alpha ratios are set only in mode "1", with fallbacks 0.3 and 0.95.
                // Mode "0" leaves them, and the height-clip minimum visible change, at whatever
                // the base class holds.
                setCloseappAlphaStartRatio(getFloat("closeapp.alpha.start.ratio", 0.3f));
                setCloseappAlphaEndRatio(getFloat("closeapp.alpha.end.ratio", 0.95f));
                break;
            case "0":
            default:
                // In mode "0" the wallpaper flag changes only the height-clip springs: damping 1
                // and stiffness 540 with it, against 0.81 and 140 without. Center, width and alpha
                // values are identical in both cases.
                if (isUseWallpaperParam) {
                    setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 0.81f));
                    setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 0.81f));
                    setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 0.81f));
                    setRectHeightClipProgressDampingRatio(
                            getFloat("persist.rect.heightclipprogress.dampingradio", 1f));
                    setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 0.8f));

                    setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 140));
                    setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 140));
                    setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 140));
                    setRectHeightClipProgressStiffness(
                            getFloat("persist.rect.heightclipprogress.stiffness", 540));
                    setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 800));
                } else {
                    setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 0.81f));
                    setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 0.81f));
                    setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 0.81f));
                    setRectHeightClipProgressDampingRatio(
                            getFloat("persist.rect.heightclipprogress.dampingradio", 0.81f));
                    setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 0.8f));

                    setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 140));
                    setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 140));
                    setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 140));
                    setRectHeightClipProgressStiffness(
                            getFloat("persist.rect.heightclipprogress.stiffness", 140));
                    setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 800));
                }
                setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 1.1f));
                setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1.1f));
                setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1.1f));
                setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1.1f));

                // Corner radius stiffness falls back to 950 here, above the 600 of mode "1", and
                // launcher scale to 320 against 160.
                setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 950));
                setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 320));
                setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 220));
                setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 200));

                setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 0));
                setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f)); // 壁纸默认起始放大 1.15 倍, 可以调整起始大小
                setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.5f));

                setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 0));
                // The scale minimum falls back to 0.5 in this mode against 0.2 in mode "1".
                setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.5f));

                setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 1f));
                setRectStartVelocityCenterxRatio(getFloat("persist.rect.centerx.velocity.radian", 3f));
                setRectStartVelocityCenteryRatio(getFloat("persist.rect.centery.velocity.radian", 8f));
                setFakeGestureBarAlphaStiffness(getFloat("persist.fake.gesturebar.alpha.stiffness", 300f));
                setFakeStatusBarAlphaStiffness(getFloat("persist.fake.statusbar.alpha.stiffness", 300f));
                break;
        }
    }
}
