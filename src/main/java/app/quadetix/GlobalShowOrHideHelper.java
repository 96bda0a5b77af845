/*
 * Drives the show and hide motion of the global all-apps container. The panel slides vertically
 * within its parent while a background view fades, and a finished hide closes the QuadeTixManager
 * window. Gesture code calls translateOnOpen and translateOnClose to follow the finger, then
 * handleFling or handleAutoSwipe on release. Both release paths settle through showOrHide, which
 * either jumps to the end state or runs one AnimatorSet. animatorSet, the interpolators and the
 * durations come from AbstractShowOrHide. showOrHide and translateOnClose cancel any running set
 * before moving the panel.
 */
package app.quadetix;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import anim2.AnimatorCallbackAdapter;
import app.drawer.AbstractShowOrHide;
import app.gesture.GestureTracker;

import com.evmerel.quadetix.GlobalAllAppContainer;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;

import log2.Logger;

public class GlobalShowOrHideHelper extends AbstractShowOrHide {
    /**
     * Velocity limit, in the tracker's units, with the same value as the literal 80 that
     * handleAutoSwipe compares against.
     */
    public final float flingThreshold = 80.0f;
    public View bgView;
    public float bgAlpha;
    public GlobalAllAppContainer allAppContainer;
    public GlobalShowOrHideHelper(GlobalAllAppContainer allAppContainer, View bgView) {
        this.allAppContainer = allAppContainer;
        this.bgView = bgView;
        // Alpha channel of a colour resource scaled to 0..1; an alpha byte of 204 gives 0.8.
        bgAlpha = (float) Color.alpha(allAppContainer.getResources().getColor(2131100034, null)) * 1f / 255f;
    }

    public void setAnimState(int i) {

    }

    /**
     * Settles with fast set to true, which showOrHide receives as its animate argument.
     */
    public void handleFling(GestureTracker gestureTracker) {
        handleAutoSwipe(gestureTracker, true);
    }

    /**
     * When a running set is cancelled during a hide, the navigation and status bar styles are
     * refreshed at once, because the cancelled set's end handling will not do it. It returns early
     * while the container is detached, since the target offset needs the parent's height.
     */
    public void showOrHide(boolean fast, boolean animate, boolean show, float duration) {
        if (animatorSet != null) {
            Logger.d("GlobalShowOrHideHelper", "cancel anim ");
            animatorSet.cancel();
            animatorSet = null;
            if (!show && Launcher.getInstance() != null) {
                LauncherWallpaperManager.getInstance().refreshNavigationBarStyle(Launcher.getInstance(), "translateAnimOnClose");
                LauncherWallpaperManager.getInstance().updateStatusBarColor(Launcher.getInstance(), "translateAnimOnClose");
            }
        }

        ViewGroup parentView = (ViewGroup) allAppContainer.getParent();
        if (parentView == null) {
            return;
        }
        // A fast show prepares the panel before its current alpha and translation are read.
        if (fast && show) {
            allAppContainer.prepareShow();
        }
        float endAlpha = allAppContainer.getAlpha();
        float finalTargetAlpha = show ? 1.0f : 0.0f;

        // Start values are read now, so the animation continues from wherever a drag left the
        // panel.
        float startBgAlpha = bgView.getAlpha();
        float targetBgAlpha = show ? 1.0f : 0.0f;

        int height = parentView.getHeight();
        float startTranslationY = allAppContainer.getTranslationY();
        // A translation of 0 means fully shown; the parent's height means fully pushed below.
        float targetTranslateY = show ? 0.0f : (float) height;

        if (!animate) {
            bgView.setAlpha(targetBgAlpha);
            allAppContainer.setTranslationY(targetTranslateY);
            if (show) {
                allAppContainer.setAlpha(1.0f);
                allAppContainer.onShown();
            } else {
                allAppContainer.onHidden();
                QuadeTixManager.getInstance().close();
            }
        } else {
            animatorSet = new AnimatorSet();
            Interpolator alphaInterpolator = show ? scaleInterpolator : enterInterpolator;
            Interpolator translateInterpolator = show ? fadeInterpolator : exitInterpolator;
            // A hide is scaled to the distance left. Example: longDuration 400, height 2000 and
            // translation 500 give 400 * 1500 / 2000 = 300 ms.
            int duration_ = show ? shortDuration : longDuration;
            if (!show && parentView.getHeight() > allAppContainer.getTranslationY()) {
                duration_ = (int) (longDuration * (parentView.getHeight() - allAppContainer.getTranslationY()) / parentView.getHeight());
            }
            // A fast move may shorten the duration to the caller's value, but never below 120 ms.
            // A request of 90 becomes 120, and a request of 200 against 300 becomes 200.
            if (fast && duration > 0.0f && duration < duration_) {
                duration_ = duration < 120.0f ? 120 : (int) duration;
            }

            // This animator moves only the background alpha, linearly from its start value to its
            // target, and it makes the container fully opaque when it starts.
            ValueAnimator allAppContainerAlphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            allAppContainerAlphaAnimator.setInterpolator(alphaInterpolator);

            AnimatorCallbackAdapter alphaListener = new AnimatorCallbackAdapter() {
                @Override
                public void onLauncherAnimationEnd(Animator animator) {
                    super.onLauncherAnimationEnd(animator);
                }

                @Override
                public void onLauncherAnimationStart(Animator animator) {
                    super.onLauncherAnimationStart(animator);
                    allAppContainer.setAlpha(1.0f);
                }

                @Override
                public void onLauncherAnimationUpdate(ValueAnimator valueAnim) {
                    float timeRatio = (float) valueAnim.getAnimatedValue();
                    float currentBgAlpha =  (timeRatio * (targetBgAlpha - startBgAlpha)) + startBgAlpha;
                    float currentAllAppAlpha = (timeRatio * (finalTargetAlpha - endAlpha)) + endAlpha;
                    bgView.setAlpha(currentBgAlpha);
                    Logger.d("GlobalShowOrHideHelper", "currentBgAlpha = " + currentAllAppAlpha + ";currentAllAppAlpha " + currentBgAlpha + "; isShow " + show + ";isFast " + fast);
                }
            };
            allAppContainerAlphaAnimator.addUpdateListener(alphaListener);
            allAppContainerAlphaAnimator.addListener(alphaListener);

            // This animator moves the panel's translation from its start value to its target, and
            // it resets the scale to 1 when it starts.
            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0E-6f, 1.0f);
            alphaAnimator.setInterpolator(translateInterpolator);
            AnimatorCallbackAdapter translateYListener = new AnimatorCallbackAdapter() {
                @Override
                public void onLauncherAnimationEnd(Animator animator) {
                    // Pins the exact target so interpolation rounding cannot leave the panel a
                    // fraction of a pixel off.
                    allAppContainer.setTranslationY(targetTranslateY);
                }

                @Override
                public void onLauncherAnimationStart(Animator animator) {
                    allAppContainer.setScaleX(1.0f);
                    allAppContainer.setScaleY(1.0f);
                }

                @Override
                public void onLauncherAnimationUpdate(ValueAnimator animator) {
                    float timeRatio = (float) animator.getAnimatedValue();
                    float currentTranslateY = timeRatio * (targetTranslateY - startTranslationY) + startTranslationY;
                    allAppContainer.setTranslationY(currentTranslateY);
                }
            };
            alphaAnimator.addUpdateListener(translateYListener);
            alphaAnimator.addListener(translateYListener);

            AnimatorCallbackAdapter animatorSetListener = new AnimatorCallbackAdapter() {
                @Override
                public void onLauncherAnimationEnd(Animator animator) {
                    // Final state is written again whether the set ran fully or was cut short. A
                    // hide closes the window before calling onHidden.
                    bgView.setAlpha(targetBgAlpha);
                    allAppContainer.setTranslationY(targetTranslateY);
                    if (!show) {
                        Logger.d("GlobalShowOrHideHelper", "showOrHideAnimAuto animset end and close window");
                        QuadeTixManager.getInstance().close();
                        allAppContainer.onHidden();
                    } else {
                        allAppContainer.onShown();
                    }

                }
                @Override
                public void onLauncherAnimationStart(Animator animator) {
                    allAppContainer.setRoundRadius(true);
                }
            };
            // Both animators run together under one duration.
            animatorSet.play(allAppContainerAlphaAnimator).with(alphaAnimator);
            animatorSet.setDuration((long) duration_);
            animatorSet.addListener(animatorSetListener);
            animatorSet.start();
        }
    }

    /**
     * Detector result 0 keeps the panel shown only if its top is in the upper half and the speed
     * is at most 80. Example: height 2000, translation 600 and speed 50 show it; speed 120 hides
     * it as a fast move. The release speed becomes showOrHide's fast flag, and this method's fast
     * becomes its animate flag. Result 1 opens the panel; any other result does nothing.
     */
    public void handleAutoSwipe(GestureTracker gestureTracker, boolean fast) {
        ViewGroup parentView = (ViewGroup)allAppContainer.getParent();
        int height = 0;
        if (parentView == null) {
            return;
        } else {
            height = parentView.getHeight();
        }

        float verlocity = gestureTracker.getYVelocity();
        float verlocityAbs = Math.abs(verlocity);
        if (gestureTracker.getDetectorResult() == 0) {
            float translateY = allAppContainer.getTranslationY();
            boolean show = translateY < height / 2 && verlocityAbs <= 80.0f;
            float duration = (float)longDuration / 2.0f;
            showOrHide(verlocityAbs > 80.0f, fast, show, duration);
            Logger.d("GlobalShowOrHideHelper", "showOrHideAuto Close and Velocity = : " + verlocityAbs  +" duration = " + (height - translateY) / verlocityAbs);
        } else if(gestureTracker.getDetectorResult() == 1){
            showOrHide(true, fast, true, 0.0f);
            Logger.d("GlobalShowOrHideHelper", "showOrHideAuto Open: ");
        }

    }

    /**
     * Follows a downward drag. progress is the span over the parent height, and the background
     * alpha is the eased remainder. Span 500 at height 2000 gives progress 0.25 and an alpha of
     * easeOut(0.75).
     */
    public void translateOnClose(GestureTracker gestureTracker) {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
            Logger.d("GlobalShowOrHideHelper", "cancel anim");
        }
        ViewGroup parentView = (ViewGroup) allAppContainer.getParent();
        if (parentView == null) {
            return;
        }

        float translaterY = gestureTracker.getYSpan();
        int height = parentView.getHeight();
        float progress = gestureTracker.getYSpan() / height;
        float currentTranslateAlpa = easeOutInterpolator.getInterpolation(1f - progress);
        bgView.setAlpha(currentTranslateAlpa);
        allAppContainer.setRoundRadius(true);

        // Only a positive span moves the panel, so dragging upward never lifts it past its shown
        // position.
        if (translaterY > 0) {
            allAppContainer.setTranslationY(translaterY);
        }
        Logger.d("GlobalShowOrHideHelper", "translateAnimOnClose progress: " + progress + "; allAppAlpha " + currentTranslateAlpa);
        setAnimState(4);
    }

    /**
     * The panel's top tracks the finger y. With y at 1500 of a 2000 height, progress is 0.25, and
     * that eased value becomes the background alpha. prepareShow is repeated on every move.
     */
    public void translateOnOpen(GestureTracker gestureTracker) {
        GestureTracker.GesturePoint point = gestureTracker.getCurPoint();
        ViewGroup parentView = (ViewGroup)allAppContainer.getParent();
        if (parentView == null) {
            return;
        }
        final int height = parentView.getHeight();
        float progress = (height - point.y) / height;
        float currentTransallateAlpa = easeOutInterpolator.getInterpolation(progress);
        bgView.setAlpha(currentTransallateAlpa);
        allAppContainer.setAlpha(1.0f);
        allAppContainer.setTranslationY(point.y);
        allAppContainer.setRoundRadius(true);
        Logger.d("GlobalShowOrHideHelper", "translateAnimOnOpen: progress = " + progress + ";allAppAlpha " + currentTransallateAlpa);
        allAppContainer.prepareShow();
    }
}
