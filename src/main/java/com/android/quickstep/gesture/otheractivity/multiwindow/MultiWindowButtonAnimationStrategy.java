/*
 * Drives the multi-window button between its hidden, background-only, background-with-icon,
 * small-window-checked, unchecked and finishing looks. Each public entry point builds a fresh
 * background info and icon bean and fills their start values from the live view through
 * getCurrentValue. It then sets the end values, durations and interpolators for that transition
 * and hands both beans to the controller's startAnimationToStatus. The class itself keeps no state
 * between calls. Only startAnimationToFinish passes a completion callback; every other entry point
 * passes null.
 */
package com.android.quickstep.gesture.otheractivity.multiwindow;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.gesture.otheractivity.MultiGestureCalculator;
import com.android.quickstep.multiwindow.IMultiWindowBtnAnimStatusCallBack;
import com.android.quickstep.multiwindow.MultiWindowBaseBtnViewController;
import com.android.quickstep.multiwindow.MultiWindowBtnBackgroundInfo;
import com.android.quickstep.multiwindow.MultiWindowBtnViewConstants;
import com.android.quickstep.multiwindow.MultiWindowBtnViewIconBean;
import com.android.quickstep.multiwindow.MultiWindowRectangleView;
import com.evmerel.launcher2.LauncherApplication;

/**
 * All members are static; every call reads the controller and its rectangle view afresh instead of
 * caching anything here.
 */
public class MultiWindowButtonAnimationStrategy {

    private static final String TAG = "MultiWindowButtonAnimationStrategy";

    /**
     * 获取当前多窗口按钮View的状态
     */
    public static void getCurrentValue(MultiWindowBtnBackgroundInfo backgroundInfo,
                                       MultiWindowBtnViewIconBean iconBean,
                                       MultiWindowBaseBtnViewController controller) {
        // Start values are taken from the view as it is now, so a transition started while another
        // is still running continues from the button's current size, radius and alpha.
        MultiWindowRectangleView view = controller.getMultiWindowRectangleView();
        backgroundInfo.startBackgroundWidth = view.getBackgroundWidth();
        backgroundInfo.startBackgroundHeight = view.getBackgroundHeight();
        backgroundInfo.startBackgroundRadius = view.getBackgroundRadius();
        backgroundInfo.startBackgroundAlpha = view.getBackgroundAlpha();
        // Copied from the controller here, but a caller may overwrite it afterwards, as
        // startAnimationSmallWindow does.
        backgroundInfo.needRadiusAnim = controller.needRadiusAnim();

        iconBean.startIconWidth = view.getIconWidth();
        iconBean.startIconHeight = view.getIconWidth();
        iconBean.startIconAlpha = view.getIconAlpha();

        // Translation is the only property whose end value is chosen here rather than by the
        // caller, so every transition gets the same translation rule.
        backgroundInfo.startBackgroundTranslate = view.getBackgroundTranslate();
        // Checked status slides the background to the controller's maximum small-window
        // translation. Finish status keeps the present translation, so start and end are equal and
        // the background does not move. Any other status slides it back to 0.
        if (controller.isCurrentStatusChecked()) {
            backgroundInfo.endBackgroundTranslate =
                    controller.getMaxSmallWindowTranslate();
        } else if (controller.isCurrentStatusFinish()){
            backgroundInfo.endBackgroundTranslate =
                    view.getBackgroundTranslate();
        } else {
            backgroundInfo.endBackgroundTranslate = 0;
        }
    }

    /**
     * 从显示一个图标或N个图标到不显示的状态
     */
    public static void startAnimationNoShowButton(MultiWindowBaseBtnViewController controller) {
        LogUtils.d(TAG,"startAnimationShowBackground");
        MultiWindowBtnBackgroundInfo backgroundInfo = new MultiWindowBtnBackgroundInfo();
        MultiWindowBtnViewIconBean iconBean = new MultiWindowBtnViewIconBean();
        // Must run before the end fields are set, because it fills the start values and
        // endBackgroundTranslate, and the lines below only add the remaining end values.
        getCurrentValue(backgroundInfo, iconBean, controller);
        // The background collapses to the controller's minimum square with a circle radius. Its
        // alpha reaches 0 over 467 ms, longer than the 433 ms scale, so the fade is still
        // finishing after the shrink ends.
        backgroundInfo.endBackgroundWidth = controller.getMinBackgroundSize();
        backgroundInfo.endBackgroundHeight = controller.getMinBackgroundSize();
        backgroundInfo.backgroundScaleInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_BACKGROUND_SCALE;
        backgroundInfo.backgroundScaleAnimDuration = 433L;

        backgroundInfo.endBackgroundRadius = controller.getCircleRadius();
        backgroundInfo.backgroundRadiusInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_HOME_RADIUS;
        backgroundInfo.backgroundRadiusAnimDuration = 300L;
        backgroundInfo.endBackgroundAlpha = 0;
        backgroundInfo.backgroundAlphaInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_BACKGROUND_ALPHA;
        backgroundInfo.backgroundAlphaAnimDuration = 467L;

        // The icon shrinks to the hide size and fades to alpha 0 over the same 467 ms as the
        // background fade.
        iconBean.endIconWidth = controller.getHideIconSize();
        iconBean.endIconHeight = controller.getHideIconSize();
        iconBean.iconScaleAnimDuration = 467L;
        iconBean.iconScaleInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_ICON_SCALE;
        iconBean.endIconAlpha = 0;
        iconBean.iconAlphaAnimDuration = 467L;
        iconBean.iconAlphaInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_ICON_SCALE;
        controller.startAnimationToStatus(backgroundInfo, iconBean, null);
    }

    /**
     * 从不显示按钮到只显示背景
     */
    public static void startAnimationShowBackground(MultiWindowBaseBtnViewController controller) {
        MultiWindowBtnBackgroundInfo backgroundInfo = new MultiWindowBtnBackgroundInfo();
        MultiWindowBtnViewIconBean iconBean = new MultiWindowBtnViewIconBean();
        getCurrentValue(backgroundInfo, iconBean, controller);
        // A square of targetSize with an end radius of half that size turns the background into a
        // circle. For example, a target of 120 gives a radius of 60.
        float targetSize = controller.getTargetSize();
        backgroundInfo.endBackgroundWidth = targetSize;
        backgroundInfo.endBackgroundHeight = targetSize;
        backgroundInfo.backgroundScaleInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_BACKGROUND_SCALE;
        backgroundInfo.backgroundScaleAnimDuration = 433L;

        backgroundInfo.endBackgroundRadius = targetSize / 2;
        backgroundInfo.backgroundRadiusInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_BACKGROUND_ALPHA;
        backgroundInfo.backgroundRadiusAnimDuration = 467L;
        // The background ends at alpha 66 while the icon's end alpha is 0, so only the background
        // becomes visible.
        backgroundInfo.endBackgroundAlpha = 66;
        backgroundInfo.backgroundAlphaInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_BACKGROUND_ALPHA;
        backgroundInfo.backgroundAlphaAnimDuration = 467L;

        // Scales the icon by how much larger the target is than the calculator's minimum
        // background size. For example, a target of 120 against a minimum of 80 gives a ratio of
        // 1.5, so a hide size of 20 becomes 30.
        float ratio = targetSize / MultiGestureCalculator.getInstance(LauncherApplication.getInstance().getApplicationContext()).MIN_BACKGROUND_SIZE;
        iconBean.endIconWidth = controller.getHideIconSize() * ratio;
        iconBean.endIconHeight = controller.getHideIconSize() * ratio;
        iconBean.iconScaleAnimDuration = 467L;
        iconBean.iconScaleInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_ICON_SCALE;
        iconBean.endIconAlpha = 0;
        iconBean.iconAlphaAnimDuration = 467L;
        iconBean.iconAlphaInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_ICON_ALPHA;
        controller.startAnimationToStatus(backgroundInfo, iconBean, null);
    }

    /**
     * 从不显示按钮到显示一个图标和一个背景
     */
    public static void startAnimationShowBackgroundAndIcon(MultiWindowBaseBtnViewController controller) {
        LogUtils.d(TAG,"startAnimationShowBackground");
        MultiWindowBtnBackgroundInfo backgroundInfo = new MultiWindowBtnBackgroundInfo();
        MultiWindowBtnViewIconBean iconBean = new MultiWindowBtnViewIconBean();
        getCurrentValue(backgroundInfo, iconBean, controller);
        // The background geometry is the same as in startAnimationShowBackground, but it runs in
        // 350 ms and the icon fades in instead of staying hidden.
        float targetSize = controller.getTargetSize();
        backgroundInfo.endBackgroundWidth = targetSize;
        backgroundInfo.endBackgroundHeight = targetSize;
        backgroundInfo.backgroundScaleInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_BACKGROUND_SCALE;
        backgroundInfo.backgroundScaleAnimDuration = 350L;

        backgroundInfo.endBackgroundRadius = targetSize / 2;
        backgroundInfo.backgroundRadiusInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_HOME_RADIUS;
        backgroundInfo.backgroundRadiusAnimDuration = 350L;
        backgroundInfo.endBackgroundAlpha = 66;
        backgroundInfo.backgroundAlphaInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_BACKGROUND_ALPHA;
        backgroundInfo.backgroundAlphaAnimDuration = 350L;

        float ratio = targetSize / MultiGestureCalculator.getInstance(LauncherApplication.getInstance().getApplicationContext()).MIN_BACKGROUND_SIZE;
        // Uses the default icon size, not the hide size, before applying the ratio. For example, a
        // default of 40 at a ratio of 1.5 ends at 60.
        iconBean.endIconWidth = controller.getIconDefaultSize() * ratio;
        iconBean.endIconHeight = controller.getIconDefaultSize() * ratio;
        iconBean.iconScaleAnimDuration = 350L;
        iconBean.iconScaleInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_ICON_SCALE;
        iconBean.endIconAlpha = 255;
        // The icon alpha runs for 467 ms, longer than the 350 ms scale, so the icon keeps fading
        // in after the background and icon have reached their size.
        iconBean.iconAlphaAnimDuration = 467L;
        iconBean.iconAlphaInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_ICON_ALPHA;
        controller.startAnimationToStatus(backgroundInfo, iconBean, null);
    }

    /**
     * 开始小窗选中动画
     */
    public static void startAnimationSmallWindow(MultiWindowBaseBtnViewController controller) {
        MultiWindowBtnBackgroundInfo backgroundInfo = new MultiWindowBtnBackgroundInfo();
        MultiWindowBtnViewIconBean iconBean = new MultiWindowBtnViewIconBean();
        getCurrentValue(backgroundInfo, iconBean, controller);
        // The checked look takes its width and height separately from the controller, so unlike
        // the other transitions the background need not end square.
        backgroundInfo.endBackgroundWidth = controller.getCheckedStatusWidth();
        backgroundInfo.endBackgroundHeight = controller.getCheckedStatusHeight();
        backgroundInfo.backgroundScaleInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_HOME_SCALE;
        backgroundInfo.backgroundScaleAnimDuration = 300L;

        backgroundInfo.endBackgroundRadius = controller.getCheckedStatusRadius();
        backgroundInfo.backgroundRadiusInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_HOME_RADIUS;
        backgroundInfo.backgroundRadiusAnimDuration = 300L;
        backgroundInfo.endBackgroundAlpha = 115;
        backgroundInfo.backgroundAlphaInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_HOME_ALPHA;
        backgroundInfo.backgroundAlphaAnimDuration = 300L;
        // Set after getCurrentValue has copied the controller's flag, so this transition requests
        // a radius animation whatever needRadiusAnim() returned.
        backgroundInfo.needRadiusAnim = true;

        // The icon grows to the controller's maximum icon size and ends at alpha 255. All channels
        // share the 300 ms duration, so size and alpha settle together.
        iconBean.endIconWidth = controller.getMaxIconSize();
        iconBean.endIconHeight = controller.getMaxIconSize();
        iconBean.iconScaleAnimDuration = 300L;
        iconBean.iconScaleInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_ICON_SCALE;
        iconBean.endIconAlpha = 255;
        iconBean.iconAlphaAnimDuration = 300L;
        iconBean.iconAlphaInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_ICON_SCALE;
        controller.startAnimationToStatus(backgroundInfo, iconBean, null);

    }

    /**
     * 开始回到结束动画
     */
    public static void startAnimationToFinish(final MultiWindowBaseBtnViewController controller) {
        LogUtils.d(TAG, "startAnimationToFinish");
        MultiWindowBtnBackgroundInfo backgroundInfo = new MultiWindowBtnBackgroundInfo();
        MultiWindowBtnViewIconBean iconBean = new MultiWindowBtnViewIconBean();
        getCurrentValue(backgroundInfo, iconBean, controller);
        // The branch depends on the previous status, not the current one. If the button was not
        // checked, it collapses to the minimum circle and hides the icon in 200 ms. If it was
        // checked, it keeps its present size and only fades out while the radius moves to the
        // circle radius.
        if (!controller.isPreviousStatusChecked()) {
            backgroundInfo.endBackgroundWidth = controller.getMinBackgroundSize();
            backgroundInfo.endBackgroundHeight = controller.getMinBackgroundSize();
            backgroundInfo.backgroundScaleInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_BACKGROUND_SCALE;
            backgroundInfo.backgroundScaleAnimDuration = 200L;

            backgroundInfo.endBackgroundRadius = controller.getCircleRadius();
            backgroundInfo.backgroundRadiusInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_HOME_RADIUS;
            backgroundInfo.backgroundRadiusAnimDuration = 200L;
            backgroundInfo.endBackgroundAlpha = 0;
            backgroundInfo.backgroundAlphaInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_BACKGROUND_ALPHA;
            backgroundInfo.backgroundAlphaAnimDuration = 200L;

            iconBean.endIconWidth = controller.getHideIconSize();
            iconBean.endIconHeight = controller.getHideIconSize();
            iconBean.iconScaleAnimDuration = 200L;
            iconBean.iconScaleInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_ICON_SCALE;
            iconBean.endIconAlpha = 0;
            iconBean.iconAlphaAnimDuration = 200L;
            iconBean.iconAlphaInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_ICON_SCALE;
        } else {
            // End size equals start size, so the 433 ms scale animation produces no visible size
            // change. Only the radius and the alphas actually move.
            backgroundInfo.endBackgroundWidth = backgroundInfo.startBackgroundWidth;
            backgroundInfo.endBackgroundHeight = backgroundInfo.startBackgroundHeight;
            backgroundInfo.backgroundScaleInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_BACKGROUND_SCALE;
            backgroundInfo.backgroundScaleAnimDuration = 433L;

            backgroundInfo.endBackgroundRadius = controller.getCircleRadius();
            backgroundInfo.backgroundRadiusInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_HOME_RADIUS;
            backgroundInfo.backgroundRadiusAnimDuration = 200L;
            backgroundInfo.endBackgroundAlpha = 0;
            backgroundInfo.backgroundAlphaInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_BACKGROUND_ALPHA;
            backgroundInfo.backgroundAlphaAnimDuration = 200L;

            // The icon also keeps its captured size and only fades to alpha 0.
            iconBean.endIconWidth = iconBean.startIconWidth;
            iconBean.endIconHeight = iconBean.startIconHeight;
            iconBean.iconScaleAnimDuration = 200L;
            iconBean.iconScaleInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_ICON_SCALE;
            iconBean.endIconAlpha = 0;
            iconBean.iconAlphaAnimDuration = 200L;
            iconBean.iconAlphaInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_ICON_SCALE;
        }

        // This is the only transition with a completion callback. The controller chooses which
        // method runs: an animated finish resets all controller state, and an immediate finish
        // only hides the button view.
        controller.startAnimationToStatus(backgroundInfo, iconBean, new IMultiWindowBtnAnimStatusCallBack() {
            @Override
            public void endWithAnimation() {
                LogUtils.d(TAG, "startAnimationToFinish  endWithAnimation");
                controller.resetAll();
            }

            @Override
            public void endWithoutAnimation() {
                LogUtils.d(TAG, "startAnimationToFinish  endWithoutAnimation");
                controller.hideMultiWindowBtnView();
            }
        });
    }

    /**
     * 从选中状态到不选中的状态
     */
    public static void startAnimationToUnchecked(MultiWindowBaseBtnViewController controller) {
        MultiWindowBtnBackgroundInfo backgroundInfo = new MultiWindowBtnBackgroundInfo();
        MultiWindowBtnViewIconBean iconBean = new MultiWindowBtnViewIconBean();
        getCurrentValue(backgroundInfo, iconBean, controller);
        // Size and radius come from the controller's unchecked values. The 300 ms timings and the
        // HOME scale and alpha interpolators match startAnimationSmallWindow, so leaving the
        // checked look mirrors entering it.
        backgroundInfo.endBackgroundWidth = controller.getUncheckedBackgroundSize();
        backgroundInfo.endBackgroundHeight = controller.getUncheckedBackgroundSize();
        backgroundInfo.backgroundScaleInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_HOME_SCALE;
        backgroundInfo.backgroundScaleAnimDuration = 300L;

        backgroundInfo.endBackgroundRadius = controller.getUncheckedStatusRadius();
        backgroundInfo.backgroundRadiusInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_HOME_RADIUS;
        backgroundInfo.backgroundRadiusAnimDuration = 300L;
        backgroundInfo.endBackgroundAlpha = 0;
        backgroundInfo.backgroundAlphaInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_HOME_ALPHA;
        backgroundInfo.backgroundAlphaAnimDuration = 300L;

        // Both the background and the icon fade to alpha 0, so the button ends invisible at its
        // unchecked size, with the icon at the hide size.
        iconBean.endIconWidth = controller.getHideIconSize();
        iconBean.endIconHeight = controller.getHideIconSize();
        iconBean.iconScaleAnimDuration = 300L;
        iconBean.iconScaleInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_ICON_SCALE;
        iconBean.endIconAlpha = 0;
        iconBean.iconAlphaAnimDuration = 300L;
        iconBean.iconAlphaInterpolator = MultiWindowBtnViewConstants.INTERPOLATOR_ICON_SCALE;
        // A null callback means no controller reset or hide follows this transition; the button
        // stays in its unchecked state.
        controller.startAnimationToStatus(backgroundInfo, iconBean, null);
    }

}
