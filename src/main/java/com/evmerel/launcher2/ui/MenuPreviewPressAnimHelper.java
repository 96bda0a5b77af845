/*
 * Shrinks a CellLayoutPreview to 0.9 scale while pressed and grows it back to 1.0 on release. The
 * press-down animation records the live scale through update listeners, so the release animation
 * starts from wherever the shrink reached. Both animations share one easing curve, and each call
 * builds a new AnimatorSet that replaces the stored one.
 */
package com.evmerel.launcher2.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.PathInterpolator;

import anim2.AnimatorCallbackAdapter;
import log2.Logger;

public class MenuPreviewPressAnimHelper {

    public static float pressScaleX = 0.9f;     // 按下缩小后的x
    public static float pressScaleY = 0.9f;     // 按下缩小后的y

    public CellLayoutPreview previewView;

    public AnimatorSet pressDownSet;
    public AnimatorSet pressUpSet;
    /**
     * Written only by the press-down update listeners; onPressUp reads these values as its start
     * scale.
     */
    public float currentScaleX; // 当前缩放的x轴
    public float currentScaleY; // 当前缩放的y轴

    /**
     * Cubic Bézier easing shared by the shrink and grow animations.
     */
    public PathInterpolator pressInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);

    public MenuPreviewPressAnimHelper(CellLayoutPreview view) {
        previewView = view;
    }

    // 按下执行的动画,缩小一个scale
    public void onPressDown() {
        Logger.d("menuPreviewPressAnimHelper", "onPressDown");
        if (previewView != null || !pressDownSet.isRunning()) {
            ValueAnimator pressShinkAnimationX = ObjectAnimator.ofFloat(previewView, "scaleX",
                    1.0f, pressScaleX);
            ValueAnimator pressShinkAnimationY = ObjectAnimator.ofFloat(previewView, "scaleY",
                    1.0f, pressScaleY);
            pressDownSet = new AnimatorSet();
            pressShinkAnimationX.addUpdateListener(new AnimatorCallbackAdapter() {

                @Override
                public void onAnimUpdate(ValueAnimator animator) {
                    // Kept so that a release in the middle of the shrink grows from the reached
                    // scale instead of jumping.
                    currentScaleX = (Float) animator.getAnimatedValue();
                }
            });
            pressShinkAnimationY.addUpdateListener(new AnimatorCallbackAdapter() {

                @Override
                public void onAnimUpdate(ValueAnimator animator) {
                    currentScaleY = (Float) animator.getAnimatedValue();
                }
            });
            pressDownSet.playTogether(pressShinkAnimationX, pressShinkAnimationY);
            // A full shrink from 1.0 to 0.9 takes 200 ms.
            pressDownSet.setDuration(200);
            pressDownSet.setInterpolator(pressInterpolator);
            pressDownSet.start();

        }
    }

    // 抬起执行的动画,恢复原大小
    public void onPressUp() {
        Logger.d("menuPreviewPressAnimHelper", "onPressUp");
        if (previewView != null || !pressUpSet.isRunning()) {
            ObjectAnimator growAnimationX = ObjectAnimator.ofFloat(previewView, "scaleX",
                    currentScaleX,
                    1.0f);
            ObjectAnimator growAnimationY = ObjectAnimator.ofFloat(previewView, "scaleY",
                    currentScaleY,
                    1.0f);
            pressUpSet = new AnimatorSet();
            // The duration scales with the recorded scale relative to 0.9: at 0.9 it is 0.9 × 200
            // / 0.9 = 200 ms, and at 0.95 it is about 211 ms.
            pressUpSet.setDuration((long) (currentScaleX * 200.0f / pressScaleX));
            pressUpSet.setInterpolator(pressInterpolator);
            pressUpSet.play(growAnimationX).with(growAnimationY);
            pressUpSet.start();
        }
    }

}
