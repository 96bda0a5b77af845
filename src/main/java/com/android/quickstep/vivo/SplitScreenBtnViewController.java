/*
 * Configures the split-screen variant of the multi-window hint button on top of
 * MultiWindowBaseBtnViewController. initialize marks the button as split-screen and sets its
 * sizes, and it starts with the portrait icon. setRotation swaps in the portrait or landscape icon
 * and reloads the sizes when the base reports a rotation change. The rectangle always matches the
 * background, and no translate animation is used. A checked button plays the same small-window
 * button animation plus haptic feedback.
 */
package com.android.quickstep.vivo;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.gesture.otheractivity.multiwindow.MultiWindowButtonAnimationStrategy;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.BitmapBytesUtils;

public class SplitScreenBtnViewController extends MultiWindowBaseBtnViewController {

    @Override
    public boolean needTranslateAnim() {
        // Always false, so the split-screen rectangle needs no extra room for a slide, unlike the
        // small-window variant.
        return false;
    }

    @Override
    public void checkedAnimation() {
        MultiWindowButtonAnimationStrategy.startAnimationSmallWindow(this);
        Utilities.performHapticFeedback(mContext);
    }

    @Override
    public void add(ViewGroup layout) {
        super.add(layout);
    }

    /**
     * Chooses the icon from the current orientation, converts the drawable to a bitmap and pushes
     * it into the rectangle view. If that view does not exist yet, only the resource id changes
     * and the bitmap is built later from it.
     */
    private void updateResData() {
        LogUtils.d(TAG, " updateResData mIsPortrait = " + mIsPortrait);
        mIconResId = mIsPortrait ? R.drawable.split_screen
                : R.drawable.split_screen_landscape;

        if (null != mMultiWindowRectangleView) {
            mInRectangleIcon = BitmapBytesUtils.drawableToBitmap(mContext.getDrawable(mIconResId));
            mMultiWindowRectangleView.setIcon(mInRectangleIcon);
        }
    }

    @Override
    public void initialize(Context context) {
        LogUtils.d(TAG, "initialize");
        // Set before the base initialize runs, so the base sees this button as the split-screen
        // variant during setup.
        mIsSplitScreenBtnView = true;
        super.initialize(context);

        mIconDefaultSize = (int) mContext.getResources()
                .getDimension(R.dimen.hint_view_split_screen_default_icon_size);
        // Sizes must be loaded before the layout params below read the rectangle width and height.
        updateBackgroundAndRectangleSize();
        // Initialization always starts with the portrait icon; a later setRotation call replaces
        // it when the orientation changes.
        mIconResId = R.drawable.split_screen;

        //背景长方形布局参数
        mRectangleParams = new FrameLayout.LayoutParams(mMultiWindowRectangleWidth,
                mMultiWindowRectangleHeight);
        mIconMaxWidth = context.getResources().getDimension(
                R.dimen.split_screen_icon_max_width);
        mIconMaxHeight = context.getResources().getDimension(
                R.dimen.split_screen_icon_max_height);
    }

    @Override
    public void setRotation(int rotationType) {
        super.setRotation(rotationType);
        // Icon and sizes are refreshed only when the base call reports an actual rotation change,
        // so repeated calls with the same rotation do nothing extra.
        if (mRotationChanged) {
            updateResData();
            updateBackgroundAndRectangleSize();
        }
    }

    /**
     * Both dimensions are read from the same resource ids in every orientation, and the rectangle
     * is copied from the background with no added translation.
     */
    public void updateBackgroundAndRectangleSize() {
        mMultiWindowBackgroundWidth = (int) mContext.getResources()
                .getDimension(R.dimen.hint_view_split_screen_rectangle_width);
        mMultiWindowBackgroundHeight = (int) mContext.getResources()
                .getDimension(R.dimen.hint_view_split_screen_rectangle_height);
        mMultiWindowRectangleWidth = mMultiWindowBackgroundWidth;
        mMultiWindowRectangleHeight = mMultiWindowBackgroundHeight;
    }

    @Override
    public void hideButtonFinishGesture(boolean clickToast) {
        LogUtils.d(TAG, "hideButtonFinishGesture mMultiWindowChecked = "
                + mMultiWindowChecked + ", showBtnIcon = " + clickToast);
        super.hideButtonFinishGesture(clickToast);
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
    public void animShowBtnBackground() {
        super.animShowBtnBackground();
    }

    @Override
    public void updateMultiWindowBtnViewLayoutParam() {
        super.updateMultiWindowBtnViewLayoutParam();
    }

    @Override
    public void updateViewScale(float scaleX, float scaleY, float alpha) {
        super.updateViewScale(scaleX, scaleY, alpha);
    }

    @Override
    public void notCheckedExitAnim() {
        super.notCheckedExitAnim();
    }

}
