/*
 * Supplies animation parameters for the OpenSelriLioProvider strategy in two separate ways. The
 * constructor reads each spring value through getFloat or getLong with a key and a literal and
 * hands it to a SelriLioProvider setter, choosing literals by the static isSceneWindowed and
 * isIrregularIcon flags as they stand at construction. applyParams later overwrites the public
 * fields with fixed numbers: applyDefaultParams sets the alpha, zoom, rotation, blur, shadow,
 * overlay, icon, title, scale, dim and fade groups, and then the portrait or landscape method sets
 * the rect, corner radius, launcher, wallpaper and blur clarity groups. The two groups do not
 * overlap, so their order does not change the result here.
 */
package selrilio.provider;

/**
 * createProviderByStrategy builds this class for strategy 1 when either monster mode or ultra
 * power save is on.
 */
public class OpenSelriLioProvider extends BaseSelriLioProvider {

    /**
     * The flags are read once here, so an instance keeps the branch it was built with even if a
     * later getInstanceBySceneType call changes them. The values go to SelriLioProvider setters,
     * not to the public fields that applyParams writes.
     */
    public OpenSelriLioProvider() {
        if (isSceneWindowed) {
            // In windowed scenes the horizontal center damping depends on icon shape: 1.0 for
            // irregular icons and 4.0 otherwise, four times critical, so regular icons approach
            // the end slowly and never overshoot.
            if (isIrregularIcon) {
                setRectCenterXDampingRatio(getFloat("open.persist.rect.centerx.dampingradio",
                        1.0f));
            } else {
                setRectCenterXDampingRatio(getFloat("open.persist.rect.centerx.dampingradio",
                        4.0f));
            }
            setRectCenterYDampingRatio(getFloat("open.persist.rect.centery.dampingradio",
                    1.0f));
            setRectWidthDampingRatio(getFloat("open.persist.rect.width.dampingradio",
                    1.0f));

            // Height clip damping is 1.0 for irregular icons and 1.2 for others; the vertical
            // center and width keep 1.0 for both shapes.
            if (isIrregularIcon) {
                setRectHeightClipProgressDampingRatio(getFloat("open.persist.rect.heightclipprogress.dampingradio",
                        1.0f));
            } else {
                setRectHeightClipProgressDampingRatio(getFloat("open.persist.rect.heightclipprogress.dampingradio",
                        1.2f));
            }

            setRectAlphaDampingRatio(getFloat("open.persist.rect.alpha.dampingradio",
                    0.9f));
            // Irregular icons get half the geometry stiffness of regular ones (200 against 400 for
            // center and width, and 200 against 600 for height clip), so at equal damping their
            // center and width springs run at about sqrt(200/400) ≈ 0.71 times the natural
            // frequency.
            if (isIrregularIcon) {
                setRectCenterXStiffness(getFloat("open.persist.rect.centerx.stiffness",
                        200.0f));
                setRectCenterYStiffness(getFloat("open.persist.rect.centery.stiffness",
                        200.0f));
                setRectWidthStiffness(getFloat("open.persist.rect.width.stiffness",
                        200.0f));
                setRectHeightClipProgressStiffness(getFloat("open.persist.rect.heightclipprogress.stiffness",
                        200.0f));
            } else {
                setRectCenterXStiffness(getFloat("open.persist.rect.centerx.stiffness",
                        400.0f));
                setRectCenterYStiffness(getFloat("open.persist.rect.centery.stiffness",
                        400.0f));
                setRectWidthStiffness(getFloat("open.persist.rect.width.stiffness",
                        400.0f));
                setRectHeightClipProgressStiffness(getFloat("open.persist.rect.heightclipprogress.stiffness",
                        600.0f));
            }
            // Alpha stiffness 500 and alpha damping 0.9 apply to both icon shapes; 0.9 is just
            // below critical, so alpha can overshoot slightly.
            setRectAlphaStiffness(getFloat("open.persist.rect.alpha.stiffness",
                    500.0f));
            setRectCornerRadiusDampingRatio(getFloat("open.persist.rect.cornerradius.dampingradio",
                    1.0f));
            setRectLauncherScaleDampingRatio(getFloat("open.persist.rect.launcherscale.dampingradio",
                    1.0f));
            setRectWallpaperScaleDampingRatio(getFloat("open.persist.rect.wallpaperscale.dampingradio",
                    1.0f));
            setRectDynamicBlurClarityDumpingRatio(getFloat("open.persist.rect.blurclarity.dampingradio",
                    1.0f));
            // Corner radius repeats the 200 against 400 split of the geometry springs.
            if (isIrregularIcon) {
                setRectCornerRadiusStiffness(getFloat("open.persist.rect.cornerradius.stiffness",
                        200.0f));
            } else {
                setRectCornerRadiusStiffness(getFloat("open.persist.rect.cornerradius.stiffness",
                        400.0f));
            }

            // Launcher scale 600, wallpaper scale 100 and blur clarity 30 are the same for both
            // icon shapes in the windowed branch.
            setRectLauncherScaleStiffness(getFloat("open.persist.rect.launcherscale.stiffness",
                    600.0f));
            setRectWallpaperScaleStiffness(getFloat("open.persist.rect.wallpaperscale.stiffness",
                    100.0f));
            setRectDynamicBlurClarityStiffness(getFloat("open.persist.rect.blurclarity.stiffness",
                    30.0f));

            // This branch sets no height-clip start delay and no open or close app alpha ratios;
            // the non-windowed branch sets both.
            setRectAlphaStartDelayTime(getLong("open.persist.rect.alpha.start.time",
                    0L));
            setRectWallpaperStartScale(getFloat("open.persist.rect.wallpaper.startscale",
                    1.0f));
            setRectStartBlurClarity(getFloat("open.persist.rect.blurclarity.start",
                    1.0f));
        } else{
            // Outside windowed scenes, both icon-shape branches pass the same keys and literals
            // for the center, width, height clip and alpha springs (damping 1.0, stiffness 1200,
            // alpha 5000), so icon shape makes no difference to these five pairs.
            if (isIrregularIcon) {
                setRectCenterXDampingRatio(getFloat("open.persist.rect.centerx.dampingradio",
                        1.0f));
                setRectCenterYDampingRatio(getFloat("open.persist.rect.centery.dampingradio",
                        1.0f));
                setRectWidthDampingRatio(getFloat("open.persist.rect.width.dampingradio",
                        1.0f));
                setRectHeightClipProgressDampingRatio(getFloat("open.persist.rect.heightclipprogress.dampingradio",
                        1.0f));
                setRectAlphaDampingRatio(getFloat("open.persist.rect.alpha.dampingradio",
                        1.0f));
                setRectCenterXStiffness(getFloat("open.persist.rect.centerx.stiffness",
                        1200.0f));
                setRectCenterYStiffness(getFloat("open.persist.rect.centery.stiffness",
                        1200.0f));
                setRectWidthStiffness(getFloat("open.persist.rect.width.stiffness",
                        1200.0f));
                setRectHeightClipProgressStiffness(getFloat("open.persist.rect.heightclipprogress.stiffness",
                        1200.0f));

                // Alpha stiffness 5000 against 1200 for geometry gives alpha about sqrt(5000/1200)
                // ≈ 2.04 times the natural frequency at the same damping, so the fade settles well
                // before the rectangle when both start together.
                setRectAlphaStiffness(getFloat("open.persist.rect.alpha.stiffness",
                        5000.0f));
            } else {
                setRectCenterXDampingRatio(getFloat("open.persist.rect.centerx.dampingradio",
                        1.0f));
                setRectCenterYDampingRatio(getFloat("open.persist.rect.centery.dampingradio",
                        1.0f));
                setRectWidthDampingRatio(getFloat("open.persist.rect.width.dampingradio",
                        1.0f));

                setRectHeightClipProgressDampingRatio(getFloat("open.persist.rect.heightclipprogress.dampingradio",
                        1.0f));
                setRectAlphaDampingRatio(getFloat("open.persist.rect.alpha.dampingradio",
                        1.0f));

                setRectCenterXStiffness(getFloat("open.persist.rect.centerx.stiffness",
                        1200.0f));
                setRectCenterYStiffness(getFloat("open.persist.rect.centery.stiffness",
                        1200.0f));
                setRectWidthStiffness(getFloat("open.persist.rect.width.stiffness",
                        1200.0f));
                setRectHeightClipProgressStiffness(getFloat("open.persist.rect.heightclipprogress.stiffness",
                        1200.0f));
                setRectAlphaStiffness(getFloat("open.persist.rect.alpha.stiffness",
                        5000.0f));
            }

            // These four damping ratios are 1.0 regardless of icon shape.
            setRectCornerRadiusDampingRatio(getFloat("open.persist.rect.cornerradius.dampingradio",
                    1.0f));
            setRectLauncherScaleDampingRatio(getFloat("open.persist.rect.launcherscale.dampingradio",
                    1.0f));
            setRectWallpaperScaleDampingRatio(getFloat("open.persist.rect.wallpaperscale.dampingradio",
                    1.0f));
            setRectDynamicBlurClarityDumpingRatio(getFloat("open.persist.rect.blurclarity.dampingradio",
                    1.0f));

            // In this branch irregular and regular icons differ only in blur clarity stiffness
            // (150 against 30) and in the open and close app alpha ratios below; every other value
            // repeats.
            if (isIrregularIcon) {
                setRectCornerRadiusStiffness(getFloat("open.persist.rect.cornerradius.stiffness",
                        1200.0f));
                setRectLauncherScaleStiffness(getFloat("open.persist.rect.launcherscale.stiffness",
                        600.0f));
                setRectWallpaperScaleStiffness(getFloat("open.persist.rect.wallpaperscale.stiffness",
                        100.0f));
                setRectDynamicBlurClarityStiffness(getFloat("open.persist.rect.blurclarity.stiffness",
                        150.0f));
                setRectAlphaStartDelayTime(getLong("open.persist.rect.alpha.start.time",
                        0L));
                setRectWallpaperStartScale(getFloat("open.persist.rect.wallpaper.startscale",
                        1.0f));
                setRectStartBlurClarity(getFloat("open.persist.rect.blurclarity.start",
                        1.0f));
                // The height-clip start delay of 30 is read with getLong, like the alpha start
                // delay.
                setRectHeightClipProgressStartDelayTime(getLong("open.persist.rect.heightclip.startdelay",
                        30L));
                // For irregular icons the open-app alpha ratios span 0.07 to 0.4, a width of 0.33,
                // and the close-app ratios span 0.6 to 1.0.
                setOpenappAlphaStartRatio(getFloat("openapp.alpha.start.ratio",
                        0.07f));
                setOpenappAlphaEndRatio(getFloat("openapp.alpha.end.ratio",
                        0.4f));
                setCloseappAlphaStartRatio(getFloat("closeapp.alpha.start.ratio",
                        0.6f));
                setCloseappAlphaEndRatio(getFloat("closeapp.alpha.end.ratio",
                        1.0f));
            } else {
                setRectCornerRadiusStiffness(getFloat("open.persist.rect.cornerradius.stiffness",
                        1200.0f));
                setRectLauncherScaleStiffness(getFloat("open.persist.rect.launcherscale.stiffness",
                        600.0f));
                setRectWallpaperScaleStiffness(getFloat("open.persist.rect.wallpaperscale.stiffness",
                        100.0f));
                setRectDynamicBlurClarityStiffness(getFloat("open.persist.rect.blurclarity.stiffness",
                        30.0f));
                setRectAlphaStartDelayTime(getLong("open.persist.rect.alpha.start.time",
                        0L));
                setRectWallpaperStartScale(getFloat("open.persist.rect.wallpaper.startscale",
                        1.0f));
                setRectStartBlurClarity(getFloat("open.persist.rect.blurclarity.start",
                        1.0f));
                setRectHeightClipProgressStartDelayTime(getLong("open.persist.rect.heightclip.startdelay",
                        30L));
                // Regular icons use narrower spans: open-app 0.08 to 0.25 (0.17 wide) and
                // close-app 0.6 to 0.8 (0.2 wide), each about half the irregular width.
                setOpenappAlphaStartRatio(getFloat("openapp.alpha.start.ratio",
                        0.08f));
                setOpenappAlphaEndRatio(getFloat("openapp.alpha.end.ratio",
                        0.25f));
                setCloseappAlphaStartRatio(getFloat("closeapp.alpha.start.ratio",
                        0.6f));
                setCloseappAlphaEndRatio(getFloat("closeapp.alpha.end.ratio",
                        0.8f));
            }
        }
    }

    /**
     * These are plain assignments with no key lookup. The values from corner radius through
     * wallpaper scale delay equal BaseSelriLioProvider's initializers, and the rect damping and
     * stiffness pairs equal its window spring fields (1.2/550, 1.2/650, 1.0/550). On a fresh
     * instance, the lasting effect is to fill startScale, maxDistance and the rect pairs, which
     * otherwise read 0.
     */
    @Override
    public void applyPortraitParams() {
        startOffset = 0;
        startScale = 1f;
        // maxDistance is 70000 in both orientations.
        maxDistance = 70000f;
        rectCenterXDamping = 1.2f;
        rectCenterXStiffness = 550f;
        rectCenterYDamping = 1.2f;
        rectCenterYStiffness = 650f;
        rectWidthDamping = 1.2f;
        rectWidthStiffness = 550f;
        rectHeightClipDamping = 1f;
        rectHeightClipStiffness = 550f;
        rectAlphaDamping = 1f;
        rectAlphaStiffness = 550f;
        cornerRadiusDamping = 1f;
        cornerRadiusStiffness = 0.9f;
        launcherScaleDamping = 1f;
        launcherScaleStiffness = 0.9f;
        wallpaperScaleDamping = 1f;
        wallpaperScaleStiffness = 1f;
        blurClarityDamping = 1f;
        blurClarityStiffness = 450f;
        heightClipStartRatio = 1f;
        heightClipStartDelay = 450f;
        alphaStartRatio = 1f;
        alphaStiffnessParam = 200f;
        openAppAlphaStartRatio = 0.9f;
        openAppAlphaEndRatio = 1f;
        closeAppAlphaStartRatio = 0.9f;
        closeAppAlphaEndRatio = 1f;
        wallpaperStartScale = 1f;
        blurClarityStart = 1f;
        cornerRadiusStart = 0.88f;
        cornerRadiusStartDelay = 150f;
        launcherScaleStart = 0.88f;
        launcherScaleStartDelay = 150f;
        wallpaperScaleStart = 0.88f;
        wallpaperScaleStartDelay = 150f;
    }

    /**
     * Every assignment matches applyPortraitParams value for value, so for this provider the
     * isLandscape argument of applyParams changes no field.
     */
    @Override
    public void applyLandscapeParams() {
        startOffset = 0f;
        startScale = 1f;
        maxDistance = 70000f;
        rectCenterXDamping = 1.2f;
        rectCenterXStiffness = 550f;
        rectCenterYDamping = 1.2f;
        rectCenterYStiffness = 650f;
        rectWidthDamping = 1.2f;
        rectWidthStiffness = 550f;
        rectHeightClipDamping = 1f;
        rectHeightClipStiffness = 550f;
        rectAlphaDamping = 1f;
        rectAlphaStiffness = 550f;
        cornerRadiusDamping = 1f;
        cornerRadiusStiffness = 0.9f;
        launcherScaleDamping = 1f;
        launcherScaleStiffness = 0.9f;
        wallpaperScaleDamping = 1f;
        wallpaperScaleStiffness = 1f;
        blurClarityDamping = 1f;
        blurClarityStiffness = 450f;
        heightClipStartRatio = 1f;
        heightClipStartDelay = 450f;
        alphaStartRatio = 1f;
        alphaStiffnessParam = 200f;
        openAppAlphaStartRatio = 0.9f;
        openAppAlphaEndRatio = 1f;
        closeAppAlphaStartRatio = 0.9f;
        closeAppAlphaEndRatio = 1f;
        wallpaperStartScale = 1f;
        blurClarityStart = 1f;
        cornerRadiusStart = 0.88f;
        cornerRadiusStartDelay = 150f;
        launcherScaleStart = 0.88f;
        launcherScaleStartDelay = 150f;
        wallpaperScaleStart = 0.88f;
        wallpaperScaleStartDelay = 150f;
    }

    /**
     * Compared with the BaseSelriLioProvider initializers, this lowers the zoom ratios to 1.10
     * from 1.15 and the icon, title, dim and fade ratios to 0.80. It also sets dimScale to 0.80
     * and raises most distances and dimDelay to 300. zoomDelay is not assigned and keeps its 150
     * initializer.
     */
    @Override
    public void applyDefaultParams() {
        alphaEnd = 1.0f;
        alphaEndOffset = 0f;
        alphaScale = 1.0f;
        zoomRatio = 1.10f;
        zoomScale = 1.0f;
        zoomDistance = 100f;
        zoomRatioEnd = 1.10f;
        rotationScale = 1.0f;
        rotationEnd = 1f;
        // rotationDistance rises from 100 to 450, the only distance here above 300; zoomDistance
        // stays at 100.
        rotationDistance = 450f;
        blurScale = 1.0f;
        // blurRatio and shadowRatio keep the 0.50 of their initializers.
        blurRatio = 0.50f;
        blurEnd = 1.0f;
        blurDistance = 300f;
        shadowRatio = 0.50f;
        shadowScale = 1.0f;
        shadowEnd = 1.0f;
        shadowDistance = 300f;
        shadowOffset = 0f;
        overlayScale = 1.0f;
        overlayEnd = 1.0f;
        overlayDistance = 300f;
        overlayAlpha = 1.0f;
        iconOffset = 0f;
        iconRatio = 0.80f;
        iconDistance = 300f;
        iconStart = 0.0f;
        iconScale = 1.0f;
        iconRatioEnd = 0.80f;
        iconDistanceEnd = 300f;
        titleScale = 1.0f;
        titleOffset = 0.0f;
        titleRatio = 0.80f;
        titleDistance = 300f;
        titleStart = 0.0f;
        titleEnd = 1.0f;
        scaleEnd = 1.0f;
        scaleDistance = 300f;
        scaleStart = 1.0f;
        dimOffset = 0.0f;
        // dimScale is the only scale set below 1.0 in this method.
        dimScale = 0.80f;
        dimDistance = 300f;
        dimStart = 0.0f;
        dimEnd = 1.0f;
        dimRatio = 0.80f;
        dimDelay = 300f;
        fadeScale = 1.0f;
        fadeOffset = 0f;
        fadeRatio = 0.80f;
        fadeDistance = 300f;
    }
}
