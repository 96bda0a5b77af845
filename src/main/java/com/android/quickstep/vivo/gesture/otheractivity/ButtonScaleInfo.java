/*
 * Holds the horizontal scales of a left and a right button and one shared vertical scale, together
 * with each button's size. The constructor derives each size as its horizontal scale times the
 * vertical scale times MultiGestureCalculator's MIN_BACKGROUND_SIZE. The setters replace single
 * values without recomputing the sizes, so a size is only kept in step with its scales if the
 * caller sets it as well.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import com.evmerel.launcher2.LauncherApplication;

public class ButtonScaleInfo {
    private float leftButtonXScale;// 左边button水平方向的压缩系数
    private float rightButtonXScale;// 右边button水平方向的压缩系数
    private float buttonYScale; //button y方向的缩放系数
    private float leftButtonSize;//左边按钮的宽度
    private float rightButtonSize;//右边按钮的宽度

    public ButtonScaleInfo(float leftButtonXScale, float rightButtonXScale, float buttonYScale) {
        this.leftButtonXScale = leftButtonXScale;
        this.rightButtonXScale = rightButtonXScale;
        this.buttonYScale = buttonYScale;
        // Example: xScale 0.5, yScale 0.8 and MIN_BACKGROUND_SIZE 100 give a left button size of
        // 40; the calculator is fetched through the application context.
        this.leftButtonSize = leftButtonXScale * buttonYScale * MultiGestureCalculator.getInstance(LauncherApplication.getAppContext()).MIN_BACKGROUND_SIZE;
        this.rightButtonSize = rightButtonXScale * buttonYScale * MultiGestureCalculator.getInstance(LauncherApplication.getAppContext()).MIN_BACKGROUND_SIZE;
    }

    public float getButtonYScale() {
        return buttonYScale;
    }

    public float getLeftButtonSize() {
        return leftButtonSize;
    }

    public float getLeftButtonXScale() {
        return leftButtonXScale;
    }

    public float getRightButtonSize() {
        return rightButtonSize;
    }

    public float getRightButtonXScale() {
        return rightButtonXScale;
    }

    public void setButtonYScale(float buttonYScale) {
        this.buttonYScale = buttonYScale;
    }

    /**
     * Overrides the derived size directly; the scales keep their old values.
     */
    public void setLeftButtonSize(float leftButtonSize) {
        this.leftButtonSize = leftButtonSize;
    }

    public void setLeftButtonXScale(float leftButtonXScale) {
        this.leftButtonXScale = leftButtonXScale;
    }

    public void setRightButtonSize(float rightButtonSize) {
        this.rightButtonSize = rightButtonSize;
    }

    public void setRightButtonXScale(float rightButtonXScale) {
        this.rightButtonXScale = rightButtonXScale;
    }

    @Override
    public String toString() {
        return "ButtonScaleInfo{" +
                ", leftButtonSize=" + leftButtonSize +
                ", rightButtonSize=" + rightButtonSize +
                ",leftButtonXScale=" + leftButtonXScale +
                ", rightButtonXScale=" + rightButtonXScale +
                ", buttonYScale=" + buttonYScale +
                '}';
    }
}
