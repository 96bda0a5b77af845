/*
 * Builds and retargets the spring animations that run when an app window opens from the launcher
 * or closes back to it. These cover the window rectangle, the drag-layer scale and alpha, the
 * wallpaper scale, blur clarity, and the alpha of the real and fake status and navigation bars.
 * Every spring reads its start, end, damping ratio and raw stiffness from a BaseSelriLioProvider
 * obtained through getOrCreateParams. The raw stiffness is divided by the display scale, and
 * pickStiffness substitutes a per-instance fallback when the result is not positive. Before
 * building a new spring, the open-direction bar, blur and wallpaper methods look for a matching
 * spring still running in the launcher helper's close info or quick-open launch info and retarget
 * it, so values continue from where they are. Window builders record their geometry in openState
 * or the static closeState, and the constructor calls loadSettings, which chooses the provider
 * through setMode.
 */
package launcher.transition;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Trace;
import android.provider.Settings;
import android.util.Pair;
import android.view.IRecentsAnimationController;

import androidx.dynamicanimation.animation.FloatValueHolder;

import com.android.launcher3.LauncherAnimationRunner;
import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.util.Executors;
import com.android.quickstep.Constants;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.VivoLauncherOrWallpaperScaleHelper;
import com.android.quickstep.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.gesture.otheractivity.AppTransitionAnimInfo;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.RemoteAnimationProvider;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.utils.RotateUtil;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.quickstep.utils.VivoSpringForce;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.TransactionCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;
import com.evmerel.launcher2.ui.DragLayer;

import selrilio.provider.BaseSelriLioProvider;
import anim.strategy.AnimStrategyFactory;
import app.launcher.config.NavBarManager;
import app.launcher.util.HeavyWorker;
import iconstyle.VivoAnimationUtils;
import app.util3.LauncherUtilities;
import log2.Logger;

/**
 * An instance holds the chosen mode and provider, the fallback stiffness values and the last
 * window animations it built. Callers build animations through the animate* and create* methods
 * and read the results back through the getters. Because closeState is static, close geometry is
 * shared across instances while everything else is per instance.
 */
public class AppTransitionController {
    /**
     * Static, so the most recent close-direction geometry is shared by every instance.
     * createWindowAnimation, createCenterAppAnimation and createRightSlideAnim each assign a fresh
     * object here when they build a close animation. Readers holding an older reference keep the
     * older values, because the object is replaced rather than mutated.
     */
    public static WindowAnimInfo closeState;
    /**
     * Geometry of the most recent open-direction window animation. Each open build assigns a new
     * WindowAnimInfo instead of editing the old one, so earlier references are not changed under
     * their holders.
     */
    public WindowAnimInfo openState;
    /**
     * Assigned by createWindowAnimation when opening and through setOpenAnim.
     * createCenterAppAnimation and createRightSlideAnim call setOpenAnim whatever their direction.
     */
    public RectFSpringAnim openAnim;
    /**
     * Assigned only by createWindowAnimation when it builds a close animation; the other window
     * builders never touch it.
     */
    public RectFSpringAnim closeAnim;

    /**
     * Fills every fallback stiffness first and then lets loadSettings choose the provider. mode
     * starts at -1 and params at null, so if setMode never stores a provider, getOrCreateParams
     * builds the default one on first use. Each fallback applies only when the provider's raw
     * stiffness divided by the display scale comes out zero or negative.
     */
    public AppTransitionController() {
        this.mode = -1;
        this.params = null;
        // Drag-layer fallbacks: A is used for scale X, B for scale Y and C for alpha. This mapping
        // holds both in createDragLayerSpringAnim and in applyOpenSpringParams and
        // applyCloseSpringParams.
        this.openDragStiffnessA = 450.0f;
        this.openDragStiffnessB = 450.0f;
        this.openDragStiffnessC = 200.0f;
        this.closeDragStiffnessA = 150.0f;
        this.closeDragStiffnessB = 150.0f;
        this.closeDragStiffnessC = 150.0f;
        // Wallpaper scale and blur clarity fallbacks. The close blur fallback of 250 is stiffer
        // than the open one of 140, so with a non-positive provider value the close blur settles
        // faster.
        this.wallpaperOpenStiffness = 100.0f;
        this.wallpaperCloseStiffness = 100.0f;
        this.blurOpenStiffness = 140.0f;
        this.blurCloseStiffness = 250.0f;
        // Per-bar alpha fallbacks, kept separately for real and fake bars and for each direction.
        // Each one is read by exactly one animate* method and by the matching branch of
        // apply*SpringParams.
        this.realStatusBarOpenStiffness = 200.0f;
        this.fakeStatusBarOpenStiffness = 200.0f;
        this.realNavBarOpenStiffness = 200.0f;
        this.fakeNavBarOpenStiffness = 200.0f;
        this.realStatusBarCloseStiffness = 250.0f;
        this.fakeStatusBarCloseStiffness = 250.0f;
        this.realNavBarCloseStiffness = 200.0f;
        this.fakeNavBarCloseStiffness = 250.0f;
        this.animFlag = false;
        // Runs last, so every fallback already exists before the mode and provider are chosen. The
        // provider may be replaced again later, when the deferred settings read in loadSettings
        // finishes.
        loadSettings();
    }

    /**
     * Last value passed to setMode. shouldSkipAnimation treats 0 as "run no animation"; -1 is what
     * loadSettings passes when the setting is unset or the ROM check fails.
     */
    public int mode;
    /**
     * Holds every spring start, end, damping and raw stiffness value. Methods copy it into a local
     * of the same name through getOrCreateParams, so a setMode call during a build does not change
     * values already read.
     */
    public BaseSelriLioProvider params;

    public float openDragStiffnessA;
    public float openDragStiffnessB;
    public float openDragStiffnessC;
    public float closeDragStiffnessA;
    public float closeDragStiffnessB;
    public float closeDragStiffnessC;
    public float wallpaperOpenStiffness;
    public float wallpaperCloseStiffness;
    public float blurOpenStiffness;
    public float blurCloseStiffness;
    public float realStatusBarOpenStiffness;
    public float fakeStatusBarOpenStiffness;
    public float realNavBarOpenStiffness;
    public float fakeNavBarOpenStiffness;
    public float realStatusBarCloseStiffness;
    public float fakeStatusBarCloseStiffness;
    public float realNavBarCloseStiffness;
    public float fakeNavBarCloseStiffness;

    /**
     * Written only by setAnimFlag, and only when the config helper allows it.
     */
    public boolean animFlag;

    /**
     * Fades the real navigation bar surface during an app close. It runs a fresh spring from
     * realNavBarCloseStart to realNavBarCloseEnd and writes each frame as the target's alpha.
     * Unlike the open-direction methods, it never looks for a running spring to reuse. A null
     * target is logged and returns null without starting anything.
     */
    public VivoSpringAnimation animateAppCloseRealNavBar(RemoteAnimationTargetCompat target, LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller) {
        if (target == null) {
            Logger.warn("VivoAppTransitionController", "startAppCloseRealNavBarAnimation target is null");
            return null;
        }
        BaseSelriLioProvider params = this.getOrCreateParams();
        // velocity holds the spring's start value, which is passed both to the FloatValueHolder
        // and to setStartValue; it is not a speed.
        float velocity = params.realNavBarCloseStart;
        float finalPosition = params.realNavBarCloseEnd;
        float dampingRatio = params.realNavBarCloseDampingRatio;
        // Example: a raw stiffness of 300 on a display scale of 1.5 gives 200 and is used as is. A
        // raw value of 0 gives 0, so the 200 fallback in realNavBarCloseStiffness is used instead.
        float stiffness = this.pickStiffness(params.realNavBarCloseRawStiffness / LauncherTransitionController.getDisplayScale(), this.realNavBarCloseStiffness);
        VivoSpringForce spring = new VivoSpringForce(finalPosition).setDampingRatio(dampingRatio).setStiffness(stiffness);
        VivoSpringAnimation springAnimation = new VivoSpringAnimation(new FloatValueHolder(velocity));
        // A minimum visible change of 0.002 sets how fine a step the spring tracks before it
        // treats the value as settled. The end listener only logs, so nothing is restored when the
        // fade finishes or is cancelled.
        springAnimation.setStartValue(velocity).setMinimumVisibleChange(0.002f)
                .setSpring(spring).addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        Logger.debug("VivoAppTransitionController", "appCloseRealNavBarAnimation end");
                    }
                });
        springAnimation.addUpdateListener(new VivoDynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(VivoDynamicAnimation animation, float value, float velocity) {
                // Every frame goes through applyAlphaOnLooper. Any exception is logged and
                // swallowed, so a frame that fails, for example on a released surface, does not
                // stop the spring or reach the animation loop.
                try {
                    LauncherTransitionController.applyAlphaOnLooper(target, value);
                } catch (Exception e) {
                    Logger.errorWithThrowable("VivoAppTransitionController", "", e);
                }
            }
        });
        // The spring is started through the current strategy instead of being started directly, so
        // the strategy in effect controls how it runs. The caller receives the started spring and
        // can cancel it.
        AnimStrategyFactory.currentStrategy().startSpring(springAnimation);
        return springAnimation;
    }

    /**
     * Same flow as animateAppCloseRealNavBar, but with the realStatusBarClose* provider values and
     * a fallback stiffness of 250. There is no reuse of running springs, and a null target returns
     * null.
     */
    public VivoSpringAnimation animateAppCloseRealStatusBar(RemoteAnimationTargetCompat target, LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller) {
        if (target == null) {
            Logger.warn("VivoAppTransitionController", "startAppCloseRealStatusBarAnimation target is null");
            return null;
        }
        BaseSelriLioProvider params = this.getOrCreateParams();
        float velocity = params.realStatusBarCloseStart;
        float finalPosition = params.realStatusBarCloseEnd;
        float dampingRatio = params.realStatusBarCloseDampingRatio;
        // Example: a raw stiffness of 500 on a display scale of 2 gives 250. A negative raw value
        // falls back to realStatusBarCloseStiffness.
        float stiffness = this.pickStiffness(params.realStatusBarCloseRawStiffness / LauncherTransitionController.getDisplayScale(), this.realStatusBarCloseStiffness);
        VivoSpringForce spring = new VivoSpringForce(finalPosition).setDampingRatio(dampingRatio).setStiffness(stiffness);
        VivoSpringAnimation springAnimation = new VivoSpringAnimation(new FloatValueHolder(velocity));
        springAnimation.setStartValue(velocity).setMinimumVisibleChange(0.002f)
                .setSpring(spring).addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        Logger.debug("VivoAppTransitionController", "appCloseRealStatusBarAnimation end");
                    }
                });
        springAnimation.addUpdateListener(new VivoDynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(VivoDynamicAnimation animation, float value, float velocity) {
                try {
                    LauncherTransitionController.applyAlphaOnLooper(target, value);
                } catch (Exception e) {
                    Logger.errorWithThrowable("VivoAppTransitionController", "", e);
                }
            }
        });
        AnimStrategyFactory.currentStrategy().startSpring(springAnimation);
        return springAnimation;
    }

    @SuppressLint("NewApi")
    public VivoSpringAnimation animateAppCloseWallpaper(TransitionBlurView blurView) {
        if (blurView == null) {
            Logger.warn("VivoAppTransitionController", "startAppCloseWallpaperAnimation no blurView");
            return null;
        }
        Logger.info2("VivoAppTransitionController", "startAppCloseWallpaperAnimation use blurView");
        BaseSelriLioProvider params = this.getOrCreateParams();
        float velocity = params.wallpaperCloseStart;
        float finalPosition = params.wallpaperCloseEnd;
        float dampingRatio = params.wallpaperCloseDampingRatio;
        float stiffness = this.pickStiffness(params.wallpaperCloseRawStiffness / LauncherTransitionController.getDisplayScale(), this.wallpaperCloseStiffness);
        VivoSpringForce spring = new VivoSpringForce(finalPosition).setDampingRatio(dampingRatio).setStiffness(stiffness);
        VivoSpringAnimation springAnimation = new VivoSpringAnimation(new FloatValueHolder(velocity));
        springAnimation.setStartValue(velocity).setMinimumVisibleChange(0.002f)
                .setSpring(spring);
        springAnimation.addUpdateListener(new VivoDynamicAnimation.OnAnimationUpdateListener() {

            @Override
            public void onAnimationUpdate(VivoDynamicAnimation animation, float value, float velocity) {
                // Each frame is wrapped in a trace section whose name carries the current value,
                // so a system trace shows the scale frame by frame.
                Trace.traceBegin(8L, "closeWallpaper:" + value);
                blurView.setWallpaperScale(value);
                Trace.traceEnd(8L);
            }
        });
        AnimStrategyFactory.currentStrategy().startSpring(springAnimation);
        return springAnimation;
    }

    @SuppressLint("NewApi")
    public VivoSpringAnimation animateAppOpenBlur(TransitionBlurView blurView) {
        if (blurView == null) {
            return null;
        }
        BaseSelriLioProvider params = this.getOrCreateParams();
        float velocity = params.blurOpenStart;
        float finalPosition = params.blurOpenEnd;
        float dampingRatio = params.blurOpenDampingRatio;
        float stiffness = pickStiffness(params.blurOpenRawStiffness / LauncherTransitionController.getDisplayScale(), this.blurOpenStiffness);
        // show(1) runs before any branch, so the view is shown even when a running spring is
        // reused. Only the two reuse branches post hide(1) when their spring ends; the end
        // listener of the fresh spring does not hide the view.
        blurView.show(1);

        VivoLauncherHelper launcherHelper = VivoLauncherHelper.INSTANCE.get(LauncherApplication.getInstance());
        AppTransitionAnimInfo closeAnimInfo = launcherHelper.getAppCloseInfo();
        AppTransitionAnimInfo launcherOpenAppAnimInfo = launcherHelper.getAppLaunchInfo();
        Logger.info2("VivoAppTransitionController", "startAppOpenBlurAnim: closeAnim=" + closeAnimInfo + "; appLaunchInfo = " + launcherOpenAppAnimInfo);
        // Reuse needs the close spring to be running, and its current value must differ exactly
        // from finalPosition. A running spring already sitting at the target falls through to the
        // quick-open check and possibly to a new spring.
        if (closeAnimInfo != null && closeAnimInfo.dynamicBlurClarityAnim != null && closeAnimInfo.dynamicBlurClarityAnim.isRunning()) {
            Logger.debug("VivoAppTransitionController", "closeAnimInfo.dynamicBlurClarityAnim.getPropertyValue():" + closeAnimInfo.dynamicBlurClarityAnim.getPropertyValue());
            if (closeAnimInfo.dynamicBlurClarityAnim.getPropertyValue() != finalPosition) {
                // The running spring is retargeted in place with the open damping and stiffness,
                // so clarity moves on from its current value instead of restarting at
                // blurOpenStart.
                closeAnimInfo.dynamicBlurClarityAnim.getSpring().setDampingRatio(dampingRatio).setStiffness(stiffness);
                closeAnimInfo.dynamicBlurClarityAnim.animateToFinalPosition(finalPosition);

                closeAnimInfo.dynamicBlurClarityAnim.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        Logger.debug("VivoAppTransitionController", "app open blur anim end");
                        // hide is posted to the main executor, so the view change runs on the main
                        // thread whichever thread delivers the end callback.
                        Executors.MAIN_EXECUTOR.execute(new Runnable() {
                            public void run() {
                                blurView.hide(1);
                            }
                        });
                    }
                });
                // The close-info spring object itself is returned. A caller that later cancels it
                // also stops the animation that the close info still holds.
                return closeAnimInfo.dynamicBlurClarityAnim;
            }
        }

        // Quick-open reuse needs the feature flag and a running launch-info clarity spring. Unlike
        // the close branch, it does not compare the current value with finalPosition, and it
        // retargets through the strategy's animateSpringTo rather than calling
        // animateToFinalPosition directly.
        if (launcherOpenAppAnimInfo != null && Constants.SUPPORT_QUICK_OPEN_APP && launcherOpenAppAnimInfo.dynamicBlurClarityAnim != null && launcherOpenAppAnimInfo.dynamicBlurClarityAnim.isRunning()) {
            launcherOpenAppAnimInfo.dynamicBlurClarityAnim.getSpring().setDampingRatio(dampingRatio).setStiffness(stiffness);
            AnimStrategyFactory.currentStrategy().animateSpringTo(launcherOpenAppAnimInfo.dynamicBlurClarityAnim, finalPosition);
            launcherOpenAppAnimInfo.dynamicBlurClarityAnim.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                    Logger.debug("VivoAppTransitionController", "launcherOpenApp reuse: app open blur an im end");
                    Executors.MAIN_EXECUTOR.execute(new Runnable() {
                        public void run() {
                            blurView.hide(1);
                        }
                    });
                }
            });
            return launcherOpenAppAnimInfo.dynamicBlurClarityAnim;
        }

        // Reached only when neither running spring could be taken over. The new spring starts from
        // blurOpenStart and writes clarity to blurView on every frame.
        VivoSpringForce spring = new VivoSpringForce(finalPosition).setDampingRatio(dampingRatio).setStiffness(stiffness);
        VivoSpringAnimation springAnimation = new VivoSpringAnimation(new FloatValueHolder(velocity));
        springAnimation.setStartValue(velocity).setMinimumVisibleChange(0.002f)
                .setSpring(spring);
        springAnimation.addUpdateListener(new VivoDynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(VivoDynamicAnimation animation, float value, float velocity) {
                Trace.traceBegin(8L, "comfort app open blur:" + value);
                blurView.setClarity(value);
                Trace.traceEnd(8L);
            }
        });

        springAnimation.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                Logger.debug("VivoAppTransitionController", "app open blur anim end");
                Trace.traceBegin(8L, "open app blur end");
                Trace.traceEnd(8L);
            }
        });
        Trace.traceBegin(8L, "open app blur start");
        Trace.traceEnd(8L);
        AnimStrategyFactory.currentStrategy().startSpring(springAnimation);
        return springAnimation;
    }

    /**
     * Fades the fake gesture bar for an app open. A running close-info fake gesture bar spring
     * whose value is not exactly the target is retargeted and returned. Otherwise a new spring
     * writes the target surface's alpha. Unlike the status bar and blur methods, there is no
     * quick-open branch. A null target returns null before any lookup.
     */
    public VivoSpringAnimation animateAppOpenFakeNavBar(RemoteAnimationTargetCompat target, LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller) {
        if (target == null) {
            Logger.warn("VivoAppTransitionController", "startAppOpenFakeNavBarAnimation target is null");
            return null;
        }

        BaseSelriLioProvider params = this.getOrCreateParams();
        float velocity = params.fakeNavBarOpenStart;
        float finalPosition = params.fakeNavBarOpenEnd;
        float dampingRatio = params.fakeNavBarOpenDampingRatio;
        float stiffness = this.pickStiffness(params.fakeNavBarOpenRawStiffness / LauncherTransitionController.getDisplayScale(), this.fakeNavBarOpenStiffness);
        VivoLauncherHelper launcherHelper = VivoLauncherHelper.INSTANCE.get(LauncherApplication.getInstance());
        AppTransitionAnimInfo closeAnimInfo = launcherHelper.getAppCloseInfo();
        Logger.info2("VivoAppTransitionController", "startAppOpenFakeNavBarAnimation: closeAnim=" + closeAnimInfo);
        if (closeAnimInfo != null && closeAnimInfo.fakeGestureBarAlphaAnim != null && closeAnimInfo.fakeGestureBarAlphaAnim.isRunning()) {
            Logger.debug("VivoAppTransitionController", "closeAnimInfo.fakeGestureBarAlphaAnim.getPropertyValue():" + closeAnimInfo.fakeGestureBarAlphaAnim.getPropertyValue());
            // This is an exact float comparison. A spring resting at 0.9999 with a target of 1.0
            // is still retargeted; only an exact match falls through to a new spring.
            if (closeAnimInfo.fakeGestureBarAlphaAnim.getPropertyValue() != finalPosition) {
                Logger.info2("VivoAppTransitionController", "startAppOpenFakeNavBarAnimation: reuse");
                closeAnimInfo.fakeGestureBarAlphaAnim.getSpring().setDampingRatio(dampingRatio).setStiffness(stiffness);
                // The close spring takes the open damping and stiffness and heads to
                // fakeNavBarOpenEnd from wherever it currently is. Its update listeners stay
                // attached, so its own frames keep driving the surface it was built for.
                closeAnimInfo.fakeGestureBarAlphaAnim.animateToFinalPosition(finalPosition);

                closeAnimInfo.fakeGestureBarAlphaAnim.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        Logger.debug("VivoAppTransitionController", "app open fake nav bar anim end");
                    }
                });
                return closeAnimInfo.fakeGestureBarAlphaAnim;
            }
        }

        // A fresh spring starting at fakeNavBarOpenStart, reached when no close spring is running
        // or the running one already sits at the target.
        VivoSpringForce spring = new VivoSpringForce(finalPosition).setDampingRatio(dampingRatio).setStiffness(stiffness);
        VivoSpringAnimation springAnimation = new VivoSpringAnimation(new FloatValueHolder(velocity));
        springAnimation.setStartValue(velocity).setMinimumVisibleChange(0.002f)
                .setSpring(spring);
        springAnimation.addUpdateListener(new VivoDynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(VivoDynamicAnimation animation, float value, float velocity) {
                try {
                    LauncherTransitionController.applyAlphaOnLooper(target, value);
                } catch (Exception e) {
                    Logger.errorWithThrowable("VivoAppTransitionController", "", e);

                }
            }
        });
        AnimStrategyFactory.currentStrategy().startSpring(springAnimation);
        return springAnimation;
    }

    @SuppressLint("NewApi")
    public VivoSpringAnimation animateAppOpenFakeStatusBar(RemoteAnimationTargetCompat target, LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller) {
        if (target == null) {
            Logger.warn("VivoAppTransitionController", "startAppOpenFakeStatusBarAnimation target is null");
            return null;
        }

        BaseSelriLioProvider params = this.getOrCreateParams();
        float velocity = params.fakeStatusBarOpenStart;
        float finalPosition = params.fakeStatusBarOpenEnd;
        float dampingRatio = params.fakeStatusBarOpenDampingRatio;
        float stiffness = this.pickStiffness(params.fakeStatusBarOpenRawStiffness / LauncherTransitionController.getDisplayScale(), this.fakeStatusBarOpenStiffness);

        VivoLauncherHelper launcherHelper = VivoLauncherHelper.INSTANCE.get(LauncherApplication.getInstance());
        AppTransitionAnimInfo closeAnimInfo = launcherHelper.getAppCloseInfo();
        AppTransitionAnimInfo launcherOpenAppAnimInfo = launcherHelper.getAppLaunchInfo();
        Logger.info2("VivoAppTransitionController", "startAppOpenFakeStatusBarAnimation: closeAnim=" + closeAnimInfo + "; appLaunchInfo = " + launcherOpenAppAnimInfo);
        // The close-info spring is reused only while running and only if its value differs from
        // fakeStatusBarOpenEnd. An exact match drops through to the quick-open check.
        if (closeAnimInfo != null && closeAnimInfo.fakeStatusBarAlphaAnim != null && closeAnimInfo.fakeStatusBarAlphaAnim.isRunning()) {
            Logger.debug("VivoAppTransitionController", "closeAnimInfo.fakeStatusBarAlphaAnim.getPropertyValue():" + closeAnimInfo.fakeStatusBarAlphaAnim.getPropertyValue());
            if (closeAnimInfo.fakeStatusBarAlphaAnim.getPropertyValue() != finalPosition) {
                Logger.info2("VivoAppTransitionController", "startAppOpenFakeStatusBarAnimation: reuse");
                closeAnimInfo.fakeStatusBarAlphaAnim.getSpring().setDampingRatio(dampingRatio).setStiffness(stiffness);
                closeAnimInfo.fakeStatusBarAlphaAnim.animateToFinalPosition(finalPosition);

                closeAnimInfo.fakeStatusBarAlphaAnim.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        Logger.debug("VivoAppTransitionController", "app open fake status bar anim end");
                    }
                });
                return closeAnimInfo.fakeStatusBarAlphaAnim;
            }
        }

        // Quick open takes over the launch-info spring without checking its current value, so a
        // spring already at the target is simply retargeted to the same place and returned.
        if (launcherOpenAppAnimInfo != null && Constants.SUPPORT_QUICK_OPEN_APP && launcherOpenAppAnimInfo.fakeStatusBarAlphaAnim != null && launcherOpenAppAnimInfo.fakeStatusBarAlphaAnim.isRunning()) {
            Logger.info2("VivoAppTransitionController", "startAppOpenFakeStatusBarAnimation: launcherOpenApp reuse");
            launcherOpenAppAnimInfo.fakeStatusBarAlphaAnim.getSpring().setDampingRatio(dampingRatio).setStiffness(stiffness);
            AnimStrategyFactory.currentStrategy().animateSpringTo(launcherOpenAppAnimInfo.fakeStatusBarAlphaAnim, finalPosition);

            launcherOpenAppAnimInfo.fakeStatusBarAlphaAnim.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                    Logger.debug("VivoAppTransitionController", "launcher app open fake status bar anim end");
                }
            });
            return launcherOpenAppAnimInfo.fakeStatusBarAlphaAnim;
        }

        // A new spring from fakeStatusBarOpenStart. Each frame goes through applyAlphaOnLooper
        // with exceptions logged, as in the close-direction bar methods.
        VivoSpringForce spring = new VivoSpringForce(finalPosition).setDampingRatio(dampingRatio).setStiffness(stiffness);
        VivoSpringAnimation springAnimation = new VivoSpringAnimation(new FloatValueHolder(velocity));
        springAnimation.setStartValue(velocity).setMinimumVisibleChange(0.002f)
                .setSpring(spring);
        springAnimation.addUpdateListener(new VivoDynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(VivoDynamicAnimation animation, float value, float velocity) {
                try {
                    LauncherTransitionController.applyAlphaOnLooper(target, value);
                } catch (Exception e) {
                    Logger.errorWithThrowable("VivoAppTransitionController", "", e);
                }
            }
        });

        AnimStrategyFactory.currentStrategy().startSpring(springAnimation);
        return springAnimation;
    }

    /**
     * Fades the real gesture bar for an app open. It retargets a running close-info real gesture
     * bar spring that is not exactly at the target; otherwise it builds a new alpha spring on
     * target. Like the fake nav bar method, it has no quick-open branch, and a null target returns
     * null.
     */
    public VivoSpringAnimation animateAppOpenRealNavBar(RemoteAnimationTargetCompat target, LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller) {
        if (target == null) {
            Logger.warn("VivoAppTransitionController", "startAppOpenRealNavBarAnimation target is null");
            return null;
        }

        BaseSelriLioProvider params = this.getOrCreateParams();
        float velocity = params.realNavBarOpenStart;
        float finalPosition = params.realNavBarOpenEnd;
        float dampingRatio = params.realNavBarOpenDampingRatio;
        float stiffness = this.pickStiffness(params.realNavBarOpenRawStiffness / LauncherTransitionController.getDisplayScale(), this.realNavBarOpenStiffness);
        VivoLauncherHelper launcherHelper = VivoLauncherHelper.INSTANCE.get(LauncherApplication.getInstance());
        AppTransitionAnimInfo closeAnimInfo = launcherHelper.getAppCloseInfo();
        Logger.info2("VivoAppTransitionController", "startAppOpenRealNavBarAnimation: closeAnim=" + closeAnimInfo);
        // The close info names this spring realGestureBarAlphaAnim, and that is what is checked
        // here; the launch info is not consulted for navigation bars.
        if (closeAnimInfo != null && closeAnimInfo.realGestureBarAlphaAnim != null && closeAnimInfo.realGestureBarAlphaAnim.isRunning()) {
            Logger.debug("VivoAppTransitionController", "closeAnimInfo.realGestureBarAlphaAnim.getPropertyValue():" + closeAnimInfo.realGestureBarAlphaAnim.getPropertyValue());
            if (closeAnimInfo.realGestureBarAlphaAnim.getPropertyValue() != finalPosition) {
                Logger.info2("VivoAppTransitionController", "startAppOpenRealNavBarAnimation: reuse");
                closeAnimInfo.realGestureBarAlphaAnim.getSpring().setDampingRatio(dampingRatio).setStiffness(stiffness);
                closeAnimInfo.realGestureBarAlphaAnim.animateToFinalPosition(finalPosition);

                closeAnimInfo.realGestureBarAlphaAnim.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        Logger.debug("VivoAppTransitionController", "app open real nav bar anim end");
                    }
                });
                return closeAnimInfo.realGestureBarAlphaAnim;
            }
        }

        // Fresh spring from realNavBarOpenStart to realNavBarOpenEnd with realNavBarOpenStiffness
        // as the fallback when the scaled raw stiffness is not positive.
        VivoSpringForce spring = new VivoSpringForce(finalPosition).setDampingRatio(dampingRatio).setStiffness(stiffness);
        VivoSpringAnimation springAnimation = new VivoSpringAnimation(new FloatValueHolder(velocity));
        springAnimation.setStartValue(velocity).setMinimumVisibleChange(0.002f)
                .setSpring(spring);
        springAnimation.addUpdateListener(new VivoDynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(VivoDynamicAnimation animation, float value, float velocity) {
                try {
                    LauncherTransitionController.applyAlphaOnLooper(target, value);
                } catch (Exception e) {
                    Logger.errorWithThrowable("VivoAppTransitionController", "", e);

                }
            }
        });
        AnimStrategyFactory.currentStrategy().startSpring(springAnimation);
        return springAnimation;
    }

    @SuppressLint("NewApi")
    public VivoSpringAnimation animateAppOpenRealStatusBar(RemoteAnimationTargetCompat target, LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller) {
        if (target == null) {
            Logger.warn("VivoAppTransitionController", "startAppOpenRealStatusBarAnimation target is null");
            return null;
        }

        BaseSelriLioProvider params = this.getOrCreateParams();
        float velocity = params.realStatusBarOpenStart;
        float finalPosition = params.realStatusBarOpenEnd;
        float dampingRatio = params.realStatusBarOpenDampingRatio;
        float stiffness = this.pickStiffness(params.realStatusBarOpenRawStiffness / LauncherTransitionController.getDisplayScale(), this.realStatusBarOpenStiffness);

        VivoLauncherHelper launcherHelper = VivoLauncherHelper.INSTANCE.get(LauncherApplication.getInstance());
        AppTransitionAnimInfo closeAnimInfo = launcherHelper.getAppCloseInfo();
        AppTransitionAnimInfo launcherOpenAppAnimInfo = launcherHelper.getAppLaunchInfo();
        Logger.info2("VivoAppTransitionController", "startAppOpenRealStatusBarAnimation: closeAnim=" + closeAnimInfo + "; appLaunchInfo = " + launcherOpenAppAnimInfo);
        // Close-info reuse retargets with animateToFinalPosition directly, while the quick-open
        // branch below goes through the strategy's animateSpringTo.
        if (closeAnimInfo != null && closeAnimInfo.realStatusBarAlphaAnim != null && closeAnimInfo.realStatusBarAlphaAnim.isRunning()) {
            Logger.debug("VivoAppTransitionController", "closeAnimInfo.realStatusBarAlphaAnim.getPropertyValue():" + closeAnimInfo.realStatusBarAlphaAnim.getPropertyValue());
            if (closeAnimInfo.realStatusBarAlphaAnim.getPropertyValue() != finalPosition) {
                Logger.info2("VivoAppTransitionController", "startAppOpenRealStatusBarAnimation: reuse");
                closeAnimInfo.realStatusBarAlphaAnim.getSpring().setDampingRatio(dampingRatio).setStiffness(stiffness);
                closeAnimInfo.realStatusBarAlphaAnim.animateToFinalPosition(finalPosition);

                closeAnimInfo.realStatusBarAlphaAnim.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        Logger.debug("VivoAppTransitionController", "app open real status bar anim end");
                    }
                });
                return closeAnimInfo.realStatusBarAlphaAnim;
            }
        }

        // Requires the quick-open feature flag as well as a running launch-info real status bar
        // spring; either missing sends control to the fresh-spring path.
        if (launcherOpenAppAnimInfo != null && Constants.SUPPORT_QUICK_OPEN_APP && launcherOpenAppAnimInfo.realStatusBarAlphaAnim != null && launcherOpenAppAnimInfo.realStatusBarAlphaAnim.isRunning()) {
            Logger.info2("VivoAppTransitionController", "startAppOpenRealStatusBarAnimation: launcherOpenApp reuse");
            launcherOpenAppAnimInfo.realStatusBarAlphaAnim.getSpring().setDampingRatio(dampingRatio).setStiffness(stiffness);
            AnimStrategyFactory.currentStrategy().animateSpringTo(launcherOpenAppAnimInfo.realStatusBarAlphaAnim, finalPosition);

            launcherOpenAppAnimInfo.realStatusBarAlphaAnim.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                    Logger.debug("VivoAppTransitionController", "launcher app open real status bar anim end");
                }
            });
            return launcherOpenAppAnimInfo.realStatusBarAlphaAnim;
        }

        // Only this fresh path attaches an end listener at creation. It logs a generic
        // "springAnimation end" message, unlike the bar-specific messages of the reuse paths.
        VivoSpringForce spring = new VivoSpringForce(finalPosition).setDampingRatio(dampingRatio).setStiffness(stiffness);
        VivoSpringAnimation springAnimation = new VivoSpringAnimation(new FloatValueHolder(velocity));
        springAnimation.setStartValue(velocity).setMinimumVisibleChange(0.002f)
                .setSpring(spring).addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {

                    @Override
                    public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        Logger.debug("VivoAppTransitionController", "springAnimation end");
                    }
                });
        springAnimation.addUpdateListener(new VivoDynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(VivoDynamicAnimation animation, float value, float velocity) {
                try {
                    LauncherTransitionController.applyAlphaOnLooper(target, value);
                } catch (Exception e) {
                    Logger.errorWithThrowable("VivoAppTransitionController", "", e);

                }
            }
        });
        AnimStrategyFactory.currentStrategy().startSpring(springAnimation);
        return springAnimation;
    }

    /**
     * Drives the launcher drag layer's scale X, scale Y and alpha for an open or a close. It
     * returns null while the launcher is in menu hand state. When quick open is supported and both
     * running scale springs can be taken over, it returns a wrapper around those springs.
     * Otherwise it cancels the helper's launcher scale animations and starts three new springs in
     * a DragLayerSpringAnim.
     */
    public DragLayerSpringAnim createDragLayerSpringAnim(boolean isOpen) {
        if (Launcher.getInstance() != null && Launcher.getInstance().isMenuHandState()) {
            return null;
        }
        BaseSelriLioProvider params = this.getOrCreateParams();
        // Every start, end, damping and raw stiffness value is picked by direction. The Y and
        // alpha raw stiffness values are read here and overwritten below with their scaled,
        // fallback-checked results.
        float startScaleX = isOpen ? params.openDragScaleXStart : params.closeDragScaleXStart;
        float stopScaleX = isOpen ? params.openDragScaleXEnd : params.closeDragScaleXEnd;
        float stopDampingX = isOpen ? params.openDragScaleXDampingRatio : params.closeDragScaleXDampingRatio;

        float startScaleY = isOpen ? params.openDragScaleYStart : params.closeDragScaleYStart;
        float stopScaleY = isOpen ? params.openDragScaleYEnd : params.closeDragScaleYEnd;
        float stopDampingY = isOpen ? params.openDragScaleYDampingRatio : params.closeDragScaleYDampingRatio;
        float stopStiffnessY = isOpen ? params.openDragScaleYRawStiffness : params.closeDragScaleYRawStiffness;

        float startAlpha = isOpen ? params.openDragAlphaStart : params.closeDragAlphaStart;
        float stopAlpha = isOpen ? params.openDragAlphaEnd : params.closeDragAlphaEnd;
        float stopDampingAlpha = isOpen ? params.openDragAlphaDampingRatio : params.closeDragAlphaDampingRatio;
        float stopStiffnessAlpha = isOpen ? params.openDragAlphaRawStiffness : params.closeDragAlphaRawStiffness;

        float stopStiffnessX = isOpen ? params.openDragScaleXRawStiffness : params.closeDragScaleXRawStiffness;
        // Example: an open X raw stiffness of 900 on a display scale of 2 gives 450. A raw value
        // of 0 gives 0, so openDragStiffnessA, also 450, is used instead.
        stopStiffnessX = this.pickStiffness(stopStiffnessX / LauncherTransitionController.getDisplayScale(), isOpen ? this.openDragStiffnessA : this.closeDragStiffnessA);
        stopStiffnessY = this.pickStiffness(stopStiffnessY / LauncherTransitionController.getDisplayScale(), isOpen ? this.openDragStiffnessB : this.closeDragStiffnessB);
        stopStiffnessAlpha = this.pickStiffness(stopStiffnessAlpha / LauncherTransitionController.getDisplayScale(), isOpen ? this.openDragStiffnessC : this.closeDragStiffnessC);
        VivoLauncherHelper launcherHelper = VivoLauncherHelper.INSTANCE.get(LauncherApplication.getInstance());
        AppTransitionAnimInfo closeAnimInfo = launcherHelper.getAppCloseInfo();
        BlurAnimController launcherOpenAppAnimInfo = LauncherTransitionController.getInstance().getActiveTarget();
        Logger.info2("VivoAppTransitionController", "createDragLayerSpringAnim: closeAnim=" + closeAnimInfo
                + ", isOpening:" + isOpen + "; launcherOpenAppAnimInfo = " + launcherOpenAppAnimInfo);
        // A running close-info launcher alpha spring is retargeted to this direction's stopAlpha,
        // but the method does not return here. The drag-layer springs below are still set up
        // alongside it.
        if (closeAnimInfo != null && closeAnimInfo.launcherAlphaAnim != null && closeAnimInfo.launcherAlphaAnim.isRunning()) {
            closeAnimInfo.launcherAlphaAnim.getSpring().setDampingRatio(stopDampingAlpha).setStiffness(stopStiffnessAlpha);
            AnimStrategyFactory.currentStrategy().animateSpringTo(closeAnimInfo.launcherAlphaAnim, stopAlpha);
        }
        if (launcherOpenAppAnimInfo != null && Constants.SUPPORT_QUICK_OPEN_APP) {
            // only covers the running animation when both scale animations are still running
            boolean isSupport;
            // Each running launch-info spring is retargeted on its own. isSupport becomes true
            // only when X is running and stays true only if Y is also running, so a running alpha
            // spring alone never enables reuse.
            if (launcherOpenAppAnimInfo.dragLayerScaleXAnim != null && launcherOpenAppAnimInfo.dragLayerScaleXAnim.isRunning()) {
                launcherOpenAppAnimInfo.dragLayerScaleXAnim.getSpring().setDampingRatio(stopDampingX).setStiffness(stopStiffnessX);
                AnimStrategyFactory.currentStrategy().animateSpringTo(launcherOpenAppAnimInfo.dragLayerScaleXAnim, stopScaleX);
                isSupport = true;
            } else {
                isSupport = false;
            }
            if (launcherOpenAppAnimInfo.dragLayerScaleYAnim != null && launcherOpenAppAnimInfo.dragLayerScaleYAnim.isRunning()) {
                launcherOpenAppAnimInfo.dragLayerScaleYAnim.getSpring().setDampingRatio(stopDampingY).setStiffness(stopStiffnessY);
                AnimStrategyFactory.currentStrategy().animateSpringTo(launcherOpenAppAnimInfo.dragLayerScaleYAnim, stopScaleY);
            } else {
                isSupport = false;
            }
            if (launcherOpenAppAnimInfo.dragLayerAlphaAnim != null && launcherOpenAppAnimInfo.dragLayerAlphaAnim.isRunning()) {
                launcherOpenAppAnimInfo.dragLayerAlphaAnim.getSpring().setDampingRatio(stopDampingAlpha).setStiffness(stopStiffnessAlpha);
                AnimStrategyFactory.currentStrategy().animateSpringTo(launcherOpenAppAnimInfo.dragLayerAlphaAnim, stopAlpha);
            }
            Logger.info2("VivoAppTransitionController", "startDragLayerSpringAnim: launcherOpenAppAnimInfo cover = " + isSupport);
            // The wrapper holds the running springs plus this direction's start values. Its alpha
            // spring may be null or already stopped, since alpha does not count toward isSupport.
            if (isSupport) {
                return new DragLayerSpringAnim(launcherOpenAppAnimInfo.dragLayerScaleXAnim, launcherOpenAppAnimInfo.dragLayerScaleYAnim, launcherOpenAppAnimInfo.dragLayerAlphaAnim,
                        startScaleX, startScaleY, startAlpha);
            }
        }

        // When opening with nav keys off while the close launcher scale X spring still runs, both
        // start scales come from the helper's current launcher scale. The drag layer then begins
        // where the launcher currently is instead of at openDragScaleXStart and
        // openDragScaleYStart.
        if (!NavBarManager.getInstance().isNavKeyOn() &&
                isOpen && closeAnimInfo != null && closeAnimInfo.launcherScaleXAnim != null && closeAnimInfo.launcherScaleXAnim.isRunning()) {
            startScaleX = VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getInstance()).getLauncherScale();
            startScaleY = VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getInstance()).getLauncherScale();
        }
        // Both helper launcher scale animations are cancelled before the new springs are built.
        // The string argument names this method as the reason.
        VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getInstance()).cancelAppToHomeLauncherScaleAnim("startDragLayerSpringAnim");
        VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getInstance()).cancelLauncherScaleAnim("startDragLayerSpringAnim");

        VivoSpringForce spring1 = new VivoSpringForce(stopScaleX).setDampingRatio(stopDampingX).setStiffness(stopStiffnessX);
        VivoSpringForce spring2 = new VivoSpringForce(stopScaleY).setDampingRatio(stopDampingY).setStiffness(stopStiffnessY);
        VivoSpringForce spring3 = new VivoSpringForce(stopAlpha).setDampingRatio(stopDampingAlpha).setStiffness(stopStiffnessAlpha);
        // X, Y and alpha each get their own spring force, with the end values, damping and
        // stiffness chosen above.
        DragLayerSpringAnim dragLayerSpringAnim = new DragLayerSpringAnim(startScaleX, spring1, startScaleY, spring2, startAlpha, spring3);
        // The springs start synchronously when a launcher instance exists and async boost is on;
        // otherwise startAsync is used. The returned object has been started on either path.
        if (Launcher.getInstance() != null && AnimStrategyFactory.isAsyncBoost()) {
            dragLayerSpringAnim.start();
        } else {
            dragLayerSpringAnim.startAsync();
        }
        return dragLayerSpringAnim;
    }

    /**
     * Replaces the provider on every call, even with an unchanged mode, so later builds read the
     * new values. Springs already running keep the targets and stiffness they were given.
     */
    public void setMode(int mode) {
        this.mode = mode;
        this.params = BaseSelriLioProvider.createProviderByStrategy(mode);
    }

    @SuppressLint("NewApi")
    public VivoSpringAnimation animateAppOpenWallpaper(TransitionBlurView blurView) {
        if (blurView == null) {
            Logger.warn("VivoAppTransitionController", "startAppOpenWallpaperAnimation no blurView");
            return null;
        }
        BaseSelriLioProvider params = this.getOrCreateParams();
        float velocity = params.wallpaperOpenStart;
        float finalPosition = params.wallpaperOpenEnd;
        float dampingRatio = params.wallpaperOpenDampingRatio;
        float stiffness = this.pickStiffness(params.wallpaperOpenRawStiffness / LauncherTransitionController.getDisplayScale(), this.wallpaperOpenStiffness);

        VivoLauncherHelper launcherHelper = VivoLauncherHelper.INSTANCE.get(LauncherApplication.getInstance());
        AppTransitionAnimInfo closeAnimInfo = launcherHelper.getAppCloseInfo();
        BlurAnimController launcherOpenAppAnimInfo = LauncherTransitionController.getInstance().getActiveTarget();
        Logger.info2("VivoAppTransitionController", "startAppOpenWallpaperAnimation use blurView: closeAnim=" + closeAnimInfo
                + "; launcherOpenAppAnimInfo = " + launcherOpenAppAnimInfo);
        // Unlike the bar methods, the close spring is cancelled rather than retargeted. Example:
        // the close spring sits at 0.93 with an open target of 1.0. skipToCancel stops it, and the
        // new spring starts at 0.93, read from the helper, instead of at wallpaperOpenStart.
        if (closeAnimInfo != null && closeAnimInfo.wallpaperScaleAnim != null && closeAnimInfo.wallpaperScaleAnim.isRunning()) {
            Logger.debug("VivoAppTransitionController", "closeAnimInfo.wallpaperScaleAnim.getPropertyValue():" + closeAnimInfo.wallpaperScaleAnim.getPropertyValue());
            if (closeAnimInfo.wallpaperScaleAnim.getPropertyValue() != finalPosition) {
                Logger.info2("VivoAppTransitionController", "wallpaperAppAnimation blurView: closeAnimInfo wallpaperScaleAnim skipToCancel");
                closeAnimInfo.wallpaperScaleAnim.skipToCancel();
                velocity = VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getInstance()).getWallpaperScale();
            }
        }

        // The quick-open spring is retargeted and returned without creating anything. Note that
        // this happens after the close spring may already have been cancelled above.
        if (launcherOpenAppAnimInfo != null && Constants.SUPPORT_QUICK_OPEN_APP && launcherOpenAppAnimInfo.wallpaperScaleAnim != null && launcherOpenAppAnimInfo.wallpaperScaleAnim.isRunning()) {
            launcherOpenAppAnimInfo.wallpaperScaleAnim.getSpring().setDampingRatio(dampingRatio).setStiffness(stiffness);
            AnimStrategyFactory.currentStrategy().animateSpringTo(launcherOpenAppAnimInfo.wallpaperScaleAnim, finalPosition);
            return launcherOpenAppAnimInfo.wallpaperScaleAnim;
        }

        VivoSpringForce spring = new VivoSpringForce(finalPosition).setDampingRatio(dampingRatio).setStiffness(stiffness);
        VivoSpringAnimation springAnimation = new VivoSpringAnimation(new FloatValueHolder(velocity));
        springAnimation.setStartValue(velocity).setMinimumVisibleChange(0.002f)
                .setSpring(spring);
        springAnimation.addUpdateListener(new VivoDynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(VivoDynamicAnimation animation, float value, float velocity) {
                // The helper is written before the view on every frame. A later opener that
                // cancels this spring can then read the current scale back, as the close-cancel
                // branch above does.
                Trace.traceBegin(8L, "openWallpaper:" + value);
                VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getInstance()).setWallpaperScale(value);
                blurView.setWallpaperScale(value);
                Trace.traceEnd(8L);
            }
        });

        springAnimation.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                Logger.debug("VivoAppTransitionController", "comfort open wallpaper anim end");
            }
        });
        AnimStrategyFactory.currentStrategy().startSpring(springAnimation);
        return springAnimation;
    }

    @SuppressLint("NewApi")
    public VivoSpringAnimation animateWallpaper(boolean toOpen, RemoteAnimationTargetCompat target) {
        if (target == null) {
            Logger.warn("VivoAppTransitionController", "no wallpaper targets");
            return null;
        }
        if (Launcher.getInstance() != null && Launcher.getInstance().isAllAppsState() &&
                LauncherEnvironmentManager.getInstance().getConfigHelper().isWallpaperAnimDisabled()) {
            return null;
        }
        Rect bounds = target.windowConfiguration.getBounds();
        float pivotX;
        float pivotY;
        // The pivot is the centre of the target's bounds, or the screen centre when the bounds are
        // missing or empty. Example: bounds of 0,0,1080,2340 give a pivot of (540, 1170).
        if (bounds != null && !bounds.isEmpty()) {
            pivotX = bounds.centerX();
            pivotY = bounds.centerY();
        } else {
            pivotX = LauncherEnvironmentManager.getInstance().getScreenWidth() * 0.5f;
            pivotY = 0.5f * LauncherEnvironmentManager.getInstance().getScreenHeight();
        }
        BaseSelriLioProvider params = this.getOrCreateParams();

        float velocity = toOpen ? params.wallpaperOpenStart : params.wallpaperCloseStart;
        float finalPosition = toOpen ? params.wallpaperOpenEnd : params.wallpaperCloseEnd;
        float dampingRatio = toOpen ? params.wallpaperOpenDampingRatio : params.wallpaperCloseDampingRatio;
        float stiffness = toOpen ? params.wallpaperOpenRawStiffness : params.wallpaperCloseRawStiffness;
        // Stiffness is scaled by the display scale and falls back to the open or close wallpaper
        // default for this direction.
        stiffness = toOpen
                ? this.pickStiffness(stiffness / LauncherTransitionController.getDisplayScale(), this.wallpaperOpenStiffness)
                : this.pickStiffness(stiffness / LauncherTransitionController.getDisplayScale(), this.wallpaperCloseStiffness);

        VivoLauncherHelper launcherHelper;
        AppTransitionAnimInfo closeAnimInfo;
        AppTransitionAnimInfo launcherOpenAppAnimInfo;
        // Only opening with quick open supported looks at running springs. Closing, or opening
        // without the flag, always builds a new spring from the provider's start value.
        if (toOpen && Constants.SUPPORT_QUICK_OPEN_APP) {
            launcherHelper = VivoLauncherHelper.INSTANCE.get(LauncherApplication.getInstance());
            closeAnimInfo = launcherHelper.getAppCloseInfo();
            launcherOpenAppAnimInfo = launcherHelper.getAppLaunchInfo();
            Logger.info2("VivoAppTransitionController", "startAppOpenWallpaperAnimation use target: closeAnim=" + closeAnimInfo + "; appLaunchInfo = " + launcherOpenAppAnimInfo);
            // A running close wallpaper spring is cancelled whatever its value, and the new spring
            // starts from the helper's current wallpaper scale.
            if (closeAnimInfo != null && closeAnimInfo.wallpaperScaleAnim != null && closeAnimInfo.wallpaperScaleAnim.isRunning()) {
                Logger.info2("VivoAppTransitionController", "wallpaperAppAnimation target: closeAnimInfo wallpaperScaleAnim skipToCancel");
                closeAnimInfo.wallpaperScaleAnim.skipToCancel();
                velocity = VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getInstance()).getWallpaperScale();
            }
            if (launcherOpenAppAnimInfo != null && Constants.SUPPORT_QUICK_OPEN_APP) {
                // A running launch-info wallpaper spring is taken over with this direction's
                // damping and stiffness and returned; no surface transaction listener is added to
                // it here.
                if (launcherOpenAppAnimInfo.wallpaperScaleAnim != null && launcherOpenAppAnimInfo.wallpaperScaleAnim.isRunning()) {
                    VivoSpringAnimation wallpaperScaleAnim = launcherOpenAppAnimInfo.wallpaperScaleAnim;
                    wallpaperScaleAnim.getSpring().setDampingRatio(dampingRatio).setStiffness(stiffness);
                    AnimStrategyFactory.currentStrategy().animateSpringTo(launcherOpenAppAnimInfo.wallpaperScaleAnim, finalPosition);
                    return launcherOpenAppAnimInfo.wallpaperScaleAnim;
                } else {
                    Logger.debug("VivoAppTransitionController", "wallpaperScaleAnim is null or wallpaperScaleAnim is end");
                }
            }
        }

        VivoSpringForce springForce = new VivoSpringForce(finalPosition);
        springForce.setDampingRatio(dampingRatio).setStiffness(stiffness);

        VivoSpringAnimation springAnimation = new VivoSpringAnimation(new FloatValueHolder(velocity));
        springAnimation.setStartValue(velocity).setMinimumVisibleChange(0.002f)
                .setSpring(springForce);
        // On every frame, the helper records the value first. The surface is then scaled through a
        // fresh transaction applied immediately, rather than being batched with other surfaces.
        springAnimation.addUpdateListener(new VivoDynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(VivoDynamicAnimation animation, float value, float velocity) {
                Trace.traceBegin(8L, "OPCLWallpaper:" + value);
                VivoLauncherOrWallpaperScaleHelper.INSTANCE.get(LauncherApplication.getInstance()).setWallpaperScale(value);
                // The transaction is built and applied while holding the surface control's lock,
                // so other code synchronizing on the same object cannot run concurrently with it.
                // When getSurfaceControl returns null, the frame only updates the helper.
                if (target.leash.getSurfaceControl() != null) {
                    synchronized (target.leash.getSurfaceControl()) {
                        TransactionCompat transaction = new TransactionCompat();
                        Matrix targetMatrix = new Matrix();
                        // Scales about the pivot. Example: a value of 0.9 with a pivot of (540,
                        // 1170) maps the corner (0,0) to (54, 117), since 540 - 540 × 0.9 = 54 and
                        // 1170 - 1170 × 0.9 = 117.
                        targetMatrix.setScale(value, value, pivotX, pivotY);
                        transaction.setMatrix(target.leash, targetMatrix);
                        transaction.setEarlyWakeup();
                        transaction.apply();
                        targetMatrix.reset();
                    }
                }
                Trace.traceEnd(8L);
            }
        });

        // The end listener only logs which direction finished; it neither resets the surface
        // matrix nor restores the helper's scale.
        springAnimation.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                if (toOpen) {
                    Logger.debug("VivoAppTransitionController", "comfort open wallpaper anim end");
                } else {
                    Logger.debug("VivoAppTransitionController", "comfort close wallpaper anim end");
                }
            }
        });
        AnimStrategyFactory.currentStrategy().startSpring(springAnimation);
        return springAnimation;
    }

    /**
     * description: 绑定手势与窗口动画（缩放与位移）
     * @param isOpenApp true 打开应用 false 回到桌面
     * @param startRect 窗口初始开始矩形
     * @param targetRect 窗口移动最终矩形
     * @param startRadius 窗口初始开始圆角
     * @param stopRadius 窗口移动结束圆角
     * @param startAlpha 窗口初始开始透明度
     * @param stopAlpha 窗口移动结束透明度
     * @param callback 回调事件 包括onCancel / onEnd / onSuccess / onStart / onUpdate
     **/
    public RectFSpringAnim createWindowAnimation(boolean isOpenApp, RectF startRect, RectF targetRect, float startRadius, float stopRadius,
                                                 float startAlpha, float stopAlpha, TransitionCallback callback) {
        // The spring is built first, so the direction branch can set the centre ratio or start
        // velocities on it before the spring parameters are applied.
        RectFSpringAnim windowAnim = new RectFSpringAnim(startRect, targetRect, startRadius, stopRadius, startAlpha, stopAlpha);
        if (isOpenApp) {
            // A new geometry record is stored for the open direction, holding copies of both
            // rectangles and the radius and alpha endpoints passed in.
            this.openState = new WindowAnimInfo();
            this.openState.startRect.set(startRect);
            this.openState.targetRect.set(targetRect);
            this.openState.startRadius = startRadius;
            this.openState.endRadius = stopRadius;
            this.openState.startAlpha = startAlpha;
            this.openState.endAlpha = stopAlpha;
            // The ratio is (1 - clamp(startCenterY / max(1, targetCenterY), 0, 1)) × 0.5 + 0.5, so
            // it always lies in [0.5, 1]. Example: a start centre Y of 600 with a target centre Y
            // of 1200 gives (1 - 0.5) × 0.5 + 0.5 = 0.75. A start at or below the target centre
            // gives 0.5, and a start centre at 0 gives 1.0.
            windowAnim.setScreenTopCenterRatio((1.0f - Math.min(1.0f, Math.max(0, startRect.centerY() / Math.max(1, targetRect.centerY())))) * 0.5f + 0.5f);
        } else {
            closeState = new WindowAnimInfo();
            closeState.startRect.set(startRect);
            closeState.targetRect.set(targetRect);
            closeState.startRadius = startRadius;
            closeState.endRadius = stopRadius;
            closeState.startAlpha = startAlpha;
            closeState.endAlpha = stopAlpha;
            // A close animation starts at rest in all six spring channels, whatever velocity a
            // preceding gesture may have had.
            windowAnim.setSpringStartVelocity(0, 0, 0, 0, 0, 0);
        }
        // The spring parameters are applied, and the returned provider supplies the open and close
        // alpha start ratios read below. The end ratios are read only for logging.
        SelriLioProvider provider = SelriLioUtils.applySpringParams(windowAnim, 0, isOpenApp);
        float closeappAlphaStartRatio = provider.getCloseappAlphaStartRatio();
        float closeappAlphaEndRatio = provider.getCloseappAlphaEndRatio();
        float openappAlphaStartRatio = provider.getOpenappAlphaStartRatio();
        float openappAlphaEndRatio = provider.getOpenappAlphaEndRatio();
        Logger.info2("VivoAppTransitionController", "createWindowAnimation: isOpenApp = " + isOpenApp
                + " startRect=" + startRect + " targetRect=" + targetRect + " startRadius=" + startRadius + ", endRadius:" + stopRadius
                + " startAlpha=" + startAlpha + ", endAlpha:" + stopAlpha + ", isOpenApp:" + isOpenApp
                + ", closeappAlphaStart:" + closeappAlphaStartRatio + ", closeappAlphaEnd:" + closeappAlphaEndRatio
                + ", openappAlphaStart:" + openappAlphaStartRatio + ", openappAlphaEnd:" + openappAlphaEndRatio);
        // Manual delayed alpha means the update listener decides when the alpha channel begins. It
        // calls startManualDelayAlpha once progress passes the start ratio and until then
        // overrides alpha itself.
        windowAnim.setManualDelayAlpha(true);
        windowAnim.addOnUpdateListener(new RectFSpringAnim.OnUpdateListener() {
            @Override // RectFSpringAnim.OnUpdateListener
            public void onUpdate(float progress, RectF currentRect, float currentRadius, float alpha) {
                // The open rule applies when the active quick-open target reports an open window,
                // or when this is an open animation and no reverse open is running. Otherwise the
                // close rule applies, even for an open animation during a reverse open.
                BlurAnimController launcherOpenInfo = LauncherTransitionController.getInstance().getActiveTarget();
                boolean isReverseOpenRunning = LauncherTransitionController.getInstance().isReverseOpenRunning();
                if ((launcherOpenInfo != null && launcherOpenInfo.isOpenWindow()) || (!isReverseOpenRunning && isOpenApp)) {
                    // Example with an open start ratio of 0.2: at progress 0.1 the callback
                    // receives alpha 0. Past 0.2 delayed alpha is started and the spring's own
                    // alpha passes through. At exactly 0.2 alpha is left unchanged.
                    if (progress > openappAlphaStartRatio) {
                        windowAnim.startManualDelayAlpha();
                    } else if (progress < openappAlphaStartRatio) {
                        alpha = 0.0f;
                    }
                } else if (progress > closeappAlphaStartRatio) {
                    windowAnim.startManualDelayAlpha();
                } else {
                    alpha = 1.0f;
                }
                if (callback != null) {
                    // The callback receives the gated alpha, not the raw spring alpha, together
                    // with the current rect and radius.
                    callback.onUpdate(progress, currentRect, currentRadius, alpha);
                }
            }
        });
        // Because super.onAnimationEnd runs first, a successful end delivers onSuccess before
        // onEnd. A cancelled run delivers onCancel and then onEnd, without onSuccess. A null
        // callback makes every listener a no-op.
        windowAnim.addAnimatorListener(new AnimationSuccessListener() {
            @Override // com.android.launcher3.anim.AnimationSuccessListener
            public void onAnimationSuccess(Animator animation) {
                super.onAnimationSuccess(animation);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override // android.animation.AnimatorListenerAdapter
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override // com.android.launcher3.anim.AnimationSuccessListener
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override // com.android.launcher3.anim.AnimationSuccessListener
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) {
                    callback.onEnd();
                }
            }
        });
        // The animation is stored by direction. Close animations are also handed to the
        // close-animation tracker when it is enabled.
        if (isOpenApp) {
            this.openAnim = windowAnim;
        } else {
            this.closeAnim = windowAnim;
            if (anim.CloseAnimTracker.isEnabled()) {
                anim.CloseAnimTracker.getInstance().track(windowAnim);
            }
        }
        return windowAnim;
    }

    /**
     * description: 绑定手势与窗口动画（缩放与位移）中间缩小或放大
     * @param open true 打开应用 false 回到桌面
     * @param targets target列表
     * @param targetSet 目标集合，注册同步事务应用器
     * @param boundsAndRotation target的bounds以及displayRotation
     **/
    public RectFSpringAnim createCenterAppAnimation(boolean open,
                                                    RemoteAnimationTargetCompat[] targets,
                                                    RemoteAnimationTargetSet targetSet,
                                                    Pair<Rect, Integer> boundsAndRotation,
                                                    IRecentsAnimationController controller) {
        // Shrinks the app window toward a thin rectangle at the screen centre when closing, or
        // grows it from there when opening. Unlike createWindowAnimation, it drives the window
        // surfaces directly: on each frame it builds surface parameters for every target and
        // schedules them through a new transaction applier. The corner radius is fixed at the
        // controller's scroll progress.
        LauncherTransitionController launcherTransitionController = LauncherTransitionController.getInstance();
        Rect windowTargetBounds = boundsAndRotation.first;
        Logger.debug("VivoAppTransitionController", "startAppOpenAnimationFromCenter windowTargetBounds:" + windowTargetBounds + " isOpen:" + open);
        // midX is the horizontal centre of the window bounds. Example: bounds from 0 to 1080 give
        // 540.
        float midX = (windowTargetBounds.right + windowTargetBounds.left) * 0.5f;

        RectF startRect = new RectF(windowTargetBounds.left, windowTargetBounds.top, windowTargetBounds.right, windowTargetBounds.bottom);
        // Rect width and height are ints, so the ratio here is integer division, and midX is used
        // for both axes. Example: with bounds of 1080 × 2340 the ratio is 2, so targetRect is
        // (539, 538, 541, 542).
        RectF targetRect = new RectF(midX - 1, midX - (windowTargetBounds.height() / windowTargetBounds.width()), midX + 1, midX + (windowTargetBounds.height() / windowTargetBounds.width()));

        // The controller's scroll progress becomes both the start and end corner radius, so the
        // radius does not change during the animation.
        final float midRadius = launcherTransitionController.getScrollProgress();
        int displayRotation = boundsAndRotation.second;
        BaseSelriLioProvider params = this.getOrCreateParams();
        float stopAlpha, startAlpha;
        if (open) {
            startAlpha = params.centerOpenAlphaStart;
            stopAlpha = params.centerOpenAlphaEnd;

            Matrix matrix1 = new Matrix();
            // matrix2 is the inverse of the window-to-home rotation for displayRotation. It is
            // applied to startRect only when the display is rotated, moving the window bounds into
            // launcher coordinates.
            RotateUtil.applyWindowToHomeRotation(matrix1, 0, displayRotation);
            Matrix matrix2 = new Matrix();
            matrix1.invert(matrix2);
            if (displayRotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postTranslate(0, 0);
                matrix.mapRect(startRect);
                matrix2.mapRect(startRect);
                // Only a rotated display replaces targetRect with toSquareRect of the mapped
                // bounds; an unrotated display keeps the integer-ratio target computed above.
                targetRect = toSquareRect(startRect);
                Logger.debug("VivoAppTransitionController", "centerAppAnimation launcher coordinate space startRect:" + targetRect + " targetRect:" + startRect);
            }

            // openState stores the small centre rect as the start and the full window as the
            // target, matching the swap performed next.
            this.openState = new WindowAnimInfo();
            this.openState.startRect.set(targetRect);
            this.openState.targetRect.set(startRect);
            this.openState.startRadius = midRadius;
            this.openState.endRadius = midRadius;
            this.openState.startAlpha = startAlpha;
            this.openState.endAlpha = stopAlpha;

            // After the swap, an open animation runs from the thin centre rect out to the full
            // window, while the close branch keeps window to centre.
            RectF swapRect = targetRect;//替换RectF引用的位置
            targetRect = startRect;
            startRect = swapRect;
        } else {
            startAlpha = params.centerCloseAlphaStart;
            stopAlpha = params.centerCloseAlphaEnd;
            // On a rotated display, the close target is centred on both axes of the bounds and
            // uses the inverse ratio width/height. Example: bounds of 2340 × 1080 with centre
            // (1170, 540) give a ratio of 2 and a target of (1168, 539, 1172, 541).
            if (displayRotation != 0) {
                float d = (windowTargetBounds.top + windowTargetBounds.bottom) * 0.5f;
                targetRect.set(
                        midX - (windowTargetBounds.width() / windowTargetBounds.height()),
                        d - 1,
                        midX + (windowTargetBounds.width() / windowTargetBounds.height()),
                        d + 1
                );
            }
            // With async boost on, startRect is mapped into launcher coordinates when rotated, and
            // the target is always recomputed with toSquareRect. This overrides both targets set
            // above.
            if (AnimStrategyFactory.isAsyncBoost()) {
                Matrix matrix1 = new Matrix();
                RotateUtil.applyWindowToHomeRotation(matrix1, 0, displayRotation);
                Matrix matrix2 = new Matrix();
                matrix1.invert(matrix2);
                if (displayRotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(0, 0);
                    matrix.mapRect(startRect);
                    matrix2.mapRect(startRect);
                    Logger.debug("VivoAppTransitionController", "createWindowAnimationToHome launcher coordinate space startRect:" + startRect);
                }
                targetRect = toSquareRect(startRect);
            }

            closeState = new WindowAnimInfo();
            closeState.startRect.set(startRect);
            closeState.targetRect.set(targetRect);
            closeState.startRadius = midRadius;
            closeState.endRadius = midRadius;
            closeState.startAlpha = startAlpha;
            closeState.endAlpha = stopAlpha;
        }

        Logger.info2("VivoAppTransitionController", "startAppOpenAnimationFromCenter: startRect=" + startRect + " targetRect=" + targetRect +
                " startRadius=" + midRadius + ", endRadius:" + midRadius + " startAlpha=" + startAlpha + ", endAlpha:" + stopAlpha);

        RectFSpringAnim springAnim = new RectFSpringAnim(startRect, targetRect, midRadius, midRadius, startAlpha, stopAlpha);

        // Stored through setOpenAnim in both directions, so getOpenAnim returns this animation
        // even after a close.
        this.setOpenAnim(springAnim);
        // The spring parameters are applied with index 3 and this direction; unlike
        // createWindowAnimation, the returned provider is not used.
        SelriLioUtils.applySpringParams(springAnim, 3, open);
        Matrix matrix = new Matrix();
        // One applier and one matrix are created per animation and reused by every frame. The
        // applier is registered with targetSet before any update runs.
        SyncRtSurfaceTransactionApplierCompat applierCompat = createSurfaceApplier();
        targetSet.addDependentTransactionApplier(applierCompat);

        springAnim.addOnUpdateListener(new RectFSpringAnim.OnUpdateListener() {

            // This field lives in the listener, so it carries the previous frame's top edge across
            // updates of this animation only.
            public float lastRectTop = 0;

            @Override
            public void onUpdate(float progress, RectF currentRectF, float currentRadius, float alpha) {
                if (open) {
                    Trace.traceBegin(8L, "comfort open app from center progress:" + progress + ", alpha:" + alpha);
                    // Past 99% of an open, the top edge may not move down. If it would, the rect
                    // is shifted up so the top stays at the last value and the height is kept.
                    // Example: a last top of 10 and a new top of 12 give a top of 10 and a bottom
                    // reduced by 2.
                    if (progress > 0.99f) {
                        float top = currentRectF.top;
                        if (lastRectTop < top) {
                            currentRectF.top = lastRectTop;
                            currentRectF.bottom -= top - lastRectTop;
                        } else {
                            lastRectTop = currentRectF.top;
                        }
                    } else {
                        lastRectTop = currentRectF.top;
                    }
                    Logger.info2("VivoAppTransitionController", "comfort open app from center progress:" + progress + ", currentRect:" + currentRectF + ", alpha:" + alpha);
                } else {
                    lastRectTop = 0;
                    Trace.traceBegin(8L, "comfort close app to center progress:" + progress + ", alpha:" + alpha);
                    // Within 0.01 of the end of a close, alpha is forced to 0, so the window is
                    // fully transparent before the spring settles exactly. Example: progress 0.995
                    // gives alpha 0.
                    if (Math.abs(1 - progress) < 0.01f) {
                        alpha = 0;
                    }
                    Logger.info2("VivoAppTransitionController", "comfort close app to center progress:" + progress + ", currentRect:" + currentRectF + ", alpha:" + alpha);
                }
                SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] params = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[targets.length];
                int targetMode = LauncherTransitionController.getNonLauncherTargetMode(targets);

                float windowCornerRadius;
                float windowAlpha;
                Rect sourceRect;

                // Targets are walked from last to first. Each slot in params matches the index of
                // its target, so the array order follows the targets array.
                for (int i = targets.length - 1; i >= 0; i--) {
                    RemoteAnimationTargetCompat target = targets[i];
                    // Launcher targets are only translated to their position, with full alpha and
                    // no corner radius. The animated rect never applies to them.
                    if (LauncherTransitionController.isLauncherTarget(target)) {
                        matrix.setTranslate(target.position.x, target.position.y);
                        windowAlpha = 1f;
                        windowCornerRadius = 0f;
                        sourceRect = new Rect(target.sourceContainerBounds);
                    } else {
                        windowAlpha = alpha;
                        windowCornerRadius = currentRadius;
                        sourceRect = new Rect(target.sourceContainerBounds);
                        RectF ajustedCurrentRectF = new RectF(currentRectF);
                        // When opening, or on an unrotated display, the source crop is cut to the
                        // current rect's aspect ratio before mapping. Example: a current rect of
                        // 540 × 1170 and a source width of 1080 give a crop height of 1080 × 1170
                        // / 540 = 2340. On a rotated close the crop is left as is.
                        if (open || displayRotation == 0) {
                            sourceRect.bottom = (int) (sourceRect.top + ajustedCurrentRectF.height() / ajustedCurrentRectF.width() * sourceRect.width());
                        }
                        RectF sourceRectF = new RectF(sourceRect);
                        // FILL stretches the crop to exactly the current rect, so the scale X and
                        // Y may differ when the crop was not trimmed.
                        matrix.setRectToRect(sourceRectF, ajustedCurrentRectF, Matrix.ScaleToFit.FILL);
                    }

                    // The layer depends on the target and on the mode of the non-launcher targets,
                    // computed once per frame.
                    int layer = RemoteAnimationProvider.getLayer(target, targetMode);
                    params[i] = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(target.leash,
                            windowAlpha, matrix, sourceRect, layer, windowCornerRadius);
                }
                // The whole frame is applied in one scheduled call through this animation's own
                // applier; the launcher-sync variant is not used.
                applierCompat.scheduleApplyNotSyncWithLauncher(params);
                Trace.traceEnd(8L);
            }
        });
        // Marks the spring as moving only the window; the launcher drag layer is animated
        // separately, for example by createDragLayerSpringAnim.
        springAnim.setIsOnlyWindowAnim(true);
        return springAnim;
    }

    /**
     * Reads the static field, so it returns the latest close geometry built by any instance, or
     * null if none was built.
     */
    public WindowAnimInfo getCloseState() {
        return closeState;
    }

    public RectFSpringAnim getCloseAnim() {
        return closeAnim;
    }

    public WindowAnimInfo getOpenState() {
        return openState;
    }

    public RectFSpringAnim getOpenAnim() {
        return openAnim;
    }

    /**
     * Returns the current provider, creating the default one if setMode has not yet stored a
     * provider.
     */
    public BaseSelriLioProvider getParams() {
        return this.getOrCreateParams();
    }

    /**
     * Returns a 2-wide rect centred on the horizontal midpoint, with half-height equal to
     * height/width; both axes use that midpoint. Example: (0, 0, 1080, 2340) gives t = 540 and a
     * half-height of about 2.1667, so the result is (539, 537.83, 541, 542.17).
     */
    public final RectF toSquareRect(RectF rectF) {
        float t = (rectF.right + rectF.left) * 0.5f;
        return new RectF(t - 1, t - (rectF.height() / (float) (rectF.width())), t + 1, t + (rectF.height() / (float) (rectF.width())));
    }

    /**
     * createProvider is used only while no provider is stored. Once set, params changes only
     * through setMode.
     */
    public final BaseSelriLioProvider getOrCreateParams() {
        if (this.params == null)
            params = BaseSelriLioProvider.createProvider();
        return this.params;
    }

    /**
     * These getters return open-direction start values from the current provider and create the
     * default provider when none is stored. Each one reads the provider at call time.
     */
    public float getFakeNavBarStartAlpha() {
        return getOrCreateParams().fakeNavBarOpenStart;
    }

    public float getFakeStatusBarStartAlpha() {
        return getOrCreateParams().fakeStatusBarOpenStart;
    }

    public float getRealStatusBarStartAlpha() {
        return getOrCreateParams().realStatusBarOpenStart;
    }

    public float getBlurStartClarity() {
        return getOrCreateParams().blurOpenStart;
    }

    public float getWallpaperStartScale() {
        return getOrCreateParams().wallpaperOpenStart;
    }

    /**
     * The applier is built on the launcher's drag layer when both exist; otherwise it receives
     * null.
     */
    public SyncRtSurfaceTransactionApplierCompat createSurfaceApplier() {
        DragLayer dragLayer = null;
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            dragLayer = Launcher.getInstance().getDragLayer();
        }

        return new SyncRtSurfaceTransactionApplierCompat(dragLayer);
    }

    /**
     * Any value of 0 or less selects the fallback. Example: pickStiffness(0, 450) returns 450 and
     * pickStiffness(300, 450) returns 300. NaN is not <= 0, so it is returned unchanged.
     */
    public float pickStiffness(float value, float fallback) {
        if (value <= 0.0f) {
            return fallback;
        }
        return value;
    }

    /**
     * Chooses the mode from the settings observer. When the observer has no value yet (-1), it
     * also schedules a read of the system setting through HeavyWorker, which calls setMode again
     * with the stored value.
     */
    public final void loadSettings() {
        int type = LauncherSettingsObserver.getInstance().getEnterExitAppAnimType();
        // The deferred read does not replace the synchronous setMode below. The mode is set to -1
        // right away and may change later when the Runnable runs, so animations built in between
        // use the default-strategy provider.
        if (type == -1) {
            HeavyWorker.runOrPost(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int settingType = Settings.System.getInt(
                                        LauncherApplication.getInstance().getContentResolver(),
                                        "enter_exit_app_animation", -1);
                                // On ROMs before 12 the setting is ignored and the mode is forced
                                // to -1, in both the deferred and the synchronous path.
                                if (!LauncherUtilities.isRom12OrLater()) {
                                    settingType = -1;
                                }
                                setMode(settingType);
                            } catch (Exception e) {
                                Logger.errorWithThrowable("VivoAppTransitionController", "init exception e", e);
                            }
                        }
                    }
            );
        }

        if (LauncherUtilities.isRom12OrLater()) {
            setMode(type);
        } else {
            setMode(-1);
        }
    }

    /**
     * Returns true when mode is 0, when the system animator scale is 0, or when pair names the
     * in-call UI activity. A null pair skips only the activity check.
     */
    public boolean shouldSkipAnimation(Pair<String[], Boolean> pair) {
        if (this.mode == 0 ||
                VivoAnimationUtils.getInstance().getAnimatorScale() == 0.0f) {
            return true;
        }

        if (pair != null) {
            // pair.first must hold at least two entries: the package at index 0 and the activity
            // at index 1.
            final String pkg = pair.first[0];
            final String activity = pair.first[1];
            if ("com.android.incallui".equals(pkg) && "InCallActivity".equals(activity)) {
                Logger.debug("VivoAppTransitionController", "is incall ui, run animation none");
                return true;
            }
        }

        return false;
    }

    /**
     * Slides the app window horizontally by one window width with zero corner radius. An open
     * comes in from the right edge while alpha goes from 0 to 1. A close slides out to the right
     * while alpha goes from 1 to 0. Frames are applied to every target through a new transaction
     * applier, as in createCenterAppAnimation.
     */
    public RectFSpringAnim createRightSlideAnim(boolean open,
            RemoteAnimationTargetCompat[] targets,
            RemoteAnimationTargetSet targetSet,
            Pair<Rect, Integer> boundsAndRotation,
            IRecentsAnimationController controller) {
        Rect windowTargetBounds = boundsAndRotation.first;
        Logger.debug("VivoAppTransitionController",
                "startAppOpenAnimationFromRightSlide windowTargetBounds:" + windowTargetBounds + " isOpen:" + open);

        // 窗口区域
        RectF windowRect = new RectF(
                windowTargetBounds.left,
                windowTargetBounds.top,
                windowTargetBounds.right,
                windowTargetBounds.bottom);

        RectF startRect;
        RectF targetRect;
        float startAlpha;
        float endAlpha;
        final float startRadius = 0.0f;
        final float endRadius = 0.0f;

        // Example: bounds of 0,0,1080,2340 give an open start of (1080, 0, 2160, 2340), ending at
        // the window rect.
        if (open) {
            // 打开应用（从桌面切入应用）：从屏幕右侧滑入
            startRect = new RectF(
                    windowTargetBounds.right,
                    windowTargetBounds.top,
                    windowTargetBounds.right + windowTargetBounds.width(),
                    windowTargetBounds.bottom);
            targetRect = windowRect;
            startAlpha = 0.0f;
            endAlpha = 1.0f;

            this.openState = new WindowAnimInfo();
            this.openState.startRect.set(startRect);
            this.openState.targetRect.set(targetRect);
            this.openState.startRadius = startRadius;
            this.openState.endRadius = endRadius;
            this.openState.startAlpha = startAlpha;
            this.openState.endAlpha = endAlpha;
        } else {
            // 关闭应用（从应用返回桌面）：向屏幕右侧滑出
            int displayRotation = boundsAndRotation.second;

            // On a rotated display, the window rect is moved through the inverse of the
            // window-to-home rotation before the slide target is computed. The open branch does
            // not do this mapping.
            Matrix matrix1 = new Matrix();
            RotateUtil.applyWindowToHomeRotation(matrix1, 0, displayRotation);
            Matrix matrix2 = new Matrix();
            matrix1.invert(matrix2);
            if (displayRotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postTranslate(0, 0);
                matrix.mapRect(windowRect);
                matrix2.mapRect(windowRect);
            }

            startRect = windowRect;
            // The close target is the mapped rect shifted right by its own width, so a 1080-wide
            // window ends with its left edge at the old right edge.
            targetRect = new RectF(
                    windowRect.right,
                    windowRect.top,
                    windowRect.right + windowRect.width(),
                    windowRect.bottom);
            startAlpha = 1.0f;
            endAlpha = 0.0f;

            closeState = new WindowAnimInfo();
            closeState.startRect.set(startRect);
            closeState.targetRect.set(targetRect);
            closeState.startRadius = startRadius;
            closeState.endRadius = endRadius;
            closeState.startAlpha = startAlpha;
            closeState.endAlpha = endAlpha;
        }

        Logger.info2("VivoAppTransitionController",
                "startAppAnimationFromRightSlide: startRect=" + startRect +
                " targetRect=" + targetRect +
                " startRadius=" + startRadius + ", endRadius:" + endRadius +
                " startAlpha=" + startAlpha + ", endAlpha:" + endAlpha);

        RectFSpringAnim springAnim = new RectFSpringAnim(startRect, targetRect,
                startRadius, endRadius, startAlpha, endAlpha);
        // Stored through setOpenAnim in both directions, as in createCenterAppAnimation. The
        // spring parameters are then applied with index 2 and this direction.
        this.setOpenAnim(springAnim);
        SelriLioUtils.applySpringParams(springAnim, 2, open);
        Matrix matrix = new Matrix();
        SyncRtSurfaceTransactionApplierCompat applierCompat = createSurfaceApplier();
        targetSet.addDependentTransactionApplier(applierCompat);

        springAnim.addOnUpdateListener(new RectFSpringAnim.OnUpdateListener() {
            @Override
            public void onUpdate(float progress, RectF currentRectF, float currentRadius, float alpha) {
                if (open) {
                    Trace.traceBegin(8L, "comfort open app from right side progress:" + progress + ", alpha:" + alpha);
                    Logger.info2("VivoAppTransitionController", "comfort open app from right side progress:" + progress + ", currentRect:" + currentRectF + ", alpha:" + alpha);
                } else {
                    Trace.traceBegin(8L, "comfort close app to right side progress:" + progress + ", alpha:" + alpha);
                    Logger.info2("VivoAppTransitionController", "comfort close app to right side progress:" + progress + ", currentRect:" + currentRectF + ", alpha:" + alpha);
                }

                SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] params =
                        new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[targets.length];
                int targetMode = LauncherTransitionController.getNonLauncherTargetMode(targets);

                for (int i = targets.length - 1; i >= 0; i--) {
                    RemoteAnimationTargetCompat target = targets[i];
                    float windowAlpha;
                    float windowCornerRadius;
                    Rect sourceRect;
                    if (LauncherTransitionController.isLauncherTarget(target)) {
                        matrix.setTranslate(target.position.x, target.position.y);
                        windowAlpha = 1f;
                        windowCornerRadius = 0f;
                        sourceRect = new Rect(target.sourceContainerBounds);
                    } else {
                        windowAlpha = alpha;
                        windowCornerRadius = currentRadius;
                        sourceRect = new Rect(target.sourceContainerBounds);
                        RectF ajustedCurrentRectF = new RectF(currentRectF);
                        // Unlike the centre animation, the crop is always cut to the current
                        // rect's aspect ratio, whatever the direction or rotation. During a pure
                        // slide the ratio stays that of the window.
                        sourceRect.bottom = (int) (sourceRect.top + ajustedCurrentRectF.height()
                                / ajustedCurrentRectF.width() * sourceRect.width());
                        RectF sourceRectF = new RectF(sourceRect);
                        matrix.setRectToRect(sourceRectF, ajustedCurrentRectF, Matrix.ScaleToFit.FILL);
                    }
                    int layer = RemoteAnimationProvider.getLayer(target, targetMode);
                    params[i] = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(target.leash,
                            windowAlpha, matrix, sourceRect, layer, windowCornerRadius);
                }
                applierCompat.scheduleApplyNotSyncWithLauncher(params);
                Trace.traceEnd(8L);
            }
        });
        springAnim.setIsOnlyWindowAnim(true);
        return springAnim;
    }

    public void setOpenAnim(RectFSpringAnim anim) {
        this.openAnim = anim;
    }

    /**
     * The flag changes only when the config helper allows it; otherwise the call is ignored and
     * the previous value stays.
     */
    public void setAnimFlag(boolean flag) {
        if (LauncherEnvironmentManager.getInstance().getConfigHelper().isAnimFlagAllowed()) {
            animFlag = flag;
        }
    }

    /**
     * 应用 open 方向 spring 参数到已存在的 LauncherAppTransitionAnimInfo
     *
     * @param animInfo open 方向动画对象
     */
    public void applyOpenSpringParams(BlurAnimController animInfo) {
        // A null info is ignored. Each sub-animation is configured only when present, so an info
        // holding some of the springs is handled.
        if (animInfo == null) return;
        BaseSelriLioProvider params = getOrCreateParams();

        // 窗口动画 open 方向 spring 参数
        if (animInfo.windowAnim != null) {
            // Window channel stiffness is the raw value divided by the display scale, with no
            // pickStiffness fallback. A raw value of 0 therefore reaches setSpringParams as 0.
            animInfo.windowAnim.setSpringParams(
                    RectFSpringAnim.RECT_CENTER_X,
                    params.windowCenterXDampingRatio, params.windowCenterXRawStiffness / LauncherTransitionController.getDisplayScale());
            animInfo.windowAnim.setSpringParams(
                    RectFSpringAnim.RECT_CENTER_Y,
                    params.windowCenterYDampingRatio, params.windowCenterYRawStiffness / LauncherTransitionController.getDisplayScale());
            animInfo.windowAnim.setSpringParams(
                    RectFSpringAnim.RECT_WIDTH,
                    params.windowWidthDampingRatio, params.windowWidthRawStiffness / LauncherTransitionController.getDisplayScale());
            animInfo.windowAnim.setSpringParams(
                    RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS,
                    params.windowHeightClipDampingRatio, params.windowHeightClipRawStiffness / LauncherTransitionController.getDisplayScale());
            animInfo.windowAnim.setSpringParams(
                    RectFSpringAnim.RECT_ALPHA,
                    params.windowAlphaDampingRatio, params.windowAlphaRawStiffness / LauncherTransitionController.getDisplayScale());
            animInfo.windowAnim.setSpringParams(
                    RectFSpringAnim.RECT_CORNER_RADIUS,
                    params.windowCornerRadiusDampingRatio, params.windowCornerRadiusRawStiffness / LauncherTransitionController.getDisplayScale());
            // The alpha start delay is truncated to a long. Example: 16.9 becomes 16.
            animInfo.windowAnim.setAlphaStartDelayTime((long) params.windowAlphaStartDelay);
        }

        // DragLayer scaleX open 方向
        if (animInfo.dragLayerScaleXAnim != null) {
            // The open direction sets the start value unconditionally, even on a spring that is
            // already running. applyCloseSpringParams does this only when the spring is stopped.
            float stiffness = pickStiffness(params.openDragScaleXRawStiffness / LauncherTransitionController.getDisplayScale(), openDragStiffnessA);
            animInfo.dragLayerScaleXAnim.getSpring()
                    .setFinalPosition(params.openDragScaleXEnd)
                    .setDampingRatio(params.openDragScaleXDampingRatio)
                    .setStiffness(stiffness);
            animInfo.dragLayerScaleXAnim.setStartValue(params.openDragScaleXStart);
        }

        // DragLayer scaleY open 方向
        if (animInfo.dragLayerScaleYAnim != null) {
            float stiffness = pickStiffness(params.openDragScaleYRawStiffness / LauncherTransitionController.getDisplayScale(), openDragStiffnessB);
            animInfo.dragLayerScaleYAnim.getSpring()
                    .setFinalPosition(params.openDragScaleYEnd)
                    .setDampingRatio(params.openDragScaleYDampingRatio)
                    .setStiffness(stiffness);
            animInfo.dragLayerScaleYAnim.setStartValue(params.openDragScaleYStart);
        }

        // DragLayer alpha open 方向
        if (animInfo.dragLayerAlphaAnim != null) {
            float stiffness = pickStiffness(params.openDragAlphaRawStiffness / LauncherTransitionController.getDisplayScale(), openDragStiffnessC);
            animInfo.dragLayerAlphaAnim.getSpring()
                    .setFinalPosition(params.openDragAlphaEnd)
                    .setDampingRatio(params.openDragAlphaDampingRatio)
                    .setStiffness(stiffness);
            animInfo.dragLayerAlphaAnim.setStartValue(params.openDragAlphaStart);
        }

        // Wallpaper scale 参数
        if (animInfo.wallpaperScaleAnim != null) {
            float stiffness = pickStiffness(params.wallpaperOpenRawStiffness / LauncherTransitionController.getDisplayScale(), wallpaperOpenStiffness);
            animInfo.wallpaperScaleAnim.getSpring()
                    .setFinalPosition(params.wallpaperOpenEnd)
                    .setDampingRatio(params.wallpaperOpenDampingRatio)
                    .setStiffness(stiffness);
            animInfo.wallpaperScaleAnim.setStartValue(params.wallpaperOpenStart);
        }

        // Dynamic blur clarity 参数
        if (animInfo.dynamicBlurAnim != null) {
            float stiffness = pickStiffness(params.blurOpenRawStiffness / LauncherTransitionController.getDisplayScale(), blurOpenStiffness);
            animInfo.dynamicBlurAnim.getSpring()
                    .setFinalPosition(params.blurOpenEnd)
                    .setDampingRatio(params.blurOpenDampingRatio)
                    .setStiffness(stiffness);
            animInfo.dynamicBlurAnim.setStartValue(params.blurOpenStart);
        }

        // Real status bar alpha open 方向参数
        if (animInfo.realStatusBarAlphaAnim != null) {
            float stiffness = pickStiffness(params.realStatusBarOpenRawStiffness / LauncherTransitionController.getDisplayScale(), realStatusBarOpenStiffness);
            animInfo.realStatusBarAlphaAnim.getSpring()
                    .setFinalPosition(params.realStatusBarOpenEnd)
                    .setDampingRatio(params.realStatusBarOpenDampingRatio)
                    .setStiffness(stiffness);
            animInfo.realStatusBarAlphaAnim.setStartValue(params.realStatusBarOpenStart);
        }

        // Fake status bar alpha open 方向参数
        if (animInfo.fakeStatusBarAlphaAnim != null) {
            float stiffness = pickStiffness(params.fakeStatusBarOpenRawStiffness / LauncherTransitionController.getDisplayScale(), fakeStatusBarOpenStiffness);
            animInfo.fakeStatusBarAlphaAnim.getSpring()
                    .setFinalPosition(params.fakeStatusBarOpenEnd)
                    .setDampingRatio(params.fakeStatusBarOpenDampingRatio)
                    .setStiffness(stiffness);
            animInfo.fakeStatusBarAlphaAnim.setStartValue(params.fakeStatusBarOpenStart);
        }

        // Real nav bar alpha open 方向参数
        if (animInfo.realNavBarAlphaAnim != null) {
            float stiffness = pickStiffness(params.realNavBarOpenRawStiffness / LauncherTransitionController.getDisplayScale(), realNavBarOpenStiffness);
            animInfo.realNavBarAlphaAnim.getSpring()
                    .setFinalPosition(params.realNavBarOpenEnd)
                    .setDampingRatio(params.realNavBarOpenDampingRatio)
                    .setStiffness(stiffness);
            animInfo.realNavBarAlphaAnim.setStartValue(params.realNavBarOpenStart);
        }

        // Fake nav bar alpha open 方向参数
        if (animInfo.fakeNavBarAlphaAnim != null) {
            float stiffness = pickStiffness(params.fakeNavBarOpenRawStiffness / LauncherTransitionController.getDisplayScale(), fakeNavBarOpenStiffness);
            animInfo.fakeNavBarAlphaAnim.getSpring()
                    .setFinalPosition(params.fakeNavBarOpenEnd)
                    .setDampingRatio(params.fakeNavBarOpenDampingRatio)
                    .setStiffness(stiffness);
            animInfo.fakeNavBarAlphaAnim.setStartValue(params.fakeNavBarOpenStart);
        }
    }

    /**
     * 应用 close 方向 spring 参数到已存在的 LauncherAppTransitionAnimInfo
     *
     * @param animInfo close 方向动画对象
     */
    public void applyCloseSpringParams(BlurAnimController animInfo) {
        if (animInfo == null) return;

        // 窗口动画 close 方向 spring 参数
        if (animInfo.windowAnim != null) {
            // The window spring uses the same applySpringParams call as a close in
            // createWindowAnimation, so both paths share constants; its returned provider is not
            // used here.
            SelriLioUtils.applySpringParams(animInfo.windowAnim, 0, false);
        }
        BaseSelriLioProvider params = getOrCreateParams();

        // DragLayer scaleX close 方向
        if (animInfo.dragLayerScaleXAnim != null) {
            float stiffness = pickStiffness(params.closeDragScaleXRawStiffness / LauncherTransitionController.getDisplayScale(), closeDragStiffnessA);
            animInfo.dragLayerScaleXAnim.getSpring()
                    .setFinalPosition(params.closeDragScaleXEnd)
                    .setDampingRatio(params.closeDragScaleXDampingRatio)
                    .setStiffness(stiffness);
            // The start value is set only while the spring is stopped. A running spring keeps its
            // current value and only receives the new target, damping and stiffness.
            if (!animInfo.dragLayerScaleXAnim.isRunning()) {
                animInfo.dragLayerScaleXAnim.setStartValue(params.closeDragScaleXStart);
            }
        }

        // DragLayer scaleY close 方向
        if (animInfo.dragLayerScaleYAnim != null) {
            float stiffness = pickStiffness(params.closeDragScaleYRawStiffness / LauncherTransitionController.getDisplayScale(), closeDragStiffnessB);
            animInfo.dragLayerScaleYAnim.getSpring()
                    .setFinalPosition(params.closeDragScaleYEnd)
                    .setDampingRatio(params.closeDragScaleYDampingRatio)
                    .setStiffness(stiffness);
            if (!animInfo.dragLayerScaleYAnim.isRunning()) {
                animInfo.dragLayerScaleYAnim.setStartValue(params.closeDragScaleYStart);
            }
        }

        // DragLayer alpha close 方向
        if (animInfo.dragLayerAlphaAnim != null) {
            float stiffness = pickStiffness(params.closeDragAlphaRawStiffness / LauncherTransitionController.getDisplayScale(), closeDragStiffnessC);
            animInfo.dragLayerAlphaAnim.getSpring()
                    .setFinalPosition(params.closeDragAlphaEnd)
                    .setDampingRatio(params.closeDragAlphaDampingRatio)
                    .setStiffness(stiffness);
            if (!animInfo.dragLayerAlphaAnim.isRunning()) {
                animInfo.dragLayerAlphaAnim.setStartValue(params.closeDragAlphaStart);
            }
        }

        // Wallpaper scale close 方向
        if (animInfo.wallpaperScaleAnim != null) {
            // The wallpaper uses the reset stiffness, not the close stiffness, and falls back to
            // the unscaled reset value when the scaled one is not positive. Damping and target
            // come from the close values.
            float stiffness = pickStiffness(params.wallpaperResetRawStiffness / LauncherTransitionController.getDisplayScale(), params.wallpaperResetRawStiffness);
            animInfo.wallpaperScaleAnim.getSpring()
                    .setFinalPosition(params.wallpaperCloseEnd)
                    .setDampingRatio(params.wallpaperCloseDampingRatio)
                    .setStiffness(stiffness);
            if (!animInfo.wallpaperScaleAnim.isRunning()) {
                animInfo.wallpaperScaleAnim.setStartValue(params.wallpaperCloseStart);
            }
        }

        // Dynamic blur clarity close 方向参数
        if (animInfo.dynamicBlurAnim != null) {
            float stiffness = pickStiffness(params.blurCloseRawStiffness / LauncherTransitionController.getDisplayScale(), blurCloseStiffness);
            animInfo.dynamicBlurAnim.getSpring()
                    .setFinalPosition(params.blurCloseEnd)
                    .setDampingRatio(params.blurCloseDampingRatio)
                    .setStiffness(stiffness);
            if (!animInfo.dynamicBlurAnim.isRunning()) {
                animInfo.dynamicBlurAnim.setStartValue(params.blurCloseStart);
            }
        }

        // Real status bar alpha close 方向参数
        if (animInfo.realStatusBarAlphaAnim != null) {

            float stiffness = pickStiffness(params.realStatusBarCloseRawStiffness / LauncherTransitionController.getDisplayScale(), realStatusBarCloseStiffness);
            animInfo.realStatusBarAlphaAnim.getSpring()
                    .setFinalPosition(params.realStatusBarCloseEnd)
                    .setDampingRatio(params.realStatusBarCloseDampingRatio)
                    .setStiffness(stiffness);
            if (!animInfo.realStatusBarAlphaAnim.isRunning()) {
                animInfo.realStatusBarAlphaAnim.setStartValue(params.realStatusBarCloseStart);
            }
        }

        // Fake status bar alpha close 方向参数
        if (animInfo.fakeStatusBarAlphaAnim != null) {
            float stiffness = pickStiffness(params.fakeStatusBarCloseRawStiffness / LauncherTransitionController.getDisplayScale(), fakeStatusBarCloseStiffness);
            animInfo.fakeStatusBarAlphaAnim.getSpring()
                    .setFinalPosition(params.fakeStatusBarCloseEnd)
                    .setDampingRatio(params.fakeStatusBarCloseDampingRatio)
                    .setStiffness(stiffness);
            if (!animInfo.fakeStatusBarAlphaAnim.isRunning()) {
                animInfo.fakeStatusBarAlphaAnim.setStartValue(params.fakeStatusBarCloseStart);
            }
        }

        // Real nav bar alpha close 方向参数
        if (animInfo.realNavBarAlphaAnim != null) {
            float stiffness = pickStiffness(params.realNavBarCloseRawStiffness / LauncherTransitionController.getDisplayScale(), realNavBarCloseStiffness);
            animInfo.realNavBarAlphaAnim.getSpring()
                    .setFinalPosition(params.realNavBarCloseEnd)
                    .setDampingRatio(params.realNavBarCloseDampingRatio)
                    .setStiffness(stiffness);
            if (!animInfo.realNavBarAlphaAnim.isRunning()) {
                animInfo.realNavBarAlphaAnim.setStartValue(params.realNavBarCloseStart);
            }
        }

        // Fake nav bar alpha close 方向参数
        if (animInfo.fakeNavBarAlphaAnim != null) {
            float stiffness = pickStiffness(params.fakeNavBarCloseRawStiffness / LauncherTransitionController.getDisplayScale(), fakeNavBarCloseStiffness);
            animInfo.fakeNavBarAlphaAnim.getSpring()
                    .setFinalPosition(params.fakeNavBarCloseEnd)
                    .setDampingRatio(params.fakeNavBarCloseDampingRatio)
                    .setStiffness(stiffness);
            if (!animInfo.fakeNavBarAlphaAnim.isRunning()) {
                animInfo.fakeNavBarAlphaAnim.setStartValue(params.fakeNavBarCloseStart);
            }
        }
    }

    @SuppressLint("NewApi")
    public VivoSpringAnimation animateAppCloseBlur(TransitionBlurView blurView) {
        if (blurView == null) {
            return null;
        }
        BaseSelriLioProvider params = this.getOrCreateParams();
        float beginProgress = params.blurCloseStart;
        float finalProgress = params.blurCloseEnd;
        float dampingRatio = params.blurCloseDampingRatio;
        float stiffness = this.pickStiffness(params.blurCloseRawStiffness / LauncherTransitionController.getDisplayScale(), this.blurCloseStiffness);

        VivoSpringForce spring = new VivoSpringForce(finalProgress).setDampingRatio(dampingRatio).setStiffness(stiffness);
        VivoSpringAnimation springAnimation = new VivoSpringAnimation(new FloatValueHolder(beginProgress));
        springAnimation.setStartValue(beginProgress).setMinimumVisibleChange(0.002f)
                .setSpring(spring);
        springAnimation.addUpdateListener(new VivoDynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(VivoDynamicAnimation animation, float blurClarity, float velocity) {
                Trace.traceBegin(8L, "comfort app close blur:" + blurClarity);
                blurView.setClarity(blurClarity);
                Trace.traceEnd(8L);
            }
        });

        springAnimation.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                Logger.debug("VivoAppTransitionController", "app close blur anim end");
                Trace.traceBegin(8L, "close app blur end");
                Trace.traceEnd(8L);
            }
        });

        // show(2) runs after both listeners are attached and just before the strategy starts the
        // spring, so the view is visible from the first frame.
        blurView.show(2);
        Trace.traceBegin(8L, "close app blur start");
        Trace.traceEnd(8L);
        AnimStrategyFactory.currentStrategy().startSpring(springAnimation);
        return springAnimation;
    }

    /**
     * Fades the fake navigation bar surface during a close with a fresh spring, like the other
     * close-direction bar methods. A null target returns null.
     */
    public VivoSpringAnimation animateAppCloseFakeNavBar(RemoteAnimationTargetCompat target, LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller) {
        if (target == null) {
            Logger.warn("VivoAppTransitionController", "startAppCloseFakeNavBarAnimation target is null");
            return null;
        }
        BaseSelriLioProvider params = this.getOrCreateParams();
        float velocity = params.fakeNavBarCloseStart;
        float finalPosition = params.fakeNavBarCloseEnd;
        float dampingRatio = params.fakeNavBarCloseDampingRatio;
        float stiffness = this.pickStiffness(params.fakeNavBarCloseRawStiffness / LauncherTransitionController.getDisplayScale(), this.fakeNavBarCloseStiffness);
        VivoSpringForce spring = new VivoSpringForce(finalPosition).setDampingRatio(dampingRatio).setStiffness(stiffness);
        VivoSpringAnimation springAnimation = new VivoSpringAnimation(new FloatValueHolder(velocity));
        springAnimation.setStartValue(velocity).setMinimumVisibleChange(0.002f)
                .setSpring(spring).addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        Logger.debug("VivoAppTransitionController", "appCloseFakeNavBarAnimation end");
                    }
                });
        springAnimation.addUpdateListener(new VivoDynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(VivoDynamicAnimation animation, float value, float velocity) {
                try {
                    LauncherTransitionController.applyAlphaOnLooper(target, value);
                } catch (Exception e) {
                    Logger.errorWithThrowable("VivoAppTransitionController", "", e);
                }
            }
        });
        AnimStrategyFactory.currentStrategy().startSpring(springAnimation);
        return springAnimation;
    }

    /**
     * Fades the fake status bar surface during a close with a fresh spring from
     * fakeStatusBarCloseStart; frame errors are logged and do not stop it. A null target returns
     * null.
     */
    public VivoSpringAnimation animateAppCloseFakeStatusBar(RemoteAnimationTargetCompat target, LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller) {
        if (target == null) {
            Logger.warn("VivoAppTransitionController", "startAppCloseFakeStatusBarAnimation target is null");
            return null;
        }
        BaseSelriLioProvider params = this.getOrCreateParams();
        float velocity = params.fakeStatusBarCloseStart;
        float finalPosition = params.fakeStatusBarCloseEnd;
        float dampingRatio = params.fakeStatusBarCloseDampingRatio;
        float stiffness = this.pickStiffness(params.fakeStatusBarCloseRawStiffness / LauncherTransitionController.getDisplayScale(), this.fakeStatusBarCloseStiffness);
        VivoSpringForce spring = new VivoSpringForce(finalPosition).setDampingRatio(dampingRatio).setStiffness(stiffness);
        VivoSpringAnimation springAnimation = new VivoSpringAnimation(new FloatValueHolder(velocity));
        springAnimation.setStartValue(velocity).setMinimumVisibleChange(0.002f)
                .setSpring(spring).addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value, float velocity) {
                        Logger.debug("VivoAppTransitionController", "appCloseFakeStatusBarAnimation end");
                    }
                });
        springAnimation.addUpdateListener(new VivoDynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(VivoDynamicAnimation animation, float value, float velocityL) {
                try {
                    LauncherTransitionController.applyAlphaOnLooper(target, value);
                } catch (Exception e) {
                    Logger.errorWithThrowable("VivoAppTransitionController", "", e);

                }
            }
        });

        AnimStrategyFactory.currentStrategy().startSpring(springAnimation);
        return springAnimation;
    }

    /**
     * Receives lifecycle and frame events from a createWindowAnimation spring. Every method
     * defaults to a no-op, so an implementation overrides only what it needs. On a successful end,
     * onSuccess arrives before onEnd.
     */
    public interface TransitionCallback {
        default void onSuccess() {
        }

        default void onCancel() {
        }

        default void onStart() {
        }

        default void onEnd() {
        }

        /**
         * alpha here is the gated value from createWindowAnimation: 0 before the open start ratio,
         * 1 before the close start ratio, and otherwise the spring's own alpha.
         */
        default void onUpdate(float progress, RectF currentRect, float cornerRadius, float alpha) {
        }
    }
}
