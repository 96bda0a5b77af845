/*
 * Turns the touch position of a swipe up from the bottom edge into a gesture area, button scale
 * factors and an end target for the small-window and split-screen gestures. One shared instance
 * serves all callers. updateHomeBounds must run before the position methods, because they read the
 * screen size, ellipse centres and axes it stores, and those fields are zero until then.
 * getMultiWindowGestureFlag decides for each task which gestures are allowed, as a bit flag.
 * calculateTopGestureArea uses that flag with the ellipse tests to pick an area, and
 * calculateGestureEndTarget maps a checked area to an end target.
 */
package com.android.quickstep.gesture.otheractivity;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.gesture.GestureEndTarget;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.LauncherSplitScreenListener;
import com.android.quickstep.utils.QuickstepConstants;
import com.android.systemui.shared.system.TaskInfoCompat;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;

import app.util3.DensityUtils;
import app.util3.LauncherUtilities;

public class MultiGestureCalculator {

    private static final String TAG = "MultiGestureCalculator";

    private float mScreenWidth;
    private float mScreenHeight;
    /**
     * Three sizes read from dimension resources in the constructor; calculateButtonScale only uses
     * their ratios, so their units cancel out.
     */
    public final float MAX_BACKGROUND_SIZE_FOR_UPSLIDE;
    public final float MIN_BACKGROUND_SIZE;
    public final float MAX_BACKGROUND_SIZE;
    /**
     * Set by updateHomeBounds from width < height; it picks which dp height
     * calculateTopGestureArea uses for the icon-content boundary.
     */
    private boolean mIsPortrait = true;
    /**
     * Ellipse centres in screen pixels, placed at the top corners by updateHomeBounds: small
     * window on the right and split screen on the left, swapped when the layout is right-to-left.
     */
    private float mSmallWindowEllipseCenterX;
    private float mSmallWindowEllipseCenterY;
    private float mSplitScreenEllipseCenterX;
    private float mSplitScreenEllipseCenterY;
    /**
     * Semi-axes shared by both ellipses: half the height for both in landscape, or half the width
     * and half the height in portrait.
     */
    private float mEllipseXAxis;
    private float mEllipseYAxis;

    /**
     * Heights in dp, converted to pixels in calculateTopGestureArea; a touch above this height and
     * below half the screen shows the icons with their content.
     */
    private static final int SHOW_BUTTON_CONTENT_HEIGHT_PORTRAIT = 180;
    private static final int SHOW_BUTTON_CONTENT_HEIGHT_HORIZONTAL = 80;

    private static volatile MultiGestureCalculator sInstance;
    private final Context mContext;
    /**
     * Bit flags: bit 0 allows small window and bit 1 allows split screen, so
     * SUPPORT_MULTI_WINDOW_GESTURE (3) allows both.
     */
    public static final int NOT_SUPPORT_MULTI_WINDOW_GESTURE = 0;
    public static final int SUPPORT_SMALL_WINDOW = 1;
    public static final int SUPPORT_SPLIT_SCREEN = 1 << 1;
    public static final int SUPPORT_MULTI_WINDOW_GESTURE = SUPPORT_SPLIT_SCREEN | SUPPORT_SMALL_WINDOW;

    /**
     * Resources are read once, from the application context that getInstance passes in.
     */
    private MultiGestureCalculator(Context context) {
        mContext = context;
        MAX_BACKGROUND_SIZE_FOR_UPSLIDE = context.getResources().getDimension(R.dimen.open_bubble_max_content_height);
        MIN_BACKGROUND_SIZE = context.getResources().getDimension(R.dimen.recent_input_proxy_height_v8j);
        MAX_BACKGROUND_SIZE = context.getResources().getDimension(R.dimen.recent_input_proxy_height_v8);
    }

    /**
     * Double-checked locking on the volatile field builds a single instance; the context passed on
     * any later call is ignored.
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
     * Returns 0 in staged split, in any navigation mode other than NO_BUTTON_ONE_SLICES, or for a
     * null task. Otherwise each gesture is checked on its own and the matching bits are returned.
     * For example, a task allowed split screen but whose package is on the small-window black list
     * gives SUPPORT_SPLIT_SCREEN (2).
     */
    public static int getMultiWindowGestureFlag(Context context, ActivityManager.RunningTaskInfo recentTaskInfo) {
        SysUINavigationMode.Mode currentMode = SysUINavigationMode.INSTANCE.get(context).getMode();
        final boolean isNoButtonMode = currentMode == SysUINavigationMode.Mode.NO_BUTTON_ONE_SLICES;
        boolean isSplitStatus = LauncherSplitScreenListener.isStagedSplit(LauncherApplication.getInstance().getApplicationContext());
        if (isSplitStatus || !isNoButtonMode) {
            LogUtils.d(TAG, "getMultiWindowGestureFlag isSplitStatus " + isSplitStatus + ", isNoButtonOneSlices " + isNoButtonMode);
            return 0;
        }
        int flag = 0;
        if (recentTaskInfo != null) {
            String pkg = getPackageName(recentTaskInfo);
            LogUtils.d(TAG, "getMultiWindowGestureFlag: packageName " + pkg);
            // Split screen needs the small-window version check as well as its own version check,
            // plus the task's own split-screen support.
            boolean supportSplitScreen = MultiWindowGestureUtil.isSupportSmallWindowGestureVersion(context)
                    && MultiWindowGestureUtil.isSupportSplitScreenGestureVersion()
                    && TaskInfoCompat.supportsSplitScreenMultiWindow(recentTaskInfo);
            // Small window also needs the package off the black list and accepted by
            // supportSmartWindow, which gets the flattened top activity name, or an empty string
            // when there is no top activity.
            boolean supportSmallWindow = MultiWindowGestureUtil.isSupportSmallWindowGestureVersion(context)
                    && !QuickstepConstants.SmallWindowBlackList.contains(pkg)
                    && QuickstepConstants.SmallWindowBlackList.supportSmartWindow(pkg, recentTaskInfo.topActivity != null ? recentTaskInfo.topActivity.flattenToString() : "");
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
     * Takes the base intent's component package and falls back to the intent's package. On U and
     * later, a non-empty top activity package overrides it. Returns an empty string for a null
     * task or a null base intent.
     */
    public static String getPackageName(ActivityManager.RunningTaskInfo recentTaskInfo) {
        if (recentTaskInfo == null || recentTaskInfo.baseIntent == null) {
            return "";
        }
        String pkg = recentTaskInfo.baseIntent.getComponent() != null ?
                recentTaskInfo.baseIntent.getComponent().getPackageName() : recentTaskInfo.baseIntent.getPackage();
        if (FeatureUtils.SDK_AT_LEAST_U && recentTaskInfo.topActivity != null) {
            String topActivityPkg = recentTaskInfo.topActivity.getPackageName();
            if (!TextUtils.isEmpty(topActivityPkg)) {
                pkg = topActivityPkg;
            }
        }
        return pkg;
    }

    /**
     * Computes scale factors for the two buttons from how high the touch is above the bottom edge
     * and how far it is from the horizontal centre. Returns null while the touch is within the
     * bottom eighth of the screen.
     */
    public ButtonScaleInfo calculateButtonScale(MotionEvent motionEvent) {
        ButtonScaleInfo info = null;
        float touchHeight = mScreenHeight - motionEvent.getY();
        float buttonHideHeight = mScreenHeight / 8;
        float buttonContentEndHeight = mScreenHeight / 2;
        // heightShowRatio is the extra height scale reached at full travel, widthShowRatio the
        // extra width of the growing side, and scaleWidthHideRatio the smallest width scale of the
        // shrinking side.
        float heightShowRatio = MAX_BACKGROUND_SIZE_FOR_UPSLIDE / MIN_BACKGROUND_SIZE - 1;
        float widthShowRatio = MAX_BACKGROUND_SIZE / MAX_BACKGROUND_SIZE_FOR_UPSLIDE - 1;
        float scaleWidthHideRatio = MIN_BACKGROUND_SIZE / MAX_BACKGROUND_SIZE_FOR_UPSLIDE;

        if (touchHeight > buttonHideHeight) {
            float realContentEndHeight = Math.min(touchHeight, buttonContentEndHeight);
            // Travel ratio runs from 0 at one eighth of the height to 1 at half of it, and min
            // clamps it there. Example: with height 2400, a touch at y=1500 gives touchHeight 900,
            // so (900-300)/(1200-300)=2/3.
            float heightRatio = (realContentEndHeight - buttonHideHeight) / (buttonContentEndHeight - buttonHideHeight);

            // Height scale goes from 1 up to MAX_BACKGROUND_SIZE_FOR_UPSLIDE / MIN_BACKGROUND_SIZE
            // as the travel ratio goes from 0 to 1.
            float realScaleHeight = 1 + heightShowRatio * heightRatio;
            // Offset is measured as a fraction of half the width: 0 at the centre and 1 at either
            // edge. With width 1080, x=270 gives 0.5, so the left factor is 1+0.5*widthShowRatio
            // and the right one shrinks halfway toward scaleWidthHideRatio.
            float realScaleWidthLeft = 1 + widthShowRatio * Math.abs((motionEvent.getX() - mScreenWidth / 2) / (mScreenWidth / 2));
            float realScaleWidthRight = 1 - (1 - scaleWidthHideRatio) * Math.abs((motionEvent.getX() - mScreenWidth / 2) / (mScreenWidth / 2));
            float realScaleWidthTmp;
            // Touch on the right half: the enlarged side moves to the right
            if (!(motionEvent.getX() - mScreenWidth / 2 < 0)) {
                // A touch exactly on the centre line also swaps, but both factors are 1 there, so
                // nothing changes.
                realScaleWidthTmp = realScaleWidthLeft;
                realScaleWidthLeft = realScaleWidthRight;
                realScaleWidthRight = realScaleWidthTmp;
            }

            return new ButtonScaleInfo(realScaleWidthLeft, realScaleWidthRight, realScaleHeight);
        }

        return info;
    }

    /**
     * Replaces the given target only for the two checked areas; any other area, or null, returns g
     * unchanged.
     */
    public GestureEndTarget calculateGestureEndTarget(MultiWindowGestureArea multiWindowGestureArea, GestureEndTarget g) {
        GestureEndTarget target = g;
        LogUtils.d(TAG, "calculateGestureEndTarget " + multiWindowGestureArea);
        if (multiWindowGestureArea == MultiWindowGestureArea.SMALL_WINDOW_CHECKED) {
            target = GestureEndTarget.SMALL_WINDOW;
        } else if (multiWindowGestureArea == MultiWindowGestureArea.SPLIT_SCREEN_CHECKED) {
            target = GestureEndTarget.SPLIT_SCREEN;
        }
        return target;
    }

    /**
     * Picks an area from the touch height above the bottom edge. Above half the screen, an ellipse
     * hit picks a checked area, and small window is tested first so it wins where the ellipses
     * overlap; otherwise the area is HOME. Lower down, above the dp threshold gives
     * SHOW_ICON_CONTENT, above one eighth of the screen gives SHOW_ICON_BACKGROUND, and anything
     * else gives NO_ICON. Example: with height 2400, 180 dp at density 3 is 540 px, so touchHeight
     * 400 is SHOW_ICON_BACKGROUND.
     */
    public MultiWindowGestureArea calculateTopGestureArea(MotionEvent motionEvent, int multiWindowGestureFlag) {
        int heightMax = mIsPortrait ? SHOW_BUTTON_CONTENT_HEIGHT_PORTRAIT : SHOW_BUTTON_CONTENT_HEIGHT_HORIZONTAL;
        float touchHeight = mScreenHeight - motionEvent.getY();
        float buttonHideHeight = mScreenHeight / 8;
        float buttonContentEndHeight = DensityUtils.dpToPx(mContext, heightMax);
        MultiWindowGestureArea multiWindowGestureArea;

        float fullHeight = mScreenHeight / 2;
        if (touchHeight > fullHeight) {
            if (isInSmallWindowArea(motionEvent, multiWindowGestureFlag)) {
                multiWindowGestureArea = MultiWindowGestureArea.SMALL_WINDOW_CHECKED;
            } else if (isInSplitScreenArea(motionEvent, multiWindowGestureFlag)) {
                multiWindowGestureArea = MultiWindowGestureArea.SPLIT_SCREEN_CHECKED;
            } else {
                multiWindowGestureArea = MultiWindowGestureArea.HOME;
            }
        } else {
            if (touchHeight > buttonContentEndHeight) {
                multiWindowGestureArea = MultiWindowGestureArea.SHOW_ICON_CONTENT;
            } else {
                if (touchHeight > buttonHideHeight) {
                    multiWindowGestureArea = MultiWindowGestureArea.SHOW_ICON_BACKGROUND;
                } else {
                    multiWindowGestureArea = MultiWindowGestureArea.NO_ICON;
                }
            }
        }
        return multiWindowGestureArea;
    }

    /**
     * Returns the normalized ellipse sum: below 1 is inside, 1 is on the edge, above 1 is outside.
     * A zero axis yields infinity or NaN, so no point counts as inside while the axes are still
     * zero.
     */
    public double checkPointInEllipse(float x, float y, float ellipseCenterX, float ellipseCenterY, float ellipseXAxis, float ellipseYAxis) {
        return Math.pow(x - ellipseCenterX, 2) / Math.pow(ellipseXAxis, 2) +
                Math.pow(y - ellipseCenterY, 2) / Math.pow(ellipseYAxis, 2);
    }

    /**
     * Only flags 1 and 3 allow this test. Example in portrait left-to-right at 1080x2400: the
     * centre is (1080,0) with axes 540 and 1200, and a touch at (900,600) gives
     * (180/540)^2+(600/1200)^2≈0.11+0.25=0.36, which is inside.
     */
    public boolean isInSmallWindowArea(MotionEvent motionEvent, int multiWindowGestureFlag) {
        if (multiWindowGestureFlag != SUPPORT_MULTI_WINDOW_GESTURE && multiWindowGestureFlag != SUPPORT_SMALL_WINDOW) {
            return false;
        }
        double checkResult = checkPointInEllipse(motionEvent.getX(), motionEvent.getY(), mSmallWindowEllipseCenterX,
                mSmallWindowEllipseCenterY, mEllipseXAxis, mEllipseYAxis);
        return checkResult < 1;
    }

    /**
     * Same test against the split-screen corner ellipse, and only for flags 2 and 3.
     */
    public boolean isInSplitScreenArea(MotionEvent motionEvent, int multiWindowGestureFlag) {
        if (multiWindowGestureFlag != SUPPORT_MULTI_WINDOW_GESTURE && multiWindowGestureFlag != SUPPORT_SPLIT_SCREEN) {
            return false;
        }
        double checkResult = checkPointInEllipse(motionEvent.getX(), motionEvent.getY(), mSplitScreenEllipseCenterX,
                mSplitScreenEllipseCenterY, mEllipseXAxis, mEllipseYAxis);
        return checkResult < 1;
    }

    /**
     * Stores the bounds and ellipse geometry that every position method reads; both ellipses are
     * centred on the top edge.
     */
    public void updateHomeBounds(float width, float height) {
        LogUtils.d(TAG, "updateHomeBounds width " + width + ", height " + height);
        mScreenWidth = width;
        mScreenHeight = height;
        if (!LauncherUtilities.isRtl()) {
            mSmallWindowEllipseCenterX = width;
            mSmallWindowEllipseCenterY = 0;
            mSplitScreenEllipseCenterX = 0;
            mSplitScreenEllipseCenterY = 0;
        } else {
            mSmallWindowEllipseCenterX = 0;
            mSmallWindowEllipseCenterY = 0;
            mSplitScreenEllipseCenterX = width;
            mSplitScreenEllipseCenterY = 0;
        }

        // A square or wider screen counts as landscape; there both semi-axes are half the height,
        // so the ellipses become circles.
        mIsPortrait = width < height;
        if (!mIsPortrait) {
            mEllipseYAxis = mEllipseXAxis = height / 2;
        } else {
            mEllipseXAxis = width / 2;
            mEllipseYAxis = height / 2;
        }
    }
}
