/*
 * Sets the window-rect animation parameters for a right-side transition, choosing one of four
 * literal sets from the back-home animation strategy and the open flag. The constructor reads the
 * strategy once, then calls exactly one private init method, which calls the thirteen inherited
 * setters for the chosen direction. All four init methods use the same key strings for a given
 * direction; only the literal passed beside each key changes, so the strategy never changes which
 * keys are looked up.
 */
package com.android.quickstep.vivo.gesture.selrilio;

import com.android.quickstep.vivo.BackHomeAnimationHelper;
import com.evmerel.launcher2.LauncherApplication;
import launcher.monster.MonsterModeManager;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;

/**
 * All configuration happens in the constructor; no method in this class changes the values
 * afterwards.
 */
public class RightSideAnimProvider extends SelriLioProvider {

    /**
     * Alpha endpoints for the two directions: opening runs from 0.0 to 1.0, and closing mirrors it
     * from 1.0 to 0.0.
     */
    public static final float OPEN_WINDOW_START_ALPHA_RIGHTSIDE = 0.0f;
    public static final float OPEN_WINDOW_END_ALPHA_RIGHTSIDE = 1.0f;
    public static final float CLOSE_WINDOW_START_ALPHA_RIGHTSIDE = 1.0f;
    public static final float CLOSE_WINDOW_END_ALPHA_RIGHTSIDE = 0.0f;

    /**
     * Picks the parameter set from the back-home animation strategy:
     * 3 uses the comfort set, 2 the medium set, 1 the fast set; anything else falls back to medium.
     */
    public RightSideAnimProvider(boolean open) {
        // The strategy is read once per construction, so a provider built before the strategy
        // changes keeps the parameter set it chose.
        int strategy = BackHomeAnimationHelper.getInstance(LauncherApplication.a()).getStrategy();
        // Example: strategy 2 calls initMediumParams(open), so with open true the center X literal
        // is 500; a value such as 0 or 4 lands in the final else and gets that same medium set.
        if (strategy == 3) {
            initComfortParams(open);
        } else if (strategy == 2) {
            initMediumParams(open);
        } else if (strategy == 1) {
            // Both checks are evaluated only for strategy 1, and because || short-circuits, the
            // second is not called when the first returns true.
            if (MonsterModeManager.a().b() || LauncherSettingsObserver.a().e()) {
                // either flag switches the fast strategy to the monster fast parameters
                initMonsterFastParams(open);
            } else {
                initFastParams(open);
            }

        } else {
            initMediumParams(open);
        }
    }

    /**
     * Comfort set, the slowest of the three strategy tiers: geometry stiffness is 300 when opening
     * and 500 when closing, against 500/700 in medium and 700/900 in fast. All damping ratios are
     * 1, which for a spring means it settles without overshoot.
     */
    private void initComfortParams(boolean open) {
        if (open) {
            // Opening gives alpha a delay literal of 1 and stiffness 10000, far above the
            // geometry's 300, so if these drive springs the fade completes well before the rect
            // stops moving. Comfort, medium and fast share these alpha literals.
            setRectAlphaStartDelayTime(getLong("right.side.open.persist.rect.ALPHA.start.time", 1));
            setRectAlphaDampingRatio(getFloat("right.side.open.persist.rect.ALPHA.damping.ratio", 1.0f));
            setRectAlphaStiffness(getFloat("right.side.open.persist.rect.ALPHA.stiffness", 10000));
            setRectCenterXDampingRatio(getFloat("right.side.open.persist.rect.CENTER.X.damping.ratio", 1));
            // Worked example: strategy 3 with open true sets center X stiffness from the 300
            // literal here, while strategy 1 with both checks failing reaches 700 for the same key
            // in initFastParams.
            setRectCenterXStiffness(getFloat("right.side.open.persist.rect.CENTER.X.stiffness", 300));
            setRectCenterYDampingRatio(getFloat("right.side.open.persist.rect.CENTER.Y.damping.ratio", 1));
            setRectCenterYStiffness(getFloat("right.side.open.persist.rect.CENTER.Y.stiffness", 300));
            setRectWidthDampingRatio(getFloat("right.side.open.persist.rect.WIDTH.damping.ratio", 1));
            setRectWidthStiffness(getFloat("right.side.open.persist.rect.WIDTH.stiffness", 300));
            setRectHeightClipProgressDampingRatio(getFloat("right.side.open.persist.rect.HEIGHT.CLIP.damping.ratio", 1));
            setRectHeightClipProgressStiffness(getFloat("right.side.open.persist.rect.HEIGHT.CLIP.stiffness", 300));
            setRectCornerRadiusDampingRatio(getFloat("right.side.open.persist.rect.CORNER.RADIUS.damping.ratio", 1));
            setRectCornerRadiusStiffness(getFloat("right.side.open.persist.rect.CORNER.RADIUS.stiffness", 300));
        } else {
            // Closing uses a delay literal of 500 and alpha stiffness 1000 in the comfort, medium
            // and fast sets alike; only the geometry stiffness distinguishes them.
            setRectAlphaStartDelayTime(getLong("right.side.close.persist.rect.ALPHA.start.time", 500));
            setRectAlphaDampingRatio(getFloat("right.side.close.persist.rect.ALPHA.damping.ratio", 1.0f));
            setRectAlphaStiffness(getFloat("right.side.close.persist.rect.ALPHA.stiffness", 1000));
            setRectCenterXDampingRatio(getFloat("right.side.close.persist.rect.CENTER.X.damping.ratio", 1));
            setRectCenterXStiffness(getFloat("right.side.close.persist.rect.CENTER.X.stiffness", 500));
            setRectCenterYDampingRatio(getFloat("right.side.close.persist.rect.CENTER.Y.damping.ratio", 1));
            setRectCenterYStiffness(getFloat("right.side.close.persist.rect.CENTER.Y.stiffness", 500));
            setRectWidthDampingRatio(getFloat("right.side.close.persist.rect.WIDTH.damping.ratio", 1));
            setRectWidthStiffness(getFloat("right.side.close.persist.rect.WIDTH.stiffness", 500));
            setRectHeightClipProgressDampingRatio(getFloat("right.side.close.persist.rect.HEIGHT.CLIP.damping.ratio", 1));
            setRectHeightClipProgressStiffness(getFloat("right.side.close.persist.rect.HEIGHT.CLIP.stiffness", 500));
            setRectCornerRadiusDampingRatio(getFloat("right.side.close.persist.rect.CORNER.RADIUS.damping.ratio", 1));
            setRectCornerRadiusStiffness(getFloat("right.side.close.persist.rect.CORNER.RADIUS.stiffness", 500));
        }
    }

    /**
     * Medium set, also reached for any unrecognised strategy: identical to comfort except that
     * every geometry stiffness rises by 200, to 500 when opening and 700 when closing.
     */
    private void initMediumParams(boolean open) {
        if (open) {
            setRectAlphaStartDelayTime(getLong("right.side.open.persist.rect.ALPHA.start.time", 1));
            setRectAlphaDampingRatio(getFloat("right.side.open.persist.rect.ALPHA.damping.ratio", 1.0f));
            setRectAlphaStiffness(getFloat("right.side.open.persist.rect.ALPHA.stiffness", 10000));
            setRectCenterXDampingRatio(getFloat("right.side.open.persist.rect.CENTER.X.damping.ratio", 1));
            setRectCenterXStiffness(getFloat("right.side.open.persist.rect.CENTER.X.stiffness", 500));
            setRectCenterYDampingRatio(getFloat("right.side.open.persist.rect.CENTER.Y.damping.ratio", 1));
            setRectCenterYStiffness(getFloat("right.side.open.persist.rect.CENTER.Y.stiffness", 500));
            setRectWidthDampingRatio(getFloat("right.side.open.persist.rect.WIDTH.damping.ratio", 1));
            setRectWidthStiffness(getFloat("right.side.open.persist.rect.WIDTH.stiffness", 500));
            setRectHeightClipProgressDampingRatio(getFloat("right.side.open.persist.rect.HEIGHT.CLIP.damping.ratio", 1));
            setRectHeightClipProgressStiffness(getFloat("right.side.open.persist.rect.HEIGHT.CLIP.stiffness", 500));
            setRectCornerRadiusDampingRatio(getFloat("right.side.open.persist.rect.CORNER.RADIUS.damping.ratio", 1));
            setRectCornerRadiusStiffness(getFloat("right.side.open.persist.rect.CORNER.RADIUS.stiffness", 500));
        } else {
            setRectAlphaStartDelayTime(getLong("right.side.close.persist.rect.ALPHA.start.time", 500));
            setRectAlphaDampingRatio(getFloat("right.side.close.persist.rect.ALPHA.damping.ratio", 1.0f));
            setRectAlphaStiffness(getFloat("right.side.close.persist.rect.ALPHA.stiffness", 1000));
            setRectCenterXDampingRatio(getFloat("right.side.close.persist.rect.CENTER.X.damping.ratio", 1));
            setRectCenterXStiffness(getFloat("right.side.close.persist.rect.CENTER.X.stiffness", 700));
            setRectCenterYDampingRatio(getFloat("right.side.close.persist.rect.CENTER.Y.damping.ratio", 1));
            setRectCenterYStiffness(getFloat("right.side.close.persist.rect.CENTER.Y.stiffness", 700));
            setRectWidthDampingRatio(getFloat("right.side.close.persist.rect.WIDTH.damping.ratio", 1));
            setRectWidthStiffness(getFloat("right.side.close.persist.rect.WIDTH.stiffness", 700));
            setRectHeightClipProgressDampingRatio(getFloat("right.side.close.persist.rect.HEIGHT.CLIP.damping.ratio", 1));
            setRectHeightClipProgressStiffness(getFloat("right.side.close.persist.rect.HEIGHT.CLIP.stiffness", 700));
            setRectCornerRadiusDampingRatio(getFloat("right.side.close.persist.rect.CORNER.RADIUS.damping.ratio", 1));
            setRectCornerRadiusStiffness(getFloat("right.side.close.persist.rect.CORNER.RADIUS.stiffness", 700));
        }
    }

    /**
     * Fast set: geometry stiffness is another 200 above medium, giving 700 when opening and 900
     * when closing, with the same alpha literals and damping ratio 1 throughout.
     */
    private void initFastParams(boolean open) {
        if (open) {
            setRectAlphaStartDelayTime(getLong("right.side.open.persist.rect.ALPHA.start.time", 1));
            setRectAlphaDampingRatio(getFloat("right.side.open.persist.rect.ALPHA.damping.ratio", 1.0f));
            setRectAlphaStiffness(getFloat("right.side.open.persist.rect.ALPHA.stiffness", 10000));
            setRectCenterXDampingRatio(getFloat("right.side.open.persist.rect.CENTER.X.damping.ratio", 1));
            setRectCenterXStiffness(getFloat("right.side.open.persist.rect.CENTER.X.stiffness", 700));
            setRectCenterYDampingRatio(getFloat("right.side.open.persist.rect.CENTER.Y.damping.ratio", 1));
            setRectCenterYStiffness(getFloat("right.side.open.persist.rect.CENTER.Y.stiffness", 700));
            setRectWidthDampingRatio(getFloat("right.side.open.persist.rect.WIDTH.damping.ratio", 1));
            setRectWidthStiffness(getFloat("right.side.open.persist.rect.WIDTH.stiffness", 700));
            setRectHeightClipProgressDampingRatio(getFloat("right.side.open.persist.rect.HEIGHT.CLIP.damping.ratio", 1));
            setRectHeightClipProgressStiffness(getFloat("right.side.open.persist.rect.HEIGHT.CLIP.stiffness", 700));
            setRectCornerRadiusDampingRatio(getFloat("right.side.open.persist.rect.CORNER.RADIUS.damping.ratio", 1));
            setRectCornerRadiusStiffness(getFloat("right.side.open.persist.rect.CORNER.RADIUS.stiffness", 700));
        } else {
            setRectAlphaStartDelayTime(getLong("right.side.close.persist.rect.ALPHA.start.time", 500));
            setRectAlphaDampingRatio(getFloat("right.side.close.persist.rect.ALPHA.damping.ratio", 1.0f));
            setRectAlphaStiffness(getFloat("right.side.close.persist.rect.ALPHA.stiffness", 1000));
            setRectCenterXDampingRatio(getFloat("right.side.close.persist.rect.CENTER.X.damping.ratio", 1));
            setRectCenterXStiffness(getFloat("right.side.close.persist.rect.CENTER.X.stiffness", 900));
            setRectCenterYDampingRatio(getFloat("right.side.close.persist.rect.CENTER.Y.damping.ratio", 1));
            setRectCenterYStiffness(getFloat("right.side.close.persist.rect.CENTER.Y.stiffness", 900));
            setRectWidthDampingRatio(getFloat("right.side.close.persist.rect.WIDTH.damping.ratio", 1));
            setRectWidthStiffness(getFloat("right.side.close.persist.rect.WIDTH.stiffness", 900));
            setRectHeightClipProgressDampingRatio(getFloat("right.side.close.persist.rect.HEIGHT.CLIP.damping.ratio", 1));
            setRectHeightClipProgressStiffness(getFloat("right.side.close.persist.rect.HEIGHT.CLIP.stiffness", 900));
            setRectCornerRadiusDampingRatio(getFloat("right.side.close.persist.rect.CORNER.RADIUS.damping.ratio", 1));
            setRectCornerRadiusStiffness(getFloat("right.side.close.persist.rect.CORNER.RADIUS.stiffness", 900));
        }
    }

    /**
     * Monster fast set, used in place of the fast set when either check in the constructor passes.
     * Unlike the three tiers, it drops several damping ratios below 1 and uses lower stiffness
     * than the fast set in both directions.
     */
    private void initMonsterFastParams(boolean open) {
        if (open) {
            // Opening gives alpha a delay literal of 0 instead of 1, with damping 0.9 and
            // stiffness 700 rather than 1.0 and 10000.
            setRectAlphaStartDelayTime(getLong("right.side.open.persist.rect.ALPHA.start.time", 0));
            setRectAlphaDampingRatio(getFloat("right.side.open.persist.rect.ALPHA.damping.ratio", 0.9f));
            setRectAlphaStiffness(getFloat("right.side.open.persist.rect.ALPHA.stiffness", 700));
            // Geometry damping of 0.8 is below 1, so a spring driven by it overshoots slightly
            // before settling. Its stiffness of 400 sits between the medium (500) and comfort
            // (300) open values.
            setRectCenterXDampingRatio(getFloat("right.side.open.persist.rect.CENTER.X.damping.ratio", 0.8f));
            setRectCenterXStiffness(getFloat("right.side.open.persist.rect.CENTER.X.stiffness", 400));
            setRectCenterYDampingRatio(getFloat("right.side.open.persist.rect.CENTER.Y.damping.ratio", 0.8f));
            setRectCenterYStiffness(getFloat("right.side.open.persist.rect.CENTER.Y.stiffness", 400));
            setRectWidthDampingRatio(getFloat("right.side.open.persist.rect.WIDTH.damping.ratio", 0.8f));
            setRectWidthStiffness(getFloat("right.side.open.persist.rect.WIDTH.stiffness", 400));
            setRectHeightClipProgressDampingRatio(getFloat("right.side.open.persist.rect.HEIGHT.CLIP.damping.ratio", 0.8f));
            setRectHeightClipProgressStiffness(getFloat("right.side.open.persist.rect.HEIGHT.CLIP.stiffness", 400));
            setRectCornerRadiusDampingRatio(getFloat("right.side.open.persist.rect.CORNER.RADIUS.damping.ratio", 0.8f));
            setRectCornerRadiusStiffness(getFloat("right.side.open.persist.rect.CORNER.RADIUS.stiffness", 400));
        } else {
            // Closing delays alpha by a literal of 100 rather than 500, and gives it damping 0.9
            // with stiffness 150, far softer than the 1000 used by the other three sets.
            setRectAlphaStartDelayTime(getLong("right.side.close.persist.rect.ALPHA.start.time", 100));
            setRectAlphaDampingRatio(getFloat("right.side.close.persist.rect.ALPHA.damping.ratio", 0.9f));
            setRectAlphaStiffness(getFloat("right.side.close.persist.rect.ALPHA.stiffness", 150));
            // Close geometry returns to damping 1 with stiffness 350, the lowest close stiffness
            // of the four sets, so in this set only alpha and the open geometry are underdamped.
            setRectCenterXDampingRatio(getFloat("right.side.close.persist.rect.CENTER.X.damping.ratio", 1));
            setRectCenterXStiffness(getFloat("right.side.close.persist.rect.CENTER.X.stiffness", 350));
            setRectCenterYDampingRatio(getFloat("right.side.close.persist.rect.CENTER.Y.damping.ratio", 1));
            setRectCenterYStiffness(getFloat("right.side.close.persist.rect.CENTER.Y.stiffness", 350));
            setRectWidthDampingRatio(getFloat("right.side.close.persist.rect.WIDTH.damping.ratio", 1));
            setRectWidthStiffness(getFloat("right.side.close.persist.rect.WIDTH.stiffness", 350));
            setRectHeightClipProgressDampingRatio(getFloat("right.side.close.persist.rect.HEIGHT.CLIP.damping.ratio", 1));
            setRectHeightClipProgressStiffness(getFloat("right.side.close.persist.rect.HEIGHT.CLIP.stiffness", 350));
            setRectCornerRadiusDampingRatio(getFloat("right.side.close.persist.rect.CORNER.RADIUS.damping.ratio", 1));
            setRectCornerRadiusStiffness(getFloat("right.side.close.persist.rect.CORNER.RADIUS.stiffness", 350));
        }
    }
}
