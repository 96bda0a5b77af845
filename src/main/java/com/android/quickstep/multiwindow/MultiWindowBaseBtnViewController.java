package com.android.quickstep.multiwindow;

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
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.gesture.otheractivity.MultiGestureCalculator;
import com.android.quickstep.gesture.otheractivity.MultiWindowGestureUiHelper;
import com.android.quickstep.gesture.otheractivity.MultiWindowViewStatus;
import com.android.quickstep.gesture.otheractivity.multiwindow.MultiWindowAnimationUtils;
import com.android.quickstep.gesture.otheractivity.multiwindow.MultiWindowButtonAnimationStrategy;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util3.BitmapUtils;
import app.util3.LauncherUtilities;

/**
 * 多任务按钮视图基类
 */
public abstract class MultiWindowBaseBtnViewController implements IMultiWindowBtnViewController {

    /**
     * Uses the runtime class's simple name, so log lines show the concrete subclass rather than
     * this base class.
     */
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Only gates the per-frame alpha logging in createBackgroundAlphaAnim; the other log calls run
     * regardless.
     */
    protected boolean DEBUG = false;

    private final static int UNINITIALIZED_VALUE = 0;

    /**
     * Sentinel meaning "no value yet" for the float frame fields and mTargetSize; getTargetSize
     * compares against it exactly.
     */
    protected final float INVALIDATE_FLOAT_VALUE = -1f;

    /**
     * Sentinel meaning "no value yet" for the integer alpha frame fields until an alpha animator
     * has produced a frame.
     */
    protected final int INVALIDATE_INT_VALUE = -1;

    /**
     * 左侧竖边距
     */
    protected int mMarginStart;

    /**
     * 右侧竖边距
     */
    protected int mMarginEnd;

    /**
     * 顶部横边距
     */
    protected int mMarginTop;

    /**
     * 底部横边距
     */
    protected int mMarginBottom;

    /**
     * 缩放比例
     */
    protected float mScale = 1.0f;

    /**
     * 默认背景宽度
     */
    protected float DEFAULT_BACKGROUND_WIDTH;

    /**
     * 默认背景高度
     */
    protected float DEFAULT_BACKGROUND_HEIGHT;

    /**
     * 半径
     */
    protected float mRadius = 0;

    /**
     * 圆形半径
     */
    protected float mCircleRadius;

    /**
     * 长方形圆角
     */
    protected float mRectangleRadius;

    /**
     * 默认背景大小
     */
    protected float DEFAULT_BACKGROUND_SIZE;

    /**
     * 圆形时候最大背景大小
     */
    protected float mBackgroundCircleMax;

    /**
     * 图形资源id
     */
    protected int mIconResId;

    /**
     * 图标默认大小
     */
    protected float mIconDefaultSize;

    /**
     * 图标最小大小
     */
    protected float mIconMinSize;

    /**
     * 图标最大大小
     */
    protected float mIconMaxSize;

    /**
     * 背景最小大小
     */
    protected float MIN_BACKGROUND_SIZE;

    /**
     * 背景默认透明度
     */
    protected int DEFAULT_BACKGROUND_ALPHA;

    /**
     * 默认背景平移值
     */
    protected int DEFAULT_BACKGROUND_TRANSLATE = 0;

    /**
     * 图标最大高宽
     */
    protected float mIconMaxHeight;

    protected float mIconMaxWidth;

    /**
     * Drawing rectangle reused on every frame, in the coordinates of a view sized
     * mMultiWindowRectangleWidth by mMultiWindowRectangleHeight; the corner-expand methods rewrite
     * all four edges and resetCircleView zeroes it.
     */
    protected RectF mRectangleBounds;

    /**
     * 按钮背景颜色
     */
    protected int mBtnViewBackgroundColor;

    /**
     * True for rotation 0 or 180; updateRectangleBounds uses it to choose the portrait or the
     * landscape corner table.
     */
    protected boolean mIsPortrait;

    protected MultiWindowRectangleView mMultiWindowRectangleView;

    /**
     * Passed to addView in add and mutated in place by the gravity helpers; after a rotation,
     * setStatus reapplies it to the view through updateMultiWindowBtnViewLayout.
     */
    protected FrameLayout.LayoutParams mRectangleParams;

    /**
     * 长方形中的图标
     */
    protected Bitmap mInRectangleIcon;

    private float mScaleForUpSlide;

    private float mScaleForHorizontalSlip;

    /**
     * 多任务按钮是否被选中
     */
    protected boolean mMultiWindowChecked;

    /**
     * 是否拦截启动动画
     */
    protected boolean mInterceptStartAnimator;

    /**
     * 是否是切换左右模式多任务
     */
    protected boolean mIsSplitScreenBtnView;

    /**
     * Current status; processStatus maps 0 to 5 to handlers. It starts at 0, so a first
     * setStatus(0) is ignored, and resetAll does not change it.
     */
    private int mStatus;

    /**
     * Status held before the last change; needRadiusAnim and isPreviousStatusChecked read it.
     */
    private int mPreviousStatus;

    /**
     * Each animator is rebuilt on every startAnimationToStatus; the field keeps the last one so
     * the next call can cancel it before building a replacement.
     */
    protected ValueAnimator mBackgroundAlphaAnimator;

    protected ValueAnimator mBackgroundRadiusAnimator;

    protected ValueAnimator mBackgroundScaleAnimator;

    protected ValueAnimator mIconScaleAnimator;

    protected ValueAnimator mIconAlphaAnimator;

    protected ValueAnimator mBackgroundTranslateAnimator;

    protected Context mContext;

    /**
     * 是否旋转
     */
    protected boolean mRotationChanged;

    /**
     * 当前屏幕旋转方向
     */
    protected int mRotation = 0;

    /**
     * 是否未选中退出
     */
    protected boolean mIsNotCheckedExit = false;

    /**
     * 最大边界长度
     */
    protected float mMaxTranslate;

    /***************每一帧资源*******************/
    /**
     * 当前背景透明度
     */
    protected int mCurrentBackgroundAlpha = INVALIDATE_INT_VALUE;

    /**
     * 当前图标透明度
     */
    protected int mCurrentIconAlpha = INVALIDATE_INT_VALUE;

    /**
     * 图标矩形宽度
     */
    protected float mCurrentIconRectWidth = INVALIDATE_FLOAT_VALUE;

    /**
     * 图像矩形高度
     */
    protected float mCurrentIconRectHeight = INVALIDATE_FLOAT_VALUE;

    /**
     * 当前背景半径
     */
    protected float mCurrentBackgroundRadius = INVALIDATE_FLOAT_VALUE;

    /**
     * 长方形宽度
     */
    protected int mMultiWindowRectangleWidth;

    /**
     * 长方形高度
     */
    protected int mMultiWindowRectangleHeight;

    /**
     * 多窗口选中长方形宽度
     */
    protected int mMultiWindowBackgroundWidth;

    /**
     * 多窗口选中长方形高度
     */
    protected int mMultiWindowBackgroundHeight;

    /**
     * End size of the last background scale animation. Starting at 1 means getViewScale before any
     * scale animation returns mTargetSize itself.
     */
    private float mBackgroundAnimEndWidth = 1f;

    private float mBackgroundAnimEndHeight = 1f;

    /**
     * Latest width from updateViewScale; stays -1 until then, and getTargetSize falls back to
     * DEFAULT_BACKGROUND_SIZE while it does.
     */
    private float mTargetSize = INVALIDATE_FLOAT_VALUE;

    /**
     * 存储 AnimatorSet
     */
    protected List<AnimatorSet> mAnimatorSetCacheList = new ArrayList<>();

    @Override
    public void initialize(Context context) {
        // Loads margins, radii, color and the default size from resources, and reads the display
        // rotation once; later rotations arrive through setRotation.
        mContext = context;
        mMarginStart = (int) mContext.getResources().getDimension(R.dimen.multi_window_btn_background_marginStart);
        mMarginEnd = (int) mContext.getResources().getDimension(R.dimen.multi_window_btn_background_marginEnd);
        mMarginTop = (int) mContext.getResources().getDimension(R.dimen.multi_window_btn_background_marginTop);
        mMarginBottom = (int) mContext.getResources().getDimension(R.dimen.multi_window_btn_background_marginBottom);
        mCircleRadius = mContext.getResources().getDimension(R.dimen.multi_window_uncheck_corner_radius);
        mRectangleRadius = mContext.getResources().getDimension(R.dimen.multi_window_checked_corner_radius);
        // The background begins as a circle, so the working radius starts at the circle radius.
        mRadius = mCircleRadius;
        mBtnViewBackgroundColor = mContext.getResources().getColor(R.color.multi_window_btn_background_color);
        mRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        mIsPortrait = mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180;
        // The dimension is truncated to whole pixels before it is stored as a float, so fractional
        // sizes are dropped.
        DEFAULT_BACKGROUND_SIZE = (int) mContext.getResources().getDimension(R.dimen.multi_window_btn_background_default_size);

        // Both default width and height equal 60% of the default size; for a 100 px default they
        // are 60, and a scale animation given a start width of 0 begins at 60.
        MIN_BACKGROUND_SIZE = DEFAULT_BACKGROUND_SIZE * 0.6f;
        DEFAULT_BACKGROUND_WIDTH = MIN_BACKGROUND_SIZE;
        DEFAULT_BACKGROUND_HEIGHT = MIN_BACKGROUND_SIZE;
        // Keeping this at 0 means a start alpha of 0 passed to startAnimationToStatus stays 0.
        DEFAULT_BACKGROUND_ALPHA = 0;
        mRectangleBounds = new RectF();
    }


    @Override
    public void add(ViewGroup container) {
        // Guards against adding twice while attached; a view that exists but is detached is not
        // reused and a new one is created below.
        if (mMultiWindowRectangleView != null && mMultiWindowRectangleView.isAttachedToWindow()) {
            LogUtils.d(TAG, "add mMultiWindowRectangleView isAttachedToWindow");
            return;
        }
        // Gravity, margins and size are computed before addView so the view attaches with the
        // current rotation's layout.
        updateMultiWindowBtnViewLayoutParam();
        mIconMaxSize = mContext.getResources().getDimension(R.dimen.multi_window_btn_background_icon_max_size);
        // The minimum icon size is half the default, e.g. 40 gives 20; it replaces a start icon
        // size of 0 in startAnimationToStatus, so mIconDefaultSize must be set before this runs.
        mIconMinSize = mIconDefaultSize * 0.5f;
        mBackgroundCircleMax = (int) mContext.getResources().getDimension(R.dimen.multi_window_btn_background_icon_circle_max_size);

        mMultiWindowRectangleView = new MultiWindowRectangleView(mContext);
        // The view starts hidden; startAnimationToStatus and animShowBtnBackground make it
        // visible.
        mMultiWindowRectangleView.setVisibility(View.GONE);
        container.addView(mMultiWindowRectangleView, mRectangleParams);
        mMultiWindowRectangleView.setPaintColor(mBtnViewBackgroundColor);
    }


    /**
     * Shows container and view, cancels each property's previous animator, fills zero start values
     * with defaults and adds an animator only for a property whose start and end differ. It writes
     * the substituted defaults back into bgInfo and iconInfo, so callers see the values actually
     * used. The view must already exist from add.
     */
    public void startAnimationToStatus(MultiWindowBtnBackgroundInfo bgInfo, MultiWindowBtnViewIconBean iconInfo, IMultiWindowBtnAnimStatusCallBack callBack) {
        LogUtils.d(TAG, "call mStatus = " + MultiWindowViewStatus.getString(mStatus) + ", startAnimationToStatus = " + bgInfo + ",  " + iconInfo);
        // Loads the icon bitmap into the view on first use so the icon animators have something to
        // draw.
        setImage();
        MultiWindowGestureUiHelper multiWindowGestureUiHelper = MultiWindowGestureUiHelper.getInstance(mContext);
        View containerView = multiWindowGestureUiHelper.getMultiWindowBtnContainerView();
        if (containerView != null && containerView.getVisibility() != View.VISIBLE) {
            containerView.setVisibility(View.VISIBLE);
        }
        if (mMultiWindowRectangleView.getVisibility() != View.VISIBLE) {
            mMultiWindowRectangleView.setVisibility(View.VISIBLE);
        }

        List<Animator> animators = new ArrayList<>();

        // The previous scale animator is cancelled before a new one replaces the field, so two
        // never update the bounds at once.
        MultiWindowAnimationUtils.cancelRunningAnimation(mBackgroundScaleAnimator);

        // A start width of 0 means unset and becomes DEFAULT_BACKGROUND_WIDTH; with a 100 px
        // default size, start 0 and end 100 animate from 60 to 100.
        if (bgInfo.startBackgroundWidth == 0f) {
            bgInfo.startBackgroundWidth = DEFAULT_BACKGROUND_WIDTH;
            LogUtils.d(TAG, "change startBackgroundWidth " + bgInfo.startBackgroundWidth);
        }

        if (bgInfo.startBackgroundHeight == 0f) {
            bgInfo.startBackgroundHeight = DEFAULT_BACKGROUND_HEIGHT;
        }

        // When start and end sizes are equal in both axes no scale animator is added, and the
        // bounds are left as they are.
        if (bgInfo.startBackgroundWidth != bgInfo.endBackgroundWidth ||
                bgInfo.startBackgroundHeight != bgInfo.endBackgroundHeight) {
            createBackgroundScaleAnim(bgInfo, !mIsSplitScreenBtnView);
            animators.add(mBackgroundScaleAnimator);
        }

        // The radius animator is built when bgInfo requests it or when cancelRunningAnimation
        // reports true for the previous radius animator.
        boolean needRadius = MultiWindowAnimationUtils.cancelRunningAnimation(mBackgroundRadiusAnimator);
        if (bgInfo.needRadiusAnim || needRadius) {
            // A start radius of 0 means unset and becomes the circle radius.
            if (bgInfo.startBackgroundRadius == 0) {
                bgInfo.startBackgroundRadius = mCircleRadius;
            }

            createBackgroundRadiusAnim(bgInfo);
            animators.add(mBackgroundRadiusAnimator);
        }

        MultiWindowAnimationUtils.cancelRunningAnimation(mBackgroundAlphaAnimator);
        // With DEFAULT_BACKGROUND_ALPHA at its initialize value of 0, this substitution leaves the
        // start alpha at 0.
        if (bgInfo.startBackgroundAlpha == 0) {
            bgInfo.startBackgroundAlpha = DEFAULT_BACKGROUND_ALPHA;
        }

        if (bgInfo.startBackgroundAlpha != bgInfo.endBackgroundAlpha) {
            createBackgroundAlphaAnim(bgInfo.startBackgroundAlpha, bgInfo.endBackgroundAlpha, bgInfo.backgroundAlphaAnimDuration);
            animators.add(mBackgroundAlphaAnimator);
        }

        // Translation is handled only when needTranslateAnim() is true; equal start and end reset
        // the translation to 0 at once instead of animating.
        if (needTranslateAnim()) {
            MultiWindowAnimationUtils.cancelRunningAnimation(mBackgroundTranslateAnimator);

            if (bgInfo.startBackgroundTranslate != bgInfo.endBackgroundTranslate) {
                createBackgroundTranslateAnim(bgInfo);
                animators.add(mBackgroundTranslateAnimator);
            } else {
                mMultiWindowRectangleView.setTranslateForSmallWindow(0f);
            }
        }

        MultiWindowAnimationUtils.cancelRunningAnimation(mIconScaleAnimator);
        // Zero start icon sizes become mIconMinSize, half the default icon size, so the icon grows
        // from half size.
        if (iconInfo.startIconWidth == 0f) {
            iconInfo.startIconWidth = mIconMinSize;
        }
        if (iconInfo.startIconHeight == 0f) {
            iconInfo.startIconHeight = mIconMinSize;
        }

        if (iconInfo.startIconWidth != iconInfo.endIconWidth || iconInfo.startIconHeight != iconInfo.endIconHeight) {
            createIconScaleAnim(iconInfo.startIconWidth, iconInfo.startIconHeight, iconInfo.endIconWidth, iconInfo.endIconHeight, iconInfo.iconScaleAnimDuration);
            animators.add(mIconScaleAnimator);
        }

        MultiWindowAnimationUtils.cancelRunningAnimation(mIconAlphaAnimator);
        if (iconInfo.startIconAlpha == 0) {
            iconInfo.startIconAlpha = 0;
        }

        if (iconInfo.startIconAlpha != iconInfo.endIconAlpha) {
            createIconAlphaAnim(iconInfo.startIconAlpha, iconInfo.endIconAlpha, iconInfo.iconAlphaAnimDuration);
            animators.add(mIconAlphaAnimator);
        }

        // All collected animators run in parallel; the callback gets endWithAnimation on both end
        // and cancel, while a call with nothing to animate reports endWithoutAnimation immediately
        // and starts nothing.
        if (animators.size() > 0) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    LogUtils.d(TAG, "animatorSet start");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (callBack != null) {
                        callBack.endWithAnimation();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    if (callBack != null) {
                        callBack.endWithAnimation();
                    }
                }
            });
            animatorSet.start();
        } else {
            if (callBack != null) {
                callBack.endWithoutAnimation();
            }
            LogUtils.d(TAG, "startAnimationToStatus animators.size 0 !");
        }

    }

    /**
     * real build backgroundScaleAnimator
     *
     * @param bgInfo               start & end value
     */
    public void createBackgroundScaleAnim(MultiWindowBtnBackgroundInfo bgInfo, boolean needTranslateBtnView) {

        // Animates a 0 to 1 fraction and derives width and height from it on each frame; the end
        // size is stored first so getViewScale can divide by it.
        LogUtils.d(TAG, "animUpdateBackgroundBounds width = " + bgInfo.startBackgroundWidth
                + ",  height = " + bgInfo.startBackgroundHeight + ", btnwidth = " + mMultiWindowRectangleView.getBackgroundWidth());

        final float startWidth = bgInfo.startBackgroundWidth;
        final float startHeight = bgInfo.startBackgroundHeight;
        final float endWidth = bgInfo.endBackgroundWidth;
        final float endHeight = bgInfo.endBackgroundHeight;
        mBackgroundAnimEndWidth = endWidth;
        mBackgroundAnimEndHeight = endHeight;

        mBackgroundScaleAnimator = ValueAnimator.ofFloat(0, 1);
        mBackgroundScaleAnimator.setDuration(bgInfo.backgroundScaleAnimDuration);
        mBackgroundScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                float viewScale = 1f;
                // In statuses 1 and 2 the interpolated size is multiplied by mTargetSize / end
                // width, so gesture input read each frame resizes the animation while it runs.
                if (useTargetSizeToScale(mStatus)) {
                    viewScale = getViewScale();
                }
                // Example: start 60, end 100 and fraction 0.5 give 80; with a target of 120 the
                // view scale is 1.2 and the drawn width is 96.
                float currentWidth = (startWidth + (endWidth - startWidth) * animatedValue) * viewScale;
                float currentHeight = (startHeight + (endHeight - startHeight) * animatedValue) * viewScale;
                updateRectangleBounds(currentWidth, currentHeight);
                // Without a separate radius animation the radius tracks half the current width,
                // keeping the background round; the value is only stored in mRadius here.
                if (!bgInfo.needRadiusAnim) {
                    final float radius = currentWidth / 2;
                    mRadius = radius;
                }
                // Icon size follows the background width relative to MultiGestureCalculator's
                // MIN_BACKGROUND_SIZE; a width of 120 against 60 with a 40 px default icon draws
                // an 80 px icon.
                float sizeRatio = mRectangleBounds.width() / MultiGestureCalculator.getInstance(LauncherApplication.getInstance()).MIN_BACKGROUND_SIZE;
                mMultiWindowRectangleView.setDrawParam(mRectangleBounds, mIconDefaultSize * sizeRatio, mIconDefaultSize * sizeRatio, mRotation, false);
                mMultiWindowRectangleView.invalidate();
            }
        });
    }

    public void createIconScaleAnim(float startIconWidth, float startIconHeight, float endIconWidth, float endIconHeight, long duration) {
        LogUtils.d(TAG, "animUpdateIconBounds  startIconWidth = " + startIconWidth + ", startIconHeight = " + startIconHeight +
                ", endIconWidth = " + endIconWidth + ", endIconHeight = " + endIconHeight);
        // Interpolates a 0 to 1 fraction into icon width and height, using the same view scale
        // rule as the background.
        mIconScaleAnimator = ValueAnimator.ofFloat(0, 1);
        mIconScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Bitmap drawing is switched on only when this animation starts, so the icon
                // appears with its first animated frame.
                mMultiWindowRectangleView.setNeedDrawBitmap(true);
            }
        });
        mIconScaleAnimator.addUpdateListener(animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            float viewScale = 1f;
            if (useTargetSizeToScale(mStatus)) {
                viewScale = getViewScale();
            }
            mCurrentIconRectWidth = (startIconWidth + (endIconWidth - startIconWidth) * animatedValue) * viewScale;
            mCurrentIconRectHeight = (startIconHeight + (endIconHeight - startIconHeight) * animatedValue) * viewScale;
            mMultiWindowRectangleView.setIconSize(mCurrentIconRectWidth, mCurrentIconRectHeight);
            mMultiWindowRectangleView.updateIconBounds(1);
            mMultiWindowRectangleView.invalidate();
        });
        mIconScaleAnimator.setInterpolator(MultiWindowBtnViewConstants.INTERPOLATOR_ICON_SCALE);
        mIconScaleAnimator.setDuration(duration);
    }


    public void createIconAlphaAnim(int startIconAlpha, int endIconAlpha, long duration) {
        LogUtils.d(TAG, "createIconAlphaAnim  startIconAlpha = " + startIconAlpha + ", endIconAlpha = " + endIconAlpha);
        // Alpha is animated as an integer directly between the two values, pushed to the icon
        // paint on each frame.
        mIconAlphaAnimator = ValueAnimator.ofInt(startIconAlpha, endIconAlpha);
        mIconAlphaAnimator.addUpdateListener(animation -> {
            mCurrentIconAlpha = (int) animation.getAnimatedValue();
            mMultiWindowRectangleView.setIconPaintAlpha(mCurrentIconAlpha);
            mMultiWindowRectangleView.invalidate();
        });
        mIconAlphaAnimator.setDuration(duration);
    }

    public void createBackgroundRadiusAnim(final MultiWindowBtnBackgroundInfo bgInfo) {
        final float startRadius = bgInfo.startBackgroundRadius;
        final float endRadius = bgInfo.endBackgroundRadius;

        LogUtils.d(TAG, "createBackgroundRadiusAnim startRadius " + startRadius + ", endRadius " + endRadius);

        // The radius is interpolated linearly from the start to the end value and written to the
        // view each frame; the view scale computed alongside it does not enter the radius.
        mBackgroundRadiusAnimator = ValueAnimator.ofFloat(0, 1);
        mBackgroundRadiusAnimator.addUpdateListener(animation -> {
            float animatedValue = (float) animation.getAnimatedValue();
            float viewScale = 1f;
            if (useTargetSizeToScale(mStatus)) {
                viewScale = getViewScale();
            }
            mCurrentBackgroundRadius = startRadius + (endRadius - startRadius) * animatedValue;
            mMultiWindowRectangleView.setRadius(mCurrentBackgroundRadius);
            mMultiWindowRectangleView.invalidate();
        });
        mBackgroundRadiusAnimator.setDuration(bgInfo.backgroundRadiusAnimDuration);
    }

    public void createBackgroundAlphaAnim(int startBackgroundAlpha, int endBackgroundAlpha, long duration) {
        LogUtils.d(TAG, "animUpdateBackgroundAlpha startAlphaAnimValue = " + startBackgroundAlpha + ", endAlphaAnimValue = " + endBackgroundAlpha);
        // Each frame rebuilds the background paint as white with the animated alpha, replacing the
        // color set in add.
        mBackgroundAlphaAnimator = ValueAnimator.ofInt(startBackgroundAlpha, endBackgroundAlpha);
        mBackgroundAlphaAnimator.setDuration(duration);
        mBackgroundAlphaAnimator.addUpdateListener(animation -> {
            mCurrentBackgroundAlpha = (int) animation.getAnimatedValue();
            if (DEBUG) {
                LogUtils.d(TAG, "createBackgroundAlphaAnim  mCurrentBackgroundAlpha = " + mCurrentBackgroundAlpha);
            }
            mMultiWindowRectangleView.setPaintColor(Color.argb(mCurrentBackgroundAlpha, 0xff, 0xff, 0xff));
            mMultiWindowRectangleView.invalidate();
        });
    }

    public void createBackgroundTranslateAnim(MultiWindowBtnBackgroundInfo bgInfo) {
        LogUtils.d(TAG, "createBackgroundTranslateAnim");
        // Uses the background scale duration so the sliding offset stays in step with the size
        // change started in the same set.
        mBackgroundTranslateAnimator = ValueAnimator.ofFloat(bgInfo.startBackgroundTranslate, bgInfo.endBackgroundTranslate);
        mBackgroundTranslateAnimator.setDuration(bgInfo.backgroundScaleAnimDuration);
        mBackgroundTranslateAnimator.addUpdateListener(animation -> {
            float backgroundTranslate = (float) animation.getAnimatedValue();
            mMultiWindowRectangleView.setTranslateForSmallWindow(backgroundTranslate);
            mMultiWindowRectangleView.invalidate();
        });
    }

    /**
     * end() jumps each cached set to its final values before removing it; null entries are skipped
     * and stay in the list.
     */
    private void endAnimatorSet() {
        if (mAnimatorSetCacheList != null) {
            Iterator<AnimatorSet> iterator = mAnimatorSetCacheList.iterator();
            while (iterator.hasNext()) {
                AnimatorSet set = iterator.next();
                if (set != null) {
                    set.end();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Decodes the icon resource only while the view has no icon, so repeated calls reuse the
     * bitmap already set.
     */
    public void setImage() {
        if (mMultiWindowRectangleView.getIcon() == null) {
            mInRectangleIcon = BitmapUtils.drawableToBitmap(mContext.getDrawable(mIconResId));
            mMultiWindowRectangleView.setIcon(mInRectangleIcon);
        }
    }


    public void hideMultiWindowBtnView() {
        LogUtils.d(TAG, " isInMainThread = " + LauncherUtilities.isMainThread());
        // View visibility must change on the main thread; from another thread the hide is posted
        // and so happens later, not before this method returns.
        if (LauncherUtilities.isMainThread()) {
            hideMultiWindowBtnViewImpl();
        } else {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    hideMultiWindowBtnViewImpl();
                }
            });
        }
    }

    private void hideMultiWindowBtnViewImpl() {
        LogUtils.d(TAG, "hideMultiWindowBtnView");
        MultiWindowGestureUiHelper multiWindowGestureUiHelper = MultiWindowGestureUiHelper.getInstance(mContext);
        View containerView = multiWindowGestureUiHelper.getMultiWindowBtnContainerView();

        if (containerView != null && containerView.getVisibility() != View.GONE) {
            containerView.setVisibility(View.GONE);
        }

        // Visibility is written only when it differs, and the null check allows a call before add
        // has created the view.
        if (mMultiWindowRectangleView != null && (mMultiWindowRectangleView.getVisibility() != View.GONE)) {
            mMultiWindowRectangleView.setVisibility(View.GONE);
        }
    }

    /**
     * Restores unit scale and the circle radius and collapses the bounds to an empty rect at the
     * origin.
     */
    private void resetCircleView() {
        LogUtils.d(TAG, "resetCircleView");
        mScale = 1.0f;
        mRadius = mCircleRadius;
        mRectangleBounds.left = 0;
        mRectangleBounds.top = 0;
        mRectangleBounds.right = 0;
        mRectangleBounds.bottom = 0;
    }

    /**
     * Clears the checked and exit flags, resets the view and its vertical translation, then hides;
     * mStatus and mPreviousStatus are kept, so the next setStatus still compares against the old
     * status.
     */
    public void resetAll() {
        LogUtils.d(TAG, " resetAll ");
        resetCircleView();
        mMultiWindowChecked = false;
        mIsNotCheckedExit = false;
        mMultiWindowRectangleView.reset();
        mMultiWindowRectangleView.setTranslationY(0f);
        hideMultiWindowBtnView();
    }

    public boolean isCurrentStatusChecked() {
        LogUtils.d(TAG, "isCurrentStatusChecked " + MultiWindowViewStatus.getString(mStatus));
        // Status 3 is the only value treated as checked, matching isRectBackground.
        return mStatus == 3;
    }

    public boolean isPreviousStatusChecked() {
        LogUtils.d(TAG, "isPreviousStatusChecked " + MultiWindowViewStatus.getString(mPreviousStatus));
        return mPreviousStatus == 3;
    }

    //圆形背景
    public boolean isCircleBackground(int status) {
        // Statuses 1, 2 and 4 use a round background and 3 a rectangular one; 0 and 5 are neither,
        // so needRadiusAnim is false for any change involving them.
        return status == 1 || status == 2 || status == 4;
    }

    //长方形背景
    public boolean isRectBackground(int status) {
        return status == 3;
    }

    /**
     * 是否应该用目标大小计算缩放
     *
     * @param status status
     * @return 是否
     */
    public boolean useTargetSizeToScale(int status) {
        // Only statuses 1 and 2 multiply animated sizes by getViewScale; every other status draws
        // the animated values unscaled.
        return status == 1 || status == 2;
    }

    private void processStatus() {
        // Dispatches the newly set status to its handler; values outside 0 to 5 do nothing.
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
            default:
                break;
        }
    }

    public boolean needRadiusAnim() {
        return needRadiusAnim(mStatus, mPreviousStatus);
    }

    /**
     * True only when the background changes shape: next 3 after current 1 gives true, next 5 after
     * current 3 gives false because 5 is neither round nor rectangular.
     */
    public boolean needRadiusAnim(int nextStatus, int currentStatus) {
        boolean toCircleFromRect = isCircleBackground(nextStatus) && isRectBackground(currentStatus);
        boolean toRectBackgroundFromCircle = isRectBackground(nextStatus) && isCircleBackground(currentStatus);
        return toCircleFromRect || toRectBackgroundFromCircle;
    }

    @Override
    public void setRotation(int rotation) {
        // Only records the change; the new layout params are applied at the next setStatus,
        // through updateMultiWindowBtnViewLayout.
        if (mRotation != rotation) {
            mRotation = rotation;
            mRotationChanged = true;
            mIsPortrait = (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180);
        }
    }

    @Override
    public void setStatus(int nextStatus) {
        // Setting the same status again is ignored. The layout is refreshed before the status
        // fields change, so the handler run by processStatus sees params for the current rotation.
        if (mStatus != nextStatus) {
            LogUtils.d(TAG, "setStatus: origin status: " + MultiWindowViewStatus.getString(mStatus) + ", new status " + MultiWindowViewStatus.getString(nextStatus));
            updateMultiWindowBtnViewLayout();
            mPreviousStatus = mStatus;
            mStatus = nextStatus;
            processStatus();
        }
    }

    /**
     * 发生角度变化后，更新
     */
    public void updateMultiWindowBtnViewLayout() {
        // Applies params only after a rotation change and clears the flag afterwards, so repeated
        // status changes do not relayout.
        if (mRotationChanged) {
            LogUtils.d(TAG, "updateMultiWindowBtnViewLayout mRotationChanged");
            updateMultiWindowBtnViewLayoutParam();
            mMultiWindowRectangleView.setLayoutParams(mRectangleParams);
            mRotationChanged = false;
        }
    }

    @Override
    public void updateMultiWindowBtnViewLayoutParam() {
        // Rotations 90 and 270 are landscape; each orientation then picks a split-screen or
        // small-window layout.
        if (mRotation != Surface.ROTATION_0 && mRotation != Surface.ROTATION_180) {
            if (mIsSplitScreenBtnView) {
                updateSplitScreenLandscapeMultiWindowLayoutParam();
            } else {
                updateSmallWindowLandscapeMultiWindowLayoutParam();
            }
        } else {
            if (mIsSplitScreenBtnView) {
                updateSplitScreenPortraitMultiWindowLayoutParam();
            } else {
                updateSmallWindowPortraitMultiWindowLayoutParam();
            }
        }
    }

    public void landscapeBounds(float currentWidth, float currentHeight) {
        if (mIsSplitScreenBtnView) {
            updateSplitScreenRectangleLandscapeBounds(currentWidth, currentHeight);
        } else {
            updateSmallWindowRectangleLandscapeBounds(currentWidth, currentHeight);
        }
    }

    /**
     * 分屏横屏下状态矩形更新
     *
     * @param currentWidth
     * @param currentHeight
     */
    public void updateSplitScreenRectangleLandscapeBounds(float currentWidth, float currentHeight) {
        // Corner held fixed for split-screen landscape: RTL at 90 is bottom-right, RTL at other
        // rotations top-left; LTR at 90 is top-right, otherwise bottom-left.
        if (LauncherUtilities.isRtl()) {
            if (mRotation == Surface.ROTATION_90) {
                rectangleRightBottomExpand(currentWidth, currentHeight);
            } else {
                rectangleLeftTopExpand(currentWidth, currentHeight);
            }
        } else {
            if (mRotation == Surface.ROTATION_90) {
                rectangleRightTopExpand(currentWidth, currentHeight);
            } else {
                rectangleLeftBottomExpand(currentWidth, currentHeight);
            }
        }
    }


    /**
     * 分屏竖屏下布局参数更新
     */
    public void updateSplitScreenPortraitMultiWindowLayoutParam(){
        LogUtils.d(TAG, "updatePortraitMultiWindowLayoutParam");
        // In portrait the split-screen button is placed top-start whatever the layout direction,
        // since START already follows it.
        btnViewGravityTopAndStartLayout();
    }

    /**
     * 更新小窗横屏布局参数
     */
    public void updateSmallWindowLandscapeMultiWindowLayoutParam() {
        LogUtils.i(TAG, "updateLandscapeMultiWindowLayoutParam");
        // Small-window landscape placement: at 90 it is top-start in RTL and bottom-end in LTR; at
        // other rotations the two are swapped.
        if (mRotation == Surface.ROTATION_90) {
            if (LauncherUtilities.isRtl()) {
                btnViewGravityTopAndStartLayout();
            } else {
                btnViewGravityBottomAndEndLayout();
            }
        } else {
            if (LauncherUtilities.isRtl()) {
                btnViewGravityBottomAndEndLayout();
            } else {
                btnViewGravityTopAndStartLayout();
            }
        }
    }

    /**
     * 更新小窗竖屏布局参数
     */
    public void updateSmallWindowPortraitMultiWindowLayoutParam() {
        LogUtils.i(TAG, "updatePortraitMultiWindowLayoutParam");
        // In portrait the small-window button always sits at top-end.
        btnViewGravityTopAndEndLayout();
    }

    /**
     * 更新小窗矩形横屏边界
     *
     * @param currentWidth
     * @param currentHeight
     */
    public void updateSmallWindowRectangleLandscapeBounds(float currentWidth, float currentHeight) {
        // Small-window landscape corners: RTL at 90 is top-right, RTL otherwise bottom-left; LTR
        // at 90 is bottom-right, otherwise top-left.
        if (LauncherUtilities.isRtl()) {
            if (mRotation == Surface.ROTATION_90) {
                rectangleRightTopExpand(currentWidth, currentHeight);
            } else {
                rectangleLeftBottomExpand(currentWidth, currentHeight);
            }
        } else {
            if (mRotation == Surface.ROTATION_90) {
                rectangleRightBottomExpand(currentWidth, currentHeight);
            } else {
                rectangleLeftTopExpand(currentWidth, currentHeight);
            }
        }
    }

    /**
     * 更新小窗矩形竖屏边界
     *
     * @param currentWidth
     * @param currentHeight
     */
    public void updateSmallWindowRectanglePortraitBounds(float currentWidth, float currentHeight) {
        // Small-window portrait grows from the top-left in RTL and from the top-right in LTR.
        if (LauncherUtilities.isRtl()) {
            rectangleLeftTopExpand(currentWidth, currentHeight);
        } else {
            rectangleRightTopExpand(currentWidth, currentHeight);
        }
    }

    /**
     * 分屏竖屏下状态矩形更新
     * @param currentWidth
     * @param currentHeight
     */
    public void updateSplitScreenRectanglePortraitBounds(float currentWidth, float currentHeight) {
        // Split-screen portrait mirrors the small window: top-right in RTL, top-left in LTR.
        if (LauncherUtilities.isRtl()) {
            rectangleRightTopExpand(currentWidth, currentHeight);
        } else {
            rectangleLeftTopExpand(currentWidth, currentHeight);
        }
    }

    /**
     * 分屏横屏下布局参数更新
     */
    public void updateSplitScreenLandscapeMultiWindowLayoutParam() {
        LogUtils.d(TAG, "updateLandscapeMultiWindowLayoutParam");
        // Split-screen landscape placement: at 90 it is bottom-start in RTL and top-end in LTR; at
        // other rotations the two are swapped.
        if (mRotation == Surface.ROTATION_90) {
            if (LauncherUtilities.isRtl()) {
                btnViewGravityBottomAndStartLayout();
            } else {
                btnViewGravityTopAndEndLayout();
            }
        } else {
            if (LauncherUtilities.isRtl()) {
                btnViewGravityTopAndEndLayout();
            } else {
                btnViewGravityBottomAndStartLayout();
            }
        }
    }

    /**
     * Chooses which corner of the view stays fixed while the drawn size changes, based on
     * orientation and button type.
     */
    public void updateRectangleBounds(float currentWidth, float currentHeight) {
        if (mIsPortrait) {
            updatePortraitBounds(currentWidth, currentHeight);
        } else {
            landscapeBounds(currentWidth, currentHeight);
        }
    }

    public void updatePortraitBounds(float currentWidth, float currentHeight) {
        if (mIsSplitScreenBtnView) {
            updateSplitScreenRectanglePortraitBounds(currentWidth, currentHeight);
        } else {
            updateSmallWindowRectanglePortraitBounds(currentWidth, currentHeight);
        }
    }

    /**
     * Flips visibility: a view that is not visible becomes visible, and a visible one is set to
     * GONE.
     */
    public void updateMultiWindowRectangleViewVisible() {
        if (mMultiWindowRectangleView.getVisibility() != View.VISIBLE) {
            mMultiWindowRectangleView.setVisibility(View.VISIBLE);
        } else if (mMultiWindowRectangleView.getVisibility() != View.GONE) {
            mMultiWindowRectangleView.setVisibility(View.GONE);
        }
    }

    /**
     * Each gravity helper sets the gravity, the two margins on that corner and then the fixed view
     * size; mRectangleParams must already exist.
     */
    public void btnViewGravityBottomAndEndLayout() {
        mRectangleParams.gravity = Gravity.BOTTOM | Gravity.END;
        mRectangleParams.bottomMargin = mMarginBottom;
        mRectangleParams.setMarginEnd(mMarginEnd);
        setBtnViewWidthAndHeight();
    }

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

    public void btnViewGravityTopAndEndLayout() {
        mRectangleParams.gravity = Gravity.TOP | Gravity.END;
        mRectangleParams.topMargin = mMarginTop;
        mRectangleParams.setMarginEnd(mMarginEnd);
        setBtnViewWidthAndHeight();
    }

    @Override
    public void hideButtonFinishGesture(boolean disappearByGesture) {

    }

    /**
     * RectangleBounds Expand
     * <p>
     * explain:Show the expansion effect with the bottom right corner fixed
     *
     * @param currentWidth
     * @param currentHeight
     */
    public void rectangleRightBottomExpand(float currentWidth, float currentHeight) {
        // Example: view width 100 and current width 60 give left 40 and right 100, so the shape
        // grows leftward and upward from the bottom-right corner.
        mRectangleBounds.left = mMultiWindowRectangleWidth - currentWidth;
        mRectangleBounds.right = mMultiWindowRectangleWidth;
        mRectangleBounds.top = mMultiWindowRectangleHeight - currentHeight;
        mRectangleBounds.bottom = mMultiWindowRectangleHeight;
    }

    /**
     * RectangleBounds Expand
     * <p>
     * explain:Show the expansion effect with the bottom left corner fixed
     *
     * @param currentWidth
     * @param currentHeight
     */
    public void rectangleLeftBottomExpand(float currentWidth, float currentHeight) {
        // Left edge pinned at 0, bottom at the view height; width grows rightward and height
        // upward.
        mRectangleBounds.left = 0;
        mRectangleBounds.right = currentWidth;
        mRectangleBounds.top = mMultiWindowRectangleHeight - currentHeight;
        mRectangleBounds.bottom = mMultiWindowRectangleHeight;
    }

    /**
     * RectangleBounds Expand
     * <p>
     * explain:Show the expansion effect with the top left corner fixed
     *
     * @param currentWidth
     * @param currentHeight
     */
    public void rectangleLeftTopExpand(float currentWidth, float currentHeight) {
        // Origin pinned; width and height grow right and down from the top-left.
        mRectangleBounds.left = 0;
        mRectangleBounds.right = currentWidth;
        mRectangleBounds.top = 0;
        mRectangleBounds.bottom = currentHeight;
    }

    /**
     * RectangleBounds Expand
     * <p>
     * explain:Show the expansion effect with the top right corner fixed
     *
     * @param currentWidth
     * @param currentHeight
     */
    public void rectangleRightTopExpand(float currentWidth, float currentHeight) {
        // Right edge pinned at the view width and top at 0; width grows leftward and height
        // downward.
        mRectangleBounds.left = mMultiWindowRectangleWidth - currentWidth;
        mRectangleBounds.right = mMultiWindowRectangleWidth;
        mRectangleBounds.top = 0;
        mRectangleBounds.bottom = currentHeight;
    }

    @Override
    public void noShowButton() {
        MultiWindowButtonAnimationStrategy.startAnimationNoShowButton(this);
    }

    @Override
    public void animShowBtnBackground() {
        // The view's visibility is flipped before the background strategy starts.
        updateMultiWindowRectangleViewVisible();
        MultiWindowButtonAnimationStrategy.startAnimationShowBackground(this);
    }

    @Override
    public void showBtnContent() {
        LogUtils.i(TAG, "showBtnContent");
        MultiWindowButtonAnimationStrategy.startAnimationShowBackgroundAndIcon(this);
    }

    /**
     * 开始缩小背景
     */
    @Override
    public void notCheckedExitAnim() {
        MultiWindowButtonAnimationStrategy.startAnimationToUnchecked(this);
    }

    private void animToFinishStatus() {
        MultiWindowButtonAnimationStrategy.startAnimationToFinish(this);
    }


    @Override
    public void onGestureStarted() {
        LogUtils.d(TAG, "onGestureStarted()");
        // A new gesture clears the flag that onAppToHomeStart sets.
        mInterceptStartAnimator = false;
    }

    @Override
    public void onAppToHomeStart() {
        LogUtils.d(TAG, "onAppToHomeStart()");
        mInterceptStartAnimator = true;
        // Sets the flag and jumps every cached animator set to its end state.
        endAnimatorSet();
    }

    @Override
    public void onAnimationEnd() {
        LogUtils.d(TAG, "onAnimationEnd()");
        if (mAnimatorSetCacheList != null) {
            // Drops cached sets without ending them, unlike endAnimatorSet.
            mAnimatorSetCacheList.clear();
        }
    }

    public void setBtnViewWidthAndHeight() {
        // The view itself stays at the full rectangle size; animations only change the bounds
        // drawn inside it.
        mRectangleParams.width = mMultiWindowRectangleWidth;
        mRectangleParams.height = mMultiWindowRectangleHeight;
    }

    public MultiWindowRectangleView getMultiWindowRectangleView() {
        return mMultiWindowRectangleView;
    }

    @Override
    public boolean isMultiWindowChecked() {
        return mMultiWindowChecked;
    }

    public boolean isCurrentStatusFinish() {
        return mStatus == 5;
    }

    public float getUncheckedBackgroundSize() {
        // About a third of the default size; a 100 px default gives 31.
        return DEFAULT_BACKGROUND_SIZE * 0.31f;
    }

    public float getMinBackgroundSize() {
        // Recomputes the same 60% value that initialize stores in MIN_BACKGROUND_SIZE.
        return DEFAULT_BACKGROUND_SIZE * 0.6f;
    }

    public float getIconDefaultSize() {
        return mIconDefaultSize;
    }

    public float getDefaultBackgroundSize() {
        return DEFAULT_BACKGROUND_SIZE;
    }

    public float getMaxSmallWindowTranslate() {
        return mMaxTranslate;
    }

    public float getCircleMaxBackgroundSize() {
        return mBackgroundCircleMax;
    }

    public float getMaxIconSize() {
        return mIconMaxSize;
    }

    public float getHideIconSize(){
        // Same half-size rule used for mIconMinSize in add.
        return mIconDefaultSize * 0.5f;
    }

    public float getUncheckedStatusRadius() {
        return mCircleRadius;
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    public float getCheckedStatusWidth() {
        return mMultiWindowBackgroundWidth;
    }

    public float getCheckedStatusHeight() {
        return mMultiWindowBackgroundHeight;
    }

    public float getCheckedStatusRadius() {
        return mRectangleRadius;
    }

    public float getTargetSize() {
        // Returns the default background size until updateViewScale has recorded a target.
        return mTargetSize == INVALIDATE_FLOAT_VALUE ? DEFAULT_BACKGROUND_SIZE : mTargetSize;
    }

    //根据目前大小与最大变换值的比例计算视图显示的缩放比例
    public float getViewScale() {
        // Example: target 120 over an end width of 100 gives 1.2. Before updateViewScale runs,
        // mTargetSize is -1 and the result is negative, which is why callers only use it in
        // statuses 1 and 2.
        return mTargetSize / mBackgroundAnimEndWidth;
    }

    @Override
    public void updateViewScale(float smallWindowTranslate, float scaleSystemBarToRecentsView, float rectWidth) {
        // In status 0 the call is ignored entirely, so no target width is recorded.
        if (mStatus == 0) {
            return;
        }
        // The target is stored before the running check so an active scale animation picks it up
        // on its next frame through getViewScale.
        mTargetSize = rectWidth;
        if (mBackgroundScaleAnimator != null && mBackgroundScaleAnimator.isRunning()) {
            return;
        }
        // Outside a running scale animation the background is drawn directly as a square of
        // rectWidth, anchored at the current corner.
        updateRectangleBounds(rectWidth, rectWidth);
        // The icon scales with the same ratio as in the scale animation: rectWidth over
        // MultiGestureCalculator's MIN_BACKGROUND_SIZE times the default icon size.
        float realScale = rectWidth / MultiGestureCalculator.getInstance(LauncherApplication.getInstance()).MIN_BACKGROUND_SIZE;
        mMultiWindowRectangleView.setDrawParam(mRectangleBounds, mIconDefaultSize * realScale, mIconDefaultSize * realScale, mRotation, false);
        mMultiWindowRectangleView.invalidate();
    }
}
