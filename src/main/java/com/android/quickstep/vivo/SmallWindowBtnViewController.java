/*
 * Configures the small-window variant of the multi-window hint button on top of
 * MultiWindowBaseBtnViewController. initialize marks the button as not split-screen, loads the
 * small-window icon and sizes, and builds the rectangle layout params. It plays the translate
 * animation only in portrait, and its checked animation runs the small-window button animation
 * with haptic feedback. The other overrides only delegate to the base class.
 */
package com.android.quickstep.vivo;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.gesture.otheractivity.multiwindow.MultiWindowButtonAnimationStrategy;
import com.evmerel.launcher2.R;

public class SmallWindowBtnViewController extends MultiWindowBaseBtnViewController {

    @Override
    public boolean needTranslateAnim() {
        return mIsPortrait;
    }

    /**
     * The rectangle matches the background width but is taller by the icon's maximum translation,
     * which leaves room for the slide; e.g. a background height of 100 with a translation of 20
     * gives 120, and the int cast truncates any fraction.
     */
    public void updateRectangleSize() {
        LogUtils.d(TAG, " updateRectangleSize ");
        mMaxTranslate = mContext.getResources().getDimension(R.dimen.small_window_icon_translation);
        mMultiWindowRectangleWidth = mMultiWindowBackgroundWidth;
        mMultiWindowRectangleHeight = (int) (mMultiWindowBackgroundHeight + mMaxTranslate);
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

    @Override
    public void initialize(Context context) {
        LogUtils.d(TAG, "initialize");
        // Set before the base initialize runs, so the base sees this button as the small-window
        // variant during setup.
        mIsSplitScreenBtnView = false;
        super.initialize(context);

        mIconDefaultSize = (int) mContext.getResources()
                .getDimension(R.dimen.hint_view_small_window_default_icon_size);
        mIconResId = R.drawable.small_window_icon;

        mMultiWindowBackgroundWidth = (int) context.getResources()
                .getDimension(R.dimen.hint_view_small_window_rectangle_width);
        mMultiWindowBackgroundHeight = (int) context.getResources()
                .getDimension(R.dimen.hint_view_small_window_rectangle_height);
        // Must follow the background dimension reads because it derives the rectangle from them,
        // and must precede the layout params below, which use its result.
        updateRectangleSize();

        //背景长方形布局参数
        mRectangleParams = new FrameLayout.LayoutParams(mMultiWindowRectangleWidth,
                mMultiWindowRectangleHeight);
        // The icon's maximum width and height come from small-window dimension resources.
        mIconMaxWidth = context.getResources().getDimension(
                R.dimen.small_window_icon_max_width);
        mIconMaxHeight = context.getResources().getDimension(
                R.dimen.small_window_icon_max_height);
    }

    @Override
    public void setRotation(int type) {
        super.setRotation(type);
    }


    @Override
    public void hideButtonFinishGesture(boolean clickToast) {
        LogUtils.d(TAG, "hideButtonFinishGesture showBtnIcon = " + clickToast);
        super.hideButtonFinishGesture(clickToast);
    }


    @Override
    public void updateMultiWindowBtnViewLayoutParam() {
        super.updateMultiWindowBtnViewLayoutParam();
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
    public void updateViewScale(float scaleX, float scaleY, float alpha) {
        super.updateViewScale(scaleX, scaleY, alpha);
    }

    @Override
    public void notCheckedExitAnim() {
        super.notCheckedExitAnim();
    }
}
