/*
 * Loads the spring settings for the rectangle animation that runs when an app opens, plus a second
 * set of fixed motion constants. The constructor reads each setting by key through
 * SelriLioProvider.getFloat or getLong. It picks one of four default sets from the inherited
 * isSceneWindowed and isIrregularIcon flags. The three overrides do not read any key: they write
 * literal constants straight into inherited fields. Portrait and landscape write the same values,
 * and the default method covers a separate group of fields.
 */
package selrilio.provider;

import com.android.quickstep.gesture.selrilio.SelriLioProvider;

/**
 * Spring parameters for the rectangle animation when an app is opened.
 */
public class RectOpenParams extends BaseSelriLioProvider {

    /**
     * Reads every rect spring setting from SelriLioProvider by key; the second argument is the
     * value used in that call. Which defaults apply depends on isSceneWindowed and
     * isIrregularIcon, which must already be set when this constructor runs, because only the
     * combination seen here is ever loaded.
     */
    public RectOpenParams() {
        // Windowed branch. The same keys are read whatever the icon shape, and only three defaults
        // depend on isIrregularIcon: center-X damping, width stiffness and height-clip stiffness.
        // This branch never calls the height-clip start delay setter or the four open/close app
        // alpha ratio setters, so those are not set here.
        if (isSceneWindowed) {
            // The center-X damping default is 1 for an irregular icon and 4 for a regular one.
            if (isIrregularIcon) {
                setRectCenterXDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centerx.dampingradio", 1f));
            } else {
                setRectCenterXDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centerx.dampingradio", 4f));
            }
            setRectCenterYDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centery.dampingradio", 1f));
            setRectWidthDampingRatio(SelriLioProvider.getFloat("open.persist.rect.width.dampingradio", 1f));
            setRectHeightClipProgressDampingRatio(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.dampingradio", 1f));
            setRectAlphaDampingRatio(SelriLioProvider.getFloat("open.persist.rect.alpha.dampingradio", 0.9f));
            setRectCenterXStiffness(SelriLioProvider.getFloat("open.persist.rect.centerx.stiffness", 400f));
            setRectCenterYStiffness(SelriLioProvider.getFloat("open.persist.rect.centery.stiffness", 400f));
            // Irregular icon: width and height-clip stiffness default to 500 against the 400 used
            // for center X and Y. Regular icon: all four geometry stiffness defaults are 400.
            if (isIrregularIcon) {
                setRectWidthStiffness(SelriLioProvider.getFloat("open.persist.rect.width.stiffness", 500f));
                setRectHeightClipProgressStiffness(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.stiffness", 500f));
            } else {
                setRectWidthStiffness(SelriLioProvider.getFloat("open.persist.rect.width.stiffness", 400f));
                setRectHeightClipProgressStiffness(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.stiffness", 400f));
            }
            setRectAlphaStiffness(SelriLioProvider.getFloat("open.persist.rect.alpha.stiffness", 500f));
            setRectCornerRadiusDampingRatio(SelriLioProvider.getFloat("open.persist.rect.cornerradius.dampingradio", 1f));
            setRectLauncherScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.launcherscale.dampingradio", 1f));
            setRectWallpaperScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.dampingradio", 1f));
            setRectDynamicBlurClarityDumpingRatio(SelriLioProvider.getFloat("open.persist.rect.blurclarity.dampingradio", 1f));
            setRectCornerRadiusStiffness(SelriLioProvider.getFloat("open.persist.rect.cornerradius.stiffness", 400f));
            setRectLauncherScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.launcherscale.stiffness", 400f));
            // The wallpaper scale (100) and blur clarity (140) stiffness defaults sit well below
            // the 400 used for corner radius and launcher scale.
            setRectWallpaperScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.stiffness", 100f));
            setRectDynamicBlurClarityStiffness(SelriLioProvider.getFloat("open.persist.rect.blurclarity.stiffness", 140f));
            // The delay is read as a long, unlike the float settings around it. A default of 0
            // means no start delay unless the key supplies one.
            setRectAlphaStartDelayTime(SelriLioProvider.getLong("open.persist.rect.alpha.start.time", 0));
            setRectWallpaperStartScale(SelriLioProvider.getFloat("open.persist.rect.wallpaper.startscale", 1f));
            setRectStartBlurClarity(SelriLioProvider.getFloat("open.persist.rect.blurclarity.start", 1f));
        } else {
            if (isIrregularIcon) {
                setRectCenterXDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centerx.dampingradio", 1f));
                setRectCenterYDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centery.dampingradio", 1f));
                setRectWidthDampingRatio(SelriLioProvider.getFloat("open.persist.rect.width.dampingradio", 1f));
                setRectHeightClipProgressDampingRatio(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.dampingradio", 1f));
                setRectAlphaDampingRatio(SelriLioProvider.getFloat("open.persist.rect.alpha.dampingradio", 1f));

                // Irregular icon: the four geometry stiffness defaults are 600, compared with 650
                // for a regular icon.
                setRectCenterXStiffness(SelriLioProvider.getFloat("open.persist.rect.centerx.stiffness", 600f));
                setRectCenterYStiffness(SelriLioProvider.getFloat("open.persist.rect.centery.stiffness", 600f));
                setRectWidthStiffness(SelriLioProvider.getFloat("open.persist.rect.width.stiffness", 600f));
                setRectHeightClipProgressStiffness(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.stiffness", 600f));
                // The alpha stiffness default is 5000, far above the 600 geometry stiffness. The
                // regular-icon branch uses 12000 for the same key.
                setRectAlphaStiffness(SelriLioProvider.getFloat("open.persist.rect.alpha.stiffness", 5000f));

                setRectCornerRadiusDampingRatio(SelriLioProvider.getFloat("open.persist.rect.cornerradius.dampingradio", 1f));
                setRectLauncherScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.launcherscale.dampingradio", 1f));
                setRectWallpaperScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.dampingradio", 1f));
                setRectDynamicBlurClarityDumpingRatio(SelriLioProvider.getFloat("open.persist.rect.blurclarity.dampingradio", 1f));

                setRectCornerRadiusStiffness(SelriLioProvider.getFloat("open.persist.rect.cornerradius.stiffness", 600f));
                // The irregular-icon defaults for launcher scale, wallpaper scale and blur clarity
                // stiffness are 400, 100 and 150. The regular-icon branch uses 550, 450 and 450.
                setRectLauncherScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.launcherscale.stiffness", 400f));
                setRectWallpaperScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.stiffness", 100f));
                setRectDynamicBlurClarityStiffness(SelriLioProvider.getFloat("open.persist.rect.blurclarity.stiffness", 150f));

                setRectAlphaStartDelayTime(SelriLioProvider.getLong("open.persist.rect.alpha.start.time", 0));

                setRectWallpaperStartScale(SelriLioProvider.getFloat("open.persist.rect.wallpaper.startscale", 1f));
                setRectStartBlurClarity(SelriLioProvider.getFloat("open.persist.rect.blurclarity.start", 1f));

                // Only the non-windowed branches load these five settings. The height-clip start
                // delay defaults to 30 in both.
                setRectHeightClipProgressStartDelayTime(SelriLioProvider.getLong("open.persist.rect.heightclip.startdelay", 30));
                // In the default pairs, each start value is below its end value: open 0.07 to 0.4,
                // close 0.6 to 1.
                setOpenappAlphaStartRatio(SelriLioProvider.getFloat("openapp.alpha.start.ratio", 0.07f));
                setOpenappAlphaEndRatio(SelriLioProvider.getFloat("openapp.alpha.end.ratio", 0.4f));
                setCloseappAlphaStartRatio(SelriLioProvider.getFloat("closeapp.alpha.start.ratio", 0.6f));
                // The close-app alpha end defaults to 1 for an irregular icon, against 0.8 in the
                // regular-icon branch.
                setCloseappAlphaEndRatio(SelriLioProvider.getFloat("closeapp.alpha.end.ratio", 1f));

            } else {
                setRectCenterXDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centerx.dampingradio", 1f));
                setRectCenterYDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centery.dampingradio", 1f));
                setRectWidthDampingRatio(SelriLioProvider.getFloat("open.persist.rect.width.dampingradio", 1f));
                setRectHeightClipProgressDampingRatio(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.dampingradio", 1f));
                setRectAlphaDampingRatio(SelriLioProvider.getFloat("open.persist.rect.alpha.dampingradio", 1f));

                // Regular icon: the geometry stiffness defaults are all 650, slightly stiffer than
                // the 600 used for irregular icons.
                setRectCenterXStiffness(SelriLioProvider.getFloat("open.persist.rect.centerx.stiffness", 650f));
                setRectCenterYStiffness(SelriLioProvider.getFloat("open.persist.rect.centery.stiffness", 650f));
                setRectWidthStiffness(SelriLioProvider.getFloat("open.persist.rect.width.stiffness", 650f));
                setRectHeightClipProgressStiffness(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.stiffness", 650f));
                // The alpha stiffness default is 12000, more than twice the irregular-icon value
                // of 5000.
                setRectAlphaStiffness(SelriLioProvider.getFloat("open.persist.rect.alpha.stiffness", 12000f));

                setRectCornerRadiusDampingRatio(SelriLioProvider.getFloat("open.persist.rect.cornerradius.dampingradio", 1f));
                setRectLauncherScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.launcherscale.dampingradio", 1f));
                setRectWallpaperScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.dampingradio", 1f));
                setRectDynamicBlurClarityDumpingRatio(SelriLioProvider.getFloat("open.persist.rect.blurclarity.dampingradio", 1f));

                setRectCornerRadiusStiffness(SelriLioProvider.getFloat("open.persist.rect.cornerradius.stiffness", 650f));
                setRectLauncherScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.launcherscale.stiffness", 550f));
                setRectWallpaperScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.stiffness", 450f));
                setRectDynamicBlurClarityStiffness(SelriLioProvider.getFloat("open.persist.rect.blurclarity.stiffness", 450f));

                setRectAlphaStartDelayTime(SelriLioProvider.getLong("open.persist.rect.alpha.start.time", 0));

                setRectWallpaperStartScale(SelriLioProvider.getFloat("open.persist.rect.wallpaper.startscale", 1f));
                setRectStartBlurClarity(SelriLioProvider.getFloat("open.persist.rect.blurclarity.start", 1f));

                setRectHeightClipProgressStartDelayTime(SelriLioProvider.getLong("open.persist.rect.heightclip.startdelay", 30));
                setOpenappAlphaStartRatio(SelriLioProvider.getFloat("openapp.alpha.start.ratio", 0.07f));
                setOpenappAlphaEndRatio(SelriLioProvider.getFloat("openapp.alpha.end.ratio", 0.4f));
                setCloseappAlphaStartRatio(SelriLioProvider.getFloat("closeapp.alpha.start.ratio", 0.6f));
                // This is the only open/close ratio default that differs from the irregular-icon
                // branch, which uses 1.
                setCloseappAlphaEndRatio(SelriLioProvider.getFloat("closeapp.alpha.end.ratio", 0.8f));
            }
        }
    }

    /**
     * Assigns constants directly without reading any SelriLioProvider key, so these values cannot
     * be changed by configuration. applyLandscapeParams assigns the same values in the same order,
     * so changing one without the other makes the orientations behave differently.
     */
    @Override
    public void applyPortraitParams() {
        startOffset = 0;
        startScale = 1;
        maxDistance = 70000;
        // The center X, center Y and width damping are 1.2. The height-clip and alpha damping are
        // 1. Center Y stiffness is 650, while the other rect stiffness values are 550.
        rectCenterXDamping = 1.2f;
        rectCenterXStiffness = 550;
        rectCenterYDamping = 1.2f;
        rectCenterYStiffness = 650;
        rectWidthDamping = 1.2f;
        rectWidthStiffness = 550;
        rectHeightClipDamping = 1f;
        rectHeightClipStiffness = 550;
        rectAlphaDamping = 1f;
        rectAlphaStiffness = 550;
        cornerRadiusDamping = 1f;
        // Corner radius and launcher scale stiffness are 0.9, and wallpaper scale stiffness is 1.
        // These are on a very different scale from the rect stiffness values of 550 and 650 above.
        cornerRadiusStiffness = 0.9f;
        launcherScaleDamping = 1f;
        launcherScaleStiffness = 0.9f;
        wallpaperScaleDamping = 1f;
        wallpaperScaleStiffness = 1f;
        blurClarityDamping = 1f;
        blurClarityStiffness = 450;
        heightClipStartRatio = 1f;
        heightClipStartDelay = 450;
        alphaStartRatio = 1f;
        alphaStiffnessParam = 200f;
        openAppAlphaStartRatio = 0.9f;
        openAppAlphaEndRatio = 1f;
        closeAppAlphaStartRatio = 0.9f;
        closeAppAlphaEndRatio = 1f;
        wallpaperStartScale = 1;
        blurClarityStart = 1.0f;
        // Corner radius, launcher scale and wallpaper scale each get the same pair: start 0.88 and
        // start delay 150.
        cornerRadiusStart = 0.88f;
        cornerRadiusStartDelay = 150;
        launcherScaleStart = 0.88f;
        launcherScaleStartDelay = 150;
        wallpaperScaleStart = 0.88f;
        wallpaperScaleStartDelay = 150;
    }

    /**
     * Uses the same values as applyPortraitParams, field by field. Here wallpaperStartScale is
     * written as 1f rather than 1.
     */
    @Override
    public void applyLandscapeParams() {
        startOffset = 0;
        startScale = 1;
        maxDistance = 70000;
        rectCenterXDamping = 1.2f;
        rectCenterXStiffness = 550;
        rectCenterYDamping = 1.2f;
        rectCenterYStiffness = 650;
        rectWidthDamping = 1.2f;
        rectWidthStiffness = 550;
        rectHeightClipDamping = 1f;
        rectHeightClipStiffness = 550;
        rectAlphaDamping = 1f;
        rectAlphaStiffness = 550;
        cornerRadiusDamping = 1f;
        cornerRadiusStiffness = 0.9f;
        launcherScaleDamping = 1f;
        launcherScaleStiffness = 0.9f;
        wallpaperScaleDamping = 1f;
        wallpaperScaleStiffness = 1f;
        blurClarityDamping = 1f;
        blurClarityStiffness = 450;
        heightClipStartRatio = 1f;
        heightClipStartDelay = 450;
        alphaStartRatio = 1f;
        alphaStiffnessParam = 200f;
        openAppAlphaStartRatio = 0.9f;
        openAppAlphaEndRatio = 1f;
        closeAppAlphaStartRatio = 0.9f;
        closeAppAlphaEndRatio = 1f;
        wallpaperStartScale = 1f;
        blurClarityStart = 1.0f;
        cornerRadiusStart = 0.88f;
        cornerRadiusStartDelay = 150;
        launcherScaleStart = 0.88f;
        launcherScaleStartDelay = 150;
        wallpaperScaleStart = 0.88f;
        wallpaperScaleStartDelay = 150;
    }

    /**
     * Sets a group of fields that neither orientation method touches: alpha, zoom, rotation, blur,
     * shadow, overlay, icon, title, scale, dim and fade. This method and either orientation method
     * therefore never overwrite each other's values, whichever runs first.
     */
    @Override
    public void applyDefaultParams() {
        alphaEnd = 1.0f;
        alphaEndOffset = 0;
        alphaScale = 1.0f;

        // The zoom ratio and zoom end ratio are both 1.1, and the zoom distance is 100.
        zoomRatio = 1.1f;
        zoomScale = 1.0f;
        zoomDistance = 100;
        zoomRatioEnd = 1.1f;

        rotationScale = 1f;
        rotationEnd = 1f;
        rotationDistance = 220f;

        // The blur and shadow groups use the same ratio (0.5), scale (1), end (1) and distance
        // (300).
        blurScale = 1f;
        blurRatio = 0.5f;
        blurEnd = 1f;
        blurDistance = 300f;

        shadowRatio = 0.5f;
        shadowScale = 1f;
        shadowEnd = 1f;
        shadowDistance = 300f;
        shadowOffset = 0;

        overlayScale = 1f;
        overlayEnd = 1f;
        overlayDistance = 300f;
        overlayAlpha = 1f;

        // The icon end values repeat the start values, ratio 0.8 and distance 300, so the icon
        // follows the same curve at both ends.
        iconOffset = 0;
        iconRatio = 0.8f;
        iconDistance = 300f;
        iconStart = 0f;

        iconScale = 1f;
        iconRatioEnd = 0.8f;
        iconDistanceEnd = 300;

        titleScale = 1f;
        titleOffset = 0;
        titleRatio = 0.8f;
        titleDistance = 300f;
        titleStart = 0f;
        titleEnd = 1f;

        scaleEnd = 1f;
        scaleDistance = 300f;
        scaleStart = 1f;

        // The dim group starts at 0 and ends at 1 over a distance of 300, with ratio 0.8 and a
        // delay of 300.
        dimOffset = 0;
        dimScale = 1f;
        dimDistance = 300f;
        dimStart = 0f;
        dimEnd = 1f;

        dimRatio = 0.8f;
        dimDelay = 300f;

        // Fade uses ratio 0.8 and distance 300, the same values as the icon and title groups.
        fadeScale = 1f;
        fadeOffset = 0;
        fadeRatio = 0.8f;
        fadeDistance = 300;
    }
}
