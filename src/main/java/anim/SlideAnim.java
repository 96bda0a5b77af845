/*
 * Fly-out unlock animation on the drag layer. playFlyOut stops any previous mainSet, then plays a
 * 250 ms scale from 0.85 to 1.02 together with a 150 ms fade from 0 to 1, followed by a 200 ms
 * bound from 1.02 back to 1. Unlike ScaleAnim, all three animators live in one set, so cancel
 * stops only mainSet. The set's start listener runs the base start hooks, while its end listener,
 * also used on cancel, restores alpha, scale and hotseat. The bound animator's end listener runs
 * the callback and the base finish and end hooks.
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
 * Title: 飞出解锁动画<br>
 * Description: 过度动画;思路-背景动画/缩放动画各自做ValueAnimator,然后统一集合控制<br>
 */
public class SlideAnim extends AbstractAnim {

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
    public PathInterpolator scaleInterpolator = new PathInterpolator(0.25f, 0.08f, 0.20f, 1f);
    /**
     * 回弹插值器
     */
    public PathInterpolator boundInterpolator = new PathInterpolator(0.30f, 0f, 0.50f, 1f);

    @Override
    public long getDuration() {
        // The fade and scale run together, so the longer one counts: max(150, 250) = 250, plus the
        // 200 ms bound that follows, gives 450 ms.
        return Math.max(150, 250) + 200;
    }

    @Override
    public void play() {
        SpecialAiIconUtils.dismissTipPopup();
        playFlyOut();
    }

    @Override
    public void lockAnim() {
        // Without a launcher or drag layer, nothing is hidden, cancelled or marked transparent.
        if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null) {
            return;
        }
        setKeyguardLockedState();
        // Any running fly-out is ended before the drag layer's view animation is cleared.
        cancel();
        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        dragLayer.clearAnimation();
        // dragLayer的绘制由透明动画控制
        UnLockAnimManager.getInstance().setTransparentDragLayer(true);
    }

    @Override
    public int getState() {
        // 1 identifies the fly-out type and appears in the tags that the base class builds.
        return 1;
    }

    @Override
    public void cancel() {
        // Only a running set is ended; end() delivers the end callbacks before the listeners are
        // removed.
        if (null != mainSet && mainSet.isRunning()) {
            mainSet.end();
            mainSet.removeAllListeners();
            mainSet = null;
        }
    }

    /**
     * 飞出动画
     */
    @SuppressLint("NewApi")
    public final void playFlyOut() {
        Logger.debug("Launcher.FlyOutAnim", "doFlyOutAnim");
        if (Launcher.getInstance() == null) {
            return;
        }
        // Any previous set is stopped with cancel(), whether or not it is running; a set still
        // running reaches its listener's onAnimCancel, which forwards to onAnimEnd before the
        // listeners are dropped.
        if (null != mainSet){
            mainSet.cancel();
            mainSet.removeAllListeners();
            mainSet = null;
        }
        mainSet = new AnimatorSet();
        final DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        if (dragLayer == null) {
            return;
        }
        dragLayer.clearAnimation();
        // Alpha is set to 1 here, and then the fade's start listener drops it to 0.
        setViewAlpha(dragLayer, 1);
        if (Launcher.getInstance().getHotseat() != null) {
            Launcher.getInstance().getHotseat().setAlpha(1);
        }

        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1);
        alphaAnim.setInterpolator(alphaInterpolator);
        AnimatorCallbackAdapter alphaAnimListener = new AnimatorCallbackAdapter("flyOut-alphaAnim") {
            @Override
            public void onAnimEnd(Animator animation) {
                setViewAlpha(dragLayer, 1);
            }

            @Override
            public void onAnimStart(Animator animation) {
                setViewAlpha(dragLayer, 0);
            }

            @Override
            public void onAnimUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setViewAlpha(dragLayer, value);
            }
        };
        alphaAnim.addUpdateListener(alphaAnimListener);
        alphaAnim.addListener(alphaAnimListener);
        alphaAnim.setDuration(150);

        // The scale overshoots to 1.02, and the bound phase then brings it back to 1.
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(0.85f, 1.02f);
        scaleAnim.setInterpolator(scaleInterpolator);
        // A plain update listener is enough, because no start or end work belongs to this phase.
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                dragLayer.setScaleX(value);
                dragLayer.setScaleY(value);
            }
        });
        scaleAnim.setDuration(250);

        ValueAnimator boundAnim = ValueAnimator.ofFloat(1.02f, 1);
        boundAnim.setInterpolator(boundInterpolator);
        AnimatorCallbackAdapter boundAnimListener = new AnimatorCallbackAdapter("flyOut-boundAnim") {
            @Override
            public void onAnimEnd(Animator animation) {
                Logger.debug("Launcher.FlyOutAnim", "doFlyOutAnim p2 animEnd");
                // When the last phase ends, the running flag is cleared and onUnlockAnimFinish
                // runs before the layer type is reset and before the callback.
                UnLockAnimManager.getInstance().setUnlockAnimRunning(false);
                onUnlockAnimFinish();
                updateLayerType(false);
                if (null != callback) {
                    callback.execute();
                    callback = null;
                }
                // Closes the trace section that the set's start listener opened.
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                // onUnlockAnimEnd runs last because it reads skipAnim and then clears it.
                onUnlockAnimEnd();
            }

            @Override
            public void onAnimStart(Animator animation) {
                Logger.debug("Launcher.FlyOutAnim", "doFlyOutAnim p2 animStart");
            }

            @Override
            public void onAnimUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                dragLayer.setScaleX(value);
                dragLayer.setScaleY(value);
            }
        };
        boundAnim.addUpdateListener(boundAnimListener);
        boundAnim.addListener(boundAnimListener);
        boundAnim.setDuration(200);

        AnimatorCallbackAdapter animatorListener = new AnimatorCallbackAdapter("flyOut-AnimSet") {
            @Override
            public void onAnimCancel(Animator animation) {
                // Cancelling the set runs the same restore path as a normal end.
                onAnimEnd(animation);
            }

            @Override
            public void onAnimEnd(Animator animation) {
                Logger.debug("Launcher.FlyOutAnim", "doFlyOutAnim p1 animEnd");
                if (null != dragLayer) {
                    setViewAlpha(dragLayer, 1);
                    dragLayer.setScaleX(1);
                    dragLayer.setScaleY(1);
                }
                if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null
                        && Launcher.getInstance().isWorkspaceState2()) {
                    Launcher.getInstance().getHotseat().setAlpha(1);
                }
                // Performance is released and the changed handler re-enabled when the whole set
                // ends, which is after the bound, since the bound belongs to mainSet.
                PerformanceManager.getInstance().release();
                ChangedManager.getInstance(Launcher.getInstance()).enableChangedHandler("FlyOutAnim");
            }

            @Override
            public void onAnimStart(Animator animation) {
                Logger.debug("Launcher.FlyOutAnim", "doFlyOutAnim p1 animStart");
                onUnlockAnimStart();
                resetUnlockAnim();
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "FlyOut-part1");
                // The changed handler is disabled for getDuration(), 450 ms.
                ChangedManager.getInstance(Launcher.getInstance())
                        .disableChangedHandler(getDuration(), "doFlyOutAnim");
                UnLockAnimManager.getInstance().resetSearchBarAlpha();
                if (null != dragLayer) {
                    PerformanceManager.getInstance().requireAppStartPerf(
                            30, true);
                    updateLayerType(true);
                }
            }
        };

        mainSet.addListener(animatorListener);
        // before(boundAnim) orders the bound after scaleAnim, the node passed to play; the fade is
        // shorter, so the bound starts at 250 ms and the set ends at 450 ms.
        mainSet.play(scaleAnim).with(alphaAnim).before(boundAnim);
        mainSet.start();
    }

    @Override
    public void resetAnim() {
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            // Alpha is set to full directly, and then the shared factory state is reset.
            Launcher.getInstance().getDragLayer().setAlpha(1);
            Logger.debug("Launcher.FlyOutAnim", "draglayer setAlpha 1");
            UnlockAnimFactory.resetAnimState();
        } else {
            Logger.warn("Launcher.FlyOutAnim", "launcher is null");
        }
    }

    /**
     * 设置透明度, 避免重复设置
     *
     * @param view  view
     * @param alpha alpha
     */
    public final void setViewAlpha(View view, float alpha) {
        // Floats compare exactly, so setAlpha is skipped only when the new value equals the
        // current one.
        if (view != null && view.getAlpha() != alpha) {
            view.setAlpha(alpha);
        }
    }

    public final void updateLayerType(boolean isOpen) {
        if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null) {
            return;
        }
        // true puts a hardware layer on the drag layer for the animation; false removes it.
        int layerType = isOpen ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
        Launcher.getInstance().getDragLayer().setLayerType(layerType, null);
    }
}
