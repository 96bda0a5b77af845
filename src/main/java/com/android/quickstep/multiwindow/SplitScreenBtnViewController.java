/*
 * Split-screen multi-window button controller that configures its base controller with a
 * small-window icon and screenshot-sized background and rectangle, and reloads them when the
 * rotation changes. initialize sets the flag and sizes, and setRotation updates the icon and sizes
 * once the base class reports a change. Most other overrides only delegate to the base class.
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

import app.util3.BitmapUtils;

public class SplitScreenBtnViewController extends MultiWindowBaseBtnViewController {

    @Override
    public void add(ViewGroup viewGroup) {
        super.add(viewGroup);
    }

    @Override
    public void animShowBtnBackground() {
        super.animShowBtnBackground();
    }

    @Override
    public void checkedAnimation() {
        // Checking plays the small-window animation strategy on this controller and then gives
        // haptic feedback.
        MultiWindowButtonAnimationStrategy.startAnimationSmallWindow(this);
        Utilities.performHapticFeedback(mContext);
    }

    @Override
    public void clearMultiWindowBtnView() {
        // Nothing to clear while the rectangle view is GONE; otherwise resetAll restores the base
        // state.
        if (mMultiWindowRectangleView.getVisibility() == View.GONE) {
            return;
        }
        resetAll();
    }

    @Override
    public void hideButtonFinishGesture(boolean showBtnIcon) {
        LogUtils.d(TAG, "hideButtonFinishGesture mMultiWindowChecked = " + mMultiWindowChecked
                + ", showBtnIcon = " + showBtnIcon);
        super.hideButtonFinishGesture(showBtnIcon);
    }

    @Override
    public void initialize(Context context) {
        LogUtils.d(TAG, "initialize");
        // Set before super.initialize, so the flag is already true while the base setup runs.
        mIsSplitScreenBtnView = true;
        super.initialize(context);
        mIconDefaultSize = (int) mContext.getResources().getDimension(R.dimen.icon_default_size_resolution_320);
        updateBackgroundAndRectangleSize();
        mIconResId = R.drawable.multiwindow_small_portrait_image;
        // Built after updateBackgroundAndRectangleSize so it takes those sizes; later size updates
        // from setRotation do not rebuild these params.
        mRectangleParams = new FrameLayout.LayoutParams(mMultiWindowRectangleWidth, mMultiWindowRectangleHeight);
        mIconMaxWidth = context.getResources().getDimension(R.dimen.split_screen_icon_max_width_1_10);
        mIconMaxHeight = context.getResources().getDimension(R.dimen.split_screen_icon_max_height_1_16);
    }

    @Override
    public boolean needTranslateAnim() {
        // This button never uses the translate animation.
        return false;
    }

    @Override
    public void noShowButton() {
        super.noShowButton();
    }

    @Override
    public void notCheckedExitAnim() {
        super.notCheckedExitAnim();
    }

    @Override
    public void setRotation(int rotation) {
        super.setRotation(rotation);
        // mRotationChanged comes from super.setRotation, so resources are reloaded only when the
        // orientation really changed.
        if (mRotationChanged) {
            updateResData();
            updateBackgroundAndRectangleSize();
        }
    }

    private void updateResData() {
        LogUtils.d(TAG, " updateResData mIsPortrait = " + mIsPortrait);
        mIconResId = mIsPortrait
            ? R.drawable.multiwindow_small_portrait_image : R.drawable.multiwindow_small_landscape_image;
        if (mMultiWindowRectangleView != null) {
            // When the rectangle view does not exist yet, only the resource id changes and the
            // bitmap is built later.
            mInRectangleIcon = BitmapUtils.drawableToBitmap(mContext.getDrawable(mIconResId));
            mMultiWindowRectangleView.setIcon(mInRectangleIcon);
        }
    }

    @Override
    public void showBtnContent() {
        super.showBtnContent();
    }

    /**
     * Re-reads the dimensions on each call, so after a rotation the current configuration's values
     * apply; the rectangle always matches the background size.
     */
    public void updateBackgroundAndRectangleSize() {
        mMultiWindowBackgroundWidth =
            (int) mContext.getResources().getDimension(R.dimen.screen_shot_resolution_320);
        mMultiWindowBackgroundHeight =
                (int) mContext.getResources().getDimension(R.dimen.screen_shot_height_resolution_320);
        mMultiWindowRectangleWidth = mMultiWindowBackgroundWidth;
        mMultiWindowRectangleHeight = mMultiWindowBackgroundHeight;
    }

    @Override
    public void updateMultiWindowBtnViewLayoutParam() {
        super.updateMultiWindowBtnViewLayoutParam();
    }

    @Override
    public void updateViewScale(float scale, float toX, float toY) {
        super.updateViewScale(scale, toX, toY);
    }
}
