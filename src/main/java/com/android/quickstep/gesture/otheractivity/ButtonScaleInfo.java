/*
 * Holds the horizontal scales of a left and a right button and a shared vertical scale, and
 * derives each button's size once at construction. Each size is xScale times yScale times
 * MIN_BACKGROUND_SIZE, read from the calculator singleton.
 */
package com.android.quickstep.gesture.otheractivity;

import com.evmerel.launcher2.LauncherApplication;

public class ButtonScaleInfo {
    private float leftButtonSize;
    private float rightButtonSize;
    private float leftButtonXScale;
    private float rightButtonXScale;
    private float buttonYScale;

    public ButtonScaleInfo(float leftButtonXScale, float rightButtonXScale, float buttonYScale) {
        this.leftButtonXScale = leftButtonXScale;
        this.rightButtonXScale = rightButtonXScale;
        this.buttonYScale = buttonYScale;

        // Example: xScale 0.5, yScale 2 and a minimum background size of 100 give a size of 100.
        // Sizes are computed only here, so the scale setters below do not update them; sizes must
        // be set separately to stay consistent.
        leftButtonSize = leftButtonXScale * buttonYScale
                * MultiGestureCalculator.getInstance(LauncherApplication.getInstance()).MIN_BACKGROUND_SIZE;
        rightButtonSize = rightButtonXScale * buttonYScale
                * MultiGestureCalculator.getInstance(LauncherApplication.getInstance()).MIN_BACKGROUND_SIZE;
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
