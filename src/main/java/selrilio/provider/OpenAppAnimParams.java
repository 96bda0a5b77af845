/*
 * Builds spring and timing values for the app-opening transition from key lookups, and adds three
 * hooks that write fixed literals straight into inherited fields without any lookup. The
 * constructor tests isSceneWindowed before isIrregularIcon, so a windowed scene takes the first
 * table even when the icon flag is also set. All three tables use the same keys, so one stored
 * override replaces that value whichever table runs, and only the fallback literal depends on the
 * scene. The orientation hooks write one group of fields and applyDefaultParams writes a separate
 * group, so neither overwrites the other's values.
 */
package selrilio.provider;

import com.android.quickstep.gesture.selrilio.SelriLioProvider;

/**
 * Animation parameter set for opening an app. The constructor picks one of three default tables by
 * scene, and each value can be overridden by the key passed to SelriLioProvider; the literal
 * after the key is used only when no override exists.
 */
public class OpenAppAnimParams extends BaseSelriLioProvider {
    /**
     * Each setter receives the provider's value for its key, or the literal when none is stored.
     * The two flags are read once here, so a change to them after construction does not alter the
     * values already set.
     */
    public OpenAppAnimParams() {
        // Windowed table: position and size default to damping 1 and stiffness 300, below the 400
        // and 430 of the other tables. This branch sets no height-clip start delay and none of the
        // four open/close alpha ratios, so those keep their prior values.
        if(isSceneWindowed) {
            setRectCenterXDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centerx.dampingradio",1.f));
            setRectCenterYDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centery.dampingradio",1.f));
            setRectWidthDampingRatio(SelriLioProvider.getFloat("open.persist.rect.width.dampingradio",1.f));
            setRectHeightClipProgressDampingRatio(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.dampingradio",1.f));
            // Alpha gets a damping ratio below 1 (0.9) and stiffness 500 in this table, so its
            // defaults differ from the rectangle motion values above it.
            setRectAlphaDampingRatio(SelriLioProvider.getFloat("open.persist.rect.alpha.dampingradio",0.9f));
            setRectCenterXStiffness(SelriLioProvider.getFloat("open.persist.rect.centerx.stiffness",300.f));
            setRectCenterYStiffness(SelriLioProvider.getFloat("open.persist.rect.centery.stiffness",300.f));
            setRectWidthStiffness(SelriLioProvider.getFloat("open.persist.rect.width.stiffness",300.f));
            setRectHeightClipProgressStiffness(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.stiffness",300.f));
            setRectAlphaStiffness(SelriLioProvider.getFloat("open.persist.rect.alpha.stiffness",500.f));
            setRectCornerRadiusDampingRatio(SelriLioProvider.getFloat("open.persist.rect.cornerradius.dampingradio",1.f));
            setRectLauncherScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.launcherscale.dampingradio",1.f));
            setRectWallpaperScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.dampingradio",1.f));
            setRectDynamicBlurClarityDumpingRatio(SelriLioProvider.getFloat("open.persist.rect.blurclarity.dampingradio",1.f));
            setRectCornerRadiusStiffness(SelriLioProvider.getFloat("open.persist.rect.cornerradius.stiffness",200.f));
            setRectLauncherScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.launcherscale.stiffness",200.f));
            setRectWallpaperScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.stiffness",100.f));
            setRectDynamicBlurClarityStiffness(SelriLioProvider.getFloat("open.persist.rect.blurclarity.stiffness",140.f));
            // With the 0L fallback, alpha starts without delay unless the key is set.
            setRectAlphaStartDelayTime(SelriLioProvider.getLong("open.persist.rect.alpha.start.time",0L));
            setRectWallpaperStartScale(SelriLioProvider.getFloat("open.persist.rect.wallpaper.startscale",1.0f));
            setRectStartBlurClarity(SelriLioProvider.getFloat("open.persist.rect.blurclarity.start",1.0f));
        }else if(isIrregularIcon) {
            // Irregular-icon table. Its defaults match the final else branch line for line, so
            // editing a literal here leaves regular icons unchanged unless the same edit is made
            // below.
            setRectCenterXDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centerx.dampingradio",1.15f));
            setRectCenterYDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centery.dampingradio",1.15f));
            setRectWidthDampingRatio(SelriLioProvider.getFloat("open.persist.rect.width.dampingradio",1.15f));
            setRectHeightClipProgressDampingRatio(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.dampingradio",1.15f));
            setRectAlphaDampingRatio(SelriLioProvider.getFloat("open.persist.rect.alpha.dampingradio",1.0f));
            setRectCenterXStiffness(SelriLioProvider.getFloat("open.persist.rect.centerx.stiffness",400.f));
            setRectCenterYStiffness(SelriLioProvider.getFloat("open.persist.rect.centery.stiffness",400.f));
            setRectWidthStiffness(SelriLioProvider.getFloat("open.persist.rect.width.stiffness",430.f));
            setRectHeightClipProgressStiffness(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.stiffness",430.f));
            // The alpha stiffness default of 40000 is about 93 times the 430 used for width (40000
            // / 430 ≈ 93), so the alpha spring is set far stiffer than the geometry springs in
            // this table.
            setRectAlphaStiffness(SelriLioProvider.getFloat("open.persist.rect.alpha.stiffness",40000.f));
            setRectCornerRadiusDampingRatio(SelriLioProvider.getFloat("open.persist.rect.cornerradius.dampingradio",1.f));
            setRectLauncherScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.launcherscale.dampingradio",1.f));
            setRectWallpaperScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.dampingradio",1.f));
            setRectDynamicBlurClarityDumpingRatio(SelriLioProvider.getFloat("open.persist.rect.blurclarity.dampingradio",1.f));
            setRectCornerRadiusStiffness(SelriLioProvider.getFloat("open.persist.rect.cornerradius.stiffness",400.f));
            setRectLauncherScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.launcherscale.stiffness",160.f));
            setRectWallpaperScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.stiffness",100.f));
            setRectDynamicBlurClarityStiffness(SelriLioProvider.getFloat("open.persist.rect.blurclarity.stiffness",80.f));
            setRectAlphaStartDelayTime(SelriLioProvider.getLong("open.persist.rect.alpha.start.time",0L));
            setRectWallpaperStartScale(SelriLioProvider.getFloat("open.persist.rect.wallpaper.startscale",1.0f));
            setRectStartBlurClarity(SelriLioProvider.getFloat("open.persist.rect.blurclarity.start",1.0f));
            // The int literal 30 widens to long for getLong. This height-clip delay is set only in
            // the two non-windowed tables.
            setRectHeightClipProgressStartDelayTime(SelriLioProvider.getLong("open.persist.rect.heightclip.startdelay",30));
            // These four ratios default to 0.03–0.4 for opening and 0.6–0.8 for closing, with each
            // start below its end. An override stored for a single key can reverse that order,
            // because nothing here compares the pair.
            setOpenappAlphaStartRatio(SelriLioProvider.getFloat("openapp.alpha.start.ratio",0.03f));
            setOpenappAlphaEndRatio(SelriLioProvider.getFloat("openapp.alpha.end.ratio",0.4f));
            setCloseappAlphaStartRatio(SelriLioProvider.getFloat("closeapp.alpha.start.ratio",0.6f));
            setCloseappAlphaEndRatio(SelriLioProvider.getFloat("closeapp.alpha.end.ratio",0.8f));
        }else {
            // Fallback table for a scene that is neither windowed nor flagged as an irregular
            // icon.
            setRectCenterXDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centerx.dampingradio",1.15f));
            setRectCenterYDampingRatio(SelriLioProvider.getFloat("open.persist.rect.centery.dampingradio",1.15f));
            setRectWidthDampingRatio(SelriLioProvider.getFloat("open.persist.rect.width.dampingradio",1.15f));
            setRectHeightClipProgressDampingRatio(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.dampingradio",1.15f));
            setRectAlphaDampingRatio(SelriLioProvider.getFloat("open.persist.rect.alpha.dampingradio",1.0f));
            setRectCenterXStiffness(SelriLioProvider.getFloat("open.persist.rect.centerx.stiffness",400.f));
            setRectCenterYStiffness(SelriLioProvider.getFloat("open.persist.rect.centery.stiffness",400.f));
            setRectWidthStiffness(SelriLioProvider.getFloat("open.persist.rect.width.stiffness",430.f));
            setRectHeightClipProgressStiffness(SelriLioProvider.getFloat("open.persist.rect.heightclipprogress.stiffness",430.f));
            setRectAlphaStiffness(SelriLioProvider.getFloat("open.persist.rect.alpha.stiffness",40000.f));
            setRectCornerRadiusDampingRatio(SelriLioProvider.getFloat("open.persist.rect.cornerradius.dampingradio",1.f));
            setRectLauncherScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.launcherscale.dampingradio",1.f));
            setRectWallpaperScaleDampingRatio(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.dampingradio",1.f));
            setRectDynamicBlurClarityDumpingRatio(SelriLioProvider.getFloat("open.persist.rect.blurclarity.dampingradio",1.f));
            setRectCornerRadiusStiffness(SelriLioProvider.getFloat("open.persist.rect.cornerradius.stiffness",400.f));
            setRectLauncherScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.launcherscale.stiffness",160.f));
            setRectWallpaperScaleStiffness(SelriLioProvider.getFloat("open.persist.rect.wallpaperscale.stiffness",100.f));
            setRectDynamicBlurClarityStiffness(SelriLioProvider.getFloat("open.persist.rect.blurclarity.stiffness",80.f));
            setRectAlphaStartDelayTime(SelriLioProvider.getLong("open.persist.rect.alpha.start.time",0L));
            setRectWallpaperStartScale(SelriLioProvider.getFloat("open.persist.rect.wallpaper.startscale",1.0f));
            setRectStartBlurClarity(SelriLioProvider.getFloat("open.persist.rect.blurclarity.start",1.0f));
            setRectHeightClipProgressStartDelayTime(SelriLioProvider.getLong("open.persist.rect.heightclip.startdelay",30));
            setOpenappAlphaStartRatio(SelriLioProvider.getFloat("openapp.alpha.start.ratio",0.03f));
            setOpenappAlphaEndRatio(SelriLioProvider.getFloat("openapp.alpha.end.ratio",0.4f));
            setCloseappAlphaStartRatio(SelriLioProvider.getFloat("closeapp.alpha.start.ratio",0.6f));
            setCloseappAlphaEndRatio(SelriLioProvider.getFloat("closeapp.alpha.end.ratio",0.8f));
        }
    }

    /**
     * Assigns inherited fields directly from fixed numbers, so keys stored for SelriLioProvider
     * have no effect on anything written here.
     */
    @Override
    public void applyPortraitParams() {
        // These literals match applyLandscapeParams exactly. The two methods share no code, so a
        // change meant for both orientations has to be made in both.
        startOffset = 0;
        startScale = 1;
        maxDistance = 70000.0F;
        rectCenterXDamping = 1.2F;
        rectCenterXStiffness = 550.0F;
        rectCenterYDamping = 1.2F;
        // Y stiffness is 650 against 550 for X and width, making vertical movement the stiffest of
        // the three position and size springs.
        rectCenterYStiffness = 650.0F;
        rectWidthDamping = 1.2F;
        rectWidthStiffness = 550.0F;
        rectHeightClipDamping = 1.0F;
        rectHeightClipStiffness = 550.0F;
        rectAlphaDamping = 1.0F;
        rectAlphaStiffness = 550.0F;
        cornerRadiusDamping =1.0f;
        cornerRadiusStiffness = 0.9f;
        launcherScaleDamping = 1.0f;
        launcherScaleStiffness = 0.9f;
        wallpaperScaleDamping = 1.0f;
        wallpaperScaleStiffness = 1.0f;
        blurClarityDamping =1.0f;
        blurClarityStiffness = 450.0f;
        heightClipStartRatio = 1.0f;
        // The height-clip delay of 450 is three times the 150 delay given below to corner radius,
        // launcher scale and wallpaper scale.
        heightClipStartDelay = 450;
        alphaStartRatio = 1.0f;
        alphaStiffnessParam = 200.0f;
        openAppAlphaStartRatio = 0.9F;
        openAppAlphaEndRatio = 1.0F;
        closeAppAlphaStartRatio = 0.9f;
        closeAppAlphaEndRatio = 1.0F;
        wallpaperStartScale = 1.0f;
        blurClarityStart = 1.0f;
        // Corner radius, launcher scale and wallpaper scale each start at 0.88 after a 150 delay,
        // and these three pairs hold the same values in both orientation methods.
        cornerRadiusStart = 0.88f;
        cornerRadiusStartDelay = 150.0f;
        launcherScaleStart = 0.88f;
        launcherScaleStartDelay = 150.0f;
        wallpaperScaleStart = 0.88f;
        wallpaperScaleStartDelay = 150.0f;
    }

    /**
     * Landscape hook. Its assignments are identical to the portrait hook, so for these fields the
     * orientation changes nothing.
     */
    @Override
    public void applyLandscapeParams() {
        startOffset = 0;
        startScale = 1;
        maxDistance = 70000.0F;
        rectCenterXDamping = 1.2F;
        rectCenterXStiffness = 550.0F;
        rectCenterYDamping = 1.2F;
        rectCenterYStiffness = 650.0F;
        rectWidthDamping = 1.2F;
        rectWidthStiffness = 550.0F;
        rectHeightClipDamping = 1.0F;
        rectHeightClipStiffness = 550.0F;
        rectAlphaDamping = 1.0F;
        rectAlphaStiffness = 550.0F;
        cornerRadiusDamping =1.0f;
        cornerRadiusStiffness = 0.9f;
        launcherScaleDamping = 1.0f;
        launcherScaleStiffness = 0.9f;
        wallpaperScaleDamping = 1.0f;
        wallpaperScaleStiffness = 1.0f;
        blurClarityDamping =1.0f;
        blurClarityStiffness = 450.0f;
        heightClipStartRatio = 1.0f;
        heightClipStartDelay = 450;
        alphaStartRatio = 1.0f;
        alphaStiffnessParam = 200.0f;
        openAppAlphaStartRatio = 0.9F;
        openAppAlphaEndRatio = 1.0F;
        closeAppAlphaStartRatio = 0.9f;
        closeAppAlphaEndRatio = 1.0F;
        wallpaperStartScale = 1.0f;
        blurClarityStart = 1.0f;
        cornerRadiusStart = 0.88f;
        cornerRadiusStartDelay = 150.0f;
        launcherScaleStart = 0.88f;
        launcherScaleStartDelay = 150.0f;
        wallpaperScaleStart = 0.88f;
        wallpaperScaleStartDelay = 150.0f;
    }

    /**
     * Assigns a separate field group (offsets, zoom, rotation, blur, shadow, overlay, icon, title,
     * scale, dim and fade) from fixed literals. None of these names is written by the constructor
     * or the orientation hooks, so this method and those hooks can run in either order without
     * overwriting each other.
     */
    @Override
    public void applyDefaultParams() {
        rectOffsetY = 0;
        rectScaleY = 1;
        alphaEnd = 1.0F;
        alphaEndOffset = 0;
        alphaScale = 1;
        // zoomRatio and zoomRatioEnd are both 1.15, so the zoom ratio starts and ends at the same
        // value by default. The same holds for iconRatio and iconRatioEnd at 0.85, and for
        // iconDistance and iconDistanceEnd at 200.
        zoomRatio = 1.15F;
        zoomScale = 1;
        zoomDistance = 100;
        zoomDelay = 150;
        zoomRatioEnd = 1.15F;
        rotationScale = 1;
        rotationEnd = 1.0F;
        rotationDistance = 100;
        blurScale = 1;
        blurRatio = 0.5F;
        blurEnd = 1.0F;
        // Blur, shadow, overlay and icon distances use 200, while the scale, dim and fade
        // distances below use 250.
        blurDistance = 200;
        shadowRatio = 0.5F;
        shadowScale = 1;
        shadowEnd = 1.0F;
        shadowDistance = 200;
        shadowOffset = 0;
        overlayScale = 1;
        overlayEnd = 1.0F;
        overlayDistance = 200;
        overlayAlpha = 1.0F;
        iconOffset = 0;
        iconRatio = 0.85F;
        iconDistance = 200;
        iconStart = 0;
        iconScale = 1;
        iconRatioEnd = 0.85F;
        iconDistanceEnd = 200;
        titleScale = 1;
        titleOffset = 0;
        titleRatio = 0.85F;
        titleDistance = 200;
        titleStart = 0;
        titleEnd = 1.0F;
        scaleEnd = 1.0F;
        scaleDistance = 250;
        scaleStart = 1;
        dimOffset = 0;
        dimScale = 1;
        dimDistance = 250;
        dimStart = 0;
        dimEnd = 1.0F;
        // dimRatio and fadeRatio share 0.88, the same value as the orientation hooks' start values
        // for corner radius and scale.
        dimRatio = 0.88F;
        dimDelay = 200;
        fadeScale = 1;
        fadeOffset = 0;
        fadeRatio = 0.88F;
        fadeDistance = 250;
    }
}
