/*
 * Builds rectangle and related animation parameters by choosing one of two default tables from the
 * mode string, then adjusting a few values for primary versus non-primary layout. Every value is
 * read through SelriLioProvider.getFloat or getLong with a key and a default literal, then handed
 * to an inherited setter. The keys are the same in every branch, so a branch only decides which
 * default goes with each key. Within each case, the layout-specific setters run first, followed by
 * the setters shared by both layouts, and each case ends with break.
 */
package com.android.quickstep.gesture.selrilio;

public class QuickSelriLioProvider extends SelriLioProvider {
    /**
     * mode must not be null, because a switch on a String throws NullPointerException for null.
     * Matching uses String equality, so only the exact text "1" selects the second table; values
     * such as "01", " 1" or "" all fall to the first.
     */
    public QuickSelriLioProvider(boolean isPrimaryLayout, String mode) {
        switch (mode) {
            case "0":
            default: // 除 "1" 以外的所有模式都使用这组参数
                // In this table the two layouts differ only in height clip. The primary layout
                // uses damping 1 and stiffness 940, while the other uses 0.72 and 240; every other
                // layout-specific default here is the same for both.
                if (isPrimaryLayout) {
                    setRectCenterXDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.centerx.dampingradio", 0.72f));

                    setRectCenterYDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.centery.dampingradio", 0.72f));

                    setRectWidthDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.width.dampingradio", 0.72f));

                    setRectHeightClipProgressDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.heightclipprogress.dampingradio", 1f));

                    setRectAlphaDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.alpha.dampingradio", 0.8f));

                    setRectCenterXStiffness(
                            SelriLioProvider.getFloat("persist.rect.centerx.stiffness", 240f));

                    setRectCenterYStiffness(
                            SelriLioProvider.getFloat("persist.rect.centery.stiffness", 240f));

                    setRectWidthStiffness(
                            SelriLioProvider.getFloat("persist.rect.width.stiffness", 240f));

                    // The primary-layout height clip stiffness of 940 is nearly four times the 240
                    // used by the centers and width. Its damping of 1 is the only geometry damping
                    // above 0.72 in this table.
                    setRectHeightClipProgressStiffness(
                            SelriLioProvider.getFloat("persist.rect.heightclipprogress.stiffness", 940f));

                    setRectAlphaStiffness(
                            SelriLioProvider.getFloat("persist.rect.alpha.stiffness", 1000f));
                } else {
                    setRectCenterXDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.centerx.dampingradio", 0.72f));

                    setRectCenterYDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.centery.dampingradio", 0.72f));

                    setRectWidthDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.width.dampingradio", 0.72f));

                    setRectHeightClipProgressDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.heightclipprogress.dampingradio", 0.72f));

                    setRectAlphaDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.alpha.dampingradio", 0.8f));

                    setRectCenterXStiffness(
                            SelriLioProvider.getFloat("persist.rect.centerx.stiffness", 240f));

                    setRectCenterYStiffness(
                            SelriLioProvider.getFloat("persist.rect.centery.stiffness", 240f));

                    setRectWidthStiffness(
                            SelriLioProvider.getFloat("persist.rect.width.stiffness", 240f));

                    setRectHeightClipProgressStiffness(
                            SelriLioProvider.getFloat("persist.rect.heightclipprogress.stiffness", 240f));

                    setRectAlphaStiffness(
                            SelriLioProvider.getFloat("persist.rect.alpha.stiffness", 1000f));
                }

                // From this point the values no longer depend on isPrimaryLayout. Corner radius
                // stiffness 550, launcher scale 450 and wallpaper scale 300 are all below mode
                // "1"'s 950, 650 and 500.
                setRectCornerRadiusDampingRatio(
                        SelriLioProvider.getFloat("persist.rect.cornerradius.dampingradio", 1f));

                setRectLauncherScaleDampingRatio(
                        SelriLioProvider.getFloat("persist.rect.launcherscale.dampingradio", 1f));

                setRectWallpaperScaleDampingRatio(
                        SelriLioProvider.getFloat("persist.rect.wallpaperscale.dampingradio", 1f));

                setRectDynamicBlurClarityDumpingRatio(
                        SelriLioProvider.getFloat("persist.rect.blurclarity.dampingradio", 1f));

                setRectCornerRadiusStiffness(
                        SelriLioProvider.getFloat("persist.rect.cornerradius.stiffness", 550f));

                setRectLauncherScaleStiffness(
                        SelriLioProvider.getFloat("persist.rect.launcherscale.stiffness", 450f));

                setRectWallpaperScaleStiffness(
                        SelriLioProvider.getFloat("persist.rect.wallpaperscale.stiffness", 300f));

                // Blur clarity stiffness 300, blur damping 1 and blur start 0.5 have the same
                // defaults in both tables, so mode does not change the blur defaults.
                setRectDynamicBlurClarityStiffness(
                        SelriLioProvider.getFloat("persist.rect.blurclarity.stiffness", 300f));

                // The alpha start delay default is 30 in this table and 50 in mode "1", and both
                // are read with getLong.
                setRectAlphaStartDelayTime(
                        SelriLioProvider.getLong("persist.rect.alpha.start.time", 30));

                setRectWallpaperStartScale(
                        SelriLioProvider.getFloat("persist.rect.wallpaper.startscale", 1.15f));

                setRectStartBlurClarity(
                        SelriLioProvider.getFloat("persist.rect.blurclarity.start", 0.5f));

                setRectHeightClipProgressStartDelayTime(
                        SelriLioProvider.getLong("persist.rect.heightclipprogress.start.time", 0));

                setRectScaleMinimum(
                        SelriLioProvider.getFloat("persist.rect.scale.minimum", 0.2f));

                // This value and the two center velocity values below are read from keys that
                // differ from the ones used by MediumToCenterSelriLioProvider
                // ("...velocity.radian" instead of "persist.rect.start.velocity..."), so the same
                // setter is tuned by different keys depending on the provider.
                setRectStartVelocityWidthRatio(
                        SelriLioProvider.getFloat("persist.rect.start.velocity.width.ratio", 1f));

                setRectStartVelocityCenterxRatio(
                        SelriLioProvider.getFloat("persist.rect.centerx.velocity.radian", 3f));
                setRectStartVelocityCenteryRatio(
                        SelriLioProvider.getFloat("persist.rect.centery.velocity.radian", 8f));

                // This table never calls setHeightClipProgressMinVisibleChange,
                // setCloseappAlphaStartRatio or setCloseappAlphaEndRatio. For mode "0" and any
                // other non-"1" mode, those three keep whatever values the object held before this
                // constructor body ran.
                setFakeGestureBarAlphaStiffness(
                        SelriLioProvider.getFloat("persist.fake.gesturebar.alpha.stiffness", 500f));

                setFakeStatusBarAlphaStiffness(
                        SelriLioProvider.getFloat("persist.fake.statusbar.alpha.stiffness", 500f));
                // Without this break, control would fall through into the "1" case and its setters
                // would overwrite every value set above with mode "1" defaults.
                break;
            case "1":
                // Mode "1" uses much stiffer defaults than the first table, for example a
                // primary-layout center X stiffness of 900 against 240. Its geometry damping
                // ratios are above 1, and alpha damping drops to 0.6 from 0.8.
                if (isPrimaryLayout) {
                    setRectCenterXDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.centerx.dampingradio", 1.1f));

                    setRectCenterYDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.centery.dampingradio", 1.1f));

                    setRectWidthDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.width.dampingradio", 1.1f));

                    setRectHeightClipProgressDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.heightclipprogress.dampingradio", 1.2f));

                    setRectAlphaDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.alpha.dampingradio", 0.6f));

                    setRectCenterXStiffness(
                            SelriLioProvider.getFloat("persist.rect.centerx.stiffness", 900f));

                    setRectCenterYStiffness(
                            SelriLioProvider.getFloat("persist.rect.centery.stiffness", 900f));

                    setRectWidthStiffness(
                            SelriLioProvider.getFloat("persist.rect.width.stiffness", 900f));

                    // The primary-layout height clip stiffness of 1100 is the largest stiffness
                    // default anywhere in this class.
                    setRectHeightClipProgressStiffness(
                            SelriLioProvider.getFloat("persist.rect.heightclipprogress.stiffness", 1100f));

                    setRectAlphaStiffness(
                            SelriLioProvider.getFloat("persist.rect.alpha.stiffness", 1000f));

                    // Only mode "1" sets the height clip minimum visible change. The default is
                    // 0.001 on the primary layout and 0.007 on the other, seven times larger.
                    setHeightClipProgressMinVisibleChange(
                            SelriLioProvider.getFloat("persist.rect.heightclip.minvisiblechange", 0.001f));
                } else {
                    // For the non-primary layout, center, width and height clip stiffness all drop
                    // to 800, and height clip damping drops to 1.1 from the primary layout's 1.2.
                    // Alpha keeps damping 0.6 and stiffness 1000 in both layouts.
                    setRectCenterXDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.centerx.dampingradio", 1.1f));

                    setRectCenterYDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.centery.dampingradio", 1.1f));

                    setRectWidthDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.width.dampingradio", 1.1f));

                    setRectHeightClipProgressDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.heightclipprogress.dampingradio", 1.1f));

                    setRectAlphaDampingRatio(
                            SelriLioProvider.getFloat("persist.rect.alpha.dampingradio", 0.6f));

                    setRectCenterXStiffness(
                            SelriLioProvider.getFloat("persist.rect.centerx.stiffness", 800f));

                    setRectCenterYStiffness(
                            SelriLioProvider.getFloat("persist.rect.centery.stiffness", 800f));

                    setRectWidthStiffness(
                            SelriLioProvider.getFloat("persist.rect.width.stiffness", 800f));

                    setRectHeightClipProgressStiffness(
                            SelriLioProvider.getFloat("persist.rect.heightclipprogress.stiffness", 800f));

                    setRectAlphaStiffness(
                            SelriLioProvider.getFloat("persist.rect.alpha.stiffness", 1000f));

                    setHeightClipProgressMinVisibleChange(
                            SelriLioProvider.getFloat("persist.rect.heightclip.minvisiblechange", 0.007f));
                }

                // These setters apply to both layouts in this mode. Corner radius, launcher scale
                // and wallpaper scale damping default to 1.1 here, while blur clarity damping
                // stays at 1, as in the first table.
                setRectCornerRadiusDampingRatio(
                        SelriLioProvider.getFloat("persist.rect.cornerradius.dampingradio", 1.1f));

                setRectLauncherScaleDampingRatio(
                        SelriLioProvider.getFloat("persist.rect.launcherscale.dampingradio", 1.1f));

                setRectWallpaperScaleDampingRatio(
                        SelriLioProvider.getFloat("persist.rect.wallpaperscale.dampingradio", 1.1f));

                setRectDynamicBlurClarityDumpingRatio(
                        SelriLioProvider.getFloat("persist.rect.blurclarity.dampingradio", 1f));

                setRectCornerRadiusStiffness(
                        SelriLioProvider.getFloat("persist.rect.cornerradius.stiffness", 950f));

                setRectLauncherScaleStiffness(
                        SelriLioProvider.getFloat("persist.rect.launcherscale.stiffness", 650f));

                setRectWallpaperScaleStiffness(
                        SelriLioProvider.getFloat("persist.rect.wallpaperscale.stiffness", 500f));

                setRectDynamicBlurClarityStiffness(
                        SelriLioProvider.getFloat("persist.rect.blurclarity.stiffness", 300f));

                setRectAlphaStartDelayTime(
                        SelriLioProvider.getLong("persist.rect.alpha.start.time", 50));

                setRectWallpaperStartScale(
                        SelriLioProvider.getFloat("persist.rect.wallpaper.startscale", 1.15f));

                setRectStartBlurClarity(
                        SelriLioProvider.getFloat("persist.rect.blurclarity.start", 0.5f));

                setRectHeightClipProgressStartDelayTime(
                        SelriLioProvider.getLong("persist.rect.heightclipprogress.start.time", 0));

                // The scale minimum default is 0.3 here, compared with 0.2 in the first table.
                setRectScaleMinimum(
                        SelriLioProvider.getFloat("persist.rect.scale.minimum", 0.3f));

                setRectStartVelocityWidthRatio(
                        SelriLioProvider.getFloat("persist.rect.start.velocity.width.ratio", 1f));

                // The center X velocity default is 1 here against 3 in the first table, while
                // center Y stays at 8 in both tables.
                setRectStartVelocityCenterxRatio(
                        SelriLioProvider.getFloat("persist.rect.centerx.velocity.radian", 1f));

                setRectStartVelocityCenteryRatio(
                        SelriLioProvider.getFloat("persist.rect.centery.velocity.radian", 8f));

                setFakeGestureBarAlphaStiffness(
                        SelriLioProvider.getFloat("persist.fake.gesturebar.alpha.stiffness", 500f));

                setFakeStatusBarAlphaStiffness(
                        SelriLioProvider.getFloat("persist.fake.statusbar.alpha.stiffness", 500f));

                // The start ratio defaults to 0.4 here, lower than the 0.6 used by
                // MediumToCenterSelriLioProvider, under the same unprefixed keys.
                setCloseappAlphaStartRatio(
                        SelriLioProvider.getFloat("closeapp.alpha.start.ratio", 0.4f));

                // The end ratio default of 0.8 matches MediumToCenterSelriLioProvider, so between
                // the two providers only the start ratio default differs.
                setCloseappAlphaEndRatio(
                        SelriLioProvider.getFloat("closeapp.alpha.end.ratio", 0.8f));
                break;
        }
    }
}
