/*
 * Builds the rectangle, blur, scale, alpha and fake-bar animation parameters for one of two
 * presets, chosen by the dampingLine string. Each value is stored through a setter inherited from
 * SelriLioProvider. Each value is fetched through getFloat or getLong with a key and a literal
 * second argument. Both presets use the same keys but different literals. All the work happens in
 * the constructor, so the preset is fixed once the object exists.
 */
package com.android.quickstep.gesture.selrilio;

class QuickIrregularSelriLioProvider extends SelriLioProvider {
    public QuickIrregularSelriLioProvider(String dampingLine) {
        // A null dampingLine throws NullPointerException here, because a Java switch on a String
        // calls its hashCode; any string other than "1" takes the second branch.
        switch (dampingLine) {
            // Preset "1" gives most channels a damping ratio of 1.1. Centre, width and height-clip
            // stiffnesses run from 800 to 1100, against 220 in the default branch.
            case "1": {
                setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1.1f));
                setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1.1f));
                setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1.1f));
                setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 1.1f));
                setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1f));
                setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 1.1f));
                setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1.1f));
                setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1.1f));
                setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1f));

                setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 800));
                setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 800));
                setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 800));
                setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 1100));
                setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 450));
                setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 950));
                setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 650));
                setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 500));
                setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 300));

                // Only this preset sets the height-clip minimum visible change and the closeapp
                // alpha ratios; the default branch leaves them at whatever the base class holds.
                setHeightClipProgressMinVisibleChange(getFloat("persist.rect.heightclip.minvisiblechange", 0.01f));

                // Alpha starts after 80 here against 150 in the default branch; getLong takes a
                // long literal as its second argument.
                setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 80));
                setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f));
                setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.5f));

                setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 0));
                // Minimum scale is 0.5 here against 0.2 in the default branch, and the centre-X
                // start velocity ratio is 1.0 against 3.0, while centre-Y uses 8.0 in both.
                setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.5f));
                setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 1.0f));
                setRectStartVelocityCenterxRatio(getFloat("persist.rect.centerx.velocity.radian", 1.0f));
                setRectStartVelocityCenteryRatio(getFloat("persist.rect.centery.velocity.radian", 8.0f));
                setRectCornerRadiusDest(getFloat("persist.rect.cornerradius.dest", 580.0f));
                setFakeGestureBarAlphaStiffness(getFloat("persist.fake.gesturebar.alpha.stiffness", 450.0f));
                setFakeStatusBarAlphaStiffness(getFloat("persist.fake.statusbar.alpha.stiffness", 450.0f));

                // Start 0.3 and end 0.9 keep start below end, a span of 0.6; unlike the other
                // keys, these two have no persist. prefix.
                setCloseappAlphaStartRatio(getFloat("closeapp.alpha.start.ratio", 0.3f));
                setCloseappAlphaEndRatio(getFloat("closeapp.alpha.end.ratio", 0.9f));
                // Without this break, control would fall into the default block and overwrite most
                // values set above with that block's literals.
                break;
            }
            // Case "0" has no body and shares the default block, so "0" and every unmatched string
            // get the same preset.
            case "0":
            default: {
                // Damping ratios are 0.75 for centre, width and height clip, and 1 for alpha,
                // corner radius, both scales and blur.
                setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 0.75f));
                setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 0.75f));
                setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 0.75f));
                setRectHeightClipProgressDampingRatio(getFloat("persist.rect.heightclipprogress.dampingradio", 0.75f));
                setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1f));
                setRectCornerRadiusDampingRatio(getFloat("persist.rect.cornerradius.dampingradio", 1f));
                setRectLauncherScaleDampingRatio(getFloat("persist.rect.launcherscale.dampingradio", 1f));
                setRectWallpaperScaleDampingRatio(getFloat("persist.rect.wallpaperscale.dampingradio", 1f));
                setRectDynamicBlurClarityDumpingRatio(getFloat("persist.rect.blurclarity.dampingradio", 1f));

                // Stiffness 220 for position, width and height clip is the lowest in this branch;
                // alpha and corner radius use 400.
                setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 220));
                setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 220));
                setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 220));
                setRectHeightClipProgressStiffness(getFloat("persist.rect.heightclipprogress.stiffness", 220));
                setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 400));
                setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 400));
                setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 350));
                setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 300));
                setRectDynamicBlurClarityStiffness(getFloat("persist.rect.blurclarity.stiffness", 300));

                setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 150));
                setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f));
                setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.5f));
                setRectHeightClipProgressStartDelayTime(getLong("persist.rect.heightclipprogress.start.time", 0));
                setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));
                // The width start velocity ratio of 1.2 and centre-X ratio of 3.0 both exceed
                // preset "1", which uses 1.0 for each.
                setRectStartVelocityWidthRatio(getFloat("persist.rect.start.velocity.width.ratio", 1.2f));
                setRectStartVelocityCenterxRatio(getFloat("persist.rect.centerx.velocity.radian", 3.0f));
                setRectStartVelocityCenteryRatio(getFloat("persist.rect.centery.velocity.radian", 8.0f));
                setRectCornerRadiusDest(getFloat("persist.rect.cornerradius.dest", 580.0f));
                setFakeGestureBarAlphaStiffness(getFloat("persist.fake.gesturebar.alpha.stiffness", 450.0f));
                setFakeStatusBarAlphaStiffness(getFloat("persist.fake.statusbar.alpha.stiffness", 450.0f));
            }
        }
    }
}
