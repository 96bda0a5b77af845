/*
 * Copies spring damping and stiffness values for one scene type from a provider onto a
 * RectFSpringAnim, scaling every stiffness by the current animation speed settings.
 * applySpringParams chooses the provider by direction and applies the six property springs and the
 * alpha start delay. It then applies one direction-specific extra and returns the provider.
 * computeSpringScale turns the transition and animator scales into the divisor.
 */
package launcher.transition;

import com.android.quickstep.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.utils.RectFSpringAnim;

import selrilio.provider.BaseSelriLioProvider;

import iconstyle.VivoAnimationUtils;

import log2.Logger;

public class SelriLioUtils {
    public static final String TAG = "d";

    /**
     * Opening animations read from BaseSelriLioProvider and closing ones from SelriLioProvider.
     * It returns null, with nothing applied, if the provider or the animation is null.
     */
    public static SelriLioProvider applySpringParams(RectFSpringAnim rectFSpringAnim, int sceneType, boolean isOpen) {
        SelriLioProvider selriLioProvider;
        if (isOpen) {
            selriLioProvider = BaseSelriLioProvider.getInstanceBySceneType(sceneType);
        } else {
            selriLioProvider = SelriLioProvider.getInstanceBySceneType(sceneType);
        }
        if (selriLioProvider == null || rectFSpringAnim == null) {
            Logger.e(TAG, "setAnimParams selriLioProvider is null");
            return null;
        }

        // Dividing the stiffness slows the springs: with a scale of 2, a stiffness of 800 becomes
        // 400. The damping ratios pass through unchanged.
        float springScale = computeSpringScale();
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, selriLioProvider.getRectCenterXDampingRatio(), selriLioProvider.getRectCenterXStiffness() / springScale);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, selriLioProvider.getRectCenterYDampingRatio(), selriLioProvider.getRectCenterYStiffness() / springScale);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_WIDTH, selriLioProvider.getRectWidthDampingRatio(), selriLioProvider.getRectWidthStiffness() / springScale);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS, selriLioProvider.getRectHeightClipProgressDampingRatio(), selriLioProvider.getRectHeightClipProgressStiffness() / springScale);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_ALPHA, selriLioProvider.getRectAlphaDampingRatio(), selriLioProvider.getRectAlphaStiffness() / springScale);
        rectFSpringAnim.setSpringParams(RectFSpringAnim.RECT_CORNER_RADIUS, selriLioProvider.getRectCornerRadiusDampingRatio(), selriLioProvider.getRectCornerRadiusStiffness() / springScale);
        rectFSpringAnim.setAlphaStartDelayTime(selriLioProvider.getRectAlphaStartDelayTime());
        // These logs print only the damping ratios and the alpha delay, not the stiffness values.
        Logger.d("SpringParams", "isOpen = " + isOpen);
        Logger.d("SpringParams", "getRectCenterXDampingRatio = " + selriLioProvider.getRectCenterXDampingRatio());
        Logger.d("SpringParams", "getRectCenterYDampingRatio = " + selriLioProvider.getRectCenterYDampingRatio());
        Logger.d("SpringParams", "getRectWidthDampingRatio = " + selriLioProvider.getRectWidthDampingRatio());
        Logger.d("SpringParams", "getRectHeightClipProgressDampingRatio = " + selriLioProvider.getRectHeightClipProgressDampingRatio());
        Logger.d("SpringParams", "getRectAlphaDampingRatio = " + selriLioProvider.getRectAlphaDampingRatio());
        Logger.d("SpringParams", "getRectCornerRadiusDampingRatio = " + selriLioProvider.getRectCornerRadiusDampingRatio());
        Logger.d("SpringParams", "getRectAlphaStartDelayTime = " + selriLioProvider.getRectAlphaStartDelayTime());
        // Only opening animations delay the height-clip spring. Closing ones instead set the
        // fourth of six minimum-visible-change values from the provider, and 0 for the other five.
        if (isOpen) {
            rectFSpringAnim.setHeightClipProgressStartDelayTime(selriLioProvider.getRectHeightClipProgressStartDelayTime());
        } else {
            rectFSpringAnim.setSpringMinimumVisibleChange(0.0f, 0.0f, 0.0f, selriLioProvider.getHeightClipProgressMinVisibleChange(), 0.0f, 0.0f);
        }
        return selriLioProvider;
    }

    public static float computeSpringScale() {
        float realTransitionScale = VivoAnimationUtils.getInstance().getTransitionScale();
        float animatorScale = VivoAnimationUtils.getInstance().getAnimatorScale();
        float springScale = realTransitionScale;
        // If animatorScale is 0, the transition scale is kept as it is. Below the animator scale
        // the result is 1, and equal to it the result is the transition scale itself, not 1. Above
        // it the result is the ratio, so 3 over 1.5 gives 2, while 2 and 2 also gives 2.
        if (animatorScale != 0.0f) {
            springScale = realTransitionScale < animatorScale ? 1.0f : realTransitionScale / animatorScale;
            if (realTransitionScale == animatorScale) {
                springScale = realTransitionScale;
            }
        }
        // A transition scale of 0 always yields 1, so the result is never 0 and the stiffness
        // division in applySpringParams never divides by zero.
        if (realTransitionScale == 0.0f) {
            return 1.0f;
        }
        return springScale;
    }
}
