/*
 * Runs a multi-window gesture button: a MultiWindowRectangleView added to a caller's ViewGroup,
 * whose background rectangle, corner radius, alpha, translation and icon are animated as a
 * numbered status changes. setStatus applies any pending rotation layout, stores the previous
 * status and dispatches through processStatus to methods that hand this controller to
 * MultiWindowButtonAnimationStrategy. startAnimationToStatus takes start and end values in a
 * background info and an icon bean, builds one ValueAnimator for each property that really
 * changes, and plays them together. Every animator writes into the shared mRectangleBounds or the
 * view's paint state and then invalidates the view. initialize must run before add, and add before
 * any status, reset or animation call, because those use the context and the view.
 */
package com.android.quickstep.vivo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.gesture.otheractivity.MultiGestureCalculator;
import com.android.quickstep.vivo.gesture.otheractivity.MultiWindowGestureUiHelper;
import com.android.quickstep.gesture.otheractivity.MultiWindowViewStatus;
import com.android.quickstep.vivo.gesture.otheractivity.multiwindow.MultiWindowAnimationUtils;
import com.android.quickstep.vivo.gesture.otheractivity.multiwindow.MultiWindowButtonAnimationStrategy;
import com.android.quickstep.vivo.views.IMultiWindowBtnViewController;
import com.android.quickstep.vivo.views.MultiWindowRectangleView;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.BitmapBytesUtils;
import com.evmerel.launcher2.util.DataSizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the layout params, the icon resource and sizes such as mIconDefaultSize; this
 * base class holds the status machine, layout gravity, bounds geometry and animators.
 */
public abstract class MultiWindowBaseBtnViewController implements IMultiWindowBtnViewController {
    /**
     * Uses the runtime class name, so log lines name the concrete subclass.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Gates only the per-frame log in the background alpha animator.
     */
    protected boolean DEBUG = false;
    /**
     * Marks an unset float; getTargetSize compares mTargetSize against it to fall back to the
     * default size.
     */
    protected final float INVALIDATE_FLOAT_VALUE = -1f;
    protected final int INVALIDATE_INT_VALUE = -1;
    private static final int UNINITIALIZED_VALUE = 0;
    protected int DEFAULT_BACKGROUND_TRANSLATE = 0;
    /**
     * Set in initialize from hint_view_size; MIN_BACKGROUND_SIZE is 60% of it, and
     * DEFAULT_BACKGROUND_WIDTH and HEIGHT start at that minimum.
     */
    protected float DEFAULT_BACKGROUND_SIZE;
    protected float DEFAULT_BACKGROUND_WIDTH;
    protected float DEFAULT_BACKGROUND_HEIGHT;
    protected float MIN_BACKGROUND_SIZE;
    protected int DEFAULT_BACKGROUND_ALPHA;
    protected Context mContext;
    protected int mMarginStart;
    protected int mMarginEnd;
    protected int mMarginTop;
    protected int mMarginBottom;
    /**
     * Shared layout params for the button view; they must be non-null before add or any gravity
     * helper runs, because those write straight into them.
     */
    protected FrameLayout.LayoutParams mRectangleParams;
    protected float mCircleRadius;
    protected float mRectangleRadius;
    /**
     * Outer size of the button view; the expand helpers anchor the drawn rectangle to these edges.
     */
    protected int mMultiWindowRectangleWidth;
    protected int mMultiWindowRectangleHeight;
    /**
     * Size of the background in the checked status, returned by getCheckedStatusWidth and
     * getCheckedStatusHeight.
     */
    protected int mMultiWindowBackgroundWidth;
    protected int mMultiWindowBackgroundHeight;
    protected MultiWindowRectangleView mMultiWindowRectangleView;
    protected float mMaxTranslate;
    protected float mIconMinSize;
    /**
     * Base icon size; the hide size and mIconMinSize are half of it, and draw calls scale it by
     * the background's size ratio.
     */
    protected float mIconDefaultSize;
    protected float mBackgroundCircleMax;
    protected float mIconMaxWidth;
    protected float mIconMaxHeight;
    protected float mIconMaxSize;

    protected boolean mIsNotCheckedExit;
    /**
     * Background rectangle in view coordinates, rewritten on every frame by the expand helpers and
     * zeroed by resetCircleView.
     */
    protected RectF mRectangleBounds;
    protected int mIconResId;
    protected Bitmap mInRectangleIcon;
    /**
     * Set by setRotation and consumed on the next status change, so new layout params are applied
     * at most once per rotation.
     */
    protected boolean mRotationChanged;
    protected int mRotation = 0;
    protected float mScale = 1;
    protected int mBtnViewBackgroundColor;
    protected ValueAnimator mBackgroundScaleAnimator;
    protected ValueAnimator mBackgroundAlphaAnimator;
    protected ValueAnimator mBackgroundRadiusAnimator;
    protected ValueAnimator mBackgroundTranslateAnimator;
    protected ValueAnimator mIconAlphaAnimator;
    protected ValueAnimator mIconScaleAnimator;

    protected boolean mIsPortrait;
    protected float mRadius = 0;
    /**
     * Starts at 0; processStatus maps the values 0 to 5 to a handler each, and any other value
     * does nothing.
     */
    private int mStatus;
    private int mPreviousStatus;
    protected boolean mMultiWindowChecked;
    protected boolean mIsSplitScreenBtnView;

    // current values
    protected int mCurrentBackgroundAlpha = -1;
    /**
     * Hold the last values drawn by the animators, and stay -1 until a first frame writes them.
     */
    protected float mCurrentIconRectWidth = -1;
    protected float mCurrentIconRectHeight = -1;
    protected int mCurrentIconAlpha = -1;
    protected float mCurrentBackgroundRadius = -1;

    /**
     * End size of the latest background scale animation; starting at 1 keeps getViewScale from
     * dividing by zero before any animation runs.
     */
    private float mBackgroundAnimEndWidth = 1.f;
    private float mBackgroundAnimEndHeight = 1.f;
    private float mScaleForHorizontalSlip;
    private float mScaleForUpSlide;
    /**
     * Last size passed to updateViewScale, or -1 until then.
     */
    private float mTargetSize = -1;

    @Override
    public void initialize(Context context) {
        mContext = context;
        // Margins are truncated to whole pixels by the int cast.
        mMarginStart = (int) mContext.getResources().getDimension(R.dimen.hint_view_margin_start);
        mMarginEnd = (int) mContext.getResources().getDimension(R.dimen.hint_view_margin_end);
        mMarginTop = (int) mContext.getResources().getDimension(R.dimen.hint_view_margin_top);
        mMarginBottom = (int) mContext.getResources().getDimension(R.dimen.hint_view_margin_bottom);
        mCircleRadius = context.getResources().getDimension(R.dimen.hint_view_circle_radius_size);
        mRectangleRadius = context.getResources().getDimension(R.dimen.hint_view_rectangle_radius_size);
        // The drawn shape starts as a circle, so the radius begins at the circle radius.
        mRadius = mCircleRadius;
        mBtnViewBackgroundColor = mContext.getResources().getColor(R.color.split_screen_and_small_window_icon_color);
        mRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        // Rotations 0 and 180 count as portrait, and all others as landscape; setRotation keeps
        // this flag in step.
        mIsPortrait = mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180;
        // Example: a 100 px hint_view_size gives a 60 px minimum, and that minimum is also the
        // default start width and height.
        DEFAULT_BACKGROUND_SIZE = (int) mContext.getResources().getDimension(R.dimen.hint_view_size);
        MIN_BACKGROUND_SIZE = DEFAULT_BACKGROUND_SIZE * 0.6f;
        DEFAULT_BACKGROUND_WIDTH = MIN_BACKGROUND_SIZE;
        DEFAULT_BACKGROUND_HEIGHT = MIN_BACKGROUND_SIZE;
        DEFAULT_BACKGROUND_ALPHA = 0;
        // Allocated here so resetCircleView and the expand helpers can write into it without null
        // checks.
        mRectangleBounds = new RectF();
    }

    /**
     * Copies the outer view size into the params; each gravity helper below ends with this call.
     */
    public void setBtnViewWidthAndHeight() {
        mRectangleParams.width = mMultiWindowRectangleWidth;
        mRectangleParams.height = mMultiWindowRectangleHeight;
    }

    /**
     * FrameLayout only uses the margins on the sides named by the gravity, so margins left from an
     * earlier gravity have no effect here.
     */
    public void btnViewGravityBottomAndStartLayout() {
        mRectangleParams.gravity = Gravity.BOTTOM | Gravity.START;
        mRectangleParams.bottomMargin = mMarginBottom;
        mRectangleParams.setMarginStart(mMarginStart);
        setBtnViewWidthAndHeight();
    }

    public void btnViewGravityTopAndStartLayout() {
        mRectangleParams.gravity = Gravity.TOP | Gravity.START;
        mRectangleParams.topMargin = mMarginTop;
        mRectangleParams.setMarginStart(mMarginStart);
        setBtnViewWidthAndHeight();
    }

    public void btnViewGravityBottomAndEndLayout() {
        mRectangleParams.gravity = Gravity.BOTTOM | Gravity.END;
        mRectangleParams.bottomMargin = mMarginBottom;
        mRectangleParams.setMarginEnd(mMarginEnd);
        setBtnViewWidthAndHeight();
    }

    public void btnViewGravityTopAndEndLayout() {
        mRectangleParams.gravity = Gravity.TOP | Gravity.END;
        mRectangleParams.topMargin = mMarginTop;
        mRectangleParams.setMarginEnd(mMarginEnd);
        setBtnViewWidthAndHeight();
    }

    @Override
    public boolean isMultiWindowChecked() {
        return mMultiWindowChecked;
    }

    /**
     * Returns the view to a hidden, unchecked circle; it needs add to have run, since it uses the
     * view directly.
     */
    public void resetAll() {
        LogUtils.d(TAG, " resetAll ");
        resetCircleView();
        mMultiWindowChecked = false;
        mIsNotCheckedExit = false;
        mMultiWindowRectangleView.reset();
        mMultiWindowRectangleView.setTranslationY(0);
        hideMultiWindowBtnView();
    }

    /**
     * Restores scale 1 and the circle radius, and collapses the bounds to an empty rectangle at
     * the origin.
     */
    private void resetCircleView() {
        LogUtils.d(TAG, "resetCircleView");
        mScale = 1;
        mRadius = mCircleRadius;
        mRectangleBounds.left = 0;
        mRectangleBounds.top = 0;
        mRectangleBounds.right = 0;
        mRectangleBounds.bottom = 0;
    }

    /**
     * Toggles the view: a view that is not visible becomes visible, and a visible one becomes
     * GONE.
     */
    public void updateMultiWindowRectangleViewVisible() {
        if (mMultiWindowRectangleView.getVisibility() != View.VISIBLE) {
            mMultiWindowRectangleView.setVisibility(View.VISIBLE);
        } else {
            if (mMultiWindowRectangleView.getVisibility() != View.GONE) {
                mMultiWindowRectangleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Grows or shrinks the background from the start size to the end size, placing the rectangle
     * by orientation and layout on each frame; the end width is kept for getViewScale.
     */
    public void createBackgroundScaleAnim(MultiWindowBtnBackgroundInfo info, boolean isSmallWindow) {
        LogUtils.d(TAG, "animUpdateBackgroundBounds width = " + info.startBackgroundWidth
                + ",  height = " + info.startBackgroundHeight + ", btnwidth = " + mMultiWindowRectangleView.getBackgroundWidth());
        final float startWidth = info.startBackgroundWidth;
        final float startHeight = info.startBackgroundHeight;
        final float endWidth = info.endBackgroundWidth;
        final float endHeight = info.endBackgroundHeight;

        mBackgroundAnimEndWidth = endWidth;
        mBackgroundAnimEndHeight = endHeight;

        mBackgroundScaleAnimator = ValueAnimator.ofFloat(0, 1f);
        mBackgroundScaleAnimator.setDuration(info.backgroundScaleAnimDuration);
        mBackgroundScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                float multi = 1;

                // In statuses 1 and 2 the interpolated size also follows the gesture's target
                // size, through the ratio of target size to end width.
                if (useTargetSizeToScale(mStatus)) {
                    multi = getViewScale();
                }

                // Example: a start width of 60, an end width of 100, a value of 0.5 and a multi of
                // 1.2 give (60 + 40 * 0.5) * 1.2 = 96.
                float width = (startWidth + (endWidth - startWidth) * value) * multi;
                float height = (startHeight + (endHeight - startHeight) * value) * multi;

                updateRectangleBounds(width, height);

                // When no radius animator runs, the radius stays at half the width, so the
                // background stays a circle as it scales.
                if (!info.needRadiusAnim) {
                    mRadius = width / 2;
                }

                // Icons scale with the drawn width against the calculator's minimum background
                // size; at width 90 and minimum 60 a default icon of 24 is drawn at 36.
                float scaleRatio = mRectangleBounds.width() / MultiGestureCalculator.getInstance(LauncherApplication.getAppContext()).MIN_BACKGROUND_SIZE;

                mMultiWindowRectangleView.setDrawParam(mRectangleBounds, mIconDefaultSize * scaleRatio, mIconDefaultSize * scaleRatio, mRotation, false);
                mMultiWindowRectangleView.invalidate();
            }
        });
    }

    public void updateRectangleBounds(float width, float height) {
        if (mIsPortrait) {
            updatePortraitBounds(width, height);
        } else {
            landscapeBounds(width, height);
        }
    }

    /**
     * Slides the small-window translation from start to end over the background scale duration, so
     * it moves in step with the size change.
     */
    public void createBackgroundTranslateAnim(MultiWindowBtnBackgroundInfo info) {
        LogUtils.d(TAG, "createBackgroundTranslateAnim");
        mBackgroundTranslateAnimator = ValueAnimator.ofFloat(info.startBackgroundTranslate, info.endBackgroundTranslate);
        mBackgroundTranslateAnimator.setDuration(info.backgroundScaleAnimDuration);
        mBackgroundTranslateAnimator.addUpdateListener(animation -> {
            mMultiWindowRectangleView.setTranslateForSmallWindow((float) animation.getAnimatedValue());
            mMultiWindowRectangleView.invalidate();
        });
    }

    /**
     * Fades the background between integer alphas and records each frame in
     * mCurrentBackgroundAlpha.
     */
    public void createBackgroundAlphaAnim(int startAlpha, int endAlpha, long duration) {
        LogUtils.d(TAG, "animUpdateBackgroundAlpha" + " startAlphaAnimValue = " + startAlpha
                + ", endAlphaAnimValue = " + endAlpha);
        mBackgroundAlphaAnimator = ValueAnimator.ofInt(startAlpha, endAlpha);
        mBackgroundAlphaAnimator.setDuration(duration);
        mBackgroundAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                mCurrentBackgroundAlpha = value;
                if (DEBUG) {
                    LogUtils.d(TAG, "createBackgroundAlphaAnim " + " mCurrentBackgroundAlpha = " + mCurrentBackgroundAlpha);
                }
                // Paints white with the animated alpha, replacing the color set in add for as long
                // as this animator runs.
                mMultiWindowRectangleView.setPaintColor(Color.argb(value, 255, 255, 255));
                mMultiWindowRectangleView.invalidate();
            }
        });
    }

    /**
     * Interpolates the icon size, records it in mCurrentIconRectWidth and mCurrentIconRectHeight,
     * and recomputes the icon bounds at unit scale on every frame.
     */
    public void createIconScaleAnim(float startIconWidth, float startIconHeight, float endIconWidth
            , float endIconHeight, long duration) {
        LogUtils.d(TAG, "animUpdateIconBounds "
                + " startIconWidth = " + startIconWidth
                + ", startIconHeight = " + startIconHeight
                + ", endIconWidth = " + endIconWidth
                + ", endIconHeight = " + endIconHeight
        );
        mIconScaleAnimator = ValueAnimator.ofFloat(0, 1f);

        mIconScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The icon bitmap is only drawn once this animation starts.
                mMultiWindowRectangleView.setNeedDrawBitmap(true);
            }
        });

        mIconScaleAnimator.addUpdateListener(animation -> {
            final float value = (float) animation.getAnimatedValue();
            float multi = 1;
            // The same statuses that scale the background with the target size also scale the
            // icon, so both keep their proportion during the gesture.
            if (useTargetSizeToScale(mStatus)) {
                multi = getViewScale();
            }
            float width = (startIconWidth + (endIconWidth - startIconWidth) * value) * multi;
            mCurrentIconRectWidth = width;
            float height = (startIconHeight + (endIconHeight - startIconHeight) * value) * multi;
            mCurrentIconRectHeight = height;

            mMultiWindowRectangleView.setIconSize(width, height);
            mMultiWindowRectangleView.updateIconBounds(1f);
            mMultiWindowRectangleView.invalidate();
        });
        mIconScaleAnimator.setInterpolator(MultiWindowBtnViewConstants.INTERPOLATOR_ICON_SCALE);
        mIconScaleAnimator.setDuration(duration);
    }

    /**
     * Fades the icon paint between integer alphas and records each frame in mCurrentIconAlpha.
     */
    public void createIconAlphaAnim(int startIconAlpha, int endIconAlpha, long duration) {
        LogUtils.d(TAG, "createIconAlphaAnim "
                + " startIconAlpha = " + startIconAlpha
                + ", endIconAlpha = " + endIconAlpha);
        mIconAlphaAnimator = ValueAnimator.ofInt(startIconAlpha, endIconAlpha);
        mIconAlphaAnimator.addUpdateListener(animation -> {
            final int value = (int) animation.getAnimatedValue();
            mCurrentIconAlpha = value;
            mMultiWindowRectangleView.setIconPaintAlpha(value);
            mMultiWindowRectangleView.invalidate();
        });
        mIconAlphaAnimator.setDuration(duration);
    }

    /**
     * Setting the current status again does nothing; a real change runs the pending rotation
     * layout first, then stores the previous status, so needRadiusAnim and isPreviousStatusChecked
     * see both values when processStatus runs.
     */
    @Override
    public void setStatus(int newStatus) {
        if (mStatus != newStatus) {
            LogUtils.d(TAG, "setStatus: origin status: " + MultiWindowViewStatus.getString(mStatus)
                    + ", new status " + MultiWindowViewStatus.getString(newStatus));
            updateMultiWindowBtnViewLayout();
            mPreviousStatus = mStatus;
            mStatus = newStatus;
            processStatus();
        }
    }

    @Override
    public void hideButtonFinishGesture(boolean hide) {

    }

    /**
     * Status 0 hides the button, 1 shows the background, 2 shows the content, 3 plays the checked
     * animation, 4 the unchecked exit, and 5 the finish.
     */
    private void processStatus() {
        switch (mStatus) {
            case 0:
                noShowButton();
                break;
            case 1:
                animShowBtnBackground();
                break;
            case 2:
                showBtnContent();
                break;
            case 3:
                checkedAnimation();
                break;
            case 4:
                notCheckedExitAnim();
                break;
            case 5:
                animToFinishStatus();
                break;
        }
    }

    /**
     * Only runs after a rotation change, re-applying the layout params to the view and clearing
     * the flag.
     */
    public void updateMultiWindowBtnViewLayout() {
        if (mRotationChanged) {
            LogUtils.d(TAG, "updateMultiWindowBtnViewLayout mRotationChanged");
            updateMultiWindowBtnViewLayoutParam();
            mMultiWindowRectangleView.setLayoutParams(mRectangleParams);
            mRotationChanged = false;
        }
    }

    /**
     * Starts the background and icon show animation through the strategy.
     */
    @Override
    public void showBtnContent() {
        LogUtils.i(TAG, "showBtnContent");
        if (mTargetSize > -1) {
        } else if (mTargetSize == -1) {

        } else {

        }
        MultiWindowButtonAnimationStrategy.startAnimationShowBackgroundAndIcon(this);
    }

    /**
     * Toggles visibility before starting the animation, so a hidden view becomes visible first.
     */
    @Override
    public void animShowBtnBackground() {
        updateMultiWindowRectangleViewVisible();
        MultiWindowButtonAnimationStrategy.startAnimationShowBackground(this);
    }

    @Override
    public void noShowButton() {
        MultiWindowButtonAnimationStrategy.startAnimationNoShowButton(this);
    }

    @Override
    public void notCheckedExitAnim() {
        MultiWindowButtonAnimationStrategy.startAnimationToUnchecked(this);
    }

    /**
     * Chooses one of four layouts by orientation and by whether this is the split-screen or
     * small-window button.
     */
    @Override
    public void updateMultiWindowBtnViewLayoutParam() {
        if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
            if (mIsSplitScreenBtnView) {
                updateSplitScreenPortraitMultiWindowLayoutParam();
            } else {
                updateSmallWindowPortraitMultiWindowLayoutParam();
            }
        } else {
            if (mIsSplitScreenBtnView) {
                updateSplitScreenLandscapeMultiWindowLayoutParam();
            } else {
                updateSmallWindowLandscapeMultiWindowLayoutParam();
            }
        }
    }

    /**
     * The corner flips with rotation: at 90 degrees bottom-end is used when the layout is not
     * left, and at the other landscape rotation when it is left; otherwise top-start.
     */
    public void updateSmallWindowLandscapeMultiWindowLayoutParam() {
        LogUtils.i(TAG, "updateLandscapeMultiWindowLayoutParam");
        if (mRotation == Surface.ROTATION_90 ? !DataSizeUtil.isLeftLayout() : DataSizeUtil.isLeftLayout()) {
            btnViewGravityBottomAndEndLayout();
        } else {
            btnViewGravityTopAndStartLayout();
        }
    }

    public void updateSmallWindowPortraitMultiWindowLayoutParam() {
        LogUtils.i(TAG, "updatePortraitMultiWindowLayoutParam");
        btnViewGravityTopAndEndLayout();
    }

    /**
     * Uses the same rotation and layout test as the small-window case, but picks top-end and
     * bottom-start instead.
     */
    public void updateSplitScreenLandscapeMultiWindowLayoutParam() {
        LogUtils.d(TAG, "updateLandscapeMultiWindowLayoutParam");
        if (mRotation == Surface.ROTATION_90 ? !DataSizeUtil.isLeftLayout() : DataSizeUtil.isLeftLayout()) {
            btnViewGravityTopAndEndLayout();
        } else {
            btnViewGravityBottomAndStartLayout();
        }
    }

    public void updateSplitScreenPortraitMultiWindowLayoutParam() {
        LogUtils.d(TAG, "updatePortraitMultiWindowLayoutParam");
        // In portrait the split-screen button sits top-start, while the small-window button sits
        // top-end.
        btnViewGravityTopAndStartLayout();
    }

    /**
     * Routes to the split-screen or small-window rule for placing the rectangle in landscape.
     */
    public void landscapeBounds(float width, float height) {
        if (mIsSplitScreenBtnView) {
            updateSplitScreenRectangleLandscapeBounds(width, height);
        } else {
            updateSmallWindowRectangleLandscapeBounds(width, height);
        }
    }

    public void updatePortraitBounds(float width, float height) {
        if (mIsSplitScreenBtnView) {
            updateSplitScreenRectanglePortraitBounds(width, height);
        } else {
            updateSmallWindowRectanglePortraitBounds(width, height);
        }
    }

    /**
     * The split-screen and small-window buttons grow from opposite top corners for the same layout
     * side.
     */
    public void updateSplitScreenRectanglePortraitBounds(float width, float height) {
        if (DataSizeUtil.isLeftLayout()) {
            rectangleRightTopExpand(width, height);
        } else {
            rectangleLeftTopExpand(width, height);
        }
    }

    public void updateSmallWindowRectanglePortraitBounds(float width, float height) {
        if (DataSizeUtil.isLeftLayout()) {
            rectangleLeftTopExpand(width, height);
        } else {
            rectangleRightTopExpand(width, height);
        }
    }

    /**
     * Example: left layout at rotation 90 grows from the bottom-right corner; left layout at any
     * other landscape rotation grows from the top-left corner.
     */
    public void updateSplitScreenRectangleLandscapeBounds(float width, float height) {
        boolean isSplitScreenLeftLayoutGesture = DataSizeUtil.isLeftLayout();

        if (isSplitScreenLeftLayoutGesture) {
            if (mRotation == Surface.ROTATION_90) {
                rectangleRightBottomExpand(width, height);
            } else {
                rectangleLeftTopExpand(width, height);
            }
        } else {
            if (mRotation == Surface.ROTATION_90) {
                rectangleRightTopExpand(width, height);
            } else {
                rectangleLeftBottomExpand(width, height);
            }
        }
    }

    /**
     * The small-window button uses the opposite rotation and layout pairing from the split-screen
     * one, as the expand calls here show.
     */
    public void updateSmallWindowRectangleLandscapeBounds(float width, float height) {
        boolean isSmallWindowLeftLayoutGesture = DataSizeUtil.isLeftLayout();

        if (isSmallWindowLeftLayoutGesture) {
            if (mRotation == Surface.ROTATION_90) {
                rectangleRightTopExpand(width, height);
            } else {
                rectangleLeftBottomExpand(width, height);
            }
        } else {
            if (mRotation == Surface.ROTATION_90) {
                rectangleRightBottomExpand(width, height);
            } else {
                rectangleLeftTopExpand(width, height);
            }
        }
    }

    /**
     * Only a real change marks the layout as stale, and the new params are applied on the next
     * setStatus.
     */
    @Override
    public void setRotation(int rotation) {
        if (mRotation != rotation) {
            mRotation = rotation;
            mRotationChanged = true;
            mIsPortrait = mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180;
        }
    }

    /**
     * Creates and attaches the view only if none exists or it has left its window, so repeated
     * calls don't add a duplicate view.
     */
    @Override
    public void add(ViewGroup viewGroup) {
        if (mMultiWindowRectangleView == null || !mMultiWindowRectangleView.isAttachedToWindow()) {
            updateMultiWindowBtnViewLayoutParam();
            mIconMaxSize = mContext.getResources().getDimension(R.dimen.hint_view_icon_max_size);
            // Uses the mIconDefaultSize set at this moment; if it is still 0, the minimum icon
            // size is 0 as well.
            mIconMinSize = mIconDefaultSize * 0.5f;
            mBackgroundCircleMax = (int) mContext.getResources().getDimension(R.dimen.hint_view_circle_max_size);

            mMultiWindowRectangleView = new MultiWindowRectangleView(mContext);
            // Starts GONE; startAnimationToStatus or animShowBtnBackground make it visible.
            mMultiWindowRectangleView.setVisibility(View.GONE);
            viewGroup.addView(mMultiWindowRectangleView, mRectangleParams);
            mMultiWindowRectangleView.setPaintColor(mBtnViewBackgroundColor);
        } else {
            LogUtils.d(TAG, "add mMultiWindowRectangleView isAttachedToWindow");
        }
    }

    /**
     * Loads the icon drawable as a bitmap only when the view has none, so the conversion happens
     * once per view.
     */
    public void setImage() {
        if (mMultiWindowRectangleView.getIcon() == null) {
            mInRectangleIcon = BitmapBytesUtils.drawableToBitmap(mContext.getDrawable(mIconResId));
            mMultiWindowRectangleView.setIcon(mInRectangleIcon);
        }
    }

    /**
     * Pins the rectangle to the top-right corner; with an outer width of 200 and a width of 80,
     * left is 120 and right is 200, so it grows leftward.
     */
    public void rectangleRightTopExpand(float width, float height) {
        mRectangleBounds.left = mMultiWindowRectangleWidth - width;
        mRectangleBounds.top = 0;
        mRectangleBounds.right = mMultiWindowRectangleWidth;
        mRectangleBounds.bottom = height;
    }

    /**
     * Pins to the bottom-right corner, so growth goes up and to the left.
     */
    public void rectangleRightBottomExpand(float width, float height) {
        mRectangleBounds.left = mMultiWindowRectangleWidth - width;
        mRectangleBounds.top = mMultiWindowRectangleHeight - height;
        mRectangleBounds.right = mMultiWindowRectangleWidth;
        mRectangleBounds.bottom = mMultiWindowRectangleHeight;
    }

    public void rectangleLeftTopExpand(float width, float height) {
        mRectangleBounds.left = 0;
        mRectangleBounds.top = 0;
        mRectangleBounds.right = width;
        mRectangleBounds.bottom = height;
    }

    /**
     * Pins to the bottom-left corner; top is the outer height minus the height, so growth goes
     * upward.
     */
    public void rectangleLeftBottomExpand(float width, float height) {
        mRectangleBounds.left = 0;
        mRectangleBounds.top = mMultiWindowRectangleHeight - height;
        mRectangleBounds.right = width;
        mRectangleBounds.bottom = mMultiWindowRectangleHeight;
    }

    private void animToFinishStatus() {
        MultiWindowButtonAnimationStrategy.startAnimationToFinish(this);
    }

    /**
     * Statuses 1, 2 and 4 draw a circular background, and isRectBackground counts only status 3 as
     * rectangular.
     */
    public boolean isCircleBackground(final int status) {
        return status == 1
                || status == 2
                || status == 4;
    }

    public boolean isRectBackground(final int status) {
        return status == 3;
    }

    public boolean isCurrentStatusChecked() {
        LogUtils.d(TAG, "isCurrentStatusChecked " + MultiWindowViewStatus.getString(mStatus));
        return mStatus == 3;
    }

    public boolean isCurrentStatusFinish() {
        return mStatus == 5;
    }

    public boolean isPreviousStatusChecked() {
        LogUtils.d(TAG, "isPreviousStatusChecked " + MultiWindowViewStatus.getString(mPreviousStatus));
        return mPreviousStatus == 3;
    }

    /**
     * True only when the status moves between the circle and rectangle groups: 2 to 3 or 3 to 4
     * need it, while 1 to 2 does not.
     */
    public boolean needRadiusAnim(final int status, final int previousStatus) {
        boolean isStatusCircleBackground = isCircleBackground(status);
        boolean isPreviousStatusRectBackground = isRectBackground(previousStatus);
        boolean need = isStatusCircleBackground && isPreviousStatusRectBackground;

        boolean isStatusRectBackground = isRectBackground(status);
        boolean isPreviousStatusCircleBackground = isCircleBackground(previousStatus);
        need = need || (isStatusRectBackground && isPreviousStatusCircleBackground);

        return need;
    }

    public boolean needRadiusAnim() {
        return needRadiusAnim(mStatus, mPreviousStatus);
    }

    /**
     * Status 0 ignores size updates. A running scale animator is left to draw, and it picks up
     * mTargetSize through getViewScale; otherwise the bounds become a target-sized square and
     * icons scale as in the scale animator.
     */
    @Override
    public void updateViewScale(float mScaleX, float mScaleY, float targetSize) {
        if (mStatus == 0) {
            return;
        }
        mTargetSize = targetSize;
        if (mBackgroundScaleAnimator != null && mBackgroundScaleAnimator.isRunning()) {
            return;
        }
        updateRectangleBounds(targetSize, targetSize);
        float scaleRatio = targetSize / MultiGestureCalculator.getInstance(LauncherApplication.getAppContext()).MIN_BACKGROUND_SIZE;
        mMultiWindowRectangleView.setDrawParam(mRectangleBounds, mIconDefaultSize * scaleRatio, mIconDefaultSize * scaleRatio, mRotation, false);
        mMultiWindowRectangleView.invalidate();
    }

    /**
     * Statuses 1 and 2 follow the live gesture size during animations.
     */
    public boolean useTargetSizeToScale(final int status) {
        return status == 1 || status == 2;
    }

    public float getCircleMaxBackgroundSize() {
        return mBackgroundCircleMax;
    }

    /**
     * Unchecked background is 31% of the default size.
     */
    public float getUncheckedBackgroundSize() {
        return DEFAULT_BACKGROUND_SIZE * 0.31f;
    }

    public float getDefaultBackgroundSize() {
        return DEFAULT_BACKGROUND_SIZE;
    }

    public float getMaxIconSize() {
        return mIconMaxSize;
    }

    public float getUncheckedStatusRadius() {
        return mCircleRadius;
    }

    public float getCheckedStatusRadius() {
        return mRectangleRadius;
    }

    public float getCheckedStatusHeight() {
        return mMultiWindowBackgroundHeight;
    }

    public float getCheckedStatusWidth() {
        return mMultiWindowBackgroundWidth;
    }

    public float getHideIconSize() {
        return mIconDefaultSize * 0.5f;
    }

    public float getMinBackgroundSize() {
        return DEFAULT_BACKGROUND_SIZE * 0.6f;
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    /**
     * Returns the default size until updateViewScale has supplied a target.
     */
    public float getTargetSize() {
        return mTargetSize == INVALIDATE_FLOAT_VALUE ? DEFAULT_BACKGROUND_SIZE : mTargetSize;
    }

    /**
     * Example: a target of 120 and a last end width of 100 give 1.2; before any scale animation
     * the end width is 1, so the result is the target size itself.
     */
    public float getViewScale() {
        return mTargetSize / mBackgroundAnimEndWidth;
    }

    public float getIconDefaultSize() {
        return mIconDefaultSize;
    }

    public float getMaxSmallWindowTranslate() {
        return mMaxTranslate;
    }

    /**
     * Interpolates the corner radius from start to end over its own duration and records each
     * frame in mCurrentBackgroundRadius.
     */
    public void createBackgroundRadiusAnim(MultiWindowBtnBackgroundInfo info) {
        final float startRadius = info.startBackgroundRadius;
        final float endRadius = info.endBackgroundRadius;
        LogUtils.d(TAG, "createBackgroundRadiusAnim startRadius " + startRadius + ", endRadius " + endRadius);
        mBackgroundRadiusAnimator = ValueAnimator.ofFloat(0, 1);
        mBackgroundRadiusAnimator.addUpdateListener(animation -> {
            final float value = (float) animation.getAnimatedValue();
            float multi = 1;
            if (useTargetSizeToScale(mStatus)) {
                multi = getViewScale();
            }
            float radius = startRadius + (endRadius - startRadius) * value;
            mCurrentBackgroundRadius = radius;
            mMultiWindowRectangleView.setRadius(radius);
            mMultiWindowRectangleView.invalidate();
        });
        mBackgroundRadiusAnimator.setDuration(info.backgroundRadiusAnimDuration);
    }

    public MultiWindowRectangleView getMultiWindowRectangleView() {
        return mMultiWindowRectangleView;
    }

    /**
     * Hides both the shared container and this view, checking each for null, so it is also safe to
     * call before add.
     */
    public void hideMultiWindowBtnView() {
        LogUtils.d(TAG, "hideMultiWindowBtnView");
        FrameLayout multiWindowBtnContainerView = MultiWindowGestureUiHelper.getInstance(mContext)
                .getMultiWindowBtnContainerView();
        if (multiWindowBtnContainerView != null) {
            if (multiWindowBtnContainerView.getVisibility() != View.GONE) {
                multiWindowBtnContainerView.setVisibility(View.GONE);
            }
        }
        if (mMultiWindowRectangleView != null) {
            if (mMultiWindowRectangleView.getVisibility() != View.GONE) {
                mMultiWindowRectangleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The passed info and icon bean are changed in place when their start values are 0, so callers
     * see the filled-in defaults.
     */
    public void startAnimationToStatus(final MultiWindowBtnBackgroundInfo multiWindowBtnBackgroundInfo
            , final MultiWindowBtnViewIconBean iconBean, final IMultiWindowBtnAnimStatusCallBack callBack) {
        LogUtils.d(TAG, "call mStatus" + MultiWindowViewStatus.getString(mStatus) + ", startAnimationToStatus " + multiWindowBtnBackgroundInfo + ",  " + iconBean);
        // Loads the icon and makes the container and view visible before any animator starts, so
        // the first frame is drawn.
        setImage();
        FrameLayout multiWindowBtnContainerView = MultiWindowGestureUiHelper.getInstance(mContext).getMultiWindowBtnContainerView();
        if (multiWindowBtnContainerView.getVisibility() != View.VISIBLE) {
            multiWindowBtnContainerView.setVisibility(View.VISIBLE);
        }
        if (mMultiWindowRectangleView.getVisibility() != View.VISIBLE) {
            mMultiWindowRectangleView.setVisibility(View.VISIBLE);
        }
        List<Animator> animators = new ArrayList<>();
        MultiWindowBtnBackgroundInfo info = multiWindowBtnBackgroundInfo;

        // Each property's running animator is cancelled before a new one replaces it, so two
        // animators never write the same field.
        MultiWindowAnimationUtils.cancelRunningAnimation(mBackgroundScaleAnimator);
        // A start size of 0 means the start was not given; the minimum background size is used in
        // its place.
        if (info.startBackgroundWidth == 0) {
            info.startBackgroundWidth = DEFAULT_BACKGROUND_WIDTH;
            LogUtils.d(TAG, "change startBackgroundWidth " + info.startBackgroundWidth);
        }
        if (info.startBackgroundHeight == 0) {
            info.startBackgroundHeight = DEFAULT_BACKGROUND_HEIGHT;
        }
        // Skips the scale animator when both start and end sizes match, so a status change that
        // keeps the size leaves the bounds as they are.
        boolean needWidthAndHeightAnim = !(info.startBackgroundWidth == info.endBackgroundWidth
                && info.startBackgroundHeight == info.endBackgroundHeight);
        if (needWidthAndHeightAnim) {
            createBackgroundScaleAnim(info, !mIsSplitScreenBtnView);
            animators.add(mBackgroundScaleAnimator);
        }

        boolean radiusAnimCancel = MultiWindowAnimationUtils.cancelRunningAnimation(mBackgroundRadiusAnimator);

        // A radius animator is also rebuilt when the cancel helper returned true for the old one;
        // a 0 start radius falls back to the circle radius.
        if (info.needRadiusAnim || radiusAnimCancel) {
            info.startBackgroundRadius = info.startBackgroundRadius == 0 ? mCircleRadius : info.startBackgroundRadius;
            createBackgroundRadiusAnim(info);
            animators.add(mBackgroundRadiusAnimator);
        }

        MultiWindowAnimationUtils.cancelRunningAnimation(mBackgroundAlphaAnimator);
        if (info.startBackgroundAlpha == 0) {
            info.startBackgroundAlpha = DEFAULT_BACKGROUND_ALPHA;
        }
        // An equal start and end alpha adds no alpha animator.
        boolean needAlphaAnim = (info.startBackgroundAlpha != info.endBackgroundAlpha);
        if (needAlphaAnim) {
            createBackgroundAlphaAnim(info.startBackgroundAlpha, info.endBackgroundAlpha, info.backgroundAlphaAnimDuration);
            animators.add(mBackgroundAlphaAnimator);
        }

        // When translation applies but start equals end, the translation is reset to 0 at once
        // instead of being animated.
        if (needTranslateAnim()) {
            MultiWindowAnimationUtils.cancelRunningAnimation(mBackgroundTranslateAnimator);
            if (info.startBackgroundTranslate != info.endBackgroundTranslate) {
                createBackgroundTranslateAnim(info);
                animators.add(mBackgroundTranslateAnimator);
            } else {
                mMultiWindowRectangleView.setTranslateForSmallWindow(0);
            }
        }

        MultiWindowAnimationUtils.cancelRunningAnimation(mIconScaleAnimator);
        // Icon start sizes of 0 begin from mIconMinSize, half the default icon size.
        if (iconBean.startIconWidth == 0) {
            iconBean.startIconWidth = mIconMinSize;
        }
        if (iconBean.startIconHeight == 0) {
            iconBean.startIconHeight = mIconMinSize;
        }

        boolean needIconScaleAnim = !(iconBean.startIconWidth == iconBean.endIconWidth
                && iconBean.startIconHeight == iconBean.endIconHeight);

        if (needIconScaleAnim) {
            createIconScaleAnim(iconBean.startIconWidth, iconBean.startIconHeight, iconBean.endIconWidth, iconBean.endIconHeight, iconBean.iconScaleAnimDuration);
            animators.add(mIconScaleAnimator);
        }

        MultiWindowAnimationUtils.cancelRunningAnimation(mIconAlphaAnimator);
        if (iconBean.startIconAlpha == 0) {
            iconBean.startIconAlpha = 0;
        }

        // No icon alpha animator is made when start and end alpha match.
        boolean needIconAlphaAnim = (iconBean.startIconAlpha != iconBean.endIconAlpha);
        if (needIconAlphaAnim) {
            createIconAlphaAnim(iconBean.startIconAlpha, iconBean.endIconAlpha, iconBean.iconAlphaAnimDuration);
            animators.add(mIconAlphaAnimator);
        }
        // All animators share one AnimatorSet, so the callback's endWithAnimation fires once,
        // after the longest of them ends.
        if (animators.size() > 0) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (callBack != null) {
                        callBack.endWithAnimation();
                    }
                }
            });
            animatorSet.start();
        } else {
            // With nothing to animate, the callback is told right away through
            // endWithoutAnimation.
            if (callBack != null) {
                callBack.endWithoutAnimation();
            }
            LogUtils.d(TAG, "startAnimationToStatus animators.size 0 !");
        }
    }
}
