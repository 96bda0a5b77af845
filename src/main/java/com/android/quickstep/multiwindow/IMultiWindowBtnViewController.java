/*
 * Contract for a controller of the multi-window button view, covering setup with an application
 * context, attaching to a container, show, checked and exit animations, progress-driven scaling,
 * rotation and gesture events, and queries for the checked state and whether a translate animation
 * is needed.
 */
package com.android.quickstep.multiwindow;

import android.content.Context;
import android.view.ViewGroup;

public interface IMultiWindowBtnViewController {
    void clearMultiWindowBtnView();

    void initialize(Context applicationContext);

    void checkedAnimation();

    void notCheckedExitAnim();

    void noShowButton();

    void animShowBtnBackground();

    void showBtnContent();

    void onAnimationEnd();

    void updateViewScale(float previousProgressValue, float endProgressValue, float handleScale);

    void setRotation(int rotation);

    void onGestureStarted();

    void hideButtonFinishGesture(boolean direction);

    void onAppToHomeStart();

    boolean isMultiWindowChecked();

    void setStatus(int status);

    boolean needTranslateAnim();

    void add(ViewGroup container);

    void updateMultiWindowBtnViewLayoutParam();
}
