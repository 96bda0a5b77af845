/*
 * Sets the inherited SelriLioProvider values for the Medium variant inside the constructor. Each
 * setter receives what getFloat or getLong returns for a persist.* key and the number paired with
 * it. Only the wallpaper start scale depends on abEnable; it is chosen at the end. The icon
 * weights are set as in ComfortSelriLioProvider, with larger numbers.
 */
package com.android.quickstep.vivo.gesture.selrilio;

class MediumSelriLioProvider extends SelriLioProvider {

    public MediumSelriLioProvider(boolean isUseAiCompanion, boolean abEnable) {
        // These damping numbers equal ComfortSelriLioProvider's branch without abEnable: 1.1
        // throughout, with 1.0 for alpha.
        setRectCenterXDampingRatio(getFloat("persist.rect.centerx.dampingradio", 1.1f));
        setRectCenterYDampingRatio(getFloat("persist.rect.centery.dampingradio", 1.1f));
        setRectWidthDampingRatio(getFloat("persist.rect.width.dampingradio", 1.1f));
        setRectHeightClipProgressDampingRatio(
                getFloat("persist.rect.heightclipprogress.dampingradio", 1.1f));
        setRectAlphaDampingRatio(getFloat("persist.rect.alpha.dampingradio", 1.0f));

        // The stiffnesses are double ComfortSelriLioProvider's 250 for centre X, centre Y, width
        // and height clip. Alpha is 1200 against 800.
        setRectCenterXStiffness(getFloat("persist.rect.centerx.stiffness", 500f));
        setRectCenterYStiffness(getFloat("persist.rect.centery.stiffness", 500f));
        setRectWidthStiffness(getFloat("persist.rect.width.stiffness", 500f));
        setRectHeightClipProgressStiffness(
                getFloat("persist.rect.heightclipprogress.stiffness", 500f));
        setRectAlphaStiffness(getFloat("persist.rect.alpha.stiffness", 1200f));

        setRectCornerRadiusDampingRatio(
                getFloat("persist.rect.cornerradius.dampingradio", 1.1f));
        setRectLauncherScaleDampingRatio(
                getFloat("persist.rect.launcherscale.dampingradio", 1.1f));
        setRectWallpaperScaleDampingRatio(
                getFloat("persist.rect.wallpaperscale.dampingradio", 1.1f));
        setRectDynamicBlurClarityDumpingRatio(
                getFloat("persist.rect.blurclarity.dampingradio", 1.1f));

        // Corner radius stiffness (950) and blur (350) equal ComfortSelriLioProvider. Launcher
        // scale 400 and wallpaper scale 330 are higher than its 150 to 200.
        setRectCornerRadiusStiffness(getFloat("persist.rect.cornerradius.stiffness", 950));
        setRectLauncherScaleStiffness(getFloat("persist.rect.launcherscale.stiffness", 400));
        setRectWallpaperScaleStiffness(getFloat("persist.rect.wallpaperscale.stiffness", 330));
        setRectDynamicBlurClarityStiffness(
                getFloat("persist.rect.blurclarity.stiffness", 350f));

        setIconProgressPathInterpolatorX1(getFloat("persist.iconprogress.controlx1", 0.4f));
        setIconProgressPathInterpolatorY1(getFloat("persist.iconprogress.controly1", 0.0f));
        setIconProgressPathInterpolatorX2(getFloat("persist.iconprogress.controlx2", 0.4f));
        setIconProgressPathInterpolatorY2(getFloat("persist.iconprogress.controly2", 1.0f));

        // The alpha start delay of 80 is shorter than the 120 used by ComfortSelriLioProvider.
        setRectAlphaStartDelayTime(getLong("persist.rect.alpha.start.time", 80));

        setRectStartBlurClarity(getFloat("persist.rect.blurclarity.start", 0.6f));
        setRectHeightClipProgressStartDelayTime(
                getLong("persist.rect.heightclipprogress.start.time", 0));

        setRectScaleMinimum(getFloat("persist.rect.scale.minimum", 0.2f));

        // The bigger square weight, 0.06, is twice the rectangle weight of 0.03, the same
        // one-to-two ratio as the Comfort providers.
        setIconWeightDefaultSquare(getFloat("persist.icon.weight.default.square", 0.0f));
        setIconWeightHorizontalRectangle(
                getFloat("persist.icon.weight.horizontal.rectangle", 0.03f));
        setIconWeightVerticalRectangle(getFloat("persist.icon.weight.vertical.rectangle", 0.03f));
        setIconWeightBiggerSquare(getFloat("persist.icon.weight.bigger.square", 0.06f));

        setRectStartVelocityWidthRatio(
                getFloat("persist.rect.start.velocity.width.ratio", 1.0f));

        // This is the only value that abEnable changes here: 1.1 when it is set, 1.15 otherwise.
        if (abEnable) {
            setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.1f));
        } else {
            setRectWallpaperStartScale(getFloat("persist.rect.wallpaper.startscale", 1.15f));
        }
    }
}
