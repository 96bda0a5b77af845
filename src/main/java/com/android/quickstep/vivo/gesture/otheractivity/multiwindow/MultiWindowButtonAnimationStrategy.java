/*
 * Builds start and end values for the multi-window button's background and icon, then hands them
 * to the controller to animate one visual state. Each public start method creates fresh background
 * and icon info objects and fills their start values from the controller's rectangle view through
 * getCurrentValue. It then sets end sizes, radius, alpha, durations and interpolators and passes
 * both objects to startAnimationToStatus. getCurrentValue must run first, because the start values
 * and the end translate come only from it. Only startAnimationToFinish passes a callback; every
 * other method passes null.
 */
package com.android.quickstep.vivo.gesture.otheractivity.multiwindow;

import static com.android.quickstep.vivo.MultiWindowBtnViewConstants.INTERPOLATOR_BACKGROUND_ALPHA;
import static com.android.quickstep.vivo.MultiWindowBtnViewConstants.INTERPOLATOR_BACKGROUND_SCALE;
import static com.android.quickstep.vivo.MultiWindowBtnViewConstants.INTERPOLATOR_HOME_ALPHA;
import static com.android.quickstep.vivo.MultiWindowBtnViewConstants.INTERPOLATOR_HOME_RADIUS;
import static com.android.quickstep.vivo.MultiWindowBtnViewConstants.INTERPOLATOR_HOME_SCALE;
import static com.android.quickstep.vivo.MultiWindowBtnViewConstants.INTERPOLATOR_ICON_ALPHA;
import static com.android.quickstep.vivo.MultiWindowBtnViewConstants.INTERPOLATOR_ICON_SCALE;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.IMultiWindowBtnAnimStatusCallBack;
import com.android.quickstep.vivo.MultiWindowBaseBtnViewController;
import com.android.quickstep.vivo.MultiWindowBtnBackgroundInfo;
import com.android.quickstep.vivo.MultiWindowBtnViewIconBean;
import com.android.quickstep.vivo.gesture.otheractivity.MultiGestureCalculator;
import com.android.quickstep.vivo.views.MultiWindowRectangleView;
import com.evmerel.launcher2.LauncherApplication;

/**
 * 多窗按钮动画策略
 */

public class MultiWindowButtonAnimationStrategy {
  private static final String TAG = "MultiWindowButtonAnimationStrategy";

  /**
   * Captures the view's present background and icon values as start values, so each transition
   * begins wherever the previous one left the view. It also sets the end translate, which none of
   * the start methods below overwrite.
   */
  public static void getCurrentValue(MultiWindowBtnBackgroundInfo backgroundInfo,MultiWindowBtnViewIconBean iconBean,
      MultiWindowBaseBtnViewController multiWindowBtnController){
    MultiWindowRectangleView multiWindowRectangleView = multiWindowBtnController.getMultiWindowRectangleView();
    backgroundInfo.startBackgroundWidth = multiWindowRectangleView.getBackgroundWidth();
    backgroundInfo.startBackgroundHeight = multiWindowRectangleView.getBackgroundHeight();
    backgroundInfo.startBackgroundRadius = multiWindowRectangleView.getBackgroundRadius();
    backgroundInfo.startBackgroundAlpha = multiWindowRectangleView.getBackgroundAlpha();
    // needRadiusAnim is copied from the controller here; startAnimationSmallWindow is the only
    // caller that overrides it afterwards.
    backgroundInfo.needRadiusAnim = multiWindowBtnController.needRadiusAnim();

    iconBean.startIconWidth = multiWindowRectangleView.getIconWidth();
    iconBean.startIconHeight = multiWindowRectangleView.getIconWidth();
    iconBean.startIconAlpha = multiWindowRectangleView.getIconAlpha();

    backgroundInfo.startBackgroundTranslate = multiWindowRectangleView.getBackgroundTranslate();
    // The translate target depends on status. If checked, it moves to the controller's max
    // small-window translate. If finished, it keeps the current translate, so the button does not
    // slide. Otherwise it returns to 0; for example, a current translate of 40 animates from 40 to
    // 0.
    backgroundInfo.endBackgroundTranslate = multiWindowBtnController.
        isCurrentStatusChecked() ? multiWindowBtnController.getMaxSmallWindowTranslate() :multiWindowBtnController.isCurrentStatusFinish() ? multiWindowRectangleView.getBackgroundTranslate() : 0.0F;
  }

  /**
   *不显示按钮，按钮往中心收，透明度减小到透明
   */
  public static void startAnimationNoShowButton(MultiWindowBaseBtnViewController multiWindowBtnController){
    LogUtils.d(TAG,"startAnimationShowBackground");
    MultiWindowBtnBackgroundInfo backgroundInfo = new MultiWindowBtnBackgroundInfo();
    MultiWindowBtnViewIconBean iconBean = new MultiWindowBtnViewIconBean();
    getCurrentValue(backgroundInfo, iconBean, multiWindowBtnController);

    // The background shrinks to the controller's minimum size with the circle radius and zero
    // alpha, so it collapses while fading; meanwhile the icon shrinks to the hide size and also
    // fades to 0.
    backgroundInfo.endBackgroundWidth = multiWindowBtnController.getMinBackgroundSize();
    backgroundInfo.endBackgroundHeight = multiWindowBtnController.getMinBackgroundSize();
    backgroundInfo.backgroundScaleInterpolator = INTERPOLATOR_BACKGROUND_SCALE;
    // Scale ends at 433 ms while background alpha and both icon animations run 467 ms, so the size
    // settles just before the fade completes.
    backgroundInfo.backgroundScaleAnimDuration = 433L;

    backgroundInfo.endBackgroundRadius = multiWindowBtnController.getCircleRadius();
    backgroundInfo.backgroundRadiusInterpolator = INTERPOLATOR_HOME_RADIUS;
    backgroundInfo.backgroundRadiusAnimDuration =300L;

    backgroundInfo.endBackgroundAlpha = 0;
    backgroundInfo.backgroundAlphaInterpolator = INTERPOLATOR_BACKGROUND_ALPHA;
    backgroundInfo.backgroundAlphaAnimDuration =467L;

    iconBean.endIconWidth = multiWindowBtnController.getHideIconSize();
    iconBean.endIconHeight = multiWindowBtnController.getHideIconSize();
    iconBean.iconScaleAnimDuration = 467L;
    iconBean.iconScaleInterpolator = INTERPOLATOR_ICON_SCALE;

    iconBean.endIconAlpha = 0;
    iconBean.iconAlphaAnimDuration = 467L;
    iconBean.iconAlphaInterpolator = INTERPOLATOR_ICON_SCALE;

    // No callback is passed, so no end action runs for this transition.
    multiWindowBtnController.startAnimationToStatus(backgroundInfo, iconBean, null);
  }

  /**
   *显示按钮背景变大，透明度增大
   */
  public static void startAnimationShowBackground(MultiWindowBaseBtnViewController multiWindowBtnController){
    MultiWindowBtnBackgroundInfo backgroundInfo = new MultiWindowBtnBackgroundInfo();
    MultiWindowBtnViewIconBean iconBean = new MultiWindowBtnViewIconBean();
    getCurrentValue(backgroundInfo, iconBean, multiWindowBtnController);

    // A single targetSize sets both width and height and half of it becomes the radius. For
    // example, 120 gives a 120 by 120 background with radius 60, which is a circle.
    float targetSize = multiWindowBtnController.getTargetSize();
    backgroundInfo.endBackgroundWidth = targetSize;
    backgroundInfo.endBackgroundHeight = targetSize;
    backgroundInfo.backgroundScaleInterpolator = INTERPOLATOR_BACKGROUND_SCALE;
    backgroundInfo.backgroundScaleAnimDuration = 433L;

    backgroundInfo.endBackgroundRadius = targetSize / 2.0F;
    backgroundInfo.backgroundRadiusInterpolator = INTERPOLATOR_BACKGROUND_ALPHA;
    backgroundInfo.backgroundRadiusAnimDuration =467L;

    backgroundInfo.endBackgroundAlpha = 66;
    backgroundInfo.backgroundAlphaInterpolator = INTERPOLATOR_BACKGROUND_ALPHA;
    backgroundInfo.backgroundAlphaAnimDuration =467L;


    // minSize comes from the MultiGestureCalculator singleton, fetched through the application
    // context rather than the controller; it is the divisor for the icon scale factor below.
    float minSize  = MultiGestureCalculator.getInstance(LauncherApplication.a().getApplicationContext()).MIN_BACKGROUND_SIZE;
    // d is the factor by which the target background exceeds the minimum size. With targetSize 120
    // and minSize 40, d is 3, so the icon's end size is three times the hide icon size.
    float d = (targetSize/minSize);
    iconBean.endIconWidth = multiWindowBtnController.getHideIconSize() * d;
    iconBean.endIconHeight = multiWindowBtnController.getHideIconSize() * d;
    iconBean.iconScaleAnimDuration = 467L;
    iconBean.iconScaleInterpolator = INTERPOLATOR_ICON_SCALE;

    // Icon alpha ends at 0, so in this state only the background shows, even though the icon still
    // scales in proportion to it.
    iconBean.endIconAlpha = 0;
    iconBean.iconAlphaAnimDuration = 467L;
    iconBean.iconAlphaInterpolator = INTERPOLATOR_ICON_ALPHA;

    multiWindowBtnController.startAnimationToStatus(backgroundInfo, iconBean, null);
  }

  /**
   * Uses the same circular geometry as startAnimationShowBackground but with 350 ms shape timings,
   * and the icon is shown. The icon scales from the default icon size instead of the hide size and
   * fades to 255.
   */
  public static void startAnimationShowBackgroundAndIcon(MultiWindowBaseBtnViewController multiWindowBtnController){
    LogUtils.d(TAG,"startAnimationShowBackground");
    MultiWindowBtnBackgroundInfo backgroundInfo = new MultiWindowBtnBackgroundInfo();
    MultiWindowBtnViewIconBean iconBean = new MultiWindowBtnViewIconBean();
    getCurrentValue(backgroundInfo, iconBean, multiWindowBtnController);

    float targetSize = multiWindowBtnController.getTargetSize();
    backgroundInfo.endBackgroundWidth = targetSize;
    backgroundInfo.endBackgroundHeight = targetSize;
    backgroundInfo.backgroundScaleInterpolator = INTERPOLATOR_BACKGROUND_SCALE;
    backgroundInfo.backgroundScaleAnimDuration = 350;

    backgroundInfo.endBackgroundRadius = targetSize / 2.0F;
    backgroundInfo.backgroundRadiusInterpolator = INTERPOLATOR_HOME_RADIUS;
    backgroundInfo.backgroundRadiusAnimDuration =350;

    backgroundInfo.endBackgroundAlpha = 66;
    backgroundInfo.backgroundAlphaInterpolator = INTERPOLATOR_BACKGROUND_ALPHA;
    backgroundInfo.backgroundAlphaAnimDuration = 350;

    float minSize  = MultiGestureCalculator.getInstance(LauncherApplication.a().getApplicationContext()).MIN_BACKGROUND_SIZE;
    float d = (targetSize/minSize);
    // With targetSize 120, minSize 40 and a default icon size of 24, d is 3 and the icon ends at
    // 72 by 72.
    iconBean.endIconWidth = multiWindowBtnController.getIconDefaultSize() * d;
    iconBean.endIconHeight = multiWindowBtnController.getIconDefaultSize() * d;
    iconBean.iconScaleAnimDuration = 350;
    iconBean.iconScaleInterpolator = INTERPOLATOR_ICON_SCALE;

    iconBean.endIconAlpha = 255;
    // Icon alpha keeps the longer 467 ms while size, radius and background alpha end at 350 ms, so
    // the icon is still fading in after the shape has settled.
    iconBean.iconAlphaAnimDuration = 467L;
    iconBean.iconAlphaInterpolator = INTERPOLATOR_ICON_ALPHA;

    multiWindowBtnController.startAnimationToStatus(backgroundInfo, iconBean, null);
  }

  /**
   *缩放到多窗状态
   */
  public static void startAnimationSmallWindow(MultiWindowBaseBtnViewController multiWindowBtnController){
    MultiWindowBtnBackgroundInfo backgroundInfo = new MultiWindowBtnBackgroundInfo();
    MultiWindowBtnViewIconBean iconBean = new MultiWindowBtnViewIconBean();
    getCurrentValue(backgroundInfo, iconBean, multiWindowBtnController);

    // Width and height come from separate checked-status getters rather than one target size, and
    // the radius has its own getter, so this end shape need not be square or circular.
    backgroundInfo.endBackgroundWidth = multiWindowBtnController.getCheckedStatusWidth();
    backgroundInfo.endBackgroundHeight = multiWindowBtnController.getCheckedStatusHeight();
    backgroundInfo.backgroundScaleInterpolator = INTERPOLATOR_HOME_SCALE;
    backgroundInfo.backgroundScaleAnimDuration = 300L;

    backgroundInfo.endBackgroundRadius = multiWindowBtnController.getCheckedStatusRadius();
    backgroundInfo.backgroundRadiusInterpolator = INTERPOLATOR_HOME_RADIUS;
    backgroundInfo.backgroundRadiusAnimDuration =300L;

    backgroundInfo.endBackgroundAlpha = 115;
    backgroundInfo.backgroundAlphaInterpolator = INTERPOLATOR_HOME_ALPHA;
    backgroundInfo.backgroundAlphaAnimDuration =300L;

    // Set after getCurrentValue on purpose, replacing the controller's needRadiusAnim so that the
    // change to the checked radius is always requested in this transition.
    backgroundInfo.needRadiusAnim = true;

    // The icon grows to the controller's maximum icon size and ends at alpha 255, all within the
    // same 300 ms as the background.
    iconBean.endIconWidth = multiWindowBtnController.getMaxIconSize();
    iconBean.endIconHeight = multiWindowBtnController.getMaxIconSize();
    iconBean.iconScaleAnimDuration = 300L;
    iconBean.iconScaleInterpolator = INTERPOLATOR_ICON_SCALE;

    iconBean.endIconAlpha = 255;
    iconBean.iconAlphaAnimDuration = 300L;
    iconBean.iconAlphaInterpolator = INTERPOLATOR_ICON_SCALE;

    multiWindowBtnController.startAnimationToStatus(backgroundInfo, iconBean, null);
  }

  /**
   *从当前的状态过渡到最终状态，并隐藏
   */
  public static void startAnimationToFinish(final MultiWindowBaseBtnViewController multiWindowBtnController){

    LogUtils.d(TAG,"startAnimationToFinish");
    MultiWindowBtnBackgroundInfo backgroundInfo = new MultiWindowBtnBackgroundInfo();
    MultiWindowBtnViewIconBean iconBean = new MultiWindowBtnViewIconBean();
    getCurrentValue(backgroundInfo, iconBean, multiWindowBtnController);

    // Branches on the previous status. If it was not checked, the button collapses to the minimum
    // circle as in startAnimationNoShowButton, but all changes take only 200 ms.
    if(!multiWindowBtnController.isPreviousStatusChecked()){
      backgroundInfo.endBackgroundWidth = multiWindowBtnController.getMinBackgroundSize();
      backgroundInfo.endBackgroundHeight = multiWindowBtnController.getMinBackgroundSize();
      backgroundInfo.backgroundScaleInterpolator = INTERPOLATOR_BACKGROUND_SCALE;
      backgroundInfo.backgroundScaleAnimDuration = 200L;

      backgroundInfo.endBackgroundRadius = multiWindowBtnController.getCircleRadius();
      backgroundInfo.backgroundRadiusInterpolator = INTERPOLATOR_HOME_RADIUS;
      backgroundInfo.backgroundRadiusAnimDuration =200L;

      backgroundInfo.endBackgroundAlpha = 0;
      backgroundInfo.backgroundAlphaInterpolator = INTERPOLATOR_BACKGROUND_ALPHA;
      backgroundInfo.backgroundAlphaAnimDuration =200L;

      iconBean.endIconWidth = multiWindowBtnController.getHideIconSize();
      iconBean.endIconHeight = multiWindowBtnController.getHideIconSize();
    }else{
      // If the previous status was checked, width, height and icon size end equal to their start
      // values. Only the radius, the alpha values and the translate set earlier can change, so the
      // 433 ms scale duration covers no size change.
      backgroundInfo.endBackgroundWidth = backgroundInfo.startBackgroundWidth;
      backgroundInfo.endBackgroundHeight = backgroundInfo.startBackgroundHeight;
      backgroundInfo.backgroundScaleInterpolator = INTERPOLATOR_BACKGROUND_SCALE;
      backgroundInfo.backgroundScaleAnimDuration = 433L;

      backgroundInfo.endBackgroundRadius = multiWindowBtnController.getCircleRadius();
      backgroundInfo.backgroundRadiusInterpolator = INTERPOLATOR_HOME_RADIUS;
      backgroundInfo.backgroundRadiusAnimDuration =200L;

      backgroundInfo.endBackgroundAlpha = 0;
      backgroundInfo.backgroundAlphaInterpolator = INTERPOLATOR_BACKGROUND_ALPHA;
      backgroundInfo.backgroundAlphaAnimDuration =200L;

      iconBean.endIconWidth = iconBean.startIconWidth;
      iconBean.endIconHeight = iconBean.startIconHeight;
    }

    // The icon's 200 ms timing and fade to 0 apply to both branches above.
    iconBean.iconScaleAnimDuration = 200L;
    iconBean.iconScaleInterpolator = INTERPOLATOR_ICON_SCALE;

    iconBean.endIconAlpha = 0;
    iconBean.iconAlphaAnimDuration = 200L;
    iconBean.iconAlphaInterpolator = INTERPOLATOR_ICON_SCALE;

    // This is the only transition that supplies a callback. endWithAnimation calls resetAll and
    // endWithoutAnimation calls hideMultiWindowBtnView, so the button is cleaned up whichever end
    // the controller reports.
    multiWindowBtnController.startAnimationToStatus(backgroundInfo, iconBean, new IMultiWindowBtnAnimStatusCallBack() {
      @Override
      public void endWithAnimation() {
        LogUtils.d(TAG,"startAnimationToFinish  endWithAnimation");
        multiWindowBtnController.resetAll();
      }

      @Override
      public void endWithoutAnimation() {
        LogUtils.d(TAG,"startAnimationToFinish  endWithoutAnimation");
        multiWindowBtnController.hideMultiWindowBtnView();
      }
    });
  }

  /**
   * Moves to the unchecked status. The background goes to the controller's unchecked size and
   * radius and fades to 0 using the home scale and alpha interpolators, while the icon shrinks to
   * the hide size and fades out.
   */
  public static void startAnimationToUnchecked(MultiWindowBaseBtnViewController multiWindowBtnController){
    MultiWindowBtnBackgroundInfo backgroundInfo = new MultiWindowBtnBackgroundInfo();
    MultiWindowBtnViewIconBean iconBean = new MultiWindowBtnViewIconBean();
    getCurrentValue(backgroundInfo, iconBean, multiWindowBtnController);

    backgroundInfo.endBackgroundWidth = multiWindowBtnController.getUncheckedBackgroundSize();
    backgroundInfo.endBackgroundHeight = multiWindowBtnController.getUncheckedBackgroundSize();
    backgroundInfo.backgroundScaleInterpolator = INTERPOLATOR_HOME_SCALE;
    // Every duration in this transition is 300 ms, so size, radius, alpha and the icon all finish
    // together.
    backgroundInfo.backgroundScaleAnimDuration = 300L;

    backgroundInfo.endBackgroundRadius = multiWindowBtnController.getUncheckedStatusRadius();
    backgroundInfo.backgroundRadiusInterpolator = INTERPOLATOR_HOME_RADIUS;
    backgroundInfo.backgroundRadiusAnimDuration =300L;

    backgroundInfo.endBackgroundAlpha = 0;
    backgroundInfo.backgroundAlphaInterpolator = INTERPOLATOR_HOME_ALPHA;
    backgroundInfo.backgroundAlphaAnimDuration =300L;

    iconBean.endIconWidth = multiWindowBtnController.getHideIconSize();
    iconBean.endIconHeight = multiWindowBtnController.getHideIconSize();
    iconBean.iconScaleAnimDuration = 300L;
    iconBean.iconScaleInterpolator = INTERPOLATOR_ICON_SCALE;

    iconBean.endIconAlpha = 0;
    iconBean.iconAlphaAnimDuration = 300L;
    iconBean.iconAlphaInterpolator = INTERPOLATOR_ICON_SCALE;

    multiWindowBtnController.startAnimationToStatus(backgroundInfo, iconBean, null);
  }
}
