/*
 * Chooses spring tuning for the rect animation from the close-app animation type string: "1"
 * selects one set of defaults and any other value selects a second. Each value is fetched with
 * getFloat or getLong, with the number in the call as its default, and handed to a setter
 * inherited from SelriLioProvider. Unlike MediumSelriLioProvider there is no start-animation flag,
 * so each type has exactly one set.
 */
package com.android.quickstep.gesture.selrilio;

class MediumIrregularSelriLioProvider extends SelriLioProvider {

    public MediumIrregularSelriLioProvider(String closeAppAnimType) {
        // The match is exact and case-sensitive on "1", so an empty string, "01" or " 1" all fall
        // to default. A null argument throws NullPointerException here, because a switch on a
        // String calls hashCode on it.
        switch (closeAppAnimType) {
            case "1": {
                // Type "1" defaults put damping at 1.1 for centre X, centre Y, width and both
                // scales, but at 1.0 for height clip, alpha, corner radius and blur.
                setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1.1f));
                setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1.1f));
                setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1.1f));
                setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 1.0f));
                setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1f));
                setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 1.0f));
                setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1.1f));
                setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1.1f));
                setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1.0f));

                // Stiffness defaults here run from 250 for blur to 950 for corner radius. Centre
                // and width are at 500, about three times the 160 of the default branch.
                setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 500f));
                setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 500f));
                setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 500f));
                setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 800f));
                // Alpha stiffness is 350, well below the 1000 used by MediumSelriLioProvider for
                // the same type, so the fade is slower.
                setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 350f));
                setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 950f));
                setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 400f));
                setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 300f));
                setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 250f));

                // Only this branch sets the height-clip minimum visible change, with a default of
                // 0.01. The default branch leaves it at whatever the base class holds.
                setHeightClipProgressMinVisibleChange(getFloat("persist.rect.heightclip.minvisiblechange", 0.01f));

                // Alpha waits 100 by default here against 180 in the other branch, and the scale
                // floor is 0.3 against 0.2.
                setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 100));
                setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f));
                setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.5f));
                setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 0));
                setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.3f));

                setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 1.0f));
                setRectStartVelocityCenterxRatio(getFloat("persist.rect.centerx.velocity.radian", 1.0f));
                // The centre-Y ratio default is 8.0 in both branches. Only the centre-X default
                // differs: 1.0 here against 3.0 below.
                setRectStartVelocityCenteryRatio(getFloat("persist.rect.centery.velocity.radian", 8.0f));

                // Both branches set the same corner-radius destination of 580 by default, a value
                // MediumSelriLioProvider never sets.
                setRectCornerRadiusDest(getFloat("persist.rect.cornerradius.dest", 580f));

                setFakeGestureBarAlphaStiffness(getFloat("persist.fake.gesturebar.alpha.stiffness", 300f));
                setFakeStatusBarAlphaStiffness(getFloat("persist.fake.statusbar.alpha.stiffness", 300f));

                // These keys have no "persist." prefix. The fade runs from a 0.3 to a 0.9 ratio, a
                // wider span than the 0.4 to 0.8 used by MediumSelriLioProvider.
                setCloseappAlphaStartRatio(getFloat("closeapp.alpha.start.ratio", 0.3f));
                setCloseappAlphaEndRatio(getFloat("closeapp.alpha.end.ratio", 0.9f));
                break;
            }
            default: {
                // Any type other than "1" lands here, with damping 0.78 for centre X, centre Y,
                // width and height clip, and 1.0 for the other five channels.
                setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 0.78f));
                setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 0.78f));
                setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 0.78f));
                setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 0.78f));
                setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1f));
                setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 1.0f));
                setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1.0f));
                setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1.0f));
                setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1.0f));

                setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 160f));
                setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 160f));
                setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 160f));
                setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 160f));
                setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 300f));
                setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 350f));
                setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 300f));
                setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 400f));
                setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 250f));

                setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 180));
                setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f));
                setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.5f));
                setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 0));
                setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));

                // Width velocity ratio defaults to 1.2 here, higher than the 1.0 of the type "1"
                // branch.
                setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 1.2f));

                setRectStartVelocityCenterxRatio(getFloat("persist.rect.centerx.velocity.radian", 3.0f));
                setRectStartVelocityCenteryRatio(getFloat("persist.rect.centery.velocity.radian", 8.0f));

                setRectCornerRadiusDest(getFloat("persist.rect.cornerradius.dest", 580f));

                // This branch sets no close-app alpha ratios, so for any type other than "1" those
                // keep whatever value the base class holds.
                setFakeGestureBarAlphaStiffness(getFloat("persist.fake.gesturebar.alpha.stiffness", 300f));
                setFakeStatusBarAlphaStiffness(getFloat("persist.fake.statusbar.alpha.stiffness", 300f));
                break;
            }
        }
    }
}
