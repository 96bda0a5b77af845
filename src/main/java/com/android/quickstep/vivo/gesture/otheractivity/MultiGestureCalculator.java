/*
 * Classifies where a finger sits during a swipe up from the bottom edge and sizes the two
 * multi-window buttons shown during that swipe. The static getMultiWindowGestureFlag decides which
 * targets the top task allows. updateHomeBounds must run before the touch methods, because it sets
 * the screen size and the two ellipses, centred on the top corners, that the zone tests use. A
 * single instance built on the application context holds that geometry, so the latest
 * updateHomeBounds call applies to every caller.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.recents.RecentsConstants;
import com.android.quickstep.utils.LauncherSplitScreenListener;
import com.android.quickstep.vivo.gesture.GestureEndTarget;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.whitelist.WhiteListManager;
import com.evmerel.launcher2.util.DataSizeUtil;
import com.evmerel.fenvatec.util.DisplayUtil;

public class MultiGestureCalculator {

    //是否支持多窗手势
    public static final int  NOT_SUPPORT_MULTI_WINDOW_GESTURE = 0;
    public static final int  SUPPORT_SMALL_WINDOW = 1;
    public static final int  SUPPORT_SPLIT_SCREEN = 2;
    /**
     * In value this equals SUPPORT_SMALL_WINDOW | SUPPORT_SPLIT_SCREEN, but the flag is only ever
     * compared with == or !=, never tested bit by bit.
     */
    public static final int  SUPPORT_MULTI_WINDOW_GESTURE = 3;

    /**
     * These are dp distances above the bottom edge at which button icons appear.
     * DisplayUtil.dpToPx converts them in calculateTopGestureArea, and the portrait value applies
     * while mIsPortrait holds.
     */
    private static final int SHOW_BUTTON_CONTENT_HEIGHT_PORTRAIT = 180;
    private static final int SHOW_BUTTON_CONTENT_HEIGHT_HORIZONTAL = 80;
    private static final String TAG = "MultiGestureCalculator";
    /**
     * Read once from dimension resources in the constructor. calculateButtonScale uses only their
     * ratios.
     */
    public final float MAX_BACKGROUND_SIZE_FOR_UPSLIDE;
    public final float MIN_BACKGROUND_SIZE;
    public final float MAX_BACKGROUND_SIZE;
    private static MultiGestureCalculator sInstance;
    private boolean mIsPortrait = true;
    private float mSplitScreenEllipseCenterX;
    private float mSplitScreenEllipseCenterY;
    private float mSmallWindowEllipseCenterX;
    private float mSmallWindowEllipseCenterY;
    private float mScreenWidth;
    private float mScreenHeight;
    private float mEllipseXAxis;
    private float mEllipseYAxis;
    private final Context mContext;

    private MultiGestureCalculator(Context context) {
        this.mContext = context;
        MAX_BACKGROUND_SIZE_FOR_UPSLIDE =
                context.getResources().getDimension(R.dimen.max_background_size_for_upslide);
        MIN_BACKGROUND_SIZE = context.getResources().getDimension(R.dimen.min_background_size);
        MAX_BACKGROUND_SIZE = context.getResources().getDimension(R.dimen.max_background_size);
    }

    /**
     * Creation is double-checked under the class lock. Only the first call's context is used,
     * reduced to its application context, and later contexts are ignored.
     */
    public static MultiGestureCalculator getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MultiGestureCalculator.class) {
                if (sInstance == null) {
                    sInstance = new MultiGestureCalculator(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns NOT_SUPPORT_MULTI_WINDOW_GESTURE when a staged split is active, when the navigation
     * mode is not NO_BUTTON_ONE_SLICES, or when topActivity is null. Otherwise split screen needs
     * both version checks and the task's split-screen support. Small window needs its version
     * check, a package outside the no-smart-window-menu list, and a whitelist entry. The two
     * results combine into one of the four flags.
     */
    public static int getMultiWindowGestureFlag(Context context, ActivityManager.RunningTaskInfo topActivity) {
        SysUINavigationMode.Mode mode = SysUINavigationMode.INSTANCE.get(context).getMode();
        boolean isNoButtonOneSlices = (mode
                == SysUINavigationMode.Mode.NO_BUTTON_ONE_SLICES);
        boolean isSplitStatus =
                LauncherSplitScreenListener.isStagedSplit(LauncherApplication.getInstance().getApplicationContext());
        if(isSplitStatus || !isNoButtonOneSlices){
            LogUtils.d(TAG, "getMultiWindowGestureFlag isSplitStatus " + isSplitStatus + ", isNoButtonOneSlices " + isNoButtonOneSlices);
            return NOT_SUPPORT_MULTI_WINDOW_GESTURE;
        }
        int flag = NOT_SUPPORT_MULTI_WINDOW_GESTURE;
        if (topActivity != null) {
            String name = getPackageName(topActivity);
            LogUtils.d(TAG, "getMultiWindowGestureFlag: packageName " + name);
            WhiteListManager whiteListManager =
                    LauncherEnvironmentManager.getInstance().getWhiteListManager();
            boolean supportSplitScreen =
                    MultiWindowGestureUtil.isSupportSmallWindowGestureVersion(context)
                            && MultiWindowGestureUtil.isSupportSplitScreenGestureVersion()
                            && topActivity.supportsSplitScreenMultiWindow;
            boolean supportSmallWindow =
                    MultiWindowGestureUtil.isSupportSmallWindowGestureVersion(context)
                        && !RecentsConstants.isNoSmartWindowMenuApp(name)
                        && whiteListManager.isInWhiteList(name);

            if (supportSplitScreen && supportSmallWindow) {
                flag = SUPPORT_MULTI_WINDOW_GESTURE;
            } else if (supportSplitScreen) {
                flag = SUPPORT_SPLIT_SCREEN;
            } else if (supportSmallWindow) {
                flag = SUPPORT_SMALL_WINDOW;
            }

        }
        LogUtils.d(TAG, "getMultiWindowGestureFlag: " + flag);
        return flag;
    }

    /**
     * Uses the package of the base intent's component, falling back to the intent's own package,
     * which may be null. A null task or null base intent yields an empty string.
     */
    public static String getPackageName(ActivityManager.RunningTaskInfo topActivity){
        if (topActivity == null || topActivity.baseIntent == null) {
            return "";
        }
        String name;
        ComponentName mInfoComponent = topActivity.baseIntent.getComponent();
        if (mInfoComponent != null) {
            name = topActivity.baseIntent.getComponent().getPackageName();
        } else {
            name = topActivity.baseIntent.getPackage();
        }
        return name;
    }

    /**
     * Returns null until the finger is more than an eighth of the screen height above the bottom.
     * After that, the centre scale grows linearly from 1 to MAX_BACKGROUND_SIZE_FOR_UPSLIDE /
     * MIN_BACKGROUND_SIZE at half height and stays there. For example, height 2400 gives
     * thresholds of 300 and 1200, so a finger 750 px up gets 1 + maxScale * 450 / 900, which is
     * halfway.
     */
    public ButtonScaleInfo calculateButtonScale(MotionEvent event) {

        float deltaY = mScreenHeight - event.getY();
        float shortSliceThreshold = mScreenHeight / 8;
        float longSliceThreshold = mScreenHeight / 2;

        ButtonScaleInfo result = null;

        float maxScale = MAX_BACKGROUND_SIZE_FOR_UPSLIDE / MIN_BACKGROUND_SIZE - 1;
        float minSmallWindowScale = MAX_BACKGROUND_SIZE / MAX_BACKGROUND_SIZE_FOR_UPSLIDE - 1;
        float minSplitScreenScale = MIN_BACKGROUND_SIZE / MAX_BACKGROUND_SIZE_FOR_UPSLIDE;

        if (deltaY > shortSliceThreshold) {
            float lastY = Math.min(deltaY, longSliceThreshold);
            float scale = maxScale * (lastY - shortSliceThreshold) / (longSliceThreshold
                    - shortSliceThreshold) + 1;
            // This is 0 at the horizontal centre and 1 at either edge; width 1080 with x 810 gives
            // 270 / 540 = 0.5. On the right half the right button grows toward MAX_BACKGROUND_SIZE
            // / MAX_BACKGROUND_SIZE_FOR_UPSLIDE and the left one shrinks toward
            // MIN_BACKGROUND_SIZE / MAX_BACKGROUND_SIZE_FOR_UPSLIDE.
            float disRate = Math.abs(event.getX() - mScreenWidth / 2) / (mScreenWidth / 2);
            float rightScale = 1 + disRate * minSmallWindowScale;
            float leftScale = 1 - disRate * (1 - minSplitScreenScale);
            // Left of centre the two values swap, so the button on the finger's side is the one
            // that grows.
            if (event.getX() - mScreenWidth / 2 < 0) {
                rightScale = leftScale;
                leftScale = 1 + disRate * minSmallWindowScale;
            }
            result = new ButtonScaleInfo(leftScale, rightScale, scale);
        }
        return result;
    }

    /**
     * Only the two checked zones replace the caller's target; every other zone returns
     * gestureEndTarget unchanged.
     */
    public GestureEndTarget calculateGestureEndTarget(
            MultiWindowGestureArea multiWindowGestureArea,
            GestureEndTarget gestureEndTarget) {
        LogUtils.d(TAG, "calculateGestureEndTarget " + multiWindowGestureArea);
        if (multiWindowGestureArea == MultiWindowGestureArea.SMALL_WINDOW_CHECKED) {
            return GestureEndTarget.SMALL_WINDOW;
        } else if (multiWindowGestureArea == MultiWindowGestureArea.SPLIT_SCREEN_CHECKED) {
            return GestureEndTarget.SPLIT_SCREEN;
        } else {
            return gestureEndTarget;
        }
    }

    /**
     * Bands are tested from the top down by distance from the bottom edge. Above half height the
     * ellipse tests decide, small window first, and a miss gives HOME. Below that come
     * SHOW_ICON_CONTENT above the dp threshold, SHOW_ICON_BACKGROUND above an eighth of the
     * height, and NO_ICON. At density 3 in portrait the threshold is 540 px, so a height of 2400
     * splits at 1200, 540 and 300.
     */
    public MultiWindowGestureArea calculateTopGestureArea(MotionEvent event,
            int multiWindowGestureFlag) {
        MultiWindowGestureArea multiWindowGestureArea;
        int showButtonContentHeight;
        if (mIsPortrait) {
            showButtonContentHeight =
                    SHOW_BUTTON_CONTENT_HEIGHT_PORTRAIT;
        } else {
            showButtonContentHeight =
                    SHOW_BUTTON_CONTENT_HEIGHT_HORIZONTAL;
        }
        int contentHeight = showButtonContentHeight;

        float deltaY = mScreenHeight - event.getY();

        if (deltaY > mScreenHeight / 2) {
            if (isInSmallWindowArea(event, multiWindowGestureFlag)) {
                multiWindowGestureArea = MultiWindowGestureArea.SMALL_WINDOW_CHECKED;
            } else if (isInSplitScreenArea(event, multiWindowGestureFlag)) {
                multiWindowGestureArea = MultiWindowGestureArea.SPLIT_SCREEN_CHECKED;
            } else {
                multiWindowGestureArea = MultiWindowGestureArea.HOME;
            }

        } else if (deltaY > DisplayUtil.dpToPx(mContext, contentHeight)) {
            multiWindowGestureArea = MultiWindowGestureArea.SHOW_ICON_CONTENT;
        } else if (deltaY > mScreenHeight / 8) {
            multiWindowGestureArea = MultiWindowGestureArea.SHOW_ICON_BACKGROUND;
        } else {
            multiWindowGestureArea = MultiWindowGestureArea.NO_ICON;
        }

        return multiWindowGestureArea;
    }

    // A value below 1 means the point lies inside the ellipse.
    double checkPointInEllipse(float x, float y, float centerX, float centerY, float xAxis,
            float yAxis) {
        // The result is 0 at the centre and exactly 1 on the boundary. Since both centres sit at y
        // = 0 on a corner, only the quarter of each ellipse inside the screen can be touched.
        return Math.pow(x - centerX, 2) / Math.pow(xAxis, 2)
                + Math.pow(y - centerY, 2) / Math.pow(yAxis, 2);
    }

    /**
     * Returns false whatever the position unless the flag allows small window.
     */
    public boolean isInSmallWindowArea(MotionEvent event, int multiWindowGestureFlag) {
        if (multiWindowGestureFlag == SUPPORT_MULTI_WINDOW_GESTURE
                || multiWindowGestureFlag == SUPPORT_SMALL_WINDOW) {
            return checkPointInEllipse(event.getX(), event.getY(), mSmallWindowEllipseCenterX,
                    mSmallWindowEllipseCenterY,
                    mEllipseXAxis,
                    mEllipseYAxis) < 1;
        }
        return false;
    }

    public boolean isInSplitScreenArea(MotionEvent event, int multiWindowGestureFlag) {
        if (multiWindowGestureFlag == SUPPORT_MULTI_WINDOW_GESTURE
                || multiWindowGestureFlag == SUPPORT_SPLIT_SCREEN) {
            return checkPointInEllipse(event.getX(), event.getY(), mSplitScreenEllipseCenterX,
                    mSplitScreenEllipseCenterY,
                    mEllipseXAxis,
                    mEllipseYAxis) < 1;
        }
        return false;
    }

    /**
     * Puts the small-window ellipse at the top-right corner and the split-screen one at the
     * top-left, mirrored for right-to-left layouts. Portrait uses semi-axes of half the width and
     * half the height: 1080x2400 gives 540 and 1200 around (1080, 0), so a touch at (810, 600)
     * scores 0.25 + 0.25 = 0.5 and is inside. Landscape, including a square screen, uses a circle
     * whose radius is half the height.
     */
    public void updateHomeBounds(float width, float height) {
        LogUtils.d(TAG, "updateHomeBounds width " + width + ", height " + height);
        mScreenWidth = width;
        mScreenHeight = height;
        if (!DataSizeUtil.isLayoutRtl()) {
            mSmallWindowEllipseCenterX = width;
            mSplitScreenEllipseCenterX = 0;
        } else {
            mSmallWindowEllipseCenterX = 0;
            mSplitScreenEllipseCenterX = width;
        }
        mSmallWindowEllipseCenterY = 0;
        mSplitScreenEllipseCenterY = 0;
        mIsPortrait = width < height;
        if (!mIsPortrait) {
            mEllipseXAxis = height / 2;
            mEllipseYAxis = height / 2;
        } else {
            mEllipseXAxis = width / 2;
            mEllipseYAxis = height / 2;
        }
    }
}
