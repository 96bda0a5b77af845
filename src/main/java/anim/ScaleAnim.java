/*
 * Fly-in unlock animation on the launcher's drag layer. playFlyIn builds mainSet, in which a 150
 * ms fade from 0 to 1 runs together with a 150 ms scale from 6.0 down to 0.98. When the scale
 * animator ends, it builds and starts scaleSet, a 400 ms rebound from 0.98 to 1, giving 150 + 400
 * = 550 ms in all. The start of mainSet runs the base start hooks, requests performance and turns
 * on a hardware layer. The end of the rebound restores the layer, runs the callback once, calls
 * the base finish and end hooks and re-enables the changed handler.
 */
package anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Trace;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.DragLayer;

import app.util3.SpecialAiIconUtils;

import app.perf.PerformanceManager;

import app.launcher.changed.ChangedManager;

import anim2.AnimatorCallbackAdapter;

import log2.Logger;

/**
 * Title: 飞入解锁动画
 * Description: 透明度与缩放动画同时进行，缩放结束后执行回弹动画<br>
 */
public class ScaleAnim extends AbstractAnim {


    /**
     * 主动画集合
     */
    public AnimatorSet mainSet = null;
    /**
     * 透明度插值器
     */
    public PathInterpolator alphaInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    /**
     * 缩放插值器
     */
    public PathInterpolator scaleInterpolator = new PathInterpolator(0.00f, 0.60f, 0.57f, 1f);
    /**
     * 回弹插值器
     */
    public PathInterpolator reboundInterpolator = new PathInterpolator(0.30f, 0.05f, 0.50f, 1f);
    /**
     * 整体缩放动画集合
     */
    public AnimatorSet scaleSet = null;


    @Override
    public long getDuration() {
        // 550 is the 150 ms first phase plus the 400 ms rebound, and it is also the span passed to
        // disableChangedHandler when the animation starts.
        return 550L;
    }

    @Override
    public void play() {
        SpecialAiIconUtils.dismissTipPopup();
        playFlyIn();
    }

    @Override
    public void lockAnim() {
        // Without a launcher or drag layer, nothing is hidden, cancelled or marked transparent.
        if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null) {
            return;
        }
        setKeyguardLockedState();
        // Running sets are stopped with end(), not cancel(), so their end callbacks are delivered
        // before the listeners are removed.
        cancel();
        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        dragLayer.clearAnimation();
        // dragLayer的绘制由透明动画控制
        UnLockAnimManager.getInstance().setTransparentDragLayer(true);
    }


    @Override
    public int getState() {
        // 2 identifies the fly-in type; the base class also puts it into its tip and search tags.
        return 2;
    }

    @Override
    public void cancel() {
        // Each set is touched only while running; a finished set keeps its reference until
        // playFlyIn assigns a new mainSet or the scale end assigns a new scaleSet.
        if (null != mainSet && mainSet.isRunning()) {
            mainSet.end();
            mainSet.removeAllListeners();
            mainSet = null;
        }
        if (null != scaleSet && scaleSet.isRunning()) {
            scaleSet.end();
            scaleSet.removeAllListeners();
            scaleSet = null;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void resetAnim() {
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            // Alpha is set to full directly, without setViewAlpha, and then the shared factory
            // state is reset.
            Launcher.getInstance().getDragLayer().setAlpha(1);
            Logger.debug("Launcher.FlyInAnim", "FlyInAnim draglayer setAlpha 1");
            UnlockAnimFactory.resetAnimState();
        } else {
            Logger.warn("Launcher.FlyInAnim", "launcher is null");
        }
    }

    /**
     * 飞入动画
     */
    @SuppressLint("NewApi")
    public final void playFlyIn() {
        Logger.debug("Launcher.FlyInAnim", "doFlyInAnim");
        if (Launcher.getInstance() == null) {
            return;
        }
        mainSet = new AnimatorSet();
        final DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        if (dragLayer == null) {
            return;
        }
        if (Launcher.getInstance().getHotseat() != null) {
            // The hotseat is made opaque before the fade starts; after that, only the drag layer's
            // alpha is animated.
            Launcher.getInstance().getHotseat().setAlpha(1);
        }
        dragLayer.clearAnimation();
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1);
        alphaAnim.setInterpolator(alphaInterpolator);
        AnimatorCallbackAdapter alphaAnimListener = new AnimatorCallbackAdapter("flyIn-alphaAnim") {
            @SuppressLint("NewApi")
            @Override
            public void onAnimEnd(Animator animation) {
                setViewAlpha(dragLayer, 1);
            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimStart(Animator animation) {
                // Alpha is forced to 0 when the fade starts, so the first frame does not show the
                // layer at its earlier opacity.
                setViewAlpha(dragLayer, 0);

            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setViewAlpha(dragLayer, value);
            }
        };
        alphaAnim.addUpdateListener(alphaAnimListener);
        alphaAnim.addListener(alphaAnimListener);
        alphaAnim.setDuration(150);

        // Scale starts at 6.0, six times full size, and ends at 0.98, just short of full size,
        // leaving the last step to the rebound; the scale interpolator's steep opening makes the
        // shrink fast at first.
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(6.0f, 0.98f);
        scaleAnim.setInterpolator(scaleInterpolator);
        AnimatorCallbackAdapter scaleAnimLister = new AnimatorCallbackAdapter("flyIn-scaleAnim") {
            @SuppressLint("NewApi")
            @Override
            public void onAnimEnd(Animator animation) {
                // The rebound is created only when the scale phase ends, so scaleSet stays null
                // for the first 150 ms; dragLayer was already checked non-null, so
                // createReboundAnim does not return null here.
                scaleSet = createReboundAnim(dragLayer);
                scaleSet.start();
            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                dragLayer.setScaleX(value);
                dragLayer.setScaleY(value);
            }
        };
        scaleAnim.addUpdateListener(scaleAnimLister);
        scaleAnim.addListener(scaleAnimLister);
        // Both animators last 150 ms, so mainSet finishes after 150 ms while the 400 ms rebound
        // keeps running on its own.
        scaleAnim.setDuration(150);

        AnimatorCallbackAdapter animatorListener = new AnimatorCallbackAdapter("flyIn-animSet") {
            @SuppressLint("NewApi")
            @Override
            public void onAnimEnd(Animator animation) {
                super.onAnimEnd(animation);
                Logger.debug("Launcher.FlyInAnim", "doFlyInAnim p1 animEnd");
                if (null != dragLayer) {
                    setViewAlpha(dragLayer, 1);
                    // Alpha and scale are written as 1 when the first set ends; the rebound
                    // started by the scale animator's end listener keeps driving the scale after
                    // this.
                    dragLayer.setScaleX(1);
                    dragLayer.setScaleY(1);
                }
                // The hotseat is restored to full alpha only when isWorkspaceState2 is true.
                if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null
                        && Launcher.getInstance().isWorkspaceState2()) {
                    Launcher.getInstance().getHotseat().setAlpha(1);
                }
            }

            @Override
            public void onAnimStart(Animator animation) {
                Logger.debug("Launcher.FlyInAnim", "doFlyInAnim p1 animStart");
                // The base start hooks run when the set actually starts, not when playFlyIn is
                // called: tips hide and search refresh pauses, then draverio state and frame
                // detection begin.
                onUnlockAnimStart();
                resetUnlockAnim();

                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "FlyIn-part1");
                // The changed handler is disabled for getDuration(), 550 ms, and the rebound's end
                // listener re-enables it explicitly.
                ChangedManager.getInstance(Launcher.getInstance())
                        .disableChangedHandler(getDuration(), "doFlyInAnim");
                // 为避免外部影响 重置下搜索框alpha
                UnLockAnimManager.getInstance().resetSearchBarAlpha();
                PerformanceManager.getInstance().requireAppStartPerf(30, true);
                // The hardware layer is kept through both phases and removed only in the rebound's
                // end listener.
                updateLayerType(true);
            }
        };

        mainSet.addListener(animatorListener);
        // Fade and scale start together, and neither depends on the other finishing.
        mainSet.play(alphaAnim).with(scaleAnim);
        mainSet.start();
    }

    /**
     * 创建回弹的动画
     *
     * @param dragLayer 整个launcher都动画的viewGroup
     * @return 回弹动画
     */
    public final AnimatorSet createReboundAnim(final DragLayer dragLayer) {
        AnimatorSet animatorSet = new AnimatorSet();
        if (dragLayer == null) {
            // A new AnimatorSet is allocated before this check, but with a null drag layer the
            // method returns null and nothing is started.
            return null;
        }
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(0.98f, 1f);
        scaleAnim.setInterpolator(reboundInterpolator);

        AnimatorCallbackAdapter animatorListener = new AnimatorCallbackAdapter("flyIn-reboundAnim") {
            @SuppressLint("NewApi")
            @Override
            public void onAnimEnd(Animator animation) {
                Logger.debug("Launcher.FlyInAnim", "doReboundAnim p2 animEnd");
                if (null != dragLayer) {
                    updateLayerType(false);
                    setViewAlpha(dragLayer, 1);
                    dragLayer.setScaleX(1);
                    dragLayer.setScaleY(1);
                }
                // The callback is cleared after execute, so it runs at most once for each time it
                // is set.
                if(null != callback) {
                    callback.execute();
                    callback = null;
                }
                // The running flag is cleared before the base finish and end hooks run.
                UnLockAnimManager.getInstance().setUnlockAnimRunning(false);
                onUnlockAnimFinish();
                PerformanceManager.getInstance().release();
                ChangedManager.getInstance(Launcher.getInstance()).enableChangedHandler("FlyInAnim");
                // Closes the trace section that the start listener of mainSet opened.
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                // onUnlockAnimEnd runs last because it reads skipAnim and then clears it.
                onUnlockAnimEnd();
            }

            @Override
            @SuppressLint("NewApi")
            public void onAnimStart(Animator animation) {
                Logger.debug("Launcher.FlyInAnim", "doReboundAnim p2 animStart");
            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                dragLayer.setScaleX(value);
                dragLayer.setScaleY(value);
            }
        };
        scaleAnim.addUpdateListener(animatorListener);
        scaleAnim.addListener(animatorListener);
        // A 400 ms scale from 0.98 to 1 with the rebound interpolator settles the layer at full
        // size.
        scaleAnim.setDuration(400);
        animatorSet.play(scaleAnim);
        return animatorSet;
    }


    /**
     * 设置透明度, 避免重复设置
     *
     * @param view  view
     * @param alpha alpha
     */
    public final void setViewAlpha(View view, float alpha) {
        // Floats compare exactly, so writing 1 over 1 skips setAlpha, while writing 1 over 0.9999
        // still sets it.
        if (view != null && view.getAlpha() != alpha) {
            view.setAlpha(alpha);
        }
    }

    @SuppressLint("NewApi")
    public final void updateLayerType(boolean isOpen) {
        if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null) {
            return;
        }
        // true puts a hardware layer on the drag layer for the animation; false removes it.
        int layerType = isOpen ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
        Launcher.getInstance().getDragLayer().setLayerType(layerType, null);
    }
}
