/*
 * Holds one app window transition: a spring that moves the window rect, plus spring animations for
 * drag-layer scale and alpha, wallpaper scale, dynamic blur, and the real and fake status and
 * navigation bar alpha. Other code fills the public fields. startReverseAnim then sends every
 * spring back toward its reverse target. If the window spring is already idle, it posts
 * createNewReverseAnim, which builds a fresh window spring, registers it with
 * LauncherTransitionController and starts it through the default strategy. endAllAnim skips the
 * springs to their ends, and the isAll/isOther checks report whether springs are still running.
 * createNewReverseAnim reads the old windowAnim, so windowAnim must be set before it runs.
 */
package launcher.transition;

import android.animation.Animator;
import android.graphics.RectF;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.view.IRecentsAnimationController;

import anim.strategy.AnimStrategyFactory;
import selrilio.provider.BaseSelriLioProvider;
import app.perf.PerformanceManager;

import com.android.launcher3.util.DefaultDisplay;
import com.android.launcher3.util.Executors;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.transition.iconcontroller.IconController;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.quickstep.utils.VivoSpringForce;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import iconstyle.VivoAnimationUtils;

import log2.Logger;

import java.util.List;
import java.util.function.Consumer;

/**
 * The public fields are written by callers. Each float *Value field is the fallback reverse target
 * for its spring, used when openWindow is false or the spring has no spring force.
 */
public class BlurAnimController {
    /**
     * Only isOtherAnimFinishedIfReady reads this flag. Nothing in this class sets it, so its owner
     * must set it once the reverse setup is in place.
     */
    public boolean reverseAnimReady;
    public IRecentsAnimationController recentsController;
    /**
     * Replaced by createNewReverseAnim, which also stores the new spring in
     * LauncherTransitionController.appOpenAnimation. Callers holding the old reference then see a
     * stale animation.
     */
    public RectFSpringAnim windowAnim;
    public Animator.AnimatorListener animListener;
    public VivoSpringAnimation dragLayerScaleXAnim;
    public VivoSpringAnimation dragLayerScaleYAnim;
    public VivoSpringAnimation dragLayerAlphaAnim;
    public float dragLayerScaleXValue;
    public float dragLayerScaleYValue;
    public float dragLayerAlphaValue;
    public VivoSpringAnimation wallpaperScaleAnim;
    /**
     * Fallback target for wallpaperScaleAnim in startReverseAnim. The dynamic blur and bar values
     * below are used the same way for their own springs.
     */
    public float wallpaperScaleValue;
    public VivoSpringAnimation dynamicBlurAnim;
    public float dynamicBlurValue;
    public VivoSpringAnimation realStatusBarAlphaAnim;
    public VivoSpringAnimation fakeStatusBarAlphaAnim;
    public float realStatusBarAlphaValue;
    public float fakeStatusBarAlphaValue;
    public VivoSpringAnimation realNavBarAlphaAnim;
    public VivoSpringAnimation fakeNavBarAlphaAnim;
    public float realNavBarAlphaValue;
    public float fakeNavBarAlphaValue;
    /**
     * Direction flag. When true, the reverse keeps animParams' start-to-target order and takes
     * each spring's current final position as its target. When false, start and target are swapped
     * and the *Value fields are used.
     */
    public boolean openWindow;
    /**
     * Used only on the close path outside multi-window mode, where it replaces
     * animParams.startRect as the reverse end rect.
     */
    public RectF savedRect;
    /**
     * This callback, together with endCallback, frameCallback, animListener, leashStateCallback
     * and recentsController, is nulled by release.
     */
    public Consumer<RectFSpringAnim> startCallback;
    public Consumer<RectFSpringAnim> endCallback;
    public Consumer<Integer> frameCallback;
    public boolean skipAnim = false;
    public boolean animCanceled = false;
    /**
     * Set by the transition controller once the open-app finish has run, so it runs only once.
     */
    public boolean openAnimationReallyFinished = false;
    /**
     * True when a new task appeared during the open animation; the recents animation is then left
     * running at the finish.
     */
    public boolean newTaskAppeared = false;
    /**
     * Receives the leash state when the open animation finishes.
     */
    public Consumer<Integer> leashStateCallback;

    /**
     * Serves as the end runnable of a new reverse animation. On the main thread it clears the
     * intercept-open-finish flag, then passes true so the end handler keeps the floating icon.
     */
    public static void postCallbackOnMain(Consumer<Boolean> callback) {
        Executors.MAIN_EXECUTOR.execute(() -> disableLauncherFlagAndAccept(callback));
    }

    /**
     * Acts only on failure. A false result rebuilds the window spring from the given geometry, and
     * a true result does nothing. The Boolean is unboxed, so it must not be null.
     */
    private void onOriginReverseResult(Consumer<RectFSpringAnim> startCallback, Consumer<RectFSpringAnim> endCallback,
                                               RectF startRect, RectF endRect, float startRadius, float endRadius,
                                               float startAlpha, float endAlpha, Boolean success) {
        if (!success) {
            Logger.debug("LauncherAppTransitionAnimInfo", "origin reverse anim failed new reverse anim");
            createNewReverseAnim(startCallback,endCallback,startRect,endRect,startRadius,endRadius,startAlpha,endAlpha);
        }
    }

    /**
     * Posted to the main handler by startReverseAnim when the window spring has already stopped,
     * so the rebuild runs on the main thread.
     */
    private void startNewReverseAnim(Consumer<RectFSpringAnim> startCallback, Consumer<RectFSpringAnim> endCallback,
                                     RectF startRect, RectF endRect, float startRadius, float endRadius,
                                     float startAlpha, float endAlpha) {
        createNewReverseAnim(startCallback,endCallback,startRect,endRect,startRadius,endRadius,startAlpha,endAlpha);
    }

    // Static bridge to onOriginReverseResult
    public static void notifyOriginReverseResult(BlurAnimController controller, Consumer<RectFSpringAnim> startCallback,
                                                 Consumer<RectFSpringAnim> endCallback, RectF startRect, RectF endRect,
                                                 float startRadius, float endRadius, float startAlpha, float endAlpha,
                                                 Boolean success) {
        controller.onOriginReverseResult(startCallback, endCallback, startRect, endRect, startRadius, endRadius,
                startAlpha, endAlpha, success);
    }

    /**
     * Runs twice per new reverse animation. The animator listener passes false, and the strategy's
     * start runnable passes true. Only the false call starts frame detection and shows the
     * floating icon, so these happen once. The true call only hides the original icon.
     */
    private void onNewReverseStart(Consumer<RectFSpringAnim> startCallback, IconController iconController,
                                         boolean isNeedHideOriginIconOnOpen, Boolean keepFloatingIcon) {
        Logger.debug("LauncherAppTransitionAnimInfo", "reverseAnim new start onAnimationStart, windowAnim:" + windowAnim);
        if (!keepFloatingIcon) {
            FrameDetector.getInstance().beginDetect(FrameDetector.AnimType.OpenAPP);
        }
        // Called before startCallback, so the callback receives windowAnim already in its start
        // state.
        windowAnim.setSFAnimStartState();
        if (startCallback != null) {
            startCallback.accept(windowAnim);
        }
        // The icon swap happens only if the replaced spring was marking the original icon to be
        // hidden on open. Without an icon controller nothing changes.
        if (iconController != null && isNeedHideOriginIconOnOpen) {
            if (!keepFloatingIcon) {
                iconController.showFloatingIcon(4);
            }
            iconController.hideOriginalIcon();
        }
    }

    /**
     * Mirrors onNewReverseStart. The original icon is always restored when a controller exists,
     * but the floating icon is hidden only on the listener path (false). With true it stays up.
     */
    private void onNewReverseEnd(Consumer<RectFSpringAnim> endCallback, IconController iconController,
                                       Boolean keepFloatingIcon) {
        Logger.debug("LauncherAppTransitionAnimInfo", "reverseAnim new start onAnimationStart, windowAnim:" + windowAnim);
        windowAnim.setSFAnimEndState();
        if (endCallback != null) {
            endCallback.accept(windowAnim);
        }
        if (iconController != null) {
            if (!keepFloatingIcon) {
                iconController.hideFloatingIcon(4);
            }
            iconController.showOriginalIcon();
        }
    }

    /**
     * Used as the start runnable, so the start handler runs with keepFloatingIcon set to true.
     */
    public static void acceptTrue(Consumer<Boolean> consumer) {
        consumer.accept(true);
    }

    /**
     * Sets the controller's intercept-open-anim-finish flag. disableLauncherFlagAndAccept is the
     * call that clears it again.
     */
    public static void enableLauncherFlag() {
        LauncherTransitionController.getInstance().setInterceptOpenAnimFinish(true);
    }

    /**
     * Wraps enableLauncherFlag so the flag is always written on the main executor. It is handed to
     * the strategy as the enable runnable.
     */
    public static void enableLauncherFlagOnMain() {
        Executors.MAIN_EXECUTOR.execute(() -> enableLauncherFlag());
    }

    /**
     * Clears the flag before the consumer runs, so the consumer already sees interception off.
     */
    public static void disableLauncherFlagAndAccept(Consumer<Boolean> consumer) {
        LauncherTransitionController.getInstance().setInterceptOpenAnimFinish(false);
        consumer.accept(true);
    }

    /**
     * Reverses every running part of the transition. The reverse flag picks the geometry source:
     * the controller's animation target when true, its current state when false. The window spring
     * is retargeted in place while it runs and rebuilt once it has stopped. The drag-layer,
     * wallpaper, blur and bar springs are then each sent to a reverse target.
     */
    public void startReverseAnim(boolean reverse, IconController iconController,
                                 Consumer<RectFSpringAnim> startCallback,
                                 Consumer<RectFSpringAnim> endCallback, boolean isLaunchApp) {
        PerformanceManager.getInstance().requireBoost(800);
        LauncherTransitionController launcherHolder = LauncherTransitionController.getInstance();
        // This provider supplies the open and close end values for the drag layer. These are the
        // defaults before the spring's own final positions are considered.
        BaseSelriLioProvider normalParamsProvider = launcherHolder.ensureAppTransitionAnimation().getOrCreateParams();
        float dragLayerScaleX;
        float dragLayerScaleY;
        float dragLayerAlpha;
        // With no window spring, the geometry step is skipped entirely, but the other springs
        // below are still reversed.
        if (windowAnim != null) {
            Logger.debug("LauncherAppTransitionAnimInfo", "start reverseAnim opening:" + reverse + ", mOpenWindow:" + openWindow + "; isOpenApp = " + isLaunchApp);
            float reverseTargetAlpha;
            float   reverseStartAlpha;
            float   reverseTargetRadius;
            float reverseStartRadius;
            final long alphaStartDelayTime;
            RectF reverseStartRect;
            RectF reverseEndRect;
            // The frame duration lets the reverse alpha start one frame ahead of the current
            // value, via getNextFrameAlpha, when async boost is off.
            int singleFrameMs = DefaultDisplay.getSingleFrameMs(LauncherApplication.getInstance());
            WindowAnimInfo animParams = launcherHolder.getAnimationTarget();
            if (!reverse) {
                animParams = launcherHolder.getCurrentState();
            }

            // Copies are made so that the set calls below change only the reverse rects and never
            // windowAnim's own start or target rect.
            reverseStartRect = new RectF(windowAnim.getStartRect());
            reverseEndRect = new RectF(windowAnim.getTargetRect());

            reverseStartAlpha = windowAnim.getStartAlpha();
            reverseTargetAlpha = windowAnim.getTargetAlpha();
            reverseTargetRadius = windowAnim.getTargetCornerRadius();
            reverseStartRadius = windowAnim.getStartCornerRadius();

            // With null animParams, the reverse reuses windowAnim's own start, target, alpha and
            // radius unchanged, with no swap.
            if (animParams != null) {
                if (openWindow) {
                    reverseStartRect.set(animParams.startRect);
                    reverseEndRect.set(animParams.targetRect);
                    reverseStartAlpha = AnimStrategyFactory.isAsyncBoost() ? animParams.startAlpha : windowAnim.getNextFrameAlpha(singleFrameMs);
                    reverseTargetAlpha = animParams.endAlpha;
                    reverseStartRadius = animParams.startRadius;
                    reverseTargetRadius = animParams.endRadius;
                } else {
                    // In multi-window mode the rects come from windowAnim itself, swapped. Alpha
                    // and radius still come from animParams.
                    if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindowMode()) {
                        reverseStartRect.set(windowAnim.getTargetRect());
                        reverseEndRect.set(windowAnim.getStartRect());
                    }
                    else {
                        reverseStartRect.set(animParams.targetRect);
                        // Example: closing with savedRect set returns the window to savedRect.
                        // With savedRect null it returns to animParams.startRect.
                        reverseEndRect.set(savedRect != null ? savedRect : animParams.startRect);
                    }
                    reverseStartAlpha = AnimStrategyFactory.isAsyncBoost() ? animParams.endAlpha : windowAnim.getNextFrameAlpha(singleFrameMs);
                    reverseTargetAlpha = animParams.startAlpha;
                    reverseTargetRadius = animParams.startRadius;
                    reverseStartRadius = animParams.endRadius;
                }
            }
            List<RectFSpringAnim.OnUpdateListener> updateListenerList = windowAnim.getOnUpdateListeners();
            Logger.debug("LauncherAppTransitionAnimInfo", "reverseStartRect:" + reverseStartRect + ", reverseTargetRect:" + reverseEndRect +
                    ", reverseStartRadius:" + reverseTargetRadius + ", reverseTargetRadius:" + reverseStartRadius +
                    ", reverseStartAlpha:" + reverseStartAlpha + ", reverseTargetAlpha:" + reverseTargetAlpha +
                    ", updateListenerList:" + updateListenerList);

            // Java lambdas and inner classes need effectively final locals. The alpha and radius
            // variables are assigned more than once, so final copies are captured instead.
            final float finalTargetRadius = reverseTargetRadius;
            final float finalStartRadius = reverseStartRadius;
            final float finalStartAlpha = reverseStartAlpha;
            final float finalTargetAlpha = reverseTargetAlpha;
            // Bundles this controller with the reverse geometry. It is passed in the parcel only
            // on the async path, where the strategy retargets the running window spring.
            AnimEndConsumer reverseEndConsumer = new AnimEndConsumer(this,startCallback,endCallback,reverseStartRect,reverseEndRect,reverseTargetRadius,reverseStartRadius,reverseStartAlpha,
                    reverseTargetAlpha);
            if (windowAnim.isRunning()) {
                // With async boost on, the in-place updates below are left to the default
                // strategy. It receives the spring, the code 1, the direction and the end
                // consumer.
                if (AnimStrategyFactory.isAsyncBoost()) {
                    AnimParcel animParcel = new AnimParcel<>(windowAnim,1,isOpenWindow(),reverseEndConsumer);
                    AnimStrategyFactory.defaultStrategy().startAnimation(animParcel);
                } else {
                    windowAnim.updateStartRect(reverseStartRect);
                    windowAnim.updateTargetRect(reverseEndRect);
                    windowAnim.updateStartAlpha(reverseStartAlpha);
                    windowAnim.setTargetAlpha(reverseTargetAlpha);
                    // Reversing a widget transition hides the widget's original icon while the
                    // window spring is retargeted.
                    if (reverse && iconController != null && iconController.isWidgetIconType()) {
                        Logger.debug("LauncherAppTransitionAnimInfo", "reverseAnim WidgetView hideOriginalIcon");
                        iconController.hideOriginalIcon();
                    }
                    // Any alpha delay is applied again on the reverse. For example, a delay of 50
                    // posts the target-alpha update to the main looper 50 ms later, while a delay
                    // of zero or less applies it at once.
                    alphaStartDelayTime = windowAnim.getAlphaStartDelayTime();
                    if (alphaStartDelayTime > 0) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                            @Override
                                public void run() {
                                windowAnim.updateTargetAlpha(finalTargetAlpha);
                            }
                        }, alphaStartDelayTime);
                    } else {
                        windowAnim.updateTargetAlpha(reverseTargetAlpha);
                    }
                    windowAnim.updateTargetCornerRadius(reverseStartRadius);
                }
            } else {
                // The stopped spring cannot be retargeted, so a new one is built with the same
                // reverse geometry on the main handler.
                Logger.info2("LauncherAppTransitionAnimInfo", "mWindowAnim has finish, need restart");
                Executors.MAIN_EXECUTOR.getHandler().post(() -> startNewReverseAnim(startCallback,endCallback,reverseStartRect,reverseEndRect,finalTargetRadius,finalStartRadius,finalStartAlpha,finalTargetAlpha));
            }
        }
        // True only when a Launcher instance exists and async boost is off. It selects between
        // direct animateToFinalPosition calls and the current strategy for the drag-layer springs.
        boolean target_fake_same = Launcher.getInstance() != null && !AnimStrategyFactory.isAsyncBoost();
        if (isLaunchApp) {
            dragLayerScaleX = target_fake_same ? normalParamsProvider.openDragScaleXEnd : normalParamsProvider.openDragScaleXEnd;
            dragLayerScaleY = target_fake_same ? normalParamsProvider.openDragScaleYEnd : normalParamsProvider.openDragScaleYEnd;
            dragLayerAlpha = target_fake_same ? normalParamsProvider.openDragAlphaEnd : normalParamsProvider.openDragAlphaEnd;
        } else {
            dragLayerScaleX = normalParamsProvider.closeDragScaleXEnd;
            dragLayerScaleY = normalParamsProvider.closeDragScaleYEnd;
            dragLayerAlpha = normalParamsProvider.closeDragAlphaEnd;
        }

        float reverseDragLayerScaleX;
        float reverseDragLayerScaleY;
        float   reverseDragLayerAlpha;
        reverseDragLayerScaleX = dragLayerScaleX;
        reverseDragLayerScaleY = dragLayerScaleY;
        reverseDragLayerAlpha = dragLayerAlpha;

        // When opening, each drag-layer spring's current final position replaces the provider
        // default, provided its spring force exists.
        if (openWindow && dragLayerScaleXAnim != null) {
            VivoSpringForce scaleXSpringForce = dragLayerScaleXAnim.getSpring();
            if (scaleXSpringForce != null) {
                reverseDragLayerScaleX = scaleXSpringForce.getFinalPosition();
                Logger.debug("LauncherAppTransitionAnimInfo", "scaleXSpringForce reverseDragLayerScaleX = " + reverseDragLayerScaleX);
            }
        }
        if (openWindow && dragLayerScaleYAnim != null) {
            VivoSpringForce scaleYSpringForce = dragLayerScaleYAnim.getSpring();
            if (scaleYSpringForce != null) {
                reverseDragLayerScaleY = scaleYSpringForce.getFinalPosition();
                Logger.debug("LauncherAppTransitionAnimInfo", "scaleYSpringForce reverseDragLayerScaleY = " + reverseDragLayerScaleY);
            }
        }
        if (openWindow && dragLayerAlphaAnim != null) {
            VivoSpringForce alphaSpringForce = dragLayerAlphaAnim.getSpring();
            if (alphaSpringForce != null) {
                reverseDragLayerAlpha = alphaSpringForce.getFinalPosition();
                Logger.debug("LauncherAppTransitionAnimInfo", "alphaSpringForce reverseDragLayerAlpha = " + reverseDragLayerAlpha);
            }
        }
        // Any single value out of range resets all three. For example, a scaleX of 0.85, or an
        // alpha of 0.5 with good scales, gives 0.9, 0.9, 1 when launching an app and 1, 1, 1
        // otherwise.
        if (reverseDragLayerScaleX < 0.9f || reverseDragLayerScaleX > 1.0f || reverseDragLayerScaleY < 0.9f
                || reverseDragLayerScaleY > 1.0f || reverseDragLayerAlpha != 1.0f) {
            reverseDragLayerScaleX = isLaunchApp ? 0.9f : 1.0f;
            reverseDragLayerScaleY = isLaunchApp ? 0.9f : 1.0f;
            reverseDragLayerAlpha = 1.0f;
        }

        // A missing spring or one with damping 0 makes allHaveDamping false, and then every
        // present spring gets damping 1 (launch) or 0.88. For example, with X and Y at 0.7 and no
        // alpha spring, both X and Y are overwritten.
        if (!allHaveDamping(dragLayerScaleXAnim, dragLayerScaleYAnim, dragLayerAlphaAnim)){
            float dampingRatioX = isLaunchApp ? 1 : 0.88f;
            float dampingRatioAlpha = isLaunchApp ? 1 : 0.88f;
            if (dragLayerScaleXAnim != null && dragLayerScaleXAnim.getSpring() != null){
                dragLayerScaleXAnim.getSpring().setDampingRatio(dampingRatioX);
            }
            if (dragLayerScaleYAnim != null && dragLayerScaleYAnim.getSpring() != null){
                dragLayerScaleYAnim.getSpring().setDampingRatio(dampingRatioX);
            }
            if (dragLayerAlphaAnim != null && dragLayerAlphaAnim.getSpring() != null){
                dragLayerAlphaAnim.getSpring().setDampingRatio(dampingRatioAlpha);
            }
        }

        if (dragLayerScaleXAnim != null) {
            Logger.debug("LauncherAppTransitionAnimInfo", "mDragLayerScaleXAnim animateToFinalPosition start");
            if (!target_fake_same) {
                AnimStrategyFactory.currentStrategy().animateSpringTo(dragLayerScaleXAnim,reverseDragLayerScaleX);
            } else {
                dragLayerScaleXAnim.animateToFinalPosition(reverseDragLayerScaleX);
            }
        }
        if (dragLayerScaleYAnim != null) {
            Logger.debug("LauncherAppTransitionAnimInfo", "mDragLayerScaleYAnim animateToFinalPosition start");
            if (!target_fake_same) {
                AnimStrategyFactory.currentStrategy().animateSpringTo(dragLayerScaleYAnim,reverseDragLayerScaleY);
            } else {
                dragLayerScaleYAnim.animateToFinalPosition(reverseDragLayerScaleY);
            }
        }
        if (dragLayerAlphaAnim != null) {
            Logger.debug("LauncherAppTransitionAnimInfo", "mDragLayerAlphaAnim animateToFinalPosition start");
            if (!target_fake_same) {
                AnimStrategyFactory.currentStrategy().animateSpringTo(dragLayerAlphaAnim,reverseDragLayerAlpha);
            } else {
                dragLayerAlphaAnim.animateToFinalPosition(reverseDragLayerAlpha);
            }
        }
        // Launcher.getInstance() is null-checked here, as earlier in this method.
        Launcher launcher = Launcher.getInstance();
        // Without a Launcher there is no blur view, and the show calls below are skipped while the
        // springs still animate.
        TransitionBlurView transitionBlurView = launcher != null ? launcher.getTransitionBlurView() : null;

        // Starts from the fallback value and switches to the spring's final position only when
        // opening and the spring force exists.
        float reverseWallpaperScale = wallpaperScaleValue;
        if (openWindow && (wallpaperScaleAnim != null)) {
            VivoSpringForce wallpaperSpringForce = wallpaperScaleAnim.getSpring();
            if (wallpaperSpringForce != null) {
                reverseWallpaperScale = wallpaperSpringForce.getFinalPosition();
            }
        }
        // True for apps that isDynamicBlurApp reports for their package. It stays false when there
        // is no icon controller or item info.
        boolean isInNoBlurAnimList = false;
        ItemInfo2 itemInfo;
        if (iconController != null && (itemInfo = iconController.getItemInfo()) != null) {
            isInNoBlurAnimList = VivoAnimationUtils.getInstance().isDynamicBlurApp(itemInfo.getPackageName3());
        }
        // The blur view is shown only if blur is enabled in the feature config, the controller
        // allows blur, and the app is not in that list.
        boolean needBlurViewAnim = LauncherEnvironmentManager.getInstance().getFeatureConfig().isBlurEnabled() && LauncherTransitionController.getInstance().shouldRunBlur() && !isInNoBlurAnimList;
        Logger.debug("LauncherAppTransitionAnimInfo", "reverseAnim : reverseDragLayerScaleX:" + reverseDragLayerScaleX +
                ", reverseDragLayerScaleY:" + reverseDragLayerScaleY + ", reverseDragLayerAlpha:" + reverseDragLayerAlpha +
                ", isInNoBlurAnimList:" + isInNoBlurAnimList + ", needBlurViewAnim:" + needBlurViewAnim);
        // The blur view is shown only when the wallpaper spring is idle. A running spring is just
        // retargeted, with no further show call.
        if (wallpaperScaleAnim != null) {
            if (!wallpaperScaleAnim.isRunning()) {
                if (transitionBlurView != null && needBlurViewAnim) {
                    transitionBlurView.show(1);
                }
            }
            AnimStrategyFactory.currentStrategy().animateSpringTo(wallpaperScaleAnim,reverseWallpaperScale);
        }

        // The dynamic blur spring follows the wallpaper pattern: take the fallback or
        // final-position target, show the blur view only if idle, then retarget through the
        // strategy.
        float reverseBlurValue = dynamicBlurValue;
        if (openWindow && dynamicBlurAnim != null) {
            VivoSpringForce blurSpringForce = dynamicBlurAnim.getSpring();
            if (blurSpringForce != null) {
                reverseBlurValue = blurSpringForce.getFinalPosition();
            }
        }
        if (dynamicBlurAnim != null) {
            if (!dynamicBlurAnim.isRunning()) {
                if (transitionBlurView != null && needBlurViewAnim) {
                    transitionBlurView.show(1);
                }
            }
            AnimStrategyFactory.currentStrategy().animateSpringTo(dynamicBlurAnim,reverseBlurValue);
        }

        // The four bar springs share one pattern. The target is the matching *Value field, or the
        // spring's final position when opening, and each non-null spring is retargeted through the
        // current strategy.
        float reverseRealStatusBarAlpha = realStatusBarAlphaValue;
        if (openWindow && realStatusBarAlphaAnim != null) {
            VivoSpringForce realStatusBarAlphaSpringForce = realStatusBarAlphaAnim.getSpring();
            if (realStatusBarAlphaSpringForce != null) {
                reverseRealStatusBarAlpha = realStatusBarAlphaSpringForce.getFinalPosition();
            }
        }
        if (realStatusBarAlphaAnim != null) {
            AnimStrategyFactory.currentStrategy().animateSpringTo(realStatusBarAlphaAnim,reverseRealStatusBarAlpha);
        }

        float reverseFakeStatusBarAlpha = fakeStatusBarAlphaValue;
        if (openWindow && fakeStatusBarAlphaAnim != null) {
            VivoSpringForce fakeStatusBarAlphaSpringForce = fakeStatusBarAlphaAnim.getSpring();
            if (fakeStatusBarAlphaSpringForce != null) {
                reverseFakeStatusBarAlpha = fakeStatusBarAlphaSpringForce.getFinalPosition();
            }
        }
        if (fakeStatusBarAlphaAnim != null) {
            AnimStrategyFactory.currentStrategy().animateSpringTo(fakeStatusBarAlphaAnim,reverseFakeStatusBarAlpha);
        }

        float reverseRealNavBarAlpha = realNavBarAlphaValue;
        if (openWindow && realNavBarAlphaAnim != null) {
            VivoSpringForce realNavBarAlphaSpringForce = realNavBarAlphaAnim.getSpring();
            if (realNavBarAlphaSpringForce != null) {
                reverseRealNavBarAlpha = realNavBarAlphaSpringForce.getFinalPosition();
            }
        }
        if (realNavBarAlphaAnim != null) {
            AnimStrategyFactory.currentStrategy().animateSpringTo(realNavBarAlphaAnim,reverseRealNavBarAlpha);
        }

        float reverseFakeNavBarAlpha = fakeNavBarAlphaValue;
        if (openWindow && fakeNavBarAlphaAnim != null) {
            reverseFakeNavBarAlpha = fakeNavBarAlphaAnim.getSpring().getFinalPosition();
        }
        if (fakeNavBarAlphaAnim != null) {
            AnimStrategyFactory.currentStrategy().animateSpringTo(fakeNavBarAlphaAnim,reverseFakeNavBarAlpha);
        }
    }

    /**
     * Drops the callbacks and the recents controller this session holds, once the transition
     * controller no longer keeps it as its target.
     */
    public void release() {
        startCallback = null;
        endCallback = null;
        frameCallback = null;
        animListener = null;
        leashStateCallback = null;
        recentsController = null;
    }

    /**
     * Sets the direction that startReverseAnim and the parcels built here read through
     * isOpenWindow.
     */
    public void setOpenWindow(boolean openWindow) {
        this.openWindow = openWindow;
    }

    /**
     * Stops a spring with skipToCancel, but only when canSkipToEnd allows it. A null spring is
     * ignored.
     */
    public final void cancelAnim(VivoSpringAnimation springAnimation) {
        if (springAnimation != null) {
            if (springAnimation.canSkipToEnd()) {
                springAnimation.skipToCancel();
            }
        }
    }

    /**
     * Replaces windowAnim with a new reverse spring and starts it through the default strategy as
     * a code 3 parcel. windowAnim must be non-null on entry, because its listeners and hide-icon
     * flag are read before the replacement.
     */
    public final void createNewReverseAnim(Consumer<RectFSpringAnim> startCallback, Consumer<RectFSpringAnim> endCallback,
                                       RectF reverseStartRect, RectF reverseEndRect, float reverseStartRadius, float reverseEndRadius,
                                       float reverseStartAlpha, float reverseEndAlpha) {
        // The listeners and the hide flag are read now because the next assignment to windowAnim
        // discards the old spring.
        List<RectFSpringAnim.OnUpdateListener> updateListenerList = windowAnim.getOnUpdateListeners();
        IconController iconController = IconController.getInstance(LauncherApplication.getInstance());
        boolean isNeedHideOriginIconOnOpen = windowAnim.isNeedHideOriginIconOnOpenAnim();
        windowAnim = new RectFSpringAnim(reverseStartRect, reverseEndRect, reverseStartRadius, reverseEndRadius, reverseStartAlpha, reverseEndAlpha);
        windowAnim.setIsOpenApp(true);
        windowAnim.setOpenAnimNewReverseAnim(true);
        // Publishes the new spring and this controller to LauncherTransitionController, so later
        // lookups through it reach this animation.
        LauncherTransitionController.getInstance().appOpenAnimation = windowAnim;
        LauncherTransitionController.getInstance().setAppTarget(this);
        if (updateListenerList != null) {
            Logger.info2("LauncherAppTransitionAnimInfo", "updateListenerList size:" + updateListenerList.size());
            // Carries the old spring's update listeners over, so frame updates keep reaching the
            // same observers.
            for (RectFSpringAnim.OnUpdateListener updateListener : updateListenerList) {
                windowAnim.addOnUpdateListener(updateListener);
            }
        }
        final Consumer<Boolean> startConsumer = (keepFloatingIcon) -> onNewReverseStart(startCallback, iconController, isNeedHideOriginIconOnOpen, keepFloatingIcon);
        final Consumer<Boolean> endConsumer = (keepFloatingIcon) -> onNewReverseEnd(endCallback, iconController, keepFloatingIcon);
        // The listener path passes false. Cancel and repeat events are ignored, so a cancelled run
        // does not restore the icons through this listener.
        windowAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                startConsumer.accept(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                endConsumer.accept(false);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // Three strategy hooks: start with keepFloatingIcon true, set the intercept flag on the
        // main thread, and clear it before running the end handler with true.
        Runnable startRunnable = () -> acceptTrue(startConsumer);
        Runnable enableLauncherRunnable = () -> enableLauncherFlagOnMain();
        Runnable endRunnable = () -> postCallbackOnMain(endConsumer);
        AppTransitionAnimInfo launchAppInfo = VivoLauncherHelper.INSTANCE.get(LauncherApplication.getInstance()).getAppLaunchInfo();
        // Without launch info the parcel is never started. windowAnim has still been replaced and
        // registered, and only an error is logged.
        if (launchAppInfo != null) {
            RemoteAnimationTargetCompat[] appsCompat = launchAppInfo.getAppsCompat();
            Logger.debug("LauncherAppTransitionAnimInfo","start reverse anim + appsCompat.length:" + appsCompat.length );
            AnimParcel reverseAnimParcel = new AnimParcel<>(windowAnim,iconController,appsCompat,3,startRunnable,endRunnable,enableLauncherRunnable,null,isOpenWindow(),iconController.isCanShowNotification(),false);
            AnimStrategyFactory.defaultStrategy().startAnimation(reverseAnimParcel);
        } else {
            Logger.error("LauncherAppTransitionAnimInfo","reverse anim error launchAppInfo is null");
        }
        // Tells the launcher helper about the new window spring whenever a Launcher instance
        // exists, even if the parcel was not started.
        if (Launcher.getInstance() != null) {
            VivoLauncherHelper.INSTANCE.get(Launcher.getInstance()).onAppLaunchInfoChanged(windowAnim);
        }
    }

    /**
     * Same as endAllAnim(false): drag-layer scale and wallpaper springs are skipped to their end,
     * not cancelled.
     */
    public void endAllAnimDefault() {
        endAllAnim(false);
    }

    /**
     * Always ends a running window spring through the default strategy and skips drag alpha, blur
     * and bar springs to their ends. With byAlphaEnd true, the drag-layer scale and wallpaper
     * springs are instead stopped with skipToCancel.
     */
    public void endAllAnim(boolean byAlphaEnd) {
        Logger.info2("LauncherAppTransitionAnimInfo", "endAllAnim caller:" + Debug.getCallers(5));
        if (windowAnim != null && windowAnim.isRunning()) {
            AnimStrategyFactory.defaultStrategy().endAnim(windowAnim);
        }
        finishAnim(dragLayerAlphaAnim);
        if (byAlphaEnd) {
            cancelAnim(dragLayerScaleXAnim);
            cancelAnim(dragLayerScaleYAnim);
            cancelAnim(wallpaperScaleAnim);
        } else {
            finishAnim(dragLayerScaleXAnim);
            finishAnim(dragLayerScaleYAnim);
            forceFinishAnim(wallpaperScaleAnim);
        }
        forceFinishAnim(dynamicBlurAnim);
        forceFinishAnim(realStatusBarAlphaAnim);
        forceFinishAnim(fakeStatusBarAlphaAnim);
        forceFinishAnim(realNavBarAlphaAnim);
        forceFinishAnim(fakeNavBarAlphaAnim);
    }

    /**
     * Skips the spring to its end only when canSkipToEnd allows it. A null spring is ignored.
     */
    public final void finishAnim(VivoSpringAnimation springAnimation) {
        if (springAnimation == null) {
            return;
        }
        if (springAnimation.canSkipToEnd()) {
            springAnimation.skipToEnd();
        }
    }

    /**
     * Used for the blur, bar and, on the default path, wallpaper springs. It skips to the end
     * under the same canSkipToEnd check, and a null spring is ignored.
     */
    public final void forceFinishAnim(VivoSpringAnimation springAnimation) {
        if (springAnimation == null) {
            return;
        }
        if (springAnimation.canSkipToEnd()) {
            springAnimation.skipToEnd();
        }
    }

    /**
     * Returns false as soon as any non-null spring, the window spring included, is running. Null
     * springs count as finished, so a controller with no springs returns true.
     */
    public boolean isAllAnimFinished() {
        if (windowAnim != null && windowAnim.isRunning()) {
            return false;
        }
        if (dragLayerScaleXAnim != null && dragLayerScaleXAnim.isRunning()) {
            return false;
        } else if (dragLayerScaleYAnim != null && dragLayerScaleYAnim.isRunning()) {
            return false;
        } else if (dragLayerAlphaAnim != null && dragLayerAlphaAnim.isRunning()) {
            return false;
        }

        if (wallpaperScaleAnim != null && wallpaperScaleAnim.isRunning()) {
            return false;
        }
        if (dynamicBlurAnim != null && dynamicBlurAnim.isRunning()) {
            return false;
        }
        if (realStatusBarAlphaAnim != null && realStatusBarAlphaAnim.isRunning()) {
            return false;
        }
        if (fakeStatusBarAlphaAnim != null && fakeStatusBarAlphaAnim.isRunning()) {
            return false;
        }
        if (realNavBarAlphaAnim != null && realNavBarAlphaAnim.isRunning()) {
            return false;
        }
        if (fakeNavBarAlphaAnim != null && fakeNavBarAlphaAnim.isRunning()) {
            return false;
        }
        return true;
    }

    public boolean isOpenWindow() {
        return openWindow;
    }

    /**
     * A null animation or null spring counts as damping 0. The result is true only when all three
     * ratios are non-zero. For example, damping values 1, 1, 0 give false.
     */
    public final boolean allHaveDamping(VivoSpringAnimation springAnim1, VivoSpringAnimation springAnim2, VivoSpringAnimation springAnim3){
        VivoSpringForce vivoSpringForce1;
        VivoSpringForce vivoSpringForce2;
        VivoSpringForce vivoSpringForce3;
        float dampingRatio1 = 0;
        float dampingRatio2 = 0;
        float dampingRatio3 = 0;
        if (springAnim1 != null && (vivoSpringForce1 = springAnim1.getSpring()) != null){
            dampingRatio1 = vivoSpringForce1.getDampingRatio();
        }
        if (springAnim2 != null && (vivoSpringForce2 = springAnim2.getSpring()) != null){
            dampingRatio2 = vivoSpringForce2.getDampingRatio();
        }
        if (springAnim3 != null && (vivoSpringForce3 = springAnim3.getSpring()) != null){
            dampingRatio3 = vivoSpringForce3.getDampingRatio();
        }
        if (dampingRatio1 != 0 && dampingRatio2 != 0 && dampingRatio3 != 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks the window, wallpaper, blur and bar springs, but not the drag-layer springs. It skips
     * the passed window spring and the passed spring, compared by reference, so a spring can ask
     * from its own end listener whether the others are done. It logs the first one still running
     * and returns false for it.
     */
    public boolean isOtherAnimFinished(RectFSpringAnim rectFSpringAnim, VivoSpringAnimation vivoSpringAnimation, String str) {
        Logger.debug("LauncherAppTransitionAnimInfo", "isOtherTargetAnimFinish windowAnim:" + rectFSpringAnim + ", springAnimation:" + vivoSpringAnimation + ", caller:" + str);
        if (windowAnim == null || windowAnim == rectFSpringAnim || !windowAnim.isRunning()) {
            if (wallpaperScaleAnim == null || wallpaperScaleAnim == vivoSpringAnimation || !wallpaperScaleAnim.isRunning()) {
                if (dynamicBlurAnim == null || dynamicBlurAnim == vivoSpringAnimation || !dynamicBlurAnim.isRunning()) {
                    if (realStatusBarAlphaAnim == null || realStatusBarAlphaAnim == vivoSpringAnimation || !realStatusBarAlphaAnim.isRunning()) {
                        if (fakeStatusBarAlphaAnim == null || fakeStatusBarAlphaAnim == vivoSpringAnimation || !fakeStatusBarAlphaAnim.isRunning()) {
                            if (realNavBarAlphaAnim == null || realNavBarAlphaAnim == vivoSpringAnimation || !realNavBarAlphaAnim.isRunning()) {
                                if (fakeNavBarAlphaAnim == null || fakeNavBarAlphaAnim == vivoSpringAnimation || !fakeNavBarAlphaAnim.isRunning()) {
                                    return true;
                                }
                                Logger.debug("LauncherAppTransitionAnimInfo", "mFakeNavBarAlphaAnim=" + fakeNavBarAlphaAnim + "; vivoSpringAnimation=" + vivoSpringAnimation + "; mFakeNavBarAlphaAnim.isRunning()=" + fakeNavBarAlphaAnim.isRunning());
                                return false;
                            }
                            Logger.debug("LauncherAppTransitionAnimInfo", "mRealNavBarAlphaAnim=" + realNavBarAlphaAnim + "; vivoSpringAnimation=" + vivoSpringAnimation + "; mRealNavBarAlphaAnim.isRunning()=" + realNavBarAlphaAnim.isRunning());
                            return false;
                        }
                        Logger.debug("LauncherAppTransitionAnimInfo", "mFakeStatusBarAlphaAnim=" + fakeStatusBarAlphaAnim + "; vivoSpringAnimation=" + vivoSpringAnimation + "; mFakeStatusBarAlphaAnim.isRunning()=" + fakeStatusBarAlphaAnim.isRunning());
                        return false;
                    }
                    Logger.debug("LauncherAppTransitionAnimInfo", "mRealStatusBarAlphaAnim=" + realStatusBarAlphaAnim + "; vivoSpringAnimation=" + vivoSpringAnimation + "; mRealStatusBarAlphaAnim.isRunning()=" + realStatusBarAlphaAnim.isRunning());
                    return false;
                }
                Logger.debug("LauncherAppTransitionAnimInfo", "mDynamicBlurAnim=" + dynamicBlurAnim + "; vivoSpringAnimation=" + vivoSpringAnimation + "; mDynamicBlurAnim.isRunning()=" + dynamicBlurAnim.isRunning());
                return false;
            }
            Logger.debug("LauncherAppTransitionAnimInfo", "mWallpaperScaleAnim=" + wallpaperScaleAnim + "; vivoSpringAnimation=" + vivoSpringAnimation + "; mWallpaperScaleAnim.isRunning()=" + wallpaperScaleAnim.isRunning());
            return false;
        }
        Logger.debug("LauncherAppTransitionAnimInfo", "mWindowAnim=" + windowAnim + "; windowAnim=" + rectFSpringAnim + "; mWindowAnim.isRunning()=" + windowAnim.isRunning());
        return false;
    }

    /**
     * Same check as isOtherAnimFinished, but it returns false at once until reverseAnimReady is
     * set.
     */
    public boolean isOtherAnimFinishedIfReady(RectFSpringAnim rectFSpringAnim, VivoSpringAnimation vivoSpringAnimation, String str) {
        if (!reverseAnimReady) { //反向动画未创建好，肯定没有结束
            return false;
        }
        Logger.debug("LauncherAppTransitionAnimInfo", "isOtherTargetAnimFinish windowAnim:" + rectFSpringAnim + ", springAnimation:" + vivoSpringAnimation + ", caller:" + str);
        if (windowAnim == null || windowAnim == rectFSpringAnim || !windowAnim.isRunning()) {
            if (wallpaperScaleAnim == null || wallpaperScaleAnim == vivoSpringAnimation || !wallpaperScaleAnim.isRunning()) {
                if (dynamicBlurAnim == null || dynamicBlurAnim == vivoSpringAnimation || !dynamicBlurAnim.isRunning()) {
                    if (realStatusBarAlphaAnim == null || realStatusBarAlphaAnim == vivoSpringAnimation || !realStatusBarAlphaAnim.isRunning()) {
                        if (fakeStatusBarAlphaAnim == null || fakeStatusBarAlphaAnim == vivoSpringAnimation || !fakeStatusBarAlphaAnim.isRunning()) {
                            if (realNavBarAlphaAnim == null || realNavBarAlphaAnim == vivoSpringAnimation || !realNavBarAlphaAnim.isRunning()) {
                                if (fakeNavBarAlphaAnim == null || fakeNavBarAlphaAnim == vivoSpringAnimation || !fakeNavBarAlphaAnim.isRunning()) {
                                    return true;
                                }
                                Logger.debug("LauncherAppTransitionAnimInfo", "mFakeNavBarAlphaAnim=" + fakeNavBarAlphaAnim + "; vivoSpringAnimation=" + vivoSpringAnimation + "; mFakeNavBarAlphaAnim.isRunning()=" + fakeNavBarAlphaAnim.isRunning());
                                return false;
                            }
                            Logger.debug("LauncherAppTransitionAnimInfo", "mRealNavBarAlphaAnim=" + realNavBarAlphaAnim + "; vivoSpringAnimation=" + vivoSpringAnimation + "; mRealNavBarAlphaAnim.isRunning()=" + realNavBarAlphaAnim.isRunning());
                            return false;
                        }
                        Logger.debug("LauncherAppTransitionAnimInfo", "mFakeStatusBarAlphaAnim=" + fakeStatusBarAlphaAnim + "; vivoSpringAnimation=" + vivoSpringAnimation + "; mFakeStatusBarAlphaAnim.isRunning()=" + fakeStatusBarAlphaAnim.isRunning());
                        return false;
                    }
                    Logger.debug("LauncherAppTransitionAnimInfo", "mRealStatusBarAlphaAnim=" + realStatusBarAlphaAnim + "; vivoSpringAnimation=" + vivoSpringAnimation + "; mRealStatusBarAlphaAnim.isRunning()=" + realStatusBarAlphaAnim.isRunning());
                    return false;
                }
                Logger.debug("LauncherAppTransitionAnimInfo", "mDynamicBlurAnim=" + dynamicBlurAnim + "; vivoSpringAnimation=" + vivoSpringAnimation + "; mDynamicBlurAnim.isRunning()=" + dynamicBlurAnim.isRunning());
                return false;
            }
            Logger.debug("LauncherAppTransitionAnimInfo", "mWallpaperScaleAnim=" + wallpaperScaleAnim + "; vivoSpringAnimation=" + vivoSpringAnimation + "; mWallpaperScaleAnim.isRunning()=" + wallpaperScaleAnim.isRunning());
            return false;
        }
        Logger.debug("LauncherAppTransitionAnimInfo", "mWindowAnim=" + windowAnim + "; windowAnim=" + rectFSpringAnim + "; mWindowAnim.isRunning()=" + windowAnim.isRunning());
        return false;
    }
}
