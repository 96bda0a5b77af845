/*
 * Drives a spring-based scale and fade of the launcher's drag layer, built either from ready
 * animations or from three spring forces. The force constructor binds scale X, scale Y and alpha
 * springs to the drag layer and attaches listeners. Each scale X frame pushes its value into the
 * launcher scale helper, and both scale frames counter-scale the dynamic blur view when it was
 * visible at construction. The ends of the scale Y and alpha springs reset scale and alpha to 1.
 * Callers then run start() on the calling thread or startAsync() through the current animation
 * strategy.
 */
package launcher.transition;

import android.annotation.SuppressLint;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.view.VivoAsyncAnimBoost;

import com.android.quickstep.VivoLauncherOrWallpaperScaleHelper;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.quickstep.utils.VivoSpringForce;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.quickstep.views.VivoDynamicBlurView;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.DragLayer;

import anim.strategy.AnimStrategyFactory;

import log2.Logger;

import app.util3.SystemPropertyUtils;

public class DragLayerSpringAnim {
    /**
     * These stay null when the force constructor returns early because the launcher or drag layer
     * is missing; start and startAsync skip null animations.
     */
    public VivoSpringAnimation scaleXAnim;
    public VivoSpringAnimation scaleYAnim;
    public VivoSpringAnimation alphaAnim;

    /**
     * These are the values the springs start from; the force constructor also prints them in the
     * scale Y end log.
     */
    public float startScaleX;
    public float startScaleY;
    public float startAlpha;

    public VivoSpringAnimation getScaleXAnim() {
        return scaleXAnim;
    }

    public VivoSpringAnimation getScaleYAnim() {
        return scaleYAnim;
    }

    public VivoSpringAnimation getAlphaAnim() {
        return alphaAnim;

    }

    public float getStartScaleX() {
        return startScaleX;
    }

    public float getStartScaleY() {
        return startScaleY;
    }

    public float getStartAlpha() {
        return startAlpha;
    }


    /**
     * Stores the given animations as they are; this constructor attaches none of the reset or blur
     * listeners of its own.
     */
    public DragLayerSpringAnim(VivoSpringAnimation scaleXAnim, VivoSpringAnimation scaleYAnim, VivoSpringAnimation alphaAnim, float startScaleX, float startScaleY, float startAlpha) {
        this.scaleXAnim = scaleXAnim;
        this.scaleYAnim = scaleYAnim;
        this.alphaAnim = alphaAnim;
        this.startScaleX = startScaleX;
        this.startScaleY = startScaleY;
        this.startAlpha = startAlpha;
    }

    @SuppressLint("NewApi")
    public DragLayerSpringAnim(float startScaleX, VivoSpringForce scaleXForce, float startScaleY, VivoSpringForce scaleYForce, float startAlpha, VivoSpringForce alphaForce) {
        // The property is read once per instance; when true, every scale X frame logs its value
        // with the last eight callers.
        boolean logLimit = SystemPropertyUtils.getBoolean("persist.anim.support.draglayer_log_limit", false);
        // Without a launcher and drag layer, every field keeps its default: null animations and
        // zero start values.
        if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null) {
            return;
        }
        this.startScaleX = startScaleX;
        this.startScaleY = startScaleY;
        this.startAlpha = startAlpha;
        DragLayer draglayer = Launcher.getInstance().getDragLayer();
        scaleXAnim = new VivoSpringAnimation(draglayer, VivoDynamicAnimation.SCALE_X);
        scaleXAnim.setStartValue(startScaleX);
        scaleXAnim.setSpring(scaleXForce);
        scaleXAnim.setMinimumVisibleChange(0.002f);
        // The listeners below compare the current looper with the async animation looper because,
        // in async mode, their callbacks may arrive on either thread.
        scaleXAnim.setAsyncMode(true);

        // 获取blur控件的显示状态，和blur一起做动画，隐藏时page的缩放不应该作用于blur
        TransitionBlurView transitionBlurView = Launcher.getInstance().getTransitionBlurView();
        VivoDynamicBlurView dynamicBlurView = Launcher.getInstance().getDynamicBlurView();
        boolean isBlurHide = true; //blur默认隐藏
        // With no dynamic blur view the flag stays true, so the update listeners never touch a
        // null view.
        if (dynamicBlurView != null) {
            isBlurHide = dynamicBlurView.isHidden();
        }
        Logger.d("DragLayerSpringAnim", "DragLayerSpringAnim isBlurHide:" + isBlurHide);

        scaleYAnim = new VivoSpringAnimation(draglayer, VivoDynamicAnimation.SCALE_Y);
        scaleYAnim.setStartValue(startScaleY);
        scaleYAnim.setSpring(scaleYForce);
        scaleYAnim.setMinimumVisibleChange(0.002f);
        scaleYAnim.setAsyncMode(true);
        // Only scale Y carries a scale end listener, and its reset sets both axes to 1 whether the
        // run finished or was canceled.
        scaleYAnim.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                // On the async animation looper the reset goes through the animation strategy; on
                // any other thread the views are set directly.
                if ((Looper.myLooper() == VivoAsyncAnimBoost.getInstance().getAnimLooper())) {
                    dispatchResetScaleAsync(DragLayerSpringAnim.this, true);
                } else {
                    dispatchResetScale(DragLayerSpringAnim.this, true);
                }
                Logger.d("DragLayerSpringAnim", "onAnimationEnd startScaleX:" + startScaleX + ", final scaleX:" + scaleXForce.getFinalPosition() +
                        ", startAlpha:" + startAlpha + ", final alpha:" + alphaForce.getFinalPosition() + "; startScaleY: " + startScaleY + ",final scaleY: " + scaleYForce.getFinalPosition());
            }
        });
        // Blur visibility is fixed at construction, so these listeners do not follow a blur that
        // is shown or hidden later.
        final boolean isBlurHidden = isBlurHide;
        scaleYAnim.addUpdateListener(new VivoDynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(VivoDynamicAnimation animation, float value, float velocity) {
                // When the blur was visible, its Y scale becomes the inverse of the drag layer's
                // value, less 0.0001. For example, a value of 0.9 gives 1/0.9 − 0.0001 ≈ 1.1110.
                if (!isBlurHidden) {
                    // counter-scale the blur against the drag layer's scale
                    float blurY = 1 / value - 0.0001f;
                    if ((Looper.myLooper() == VivoAsyncAnimBoost.getInstance().getAnimLooper())) {
                        AnimStrategyFactory.currentStrategy().setViewScaleY(dynamicBlurView, blurY);
                    } else {
                        dynamicBlurView.setScaleY(blurY);
                    }
                }
            }
        });

        scaleXAnim.addUpdateListener(new VivoDynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(VivoDynamicAnimation animation, float value, float velocity) {
                // Each frame cancels any running launcher scale animation before setting the
                // launcher scale to this frame's value, so the helper follows the spring rather
                // than its own animation.
                VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getContext()).cancelLauncherScaleAnim("ScaleXAnim onAnimationUpdate");
                VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getContext()).setLauncherScale(value);
                if (logLimit) {
                    Logger.d("DragLayerSpringAnim", "draglayerLogLimit onAnimationUpdate : draglayer setScaleX = " + value + "; caller = " + Debug.getCallers(8));
                }
                if (!isBlurHidden) {
                    float blurX = 1 / value - 0.0001f;
                    if ((Looper.myLooper() == VivoAsyncAnimBoost.getInstance().getAnimLooper())) {
                        AnimStrategyFactory.currentStrategy().setViewScaleX(dynamicBlurView, blurX);
                    } else {
                        dynamicBlurView.setScaleX(blurX);
                    }
                }
                // The transition blur is invalidated only when the frame runs on the async looper.
                if (transitionBlurView != null && (Looper.myLooper() == VivoAsyncAnimBoost.getInstance().getAnimLooper())) {
                    transitionBlurView.setBelowViewInvalidated();
                }
            }
        });

        // Alpha gets no minimum visible change, unlike the two scale springs.
        alphaAnim = new VivoSpringAnimation(draglayer, VivoDynamicAnimation.ALPHA);
        alphaAnim.setStartValue(startAlpha);
        alphaAnim.setSpring(alphaForce);
        alphaAnim.setAsyncMode(true);
        alphaAnim.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                // On the async looper the alpha reset is posted to the launcher's handler instead
                // of being applied in place; on any other thread it runs at once.
                if ((Looper.myLooper() == VivoAsyncAnimBoost.getInstance().getAnimLooper())) {
                    Launcher.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {

                            dispatchResetAlpha(DragLayerSpringAnim.this);
                        }
                    });
                } else {
                    dispatchResetAlpha(DragLayerSpringAnim.this);
                }
            }
        });
    }

    /**
     * Returns the drag layer to full opacity unless the app launch is marked broken, in which case
     * its current alpha is left as it is.
     */
    public final void resetAlpha() {
        if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null) {
            return;
        }
        boolean isAppLaunchAnimHasBreak = LauncherTransitionController.getInstance().isBreakAppLaunch();
        if (!isAppLaunchAnimHasBreak) {
            Launcher.getInstance().getDragLayer().setAlpha(1f);
        }
    }

    /**
     * With stopBlur true, both drag layer axes and the launcher scale go back to 1. With either
     * value, the dynamic blur view is also reset to 1 once loading has ended. Nothing changes
     * while the app launch is marked broken or no drag layer exists.
     */
    public final void resetScale(boolean stopBlur) {
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null
                && !LauncherTransitionController.getInstance().isBreakAppLaunch()) {
            DragLayer dragLayer = Launcher.getInstance().getDragLayer();
            if (stopBlur) {
                Logger.d("DragLayerSpringAnim", "resetDragLayerScale: do resetDragLayerScale in main");
                dragLayer.setScaleX(1f);
                dragLayer.setScaleY(1f);
                VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getContext()).cancelLauncherScaleAnim("resetDragLayerScale");
                VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getContext()).setLauncherScale(1f);
            }
            View vbv = Launcher.getInstance().getDynamicBlurView();
            if (vbv != null && LauncherEnvironmentManager.getInstance().getLoadState().endLoading()) {
                vbv.setScaleX(1f);
                vbv.setScaleY(1f);
            }
        } else {
            Logger.d("DragLayerSpringAnim", "resetDragLayerScale: isAppLaunchAnimHasBreak = " + LauncherTransitionController.getInstance().isBreakAppLaunch());
        }
    }

    /**
     * This is the async counterpart of resetScale and sets views through the animation strategy.
     * Unlike resetScale, it changes nothing when stopBlur is false, and it resets the blur view
     * without checking the load state.
     */
    public final void resetScaleAsync(boolean stopBlur) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.d("DragLayerSpringAnim", "resetDragLayerScaleAsync: launcher is null");
            return;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer != null && !LauncherTransitionController.getInstance().isBreakAppLaunch()) {
            if (stopBlur) {
                Logger.d("DragLayerSpringAnim", "resetDragLayerScaleAsync: do resetDragLayerScale in Async");
                AnimStrategyFactory.currentStrategy().setViewScaleX(dragLayer, 1f);
                AnimStrategyFactory.currentStrategy().setViewScaleY(dragLayer, 1f);
                VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getContext()).cancelLauncherScaleAnim("resetDragLayerScaleAsync");
                VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getContext()).setLauncherScale(1f);
                // The transition blur is invalidated after the drag layer scale changes.
                TransitionBlurView transitionBlurView = launcher.getTransitionBlurView();
                if (transitionBlurView != null) {
                    transitionBlurView.setBelowViewInvalidated();
                }
                VivoDynamicBlurView vbv = launcher.getDynamicBlurView();
                if (vbv != null) {
                    AnimStrategyFactory.currentStrategy().setViewScaleX(vbv, 1f);
                    AnimStrategyFactory.currentStrategy().setViewScaleY(vbv, 1f);
                }
            }

        } else {
            Logger.d("DragLayerSpringAnim", "resetDragLayerScaleAsync: isAppLaunchAnimHasBreak = " + LauncherTransitionController.getInstance().isBreakAppLaunch());
        }
    }

    /**
     * Starts the springs in X, Y, alpha order on the calling thread, skipping any that are null.
     */
    public void start() {
        if (scaleXAnim != null) {
            scaleXAnim.start();
        }
        if (scaleYAnim != null) {
            scaleYAnim.start();
        }
        if (alphaAnim != null) {
            alphaAnim.start();
        }
    }

    /**
     * Same order and null checks as start, but each spring is handed to the current animation
     * strategy instead of being started directly.
     */
    public void startAsync() {
        Logger.d("DragLayerSpringAnim", "start draglayerAnim in Async");
        if (scaleXAnim != null) {
            AnimStrategyFactory.currentStrategy().startSpring(scaleXAnim);
        }
        if (scaleYAnim != null) {
            AnimStrategyFactory.currentStrategy().startSpring(scaleYAnim);
        }
        if (alphaAnim != null) {
            AnimStrategyFactory.currentStrategy().startSpring(alphaAnim);
        }
    }


    /**
     * These static forwarders are used by the listeners; each one calls the matching instance
     * method on the carrier, which must not be null.
     */
    public static void dispatchResetAlpha(final DragLayerSpringAnim carrier) {
        carrier.resetAlpha();
    }

    public static void dispatchResetScaleAsync(final DragLayerSpringAnim carrier, final boolean stopBlur) {
        carrier.resetScaleAsync(stopBlur);
    }

    public static void dispatchResetScale(final DragLayerSpringAnim carrier, final boolean stopBlur) {
        carrier.resetScale(stopBlur);
    }
}
