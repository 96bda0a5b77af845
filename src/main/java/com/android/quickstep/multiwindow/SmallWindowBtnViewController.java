/*
 * Configures the small-window variant of the multi-window button on top of
 * MultiWindowBaseBtnViewController. initialize marks the controller as not the split-screen
 * button, runs the base setup, then loads icon and background sizes from resources, derives the
 * rectangle size and builds its layout params. Most overrides delegate straight to the base class.
 * Its own behaviour: a translate animation only in portrait, the small-window checked animation
 * with haptic feedback, and a reset on clear only while the rectangle is not GONE.
 */
package com.android.quickstep.multiwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.gesture.otheractivity.multiwindow.MultiWindowButtonAnimationStrategy;

public class SmallWindowBtnViewController extends MultiWindowBaseBtnViewController{
    @Override
    public void initialize(Context context) {
        LogUtils.d(TAG, "initialize");
        // Cleared ahead of super.initialize, so it already holds false while the base setup runs.
        mIsSplitScreenBtnView = false;
        super.initialize(context);
        mIconDefaultSize = (int) mContext.getResources().
                getDimension(R.dimen.smallwindow_btn_icon_height);
        mIconResId = R.drawable.smallwindow_btn_icon_selector;
        mMultiWindowBackgroundWidth = (int) context.getResources().
                getDimension(R.dimen.smallwindow_btn_background_width);
        mMultiWindowBackgroundHeight = (int) context.getResources().
                getDimension(R.dimen.smallwindow_btn_background_height);
        // Must follow the background width and height assignments, because the rectangle size is
        // derived from them and the layout params are built from the result.
        updateRectangleSize();
        mRectangleParams = new FrameLayout.LayoutParams(mMultiWindowRectangleWidth,
                mMultiWindowRectangleHeight);
        mIconMaxWidth = context.getResources().getDimension(R.dimen.smallwindow_btn_icon_width_max);
        mIconMaxHeight = context.getResources().
                getDimension(R.dimen.smallwindow_btn_icon_height_max);
    }

    /**
     * The width equals the background width, and the height adds the padding space as the maximum
     * translate. For example, a 100 px background with 20.5 px padding gives a 120 px tall
     * rectangle, since the int cast drops the fraction.
     */
    public void updateRectangleSize() {
        LogUtils.d(TAG, " updateRectangleSize ");
        mMaxTranslate = mContext.getResources().
                getDimension(R.dimen.smallwindow_btn_icon_background_padding_space);
        mMultiWindowRectangleWidth = mMultiWindowBackgroundWidth;
        mMultiWindowRectangleHeight = (int)(mMultiWindowBackgroundHeight+mMaxTranslate);
    }

    @Override
    public boolean needTranslateAnim() {
        // The translate animation runs only in portrait.
        return mIsPortrait;
    }

    @Override
    public void hideButtonFinishGesture(boolean showBtnIcon) {
        LogUtils.d(TAG, "hideButtonFinishGesture showBtnIcon = " + showBtnIcon);
        super.hideButtonFinishGesture(showBtnIcon);
    }

    @Override
    public void add(ViewGroup parent){
        super.add(parent);
    }

    @Override
    public void setRotation(int rotation) {
        super.setRotation(rotation);
    }

    @Override
    public void animShowBtnBackground() {
        super.animShowBtnBackground();
    }

    @Override
    public void checkedAnimation() {
        // Runs the small-window animation strategy and then haptic feedback from the same call.
        MultiWindowButtonAnimationStrategy.startAnimationSmallWindow(this);
        Utilities.performHapticFeedback(mContext);
    }

    @Override
    public void clearMultiWindowBtnView() {
        // The reset is skipped while the rectangle view is already GONE.
        if (mMultiWindowRectangleView.getVisibility() != View.GONE){
            resetAll();
        }
    }

    @Override
    public void updateViewScale(float scale, float xTranslation, float yTranslation) {
        super.updateViewScale(scale, xTranslation, yTranslation);
    }

    @Override
    public void notCheckedExitAnim() {
        super.notCheckedExitAnim();
    }

    @Override
    public void noShowButton() {
        super.noShowButton();
    }

    @Override
    public void showBtnContent() {
        super.showBtnContent();
    }

    @Override
    public void updateMultiWindowBtnViewLayoutParam() {
        super.updateMultiWindowBtnViewLayoutParam();
    }
}
