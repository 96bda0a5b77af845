/*
 * Routes animations to a remote transition service keyed by each rect animation's handle instead
 * of animating them locally. startAnimation packs the target's start and end rects, corner radii,
 * alpha, delays and per-channel spring settings, then asks the remote side to start or reverse a
 * window transition. Offsets, progress queries, surface binding, cancellation and interrupt
 * readback all go through the same handle. Spring, scale and delayed-post calls do nothing, so
 * work sent through them is dropped.
 */
package anim.strategy;

import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.SurfaceControl;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.quickstepAppTransition.remote.RemoteTransitionManager;

import selrilio.provider.BaseSelriLioProvider;
import launcher.transition.AnimParcel;
import launcher.transition.LauncherTransitionController;
import log2.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * SF动画效果
 */
public class SFAnimStrategy implements AnimStrategy {
    public SFAnimStrategy() {
    }

    //执行动画xy补偿
    @Override
    public void offsetAnim(RectFSpringAnim target, float offsetX, float offsetY) {
        Logger.d("SFAnimStrategy", "sendOffset  offsetX:" + offsetX);
        // Offsets are forwarded only while the target is running; a null or idle target is
        // ignored.
        if (target != null && target.isRunning()) {
            RemoteTransitionManager.getInstance().updateAppWindowAnim(target.getHandle(), offsetX, offsetY);
        }

    }

    @Override
    public void endAnim(RectFSpringAnim target) {
        // The target must be non-null; ending means cancelling the remote animation for its
        // handle.
        RemoteTransitionManager.getInstance().cancelAnimation((target).getHandle());
    }

    /**
     * Does nothing: the runnable is never posted or run.
     */
    @Override
    public void postDelayed3(Runnable runnable, long delay) {
    }

    //设置动画对应的SurfaceControl
    @Override
    public void applySurfaces(RectFSpringAnim target, ArrayList<SurfaceControl> surfaces) {
        RemoteTransitionManager.getInstance().setSurfaceControls(target.getHandle(), surfaces);
    }

    @Override
    public void animateSpringTo(VivoSpringAnimation vivoSpringAnimation, float to) {
    }

    @Override
    public void setViewScaleY(View view, float sy) {
    }

    //动画进度回调
    @Override
    public float getAnimProgress(RectFSpringAnim target) {
        // Progress is read from the remote side, and is 0 when the target is null or not running.
        return target != null && target.isRunning() ? RemoteTransitionManager.getInstance().getAnimationValue((target).getHandle()) : 0.0F;
    }

    //启动SF动画
    @Override
    @RequiresApi(
            api = 33
    )
    public void startAnimation(AnimParcel<RectFSpringAnim> animParcel) {
        RectFSpringAnim target = animParcel.getTarget();
        // Targets that are null or cannot run remotely fall back to the parcel's own local start
        // in the else branch.
        if (target != null && target.isSupportSFAnim()) {
            RemoteAnimationTargetCompat[] appsTarget = animParcel.getApps();
            RectF currentRectF = target.getStartRect();
            RectF targetRectF = target.getTargetRect();
            float currentCornerRadius = target.getStartCornerRadius();
            float targetCornerRadius = target.getTargetCornerRadius();
            float currentAlpha = target.getStartAlpha();
            float targetAlpha = target.getTargetAlpha();
            // Two delays, in order: the alpha start, then the height clip progress start.
            long[] animDelayTime = new long[]{target.getAlphaStartDelayTime(), target.getHeightClipProgressStartDelayTime()};
            // Holds 24 values in four groups of six (damping ratio, stiffness, min visible change,
            // start velocity), each group ordered centre X, centre Y, width, height clip progress,
            // alpha, corner radius; for example, index 15 is the height clip progress min visible
            // change.
            float[] springParams = new float[]{target.getRectCenterXDampingRatio(), target.getRectCenterYDampingRatio(), target.getRectWidthDampingRatio(), target.getRectHeightClipProgressDampingRatio(), target.getRectAlphaDampingRatio(), target.getRectCornerRadiusDampingRatio(), target.getRectCenterXStiffness(), target.getRectCenterYStiffness(), target.getRectWidthStiffness(), target.getRectHeightClipProgressStiffness(), target.getRectAlphaStiffness(), target.getRectCornerRadiusStiffness(), target.getRectCenterXMinVisibleChange(), target.getRectCenterYMinVisibleChange(), target.getRectWidthMinVisibleChange(), target.getRectHeightClipProgressMinVisibleChange(), target.getRectAlphaMinVisibleChange(), target.getRectCornerRadiusMinVisibleChange(), target.getRectCenterXStartVelocity(), target.getRectCenterYStartVelocity(), target.getRectWidthStartVelocity(), target.getRectHeightClipProgressStartVelocity(), target.getRectAlphaStartVelocity(), target.getRectCornerRadiusStartVelocity()};
            LauncherApplication app = LauncherApplication.getInstance();
            // Rotation and the full real display size are sent with the request.
            int displayRotion = VivoDisplayHelper.get(app).getDisplayRotaion();
            int fullWidth = VivoDisplayHelper.get(app).getRealSize().x;
            int fullHeight = VivoDisplayHelper.get(app).getRealSize().y;

            //上述入参就是远程过渡动画的各种配置，包括起始范围，圆角，透明范围等等
            SelriLioProvider provider;
            // The parcel flag picks which provider supplies the open and close alpha start ratios;
            // the flag is also forwarded to the remote start and reverse calls.
            if (animParcel.getFlag()) {
                provider = BaseSelriLioProvider.getInstanceBySceneType(0);
            } else {
                springParams[15] = target.getRectHeightClipProgressMinVisibleChange();
                provider = SelriLioProvider.getInstanceBySceneType(0);
            }

            float closeAlphaDelyaDuration = provider.getCloseappAlphaStartRatio();
            float openAlphaDelyaRatio = provider.getOpenappAlphaStartRatio();
            boolean isDelayAlpha = target.getManualDelayAlpha();
            boolean isSupportMotionBlur = LauncherTransitionController.isMotionBlurEnabled();
            Logger.d("SFAnimStrategy", "startSFAnim startRect = " + currentRectF + ", targetRect = " + targetRectF + ", startRadius = " + currentCornerRadius + ", endRadius = " + targetCornerRadius + ", startAlpha = " + currentAlpha + ", endAlpha = " + targetAlpha + ", springParams = " + Arrays.toString(springParams) + ", animDelayTime = " + Arrays.toString(animDelayTime) + ", isSupportMotionBlur = " + isSupportMotionBlur);
            // Rounded-rect clipping is requested unless the target animates the window only.
            boolean isSupportClipRoundRect = !target.isOnlyWindowAnim();
            int index = animParcel.index;
            // Index 3 or 4 starts a new remote transition, passing the system animator duration
            // scale; index 1 reverses the running one and reports through the callback whether it
            // reversed. Other values start nothing, yet onEnd below still runs.
            switch(index) {
                case 3:
                case 4:
                    //触发shell的远程过渡动画
                    RemoteTransitionManager.getInstance().startRemoteTransition(animParcel.getTarget(), animParcel.getIconInfo(), isSupportClipRoundRect, 300, appsTarget, currentRectF, targetRectF, currentCornerRadius, targetCornerRadius, currentAlpha, targetAlpha, closeAlphaDelyaDuration, openAlphaDelyaRatio, isDelayAlpha, springParams, animDelayTime, ValueAnimator.getDurationScale(), animParcel.onStart, animParcel.onCancel, null, animParcel.getFlag(), animParcel.showIcon, animParcel.keepIcon, animParcel.iconSpace, animParcel.iconType, displayRotion, fullWidth, fullHeight, isSupportMotionBlur);
                    // Marks the target as driven remotely once the start request is issued.
                    target.setSFAnimMapping(true);
                    break;
                case 1:
                    boolean isAnimReversal = RemoteTransitionManager.getInstance().reverseAppWindow(target.getHandle(), animParcel.getFlag(), springParams, animDelayTime);
                    Consumer<Boolean> callback = animParcel.callback;
                    if (callback != null) {
                        callback.accept(isAnimReversal);
                    }
            }

            // onEnd runs synchronously as soon as the request is issued, not when the remote
            // animation finishes.
            Runnable onEnd = animParcel.onEnd;
            if (onEnd != null) {
                onEnd.run();
            }
        } else {
            Logger.d("SFAnimStrategy", "startOriginAnim");
            animParcel.startAnimation();
        }

    }

    @Override
    public void startSpring(VivoSpringAnimation vivoSpringAnimation) {
    }

    @Override
    public void setViewScaleX(View view, float sx) {
    }

    public ArrayList<Float> getWindowParams(RectFSpringAnim target) {
        ArrayList<Float> windowAnimParams = RemoteTransitionManager.getInstance().getUpSlideInterruptValues(target.getHandle());
        // At least six values are needed: 0-3 are the rect's left, top, right and bottom, 4 is the
        // corner radius and 5 is the alpha, and they are copied into the target as its current
        // state.
        if (windowAnimParams != null && windowAnimParams.size() > 5) {
            RectF currentRect = new RectF(windowAnimParams.get(0), windowAnimParams.get(1), windowAnimParams.get(2), windowAnimParams.get(3));
            float cornerRadius = windowAnimParams.get(4);
            float alpha = windowAnimParams.get(5);
            target.setCurrentRect(currentRect);
            target.setCurrentCornerRadius(cornerRadius);
            target.setCurrentAlpha(alpha);
        } else {
            Logger.d("SFAnimStrategy", "upSlideBreakAnim error  windowAnimParams < 5");
        }
        // The raw list is returned even when it is null or too short, so callers must check it.
        return windowAnimParams;
    }
}
