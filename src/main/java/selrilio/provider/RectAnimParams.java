/*
 * Supplies spring, delay and ratio parameters for a rectangle-based open/close animation. The
 * constructor looks up each value through SelriLioProvider by a string key, passing a fallback
 * chosen by mode, and stores it through setters inherited from BaseSelriLioProvider. The mode
 * comes from the inherited isSceneWindowed and isIrregularIcon flags, which are read once here,
 * after the base constructor has run, so later changes to them do not re-select the branch. The
 * three apply methods override base hooks and write fixed literals straight into inherited fields,
 * so stored keys cannot change those values.
 */
package selrilio.provider;

import com.android.quickstep.gesture.selrilio.SelriLioProvider;

public class RectAnimParams extends BaseSelriLioProvider {

    // Reads the rect animation parameters, each falling back to a default chosen by mode.
    public RectAnimParams() {
        // isSceneWindowed is checked first, so it wins when both flags are set. This branch never
        // sets the height-clip start delay or the four open/close app alpha ratios, so those keep
        // whatever the base class holds.
        if (isSceneWindowed) {
            setRectCenterXDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centerx.dampingradio", 1f));
            setRectCenterYDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centery.dampingradio", 1f));
            setRectWidthDampingRatio(SelriLioProvider.getFloat("open.persist.rect.width.dampingradio", 1f));
            setRectHeightClipProgressDampingRatio(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.dampingradio", 1f));
            // Windowed is the only mode whose alpha damping default is below 1 (0.9 here, 1
            // elsewhere).
            setRectAlphaDampingRatio(SelriLioProvider.getFloat("open.persist.rect.alpha.dampingradio", 0.9f));
            // Center X, center Y, width and height clip share one stiffness default per mode: 300
            // windowed, 400 irregular icon, 500 otherwise. Every branch uses the same key, so a
            // stored value under it replaces the default in all three modes alike.
            setRectCenterXStiffness(SelriLioProvider.getFloat("open.persist.rect.centerx.stiffness", 300));
            setRectCenterYStiffness(SelriLioProvider.getFloat("open.persist.rect.centery.stiffness", 300));
            setRectWidthStiffness(SelriLioProvider.getFloat("open.persist.rect.width.stiffness", 300));
            setRectHeightClipProgressStiffness(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.stiffness", 300));
            // Alpha stiffness defaults sit far above the geometry springs: 600 here against 5000
            // and 12000 in the other branches.
            setRectAlphaStiffness(SelriLioProvider.getFloat("open.persist.rect.alpha.stiffness", 600));
            setRectCornerRadiusDampingRatio(SelriLioProvider.getFloat("open.persist.rect.cornerradius.dampingradio", 1f));
            setRectLauncherScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.launcherscale.dampingradio", 1f));
            setRectWallpaperScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.dampingradio", 1f));
            setRectDynamicBlurClarityDumpingRatio(SelriLioProvider.getFloat("open.persist.rect.blurclarity.dampingradio", 1f));
            setRectCornerRadiusStiffness(SelriLioProvider.getFloat("open.persist.rect.cornerradius.stiffness", 300));
            setRectLauncherScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.launcherscale.stiffness", 300));
            // Wallpaper scale stiffness defaults to 100 here and for irregular icons, but 300 in
            // the fallback branch.
            setRectWallpaperScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.stiffness", 100));
            setRectDynamicBlurClarityStiffness(SelriLioProvider.getFloat("open.persist.rect.blurclarity.stiffness", 140));
            // Read with getLong, so the delay is integral; its default of 0 is the same in every
            // mode.
            setRectAlphaStartDelayTime(SelriLioProvider.getLong("open.persist.rect.alpha.start.time", 0));
            // Wallpaper start scale and start blur clarity default to 1.0 in all three branches.
            setRectWallpaperStartScale(SelriLioProvider.getFloat("open.persist.rect.wallpaper.startscale", 1.0f));
            setRectStartBlurClarity(SelriLioProvider.getFloat("open.persist.rect.blurclarity.start", 1.0f));
        } else if (isIrregularIcon) {
            // Reached only when isSceneWindowed is false and isIrregularIcon is true. Compared
            // with the fallback branch, only the stiffness defaults and closeapp.alpha.end.ratio
            // differ.
            setRectCenterXDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centerx.dampingradio", 1f));
            setRectCenterYDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centery.dampingradio", 1f));
            setRectWidthDampingRatio(SelriLioProvider.getFloat("open.persist.rect.width.dampingradio", 1f));
            setRectHeightClipProgressDampingRatio(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.dampingradio", 1f));
            setRectAlphaDampingRatio(SelriLioProvider.getFloat("open.persist.rect.alpha.dampingradio", 1f));
            setRectCenterXStiffness(SelriLioProvider.getFloat("open.persist.rect.centerx.stiffness", 400));
            setRectCenterYStiffness(SelriLioProvider.getFloat("open.persist.rect.centery.stiffness", 400));
            setRectWidthStiffness(SelriLioProvider.getFloat("open.persist.rect.width.stiffness", 400));
            setRectHeightClipProgressStiffness(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.stiffness", 400));
            // 5000 for irregular icons versus 12000 in the fallback branch.
            setRectAlphaStiffness(SelriLioProvider.getFloat("open.persist.rect.alpha.stiffness", 5000));
            setRectCornerRadiusDampingRatio(SelriLioProvider.getFloat("open.persist.rect.cornerradius.dampingradio", 1f));
            setRectLauncherScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.launcherscale.dampingradio", 1f));
            setRectWallpaperScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.dampingradio", 1f));
            setRectDynamicBlurClarityDumpingRatio(SelriLioProvider.getFloat("open.persist.rect.blurclarity.dampingradio", 1f));
            // Corner radius stiffness follows the geometry springs (400), while launcher scale
            // stays lower at 300.
            setRectCornerRadiusStiffness(SelriLioProvider.getFloat("open.persist.rect.cornerradius.stiffness", 400));
            setRectLauncherScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.launcherscale.stiffness", 300));
            setRectWallpaperScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.stiffness", 100));
            setRectDynamicBlurClarityStiffness(SelriLioProvider.getFloat("open.persist.rect.blurclarity.stiffness", 140));
            setRectAlphaStartDelayTime(SelriLioProvider.getLong("open.persist.rect.alpha.start.time", 0));
            setRectWallpaperStartScale(SelriLioProvider.getFloat("open.persist.rect.wallpaper.startscale", 1.0f));
            setRectStartBlurClarity(SelriLioProvider.getFloat("open.persist.rect.blurclarity.start", 1.0f));
            // Both non-windowed branches default this delay to 30.
            setRectHeightClipProgressStartDelayTime(SelriLioProvider.getLong("open.persist.rect.heightclip.startdelay", 30));
            // These four keys drop the open.persist.rect prefix used above. Their defaults pair
            // 0.07 to 0.4 for opening and 0.6 to the end ratio for closing.
            setOpenappAlphaStartRatio(SelriLioProvider.getFloat("openapp.alpha.start.ratio", 0.07f));
            setOpenappAlphaEndRatio(SelriLioProvider.getFloat("openapp.alpha.end.ratio", 0.4f));
            setCloseappAlphaStartRatio(SelriLioProvider.getFloat("closeapp.alpha.start.ratio", 0.6f));
            // The only ratio that differs between the two non-windowed branches: 1.0 here, 0.8 in
            // the fallback.
            setCloseappAlphaEndRatio(SelriLioProvider.getFloat("closeapp.alpha.end.ratio", 1.0f));
        } else {
            // Used when neither flag is set; it carries the highest stiffness defaults of the
            // three branches.
            setRectCenterXDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centerx.dampingradio", 1f));
            setRectCenterYDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centery.dampingradio", 1f));
            setRectWidthDampingRatio(SelriLioProvider.getFloat("open.persist.rect.width.dampingradio", 1f));
            setRectHeightClipProgressDampingRatio(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.dampingradio", 1f));
            setRectAlphaDampingRatio(SelriLioProvider.getFloat("open.persist.rect.alpha.dampingradio", 1f));
            setRectCenterXStiffness(SelriLioProvider.getFloat("open.persist.rect.centerx.stiffness", 500));
            setRectCenterYStiffness(SelriLioProvider.getFloat("open.persist.rect.centery.stiffness", 500));
            setRectWidthStiffness(SelriLioProvider.getFloat("open.persist.rect.width.stiffness", 500));
            setRectHeightClipProgressStiffness(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.stiffness", 500));
            // With no stored override, alpha stiffness here is 12000, twenty-four times the 500
            // used by the center and width springs.
            setRectAlphaStiffness(SelriLioProvider.getFloat("open.persist.rect.alpha.stiffness", 12000));
            setRectCornerRadiusDampingRatio(SelriLioProvider.getFloat("open.persist.rect.cornerradius.dampingradio", 1f));
            setRectLauncherScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.launcherscale.dampingradio", 1f));
            setRectWallpaperScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.dampingradio", 1f));
            setRectDynamicBlurClarityDumpingRatio(SelriLioProvider.getFloat("open.persist.rect.blurclarity.dampingradio", 1f));
            setRectCornerRadiusStiffness(SelriLioProvider.getFloat("open.persist.rect.cornerradius.stiffness", 500));
            setRectLauncherScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.launcherscale.stiffness", 400));
            // Wallpaper scale and blur clarity both default to 300 here, against 100 and 140 in
            // the other two modes.
            setRectWallpaperScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.stiffness", 300));
            setRectDynamicBlurClarityStiffness(SelriLioProvider.getFloat("open.persist.rect.blurclarity.stiffness", 300));
            setRectAlphaStartDelayTime(SelriLioProvider.getLong("open.persist.rect.alpha.start.time", 0));
            setRectWallpaperStartScale(SelriLioProvider.getFloat("open.persist.rect.wallpaper.startscale", 1.0f));
            setRectStartBlurClarity(SelriLioProvider.getFloat("open.persist.rect.blurclarity.start", 1.0f));
            setRectHeightClipProgressStartDelayTime(SelriLioProvider.getLong("open.persist.rect.heightclip.startdelay", 30));
            setOpenappAlphaStartRatio(SelriLioProvider.getFloat("openapp.alpha.start.ratio", 0.07f));
            setOpenappAlphaEndRatio(SelriLioProvider.getFloat("openapp.alpha.end.ratio", 0.4f));
            setCloseappAlphaStartRatio(SelriLioProvider.getFloat("closeapp.alpha.start.ratio", 0.6f));
            // Closing alpha ends at 0.8 here rather than 1.0.
            setCloseappAlphaEndRatio(SelriLioProvider.getFloat("closeapp.alpha.end.ratio", 0.8f));
        }
    }

    /**
     * Writes fields directly instead of going through the setters the constructor uses, and
     * consults no keys, so the values are the same in every mode.
     */
    @Override
    public void applyPortraitParams() {
        startOffset=0;
        startScale=1;
        maxDistance=70000f;
        // Center X and Y share damping 1.2, but Y is stiffer (650 against 550).
        rectCenterXDamping=1.2f;
        rectCenterXStiffness=550;
        rectCenterYDamping=1.2f;
        rectCenterYStiffness=650;
        rectWidthDamping=1.2f;
        rectWidthStiffness=550;
        rectHeightClipDamping=1;
        rectHeightClipStiffness=550;
        rectAlphaDamping=1;
        rectAlphaStiffness=550;
        cornerRadiusDamping=1;
        cornerRadiusStiffness=0.9f;
        launcherScaleDamping=1;
        launcherScaleStiffness=0.9f;
        wallpaperScaleDamping=1;
        wallpaperScaleStiffness=1;
        blurClarityDamping=1;
        blurClarityStiffness=450;
        // Height clip begins at ratio 1 after a delay of 450.
        heightClipStartRatio=1;
        heightClipStartDelay=450;
        alphaStartRatio=1;
        alphaStiffnessParam=200;
        // Opening and closing alpha ratios both run from 0.9 to 1.
        openAppAlphaStartRatio=0.9f;
        openAppAlphaEndRatio=1;
        closeAppAlphaStartRatio=0.9f;
        closeAppAlphaEndRatio=1;
        wallpaperStartScale=1;
        blurClarityStart=1;
        // Corner radius, launcher scale and wallpaper scale each start at 0.88 after a delay of
        // 150.
        cornerRadiusStart=0.88f;
        cornerRadiusStartDelay=150;
        launcherScaleStart=0.88f;
        launcherScaleStartDelay=150;
        wallpaperScaleStart=0.88f;
        wallpaperScaleStartDelay=150;
    }
    /**
     * Assigns exactly the same values as applyPortraitParams, so both orientations currently end
     * up identical. The two bodies are separate, so editing one leaves the other unchanged.
     */
    @Override
    public void applyLandscapeParams() {
        startOffset=0;
        startScale=1;
        // Same 70000f ceiling as in portrait.
        maxDistance=70000f;
        rectCenterXDamping=1.2f;
        rectCenterXStiffness=550;
        rectCenterYDamping=1.2f;
        rectCenterYStiffness=650;
        rectWidthDamping=1.2f;
        rectWidthStiffness=550;
        rectHeightClipDamping=1;
        rectHeightClipStiffness=550;
        rectAlphaDamping=1;
        rectAlphaStiffness=550;
        cornerRadiusDamping=1;
        cornerRadiusStiffness=0.9f;
        launcherScaleDamping=1;
        launcherScaleStiffness=0.9f;
        wallpaperScaleDamping=1;
        wallpaperScaleStiffness=1;
        blurClarityDamping=1;
        blurClarityStiffness=450;
        heightClipStartRatio=1;
        heightClipStartDelay=450;
        alphaStartRatio=1;
        alphaStiffnessParam=200;
        openAppAlphaStartRatio=0.9f;
        openAppAlphaEndRatio=1;
        closeAppAlphaStartRatio=0.9f;
        closeAppAlphaEndRatio=1;
        wallpaperStartScale=1;
        blurClarityStart=1;
        cornerRadiusStart=0.88f;
        cornerRadiusStartDelay=150;
        launcherScaleStart=0.88f;
        launcherScaleStartDelay=150;
        wallpaperScaleStart=0.88f;
        wallpaperScaleStartDelay=150;
    }

    /**
     * Sets a disjoint group of inherited fields from those the orientation methods write. None of
     * its names overlap theirs, so calling it before or after either orientation method gives the
     * same field values.
     */
    @Override
    public void applyDefaultParams() {
        rectOffsetY=0;
        rectScaleY=1;
        alphaEnd=1;
        alphaEndOffset=0;
        alphaScale=1;
        // The zoom ratio's start and end values are equal (both 1.1).
        zoomRatio=1.1f;
        zoomScale=1;
        zoomDistance=100;
        // zoomDelay is given as an integer literal, while dimDelay below uses the float 350f.
        zoomDelay=150;
        zoomRatioEnd=1.1f;
        rotationScale=1;
        rotationEnd=1;
        rotationDistance=100;
        blurScale=1;
        // Blur and shadow share ratio 0.5 and distance 250.
        blurRatio=0.5f;
        blurEnd=1;
        blurDistance=250;
        shadowRatio=0.5f;
        shadowScale=1;
        shadowEnd=1;
        shadowDistance=250;
        shadowOffset=0;
        overlayScale=1;
        overlayEnd=1;
        overlayDistance=300;
        overlayAlpha=1;
        iconOffset=0;
        // The icon ratio equals its end ratio (0.83), and the icon distance equals its end
        // distance (300).
        iconRatio=0.83f;
        iconDistance=300;
        iconStart=0;
        iconScale=1;
        iconRatioEnd=0.83f;
        iconDistanceEnd=300;
        titleScale=1;
        titleOffset=0;
        // Title uses the same 0.83 ratio and 300 distance as the icon.
        titleRatio=0.83f;
        titleDistance=300;
        titleStart=0;
        titleEnd=1;
        scaleEnd=1;
        // Scale and dim both use a distance of 350f.
        scaleDistance=350f;
        scaleStart=1;
        dimOffset=0;
        dimScale=1;
        dimDistance=350f;
        dimStart=0;
        dimEnd=1;
        // The dim and fade ratios repeat the 0.83 used by icon and title.
        dimRatio=0.83f;
        dimDelay=350f;
        fadeScale=1;
        fadeOffset=0;
        fadeRatio=0.83f;
        // Fade distance matches the 350f used for scale and dim.
        fadeDistance=350f;
    }
}
