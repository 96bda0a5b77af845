/*
 * Picks the spring parameters for a right-side rectangle animation, in either its open or its
 * close direction. The constructor asks BackHomeAnimationHelper for a strategy number once. It
 * then calls exactly one of four private init methods, and each overwrites the same thirteen
 * inherited fields: the alpha start delay, plus a damping ratio and a stiffness for alpha, center
 * X, center Y, width, height clip and corner radius. Each value comes from the inherited getFloat
 * or getLong, called with a key and a literal. The keys are identical in every tier, so the tiers
 * differ only in those literals. The four float constants at the end hold the alpha endpoints for
 * opening and closing.
 */
package com.android.quickstep.gesture.selrilio;

import com.android.quickstep.BackHomeAnimationHelper;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;

import launcher.monster.MonsterModeManager;

/**
 * Inherits the parameter fields and getFloat/getLong from SelriLioProvider. The implicit super()
 * runs before the constructor body, so the base class's own initial values exist first. The chosen
 * init method then overwrites thirteen of them and leaves any other base fields as they were.
 */
public class RightSideAnimProvider extends SelriLioProvider{

    /**
     * isOpenAnim only chooses the branch inside the selected init method and plays no part in
     * choosing the tier.
     */
    public RightSideAnimProvider(boolean isOpenAnim) {
        // The strategy is read once per construction, so a later change in the helper's strategy
        // only affects providers created after it.
        int strategy = BackHomeAnimationHelper.getInstance(LauncherApplication.getInstance()).getStrategy();
        // Strategy 3 selects comfort, 2 medium and 1 fast params; anything else falls back to medium.
        if (strategy == 3) {
            initComfortParams(isOpenAnim);
        } else if (strategy == 2) {
            initMediumParams(isOpenAnim);
        } else if (strategy == 1) {
            // Only the fast tier looks at power state. Monster mode is checked first, and when it
            // is true the || short-circuits, so isUltraPowerSave is not called. Either condition
            // swaps in the monster-fast set, which is softer (for example, an open center
            // stiffness of 400 instead of 700).
            if (MonsterModeManager.getInstance().isMonsterMode() || LauncherSettingsObserver.getInstance().isUltraPowerSave()) {
                initMonsterFastParams(isOpenAnim);
            } else {
                initFastParams(isOpenAnim);
            }
        } else {
            initMediumParams(isOpenAnim);
        }
    }

    /**
     * Comfort is the slowest of the three regular tiers. Its open geometry springs use stiffness
     * 300 and its close ones 500, all at damping ratio 1, which in spring terms settles without
     * overshoot.
     */
    private void initComfortParams(boolean isOpenAnim) {
        // The open branch brings alpha in almost at once (delay 1, stiffness 10000) while the
        // geometry moves. This alpha setup is identical in comfort, medium and fast.
        if (isOpenAnim) {
            rectAlphaStartDelayTime = getLong("right.side.open.persist.rect.ALPHA.start.time", 1L);
            rectAlphaDampingRatio = getFloat("right.side.open.persist.rect.ALPHA.damping.ratio", 1f);
            rectAlphaStiffness = getFloat("right.side.open.persist.rect.ALPHA.stiffness", 10000f);

            rectCenterXDampingRatio = getFloat("right.side.open.persist.rect.CENTER.X.damping.ratio", 1f);
            rectCenterXStiffness = getFloat("right.side.open.persist.rect.CENTER.X.stiffness", 300f);

            rectCenterYDampingRatio = getFloat("right.side.open.persist.rect.CENTER.Y.damping.ratio", 1f);
            rectCenterYStiffness = getFloat("right.side.open.persist.rect.CENTER.Y.stiffness", 300f);

            rectWidthDampingRatio = getFloat("right.side.open.persist.rect.WIDTH.damping.ratio", 1f);
            rectWidthStiffness = getFloat("right.side.open.persist.rect.WIDTH.stiffness", 300f);

            rectHeightClipProgressDampingRatio = getFloat("right.side.open.persist.rect.HEIGHT.CLIP.damping.ratio", 1f);
            rectHeightClipProgressStiffness = getFloat("right.side.open.persist.rect.HEIGHT.CLIP.stiffness", 300f);

            rectCornerRadiusDampingRatio = getFloat("right.side.open.persist.rect.CORNER.RADIUS.damping.ratio", 1f);
            rectCornerRadiusStiffness = getFloat("right.side.open.persist.rect.CORNER.RADIUS.stiffness", 300f);
        } else {
            // Closing holds alpha back with a start delay of 500 and a softer stiffness of 1000,
            // so the geometry springs get going before the fade. Comfort, medium and fast share
            // these three alpha values.
            rectAlphaStartDelayTime = getLong("right.side.close.persist.rect.ALPHA.start.time", 500L);
            rectAlphaDampingRatio = getFloat("right.side.close.persist.rect.ALPHA.damping.ratio", 1f);
            rectAlphaStiffness = getFloat("right.side.close.persist.rect.ALPHA.stiffness", 1000f);

            rectCenterXDampingRatio = getFloat("right.side.close.persist.rect.CENTER.X.damping.ratio", 1f);
            rectCenterXStiffness = getFloat("right.side.close.persist.rect.CENTER.X.stiffness", 500f);

            rectCenterYDampingRatio = getFloat("right.side.close.persist.rect.CENTER.Y.damping.ratio", 1f);
            rectCenterYStiffness = getFloat("right.side.close.persist.rect.CENTER.Y.stiffness", 500f);

            rectWidthDampingRatio = getFloat("right.side.close.persist.rect.WIDTH.damping.ratio", 1f);
            rectWidthStiffness = getFloat("right.side.close.persist.rect.WIDTH.stiffness", 500f);

            rectHeightClipProgressDampingRatio = getFloat("right.side.close.persist.rect.HEIGHT.CLIP.damping.ratio", 1f);
            rectHeightClipProgressStiffness = getFloat("right.side.close.persist.rect.HEIGHT.CLIP.stiffness", 500f);

            rectCornerRadiusDampingRatio = getFloat("right.side.close.persist.rect.CORNER.RADIUS.damping.ratio", 1f);
            rectCornerRadiusStiffness = getFloat("right.side.close.persist.rect.CORNER.RADIUS.stiffness", 500f);
        }
    }

    /**
     * Same layout as comfort, but with stiffer geometry springs: 700 when opening and 900 when
     * closing, against 300 and 500 in comfort. In each regular tier the close stiffness is 200
     * above the open one.
     */
    private void initFastParams(boolean isOpenAnim) {
        if (isOpenAnim) {
            rectAlphaStartDelayTime = getLong("right.side.open.persist.rect.ALPHA.start.time", 1L);
            rectAlphaDampingRatio = getFloat("right.side.open.persist.rect.ALPHA.damping.ratio", 1f);
            rectAlphaStiffness = getFloat("right.side.open.persist.rect.ALPHA.stiffness", 10000f);

            rectCenterXDampingRatio = getFloat("right.side.open.persist.rect.CENTER.X.damping.ratio", 1f);
            rectCenterXStiffness = getFloat("right.side.open.persist.rect.CENTER.X.stiffness", 700f);

            rectCenterYDampingRatio = getFloat("right.side.open.persist.rect.CENTER.Y.damping.ratio", 1f);
            rectCenterYStiffness = getFloat("right.side.open.persist.rect.CENTER.Y.stiffness", 700f);

            rectWidthDampingRatio = getFloat("right.side.open.persist.rect.WIDTH.damping.ratio", 1f);
            rectWidthStiffness = getFloat("right.side.open.persist.rect.WIDTH.stiffness", 700f);

            rectHeightClipProgressDampingRatio = getFloat("right.side.open.persist.rect.HEIGHT.CLIP.damping.ratio", 1f);
            rectHeightClipProgressStiffness = getFloat("right.side.open.persist.rect.HEIGHT.CLIP.stiffness", 700f);

            rectCornerRadiusDampingRatio = getFloat("right.side.open.persist.rect.CORNER.RADIUS.damping.ratio", 1.0f);
            rectCornerRadiusStiffness = getFloat("right.side.open.persist.rect.CORNER.RADIUS.stiffness", 700f);
        } else {
            rectAlphaStartDelayTime = getLong("right.side.close.persist.rect.ALPHA.start.time", 500L);
            rectAlphaDampingRatio = getFloat("right.side.close.persist.rect.ALPHA.damping.ratio", 1f);
            rectAlphaStiffness = getFloat("right.side.close.persist.rect.ALPHA.stiffness", 1000f);

            rectCenterXDampingRatio = getFloat("right.side.close.persist.rect.CENTER.X.damping.ratio", 1f);
            rectCenterXStiffness = getFloat("right.side.close.persist.rect.CENTER.X.stiffness", 900f);

            rectCenterYDampingRatio = getFloat("right.side.close.persist.rect.CENTER.Y.damping.ratio", 1f);
            rectCenterYStiffness = getFloat("right.side.close.persist.rect.CENTER.Y.stiffness", 900f);

            rectWidthDampingRatio = getFloat("right.side.close.persist.rect.WIDTH.damping.ratio", 1f);
            rectWidthStiffness = getFloat("right.side.close.persist.rect.WIDTH.stiffness", 900f);

            rectHeightClipProgressDampingRatio = getFloat("right.side.close.persist.rect.HEIGHT.CLIP.damping.ratio", 1f);
            rectHeightClipProgressStiffness = getFloat("right.side.close.persist.rect.HEIGHT.CLIP.stiffness", 900f);

            rectCornerRadiusDampingRatio = getFloat("right.side.close.persist.rect.CORNER.RADIUS.damping.ratio", 1f);
            rectCornerRadiusStiffness = getFloat("right.side.close.persist.rect.CORNER.RADIUS.stiffness", 900f);
        }
    }

    /**
     * Medium sits between the other two, with geometry stiffness 500 when opening and 700 when
     * closing. The constructor reaches this method from two branches, so editing these literals
     * changes both strategy 2 and the unmatched-strategy case.
     */
    private void initMediumParams(boolean isOpenAnim) {
        if (isOpenAnim) {
            rectAlphaStartDelayTime = getLong("right.side.open.persist.rect.ALPHA.start.time", 1L);
            rectAlphaDampingRatio = getFloat("right.side.open.persist.rect.ALPHA.damping.ratio", 1f);
            rectAlphaStiffness = getFloat("right.side.open.persist.rect.ALPHA.stiffness", 10000f);

            rectCenterXDampingRatio = getFloat("right.side.open.persist.rect.CENTER.X.damping.ratio", 1f);
            rectCenterXStiffness = getFloat("right.side.open.persist.rect.CENTER.X.stiffness", 500f);

            rectCenterYDampingRatio = getFloat("right.side.open.persist.rect.CENTER.Y.damping.ratio", 1f);
            rectCenterYStiffness = getFloat("right.side.open.persist.rect.CENTER.Y.stiffness", 500f);

            rectWidthDampingRatio = getFloat("right.side.open.persist.rect.WIDTH.damping.ratio", 1f);
            rectWidthStiffness = getFloat("right.side.open.persist.rect.WIDTH.stiffness", 500f);

            rectHeightClipProgressDampingRatio = getFloat("right.side.open.persist.rect.HEIGHT.CLIP.damping.ratio", 1f);
            rectHeightClipProgressStiffness = getFloat("right.side.open.persist.rect.HEIGHT.CLIP.stiffness", 500f);

            rectCornerRadiusDampingRatio = getFloat("right.side.open.persist.rect.CORNER.RADIUS.damping.ratio", 1f);
            rectCornerRadiusStiffness = getFloat("right.side.open.persist.rect.CORNER.RADIUS.stiffness", 500f);
        } else {
            rectAlphaStartDelayTime = getLong("right.side.close.persist.rect.ALPHA.start.time", 500L);
            rectAlphaDampingRatio = getFloat("right.side.close.persist.rect.ALPHA.damping.ratio", 1f);
            rectAlphaStiffness = getFloat("right.side.close.persist.rect.ALPHA.stiffness", 1000f);

            rectCenterXDampingRatio = getFloat("right.side.close.persist.rect.CENTER.X.damping.ratio", 1f);
            rectCenterXStiffness = getFloat("right.side.close.persist.rect.CENTER.X.stiffness", 700f);

            rectCenterYDampingRatio = getFloat("right.side.close.persist.rect.CENTER.Y.damping.ratio", 1f);
            rectCenterYStiffness = getFloat("right.side.close.persist.rect.CENTER.Y.stiffness", 700f);

            rectWidthDampingRatio = getFloat("right.side.close.persist.rect.WIDTH.damping.ratio", 1f);
            rectWidthStiffness = getFloat("right.side.close.persist.rect.WIDTH.stiffness", 700f);

            rectHeightClipProgressDampingRatio = getFloat("right.side.close.persist.rect.HEIGHT.CLIP.damping.ratio", 1f);
            rectHeightClipProgressStiffness = getFloat("right.side.close.persist.rect.HEIGHT.CLIP.stiffness", 700f);

            rectCornerRadiusDampingRatio = getFloat("right.side.close.persist.rect.CORNER.RADIUS.damping.ratio", 1f);
            rectCornerRadiusStiffness = getFloat("right.side.close.persist.rect.CORNER.RADIUS.stiffness", 700f);
        }
    }

    /**
     * Used only for strategy 1 under monster mode or ultra power save. It is the only set with
     * damping ratios below 1. Opening geometry springs at 0.8 with stiffness 400 can overshoot
     * slightly, and alpha uses 0.9 in both directions.
     */
    private void initMonsterFastParams(boolean isOpenAnim) {
        if (isOpenAnim) {
            // Opening alpha starts with delay 0 and stiffness 700, far softer than the 10000 in
            // the regular tiers, so the fade spreads over more of the motion.
            rectAlphaStartDelayTime = getLong("right.side.open.persist.rect.ALPHA.start.time", 0L);
            rectAlphaDampingRatio = getFloat("right.side.open.persist.rect.ALPHA.damping.ratio", 0.9f);
            rectAlphaStiffness = getFloat("right.side.open.persist.rect.ALPHA.stiffness", 700f);

            rectCenterXDampingRatio = getFloat("right.side.open.persist.rect.CENTER.X.damping.ratio", 0.8f);
            rectCenterXStiffness = getFloat("right.side.open.persist.rect.CENTER.X.stiffness", 400f);

            rectCenterYDampingRatio = getFloat("right.side.open.persist.rect.CENTER.Y.damping.ratio", 0.8f);
            rectCenterYStiffness = getFloat("right.side.open.persist.rect.CENTER.Y.stiffness", 400f);

            rectWidthDampingRatio = getFloat("right.side.open.persist.rect.WIDTH.damping.ratio", 0.8f);
            rectWidthStiffness = getFloat("right.side.open.persist.rect.WIDTH.stiffness", 400f);

            rectHeightClipProgressDampingRatio = getFloat("right.side.open.persist.rect.HEIGHT.CLIP.damping.ratio", 0.8f);
            rectHeightClipProgressStiffness = getFloat("right.side.open.persist.rect.HEIGHT.CLIP.stiffness", 400f);

            rectCornerRadiusDampingRatio = getFloat("right.side.open.persist.rect.CORNER.RADIUS.damping.ratio", 0.8f);
            rectCornerRadiusStiffness = getFloat("right.side.open.persist.rect.CORNER.RADIUS.stiffness", 400f);
        } else {
            // Closing shortens the alpha delay to 100 (from 500) but drops its stiffness to 150.
            // Geometry uses 350 at damping 1, which is lower than the close geometry stiffness of
            // every regular tier (500, 700, 900).
            rectAlphaStartDelayTime = getLong("right.side.close.persist.rect.ALPHA.start.time", 100L);
            rectAlphaDampingRatio = getFloat("right.side.close.persist.rect.ALPHA.damping.ratio", 0.9f);
            rectAlphaStiffness = getFloat("right.side.close.persist.rect.ALPHA.stiffness", 150f);

            rectCenterXDampingRatio = getFloat("right.side.close.persist.rect.CENTER.X.damping.ratio", 1f);
            rectCenterXStiffness = getFloat("right.side.close.persist.rect.CENTER.X.stiffness", 350f);

            rectCenterYDampingRatio = getFloat("right.side.close.persist.rect.CENTER.Y.damping.ratio", 1f);
            rectCenterYStiffness = getFloat("right.side.close.persist.rect.CENTER.Y.stiffness", 350f);

            rectWidthDampingRatio = getFloat("right.side.close.persist.rect.WIDTH.damping.ratio", 1f);
            rectWidthStiffness = getFloat("right.side.close.persist.rect.WIDTH.stiffness", 350f);

            rectHeightClipProgressDampingRatio = getFloat("right.side.close.persist.rect.HEIGHT.CLIP.damping.ratio", 1f);
            rectHeightClipProgressStiffness = getFloat("right.side.close.persist.rect.HEIGHT.CLIP.stiffness", 350f);

            rectCornerRadiusDampingRatio = getFloat("right.side.close.persist.rect.CORNER.RADIUS.damping.ratio", 1f);
            rectCornerRadiusStiffness = getFloat("right.side.close.persist.rect.CORNER.RADIUS.stiffness", 350f);
        }
    }

    /**
     * Alpha endpoints: opening goes from 0 to 1 and closing from 1 to 0, so each pair is the
     * reverse of the other.
     */
    public static final float OPEN_WINDOW_START_ALPHA_RIGHTSIDE = 0f;
    public static final float OPEN_WINDOW_END_ALPHA_RIGHTSIDE = 1f;
    public static final float CLOSE_WINDOW_START_ALPHA_RIGHTSIDE = 1f;
    public static final float CLOSE_WINDOW_END_ALPHA_RIGHTSIDE = 0f;
}
