/*
 * Base class for the drawer show/hide helpers. It holds shared Bezier curves and durations, and it
 * drives the drawer container's vertical slide with a spring. startTranslateSpring picks spring
 * parameters through configureAnimation and AllAppSpringParams and adjusts them by the fling
 * velocity. It can also start a parallel alpha and blur spring on the launcher's background and
 * blur views, then springs the container's translationY to the target and reports the end to the
 * caller's callback. Subclasses are told apart by instanceof checks, and the latest translation
 * spring is kept in the public springAnimation field.
 */
package app.drawer;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.blur.TranslateBlurView;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;

import log2.Logger;
import anim2.AnimatorCallbackAdapter;

/**
 * 抽象类，方便子类一起管理
 */

public abstract class AbstractShowOrHide {

    public SpringAnimation springAnimation;
    public AnimatorSet animatorSet;

    public Workspace workspace;
    public Hotseat hotseat;
    public SliderIndicator sliderIndicator;
    // 0,1 为 x1 y1 2,3 为 x2 y2
    public PathInterpolator swipeInterpolator = new PathInterpolator(0.17f, 0f, 0.83f, 1f); // 默认滑动插值器
    // 时间动画 (Easing / Time-based Animations)
    public Interpolator easeOutInterpolator = new PathInterpolator(0.0f, 0.4f, 0.2f, 1.0f);
    /**
     * Each PathInterpolator is a cubic Bezier from (0,0) to (1,1) with the two given control
     * points. Several curves here share identical points; for example, fade, scale, alpha,
     * translate and background alpha all use (0.06, 0.48, 0, 1).
     */
    public Interpolator showInterpolator = new PathInterpolator(0.17f, 0.17f, 0.0f, 1.0f);
    public Interpolator overshootInterpolator = new PathInterpolator(0.46f, 0.03f, 1.0f, -0.02f);
    public Interpolator fadeInterpolator = new PathInterpolator(0.06f, 0.48f, 0.0f, 1.0f);
    public Interpolator blurInterpolator = new PathInterpolator(0.1f, 0.3f, 0.3f, 1.0f);
    public Interpolator scaleInterpolator = new PathInterpolator(0.06f, 0.48f, 0.0f, 1.0f);
    public Interpolator alphaInterpolator = new PathInterpolator(0.06f, 0.48f, 0.0f, 1.0f);
    public Interpolator translateInterpolator = new PathInterpolator(0.06f, 0.48f, 0.0f, 1.0f);
    public int shortDuration = 350;
    public Interpolator exitInterpolator = new PathInterpolator(0.48f, 0.01f, 0.04f, 1.0f);
    public Interpolator enterInterpolator = new PathInterpolator(0.17f, 0f, 0.83f, 1f);
    public Interpolator hideInterpolator = new PathInterpolator(0.48f, 0.01f, 0.04f, 1.0f);
    public Interpolator revealInterpolator = new PathInterpolator(0.17f, 0f, 0.83f, 1f);
    public int longDuration = 520;
    public int mediumDuration = 250;

    /**
     * These static curves are shared by every instance, while the instance fields above can be
     * replaced per helper. standardEase and standardEaseAlt have the same control points.
     */
    public static final Interpolator sineInOutInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    public static final Interpolator smoothDecelerateInterpolator = new PathInterpolator(0.1f, 0.3f, 0.45f, 1.0f);
    public static final Interpolator softDecelerateInterpolator = new PathInterpolator(0.1f, 0.3f, 0.3f, 1.0f);
    public static final Interpolator standardEaseInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public static final Interpolator emphasizedDecelerateInterpolator = new PathInterpolator(0.12f, 0.65f, 0.27f, 1.0f);
    public static final Interpolator standardEaseAltInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public static final Interpolator easeOutSlowInterpolator = new PathInterpolator(0.0f, 0.25f, 0.1f, 1.0f);
    /** The same curve as emphasizedDecelerateInterpolator, for the scale of delayed transitions. */
    public static final Interpolator emphasizedDecelerateAltInterpolator = new PathInterpolator(0.12f, 0.65f, 0.27f, 1.0f);
    /** Background alpha against the drawer's open progress; the fade curve. */
    public Interpolator backgroundAlphaInterpolator = new PathInterpolator(0.06f, 0.48f, 0.0f, 1.0f);
    public static final Interpolator easeOutStandardInterpolator = new PathInterpolator(0.0f, 0.4f, 0.2f, 1.0f);
    /**
     * Both control points lie on the diagonal, so this curve is the identity and progress equals
     * the elapsed fraction.
     */
    public static final Interpolator linearInterpolator = new PathInterpolator(0.0f, 0.0f, 1.0f, 1.0f);

    // 基础延迟时间
    public final int baseDelay = 100;

    public ValueAnimator valueAnimator = null;

    public ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    public boolean isAnimating = false;
    public float currentProgress = 0f;

    /**
     * 修正缩放值，非有限值时返回1
     *
     * @param scale scale
     * @return scale修正值
     */
    public float sanitizeScale(float scale) {
        // Positive infinity, negative infinity and NaN are rejected and replaced by 1, so a view
        // keeps its natural size. Any finite value, including 0 and negatives, is returned
        // unchanged.
        if (scale > Float.MAX_VALUE || scale == Float.POSITIVE_INFINITY
                || scale < -Float.MAX_VALUE || scale == Float.NEGATIVE_INFINITY || Float.isNaN(scale)) {
            Logger.e("AbstractShowOrHide", "getSafeScale scale is " + scale);
            return 1f;
        }
        return scale;
    }

    /**
     * Chooses the spring preset in allAppParams. The all-apps drawer always gets All_APP, and
     * closing gets MENU_ALL_APP_CLOSE. Opening gets MENU_ALL_APP_OPEN when translationY exactly
     * equals the container height. Otherwise, for an AppLibraryShowOrHideHelper, drawer state 1
     * gives MAX_PULL_UP and any other state gives NORMAL_UP. Opening with any other helper leaves
     * allAppParams unconfigured, with every field 0.
     */
    public final void configureAnimation(boolean isShow,
                                    float yVelocity,
                                    AbstractShowOrHide animation,
                                    AllAppSpringParams allAppParams,
                                    boolean isAllApp,
                                    DrawerContainerView drawerContainerView) {
        if (isAllApp) {
            allAppParams.configure(AllAppSpringParams.AllAppAnimType.All_APP);
        } else {
            if (isShow) {
                //菜单全屏打开
                if (drawerContainerView.getTranslationY() == drawerContainerView.getHeight()) {
                    allAppParams.configure(AllAppSpringParams.AllAppAnimType.MENU_ALL_APP_OPEN);
                } else if (animation instanceof AppLibraryShowOrHideHelper) {
                    //全部应用上滑达到最高点
                    allAppParams.configure(
                            ((AppLibraryShowOrHideHelper) animation).getDrawerState() == 1
                                    ? AllAppSpringParams.AllAppAnimType.MENU_ALL_APP_MAX_PULL_UP
                                    : AllAppSpringParams.AllAppAnimType.MENU_ALL_APP_NORMAL_UP);
                }
            } else {
                allAppParams.configure(AllAppSpringParams.AllAppAnimType.MENU_ALL_APP_CLOSE);
            }
        }
    }

    /**
     * Only animatorSet is checked, so the springs started by this class do not count as running.
     */
    public boolean isAnimatorRunning() {
        return animatorSet != null && animatorSet.isRunning();
    }

    /**
     * Sets the drawer's AllAppsPresenter, when the app container has one, to drawer state 3. A
     * missing container or any other presenter type is left alone.
     */
    public void resetAppPresenter(DrawerContainerView drawerContainerView) {
        if (drawerContainerView.getAppContainerView() != null
                && drawerContainerView.getAppContainerView().getPresenter() != null
                && drawerContainerView.getAppContainerView().getPresenter() instanceof AllAppsPresenter) {
            ((AllAppsPresenter) drawerContainerView.getAppContainerView().getPresenter())
                    .updateDrawerState(3);
        }
    }

    /**
     * 启动背景模糊和透明度的弹簧动画
     *
     * @param isShow               打开或者关闭
     * @param drawerContainerView  应用抽屉布局
     * @param isSupportBlur        是否支持动态模糊
     * @param translateBlurView    模糊View
     * @param drawerBackgroundView 透明色View
     * @param yVelocityPixelPerSec 速度 即为滑动时手指移动的距离与时间的比值
     */
    public final void startBlurClaritySpring(boolean isShow, DrawerContainerView drawerContainerView,
                                        boolean isSupportBlur, TranslateBlurView translateBlurView, View drawerBackgroundView, float yVelocityPixelPerSec) {
        // Without both views nothing is animated and no end state is applied.
        if (translateBlurView == null || drawerBackgroundView == null) {
            Logger.e("AbstractShowOrHide", "drawerBlurView || drawerBackgroundView !");
            return;
        }
        // Clarity is read once before the spring starts. The closing blend therefore runs from
        // this value up to 1, however the alpha moves.
        final float startClarity = translateBlurView.getClarity();
        float cTargetAlpha = isShow ? 1.0f : 0.0f;
        final SpringAnimation springAnim = new SpringAnimation(drawerBackgroundView, DynamicAnimation.ALPHA);
        // Critical damping (ratio 1) with stiffness 650 settles on the target without overshoot.
        // startTranslateSpring switches the slide to these same values when blur is on, so both
        // springs share one response.
        SpringForce springForce = new SpringForce(cTargetAlpha).setDampingRatio(1f).setStiffness(650f);
        springAnim.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {

            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                // The view may be GONE after an earlier close, so each frame makes it visible
                // before its alpha is set.
                if (drawerBackgroundView.getVisibility() != View.VISIBLE) {
                    drawerBackgroundView.setVisibility(View.VISIBLE);
                }
                if (isShow) {
                    if (isSupportBlur) {
                        translateBlurView.showBlur();
                        // When opening, clarity mirrors alpha: alpha 0.3 gives clarity 0.7, and
                        // alpha 1 gives 0.
                        translateBlurView.setClarity(1.0f - value);
                    }
                } else {
                    if (isSupportBlur) {
                        translateBlurView.showBlur();
                        // Closing, with startClarity 0.4 and alpha 0.5, gives clarity 0.7. It
                        // reaches 1 as alpha reaches 0.
                        translateBlurView.setClarity(1.0f - ((1.0f - startClarity) * value));
                    }
                }
                drawerBackgroundView.setAlpha(value);
            }
        });
        springAnim.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                // This listener also runs when the spring is cancelled. It forces the final state
                // for the direction: opening leaves the container at translationY 0 with full
                // alpha and clarity 0, and closing hides both the blur and the background.
                if (isShow) {
                    if (isSupportBlur) {
                        translateBlurView.showBlur();
                    }
                    drawerBackgroundView.setVisibility(View.VISIBLE);
                    translateBlurView.setClarity(0f);
                    drawerContainerView.setTranslationY(0f);
                    drawerBackgroundView.setAlpha(1.0f);
                } else {
                    translateBlurView.setClarity(1.0f);
                    drawerBackgroundView.setAlpha(0.0F);
                    translateBlurView.hideBlur();
                    drawerBackgroundView.setVisibility(View.GONE);
                }
                Logger.d("AbstractShowOrHide", "startBlurClaritySpringAnim onAnimationEnd " +
                        " isSupportExtraDynamicBlur: " + isSupportBlur +
                        " drawerBackgroundView Visibility: " + drawerBackgroundView.getVisibility() +
                        " drawerBackgroundView getAlpha: " + drawerBackgroundView.getAlpha() +
                        " drawerBlurView Visibility: " + translateBlurView.getVisibility() +
                        " drawerBlurView getClarity: " + translateBlurView.getClarity() +
                        " drawerBlurView isShow: " + isShow);
            }
        });
        // The alpha spring always starts from rest, whatever the fling speed.
        springAnim.setSpring(springForce).setStartVelocity(0f).start();
    }

    /**
     * 启动平移的弹簧动画
     *
     * @param isShow              是否打开
     * @param yVelocity           速度
     * @param translationY        平移的高度
     * @param animatorCallback    结束回调
     * @param drawerContainerView 应用抽屉布局
     * @param isSupportBlur       是否支持模糊
     * @param animation           具体实现子类
     */
    public void startTranslateSpring(boolean isShow, float yVelocity, float translationY, AnimatorCallbackAdapter animatorCallback,
                                        DrawerContainerView drawerContainerView, boolean isSupportBlur, final AbstractShowOrHide animation) {
        // Without a launcher instance, no spring starts and animatorCallback is never called.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.e("AbstractShowOrHide", "launcher is null !");
            return;
        }
        TranslateBlurView drawerBlurView = launcher.getTranslateBlurView();
        View drawerBackgroundView = launcher.getBackgroundView();
        AllAppSpringParams allAppParams = new AllAppSpringParams();
        // Only DrawerShowOrHideHelper gets the All_APP preset; every other helper goes through the
        // menu presets.
        boolean isAllApp = animation instanceof DrawerShowOrHideHelper;
        configureAnimation(isShow, yVelocity, animation, allAppParams, isAllApp, drawerContainerView);
        float stiffness = allAppParams.getStiffness();
        float dampingRatio = allAppParams.getDampingRatio();
        float allAppSpeedFactor = allAppParams.getSpeedFactor();
        float allAppStiffness = allAppParams.getCloseStiffness();
        float yVelocityPixelPerSec = allAppParams.getStartVelocity();

        // With the All_APP preset (stiffness 200, factor 0.45), a velocity of 3 gives 200 × 3 ×
        // 0.45 = 270. Speeds between 1 and about 2.2 give a softer spring than the base, and
        // speeds within ±1 keep 200. Closing at exactly 0 uses the close stiffness of 500. In
        // every all-apps case the slide then starts from rest.
        if (isAllApp) {
            //全部应用的刚度随速度变化
            if (yVelocity > 1f || yVelocity < -1f) {
                stiffness = stiffness * Math.abs(yVelocity) * allAppSpeedFactor;
            }
            if (!isShow && yVelocity == 0.0f) {
                stiffness = allAppStiffness;
            }
            yVelocityPixelPerSec = 0.0f;
        } else {
            // A nonzero velocity is scaled by 1000, so 2.5 becomes 2500, and its sign sets the
            // direction. At 0 the preset velocity is used instead (20000 for a full-screen menu
            // open, 0 otherwise). That preset is negated when the container sits below the target,
            // so it heads toward a smaller translationY.
            if (yVelocity != 0) {
                yVelocityPixelPerSec = yVelocity * 1000f;
            } else {
                //判断往上还是往下滑
                if (drawerContainerView.getTranslationY() > translationY) {
                    yVelocityPixelPerSec = -yVelocityPixelPerSec;
                }
            }
        }
        // With blur enabled, the alpha and blur spring runs alongside the slide. The slide's
        // stiffness and damping are then overridden to 650 and 1, replacing the preset and the
        // velocity-scaled values, while its start velocity is kept.
        if (drawerContainerView != null && drawerContainerView.isBlurAnimEnabled()) {
            startBlurClaritySpring(isShow, drawerContainerView, isSupportBlur, drawerBlurView, drawerBackgroundView, yVelocityPixelPerSec);
            //模糊动画时使用固定的弹簧参数
            stiffness = 650F;
            dampingRatio = 1F;
        }
        // Each call stores a new spring in the field; an earlier spring is not cancelled here.
        springAnimation = new SpringAnimation(drawerContainerView, DynamicAnimation.TRANSLATION_Y);
        SpringForce springForce = new SpringForce(translationY).setDampingRatio(dampingRatio).setStiffness(stiffness);
        springAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
                if (animation instanceof AppLibraryShowOrHideHelper) {
                    AppLibraryShowOrHideHelper drawerShowOrHideHelper = (AppLibraryShowOrHideHelper) animation;
                    // Content padding follows the translation on each frame, truncated to whole
                    // pixels, unless the helper has turned this off.
                    if (!drawerShowOrHideHelper.disableUpdatePadding) {
                        drawerShowOrHideHelper.applyContentPadding((int) value);
                    }
                }
            }
        });
        springAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                // This runs on a normal end and on cancel alike, because canceled is not checked.
                animatorCallback.onFinished("VAnimation");
                Logger.d("AbstractShowOrHide", "onAnimationEnd isShow: " + isShow);
            }
        });

        Logger.d("AbstractShowOrHide", "stiffness:" + stiffness + " dampingRatio:" + dampingRatio + " ALL_APP_TRANSLATION_STIFFNESS_SPEED_FACTOR:" + allAppSpeedFactor + " yVelocity：" + yVelocity + " pixelPerSecond:" + yVelocityPixelPerSec);
        springAnimation.setSpring(springForce).setStartVelocity(yVelocityPixelPerSec).start(); // 设置初始平移速度
    }
}
