/*
 * Works out the on-screen rectangles in which a touch counts as a navigation gesture, and answers
 * hit tests against them. The current navigation mode, the rotation and the display size go into
 * initTouchBounds. That call rebuilds one of two sets of rectangles. Gesture modes fill the swipe,
 * left, right and launcher rectangles, plus optional assistant corners. Button mode fills only the
 * navigation bar rectangle. The isTouchIn* and isQuadeTixArea methods then test MotionEvent
 * coordinates against whichever set is live. Separately, setTouchRegionToInputManager builds a
 * frame of strips around the physical screen and hands it to the input manager on a background
 * thread.
 */
package com.android.quickstep;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.android.launcher3.R;
import com.android.launcher3.ResourceUtils;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SysUINavigationMode.Mode;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.InputManagerUtils;
import com.vivo.upslide.recents.aidl.IUpSlideServiceForLauncher;

import java.lang.reflect.Method;

import launcher.upslide.UpSlideServiceManager;
import com.android.quickstep.vivo.VivoDisplayHelper;

/**
 * Holds mutable RectF instances that are rebuilt in place, so references returned by the getters
 * keep reflecting later initTouchBounds calls.
 */
public class NavigationTouchRegionHelper {
    private static final String TAG = "NavigationTouchRegionHelper";

    private Context mContext;
    private SysUINavigationMode mSysUINavigationMode;
    /**
     * Read by every init and size method, so onNavigationModeChanged must have set it before
     * initTouchBounds runs; mMode.hasGestures would throw on null.
     */
    private volatile SysUINavigationMode.Mode mMode;
    /**
     * Gesture strips used while another app is on top; the mLauncher* set below is the same
     * geometry with a different strip depth, used when the launcher is on top.
     */
    private final RectF mSwipeTouchRegion = new RectF();
    private final RectF mAssistantLeftRegion = new RectF();
    private final RectF mAssistantRightRegion = new RectF();
    private final RectF mQuadeTixRegion = new RectF();
    private final RectF mLeftTouchRegion = new RectF();
    private final RectF mRightTouchRegion = new RectF();
    private final RectF mLauncherSwipeTouchRegion = new RectF();
    private final RectF mLauncherLeftTouchRegion = new RectF();
    private final RectF mLauncherRightTouchRegion = new RectF();
    /**
     * Only non-empty in the non-gesture path; initSwipeTouchRegion zeroes it so the two sets never
     * overlap in use.
     */
    private final RectF mNavibarTouchRegion = new RectF();

    /**
     * Set together with each region layout: 4 whenever the strips run along the bottom, 2 when
     * they hug the right edge, 1 when they hug the left edge.
     */
    private int mTouchScreenEdge = 4;

    private Method mSetGesTureMonitorTouchRegionMethod;
    /**
     * Filled from SysUINavigationMode on each landscape rebuild: 1 places strips on the right
     * edge, 2 places them along the bottom, and any other value follows the rotation.
     */
    private volatile int mLandscapeGesturePosition;
    private volatile int mLandscapeNavibarPosition;
    /**
     * Fractions of the display height that split a landscape side strip into thirds, e.g. y=1080
     * gives breaks at 356.4 and 723.6.
     */
    public static final float GESTURE_AREA_FIRST_POINT_LANDSCAPE = 0.33f;
    public static final float GESTURE_AREA_SECOND_POINT_LANDSCAPE = 0.67f;
    /**
     * Fractions of the display width that split the bottom strip into thirds, e.g. x=1080 gives
     * breaks at 367.2 and 712.8.
     */
    public static final float GESTURE_AREA_FIRST_POINT = 0.34f;
    public static final float GESTURE_AREA_SECOND_POINT = 0.66f;
    /**
     * Narrower slices used when isShrinkIndicator reports true: the home slice spans 42% to 58% of
     * the width, and the side slices extend out to 37.5% and 62.5%.
     */
    private static final float GAME_INDICATOR_TOUCH_AREA_THREE_SLICES_START_POINT = 0.42f;
    private static final float GAME_INDICATOR_TOUCH_AREA_THREE_SLICES_END_POINT = 0.58f;
    private static final float GAME_INDICATOR_TOUCH_AREA_ONE_SLICE_START_POINT = 0.375f;
    private static final float GAME_INDICATOR_TOUCH_AREA_ONE_SLICE_END_POINT = 0.625f;

    public NavigationTouchRegionHelper(Context context, SysUINavigationMode sysUINavigationMode) {
        mContext = context;
        mSysUINavigationMode = sysUINavigationMode;
    }

    /**
     * Depth of the assistant corners; the special dimension applies only in three-slice mode at
     * ROTATION_270, and every other mode and rotation uses the normal one.
     */
    private int getAssistantTouchHeight(int rotation) {
        if (mMode == Mode.NO_BUTTON_THREE_SLICES && rotation == Surface.ROTATION_270) {
            return mContext.getResources().getDimensionPixelSize(
                    R.dimen.gestures_assistant_height_special);
        }
        return mContext.getResources().getDimensionPixelSize(
                R.dimen.gestures_assistant_height_normal);
    }

    /**
     * The special width applies only in three-slice mode in the two portrait rotations; landscape
     * and other modes use the normal dimension.
     */
    private int getAssistantTouchWidth(int rotation) {
        if (mMode == Mode.NO_BUTTON_THREE_SLICES
                && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) {
            return mContext.getResources().getDimensionPixelSize(
                    R.dimen.gestures_assistant_width_special);
        }
        return mContext.getResources().getDimensionPixelSize(
                R.dimen.gestures_assistant_width_normal);
    }

    /**
     * Uses the same dimension resources and the same mode and rotation test as
     * getAssistantTouchHeight.
     */
    private int getQuadeTixTouchHeight(int rotation) {
        if (mMode == Mode.NO_BUTTON_THREE_SLICES && rotation == Surface.ROTATION_270) {
            return mContext.getResources().getDimensionPixelSize(
                    R.dimen.gestures_assistant_height_special);
        }
        return mContext.getResources().getDimensionPixelSize(
                R.dimen.gestures_assistant_height_normal);
    }

    /**
     * Uses the same resources and rotation test as getAssistantTouchWidth.
     */
    private int getQuadeTixTouchWidth(int rotation) {
        if (mMode == Mode.NO_BUTTON_THREE_SLICES
                && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) {
            return mContext.getResources().getDimensionPixelSize(
                    R.dimen.gestures_assistant_width_special);
        }
        return mContext.getResources().getDimensionPixelSize(
                R.dimen.gestures_assistant_width_normal);
    }

    /**
     * Builds a hollow frame in physical (unrotated) pixels: full-width strips at the top and
     * bottom, and full-height strips at the left and right, all joined with UNION. With a physical
     * size of 1080x2400, height 60 and width 48, it covers y 0..60 and 2340..2400 plus x 0..48 and
     * 1032..1080.
     */
    @NonNull
    private Region getInputTouchRegion() {
        VivoDisplayHelper vivoDisplayHelper = VivoDisplayHelper.get(mContext);
        Point physicalSize = vivoDisplayHelper.getPhysicalSize();
        int vivoPortraitBottomGestureSize = ResourceUtils.getVivoPortraitBottomGestureSize(
                mContext);
        int vivoLandBottomGestureSize = ResourceUtils.getVivoLandBottomGestureSize(
                mContext);
        int vivoLauncherBottomGestureSize = ResourceUtils.getVivoLauncherBottomGestureSize(
                mContext);
        // The horizontal strips take the larger of the portrait and launcher depths, so both sizes
        // of bottom strip fall inside the region.
        int height = Math.max(vivoPortraitBottomGestureSize, vivoLauncherBottomGestureSize);
        int width = Math.max(vivoLandBottomGestureSize, vivoLandBottomGestureSize);
        Region touchRegion = new Region();
        Rect topRect = new Rect(0, 0, physicalSize.x, height);
        Rect leftRect = new Rect(0, 0, width, physicalSize.y);
        Rect rightRect = new Rect(physicalSize.x - width, 0, physicalSize.x, physicalSize.y);
        Rect bottomRect = new Rect(0, physicalSize.y - height, physicalSize.x, physicalSize.y);
        touchRegion.op(topRect,Region.Op.UNION);
        touchRegion.op(leftRect,Region.Op.UNION);
        touchRegion.op(bottomRect,Region.Op.UNION);
        touchRegion.op(rightRect,Region.Op.UNION);
        return touchRegion;
    }

    /**
     * Builds two boxes resting on the bottom edge, one at each side. Their horizontal extent comes
     * from getAssistantTouchHeight and their vertical extent from getAssistantTouchWidth. The
     * boxes are cleared first, so the rectangles from the last rotation do not survive.
     */
    private void initAssistantRegion(int rotation, Point displayPoint) {
        mAssistantLeftRegion.setEmpty();
        mAssistantRightRegion.setEmpty();
        int x = displayPoint.x;
        int y = displayPoint.y;
        int assistantTouchHeight = getAssistantTouchHeight(rotation);
        mAssistantLeftRegion.left = 0;
        mAssistantLeftRegion.right = assistantTouchHeight;
        mAssistantRightRegion.right = x;
        mAssistantRightRegion.left = x - assistantTouchHeight;
        int assistantTouchWidth = getAssistantTouchWidth(rotation);
        mAssistantLeftRegion.bottom = mAssistantRightRegion.bottom = y;
        mAssistantLeftRegion.top = mAssistantRightRegion.top = y - assistantTouchWidth;
        LogUtils.i(TAG, "initAssistantRegion: " + mAssistantLeftRegion);
    }

    /**
     * Places a single box in the bottom-left corner, sized by the QuadeTix dimension getters for
     * the given rotation.
     */
    private void initQuadeTixRegion(int rotation, Point displayPoint) {
        mQuadeTixRegion.setEmpty();
        int y = displayPoint.y;
        mQuadeTixRegion.left = 0;
        mQuadeTixRegion.right = getQuadeTixTouchWidth(rotation);
        mQuadeTixRegion.bottom = y;
        mQuadeTixRegion.top = y - getQuadeTixTouchHeight(rotation);
        LogUtils.i(TAG, "initQuadeTixRegion: " + mQuadeTixRegion);
    }

    /**
     * Re-read on every landscape rebuild rather than cached, so a changed setting takes effect at
     * the next initTouchBounds.
     */
    private void initLandscapeGesturePosition() {
        mLandscapeGesturePosition = mSysUINavigationMode.getLandscapeGesturePosition();
    }

    private void initLandscapeNavibarPosition() {
        mLandscapeNavibarPosition = mSysUINavigationMode.getLandscapeNavibarPosition();
    }

    /**
     * Button-mode path: it zeroes every gesture rectangle, so isTouchIn*Area returns false. It
     * then starts the navigation bar rectangle as the whole display, and only THREE_BUTTONS
     * narrows it to one edge strip. Any other non-gesture mode leaves it covering the full
     * display.
     */
    private void initNavibarTouchRegion(int rotation, Point displayPoint) {
        mNavibarTouchRegion.set(0, 0, displayPoint.x, displayPoint.y);
        mSwipeTouchRegion.set(0, 0, 0, 0);
        mLeftTouchRegion.set(0, 0, 0, 0);
        mRightTouchRegion.set(0, 0, 0, 0);
        mLauncherSwipeTouchRegion.set(0, 0, 0, 0);
        mLauncherLeftTouchRegion.set(0, 0, 0, 0);
        mLauncherRightTouchRegion.set(0, 0, 0, 0);
        int vivoNavBarBottomGestureSize = ResourceUtils.getVivoNavBarBottomGestureSize(
                mContext);
        if (mMode == Mode.THREE_BUTTONS) {
            final int x = displayPoint.x;
            final int y = displayPoint.y;
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                // Portrait: the rectangle becomes a bottom strip, e.g. y=2400 and size 48 give
                // top=2352.
                mNavibarTouchRegion.top = mNavibarTouchRegion.bottom - vivoNavBarBottomGestureSize;
                mTouchScreenEdge = 4;
            } else {
                // Landscape: position 1 forces the right edge, position 2 forces the bottom, and
                // any other value picks the right edge at ROTATION_90 and the left edge otherwise.
                initLandscapeNavibarPosition();
                if (mLandscapeNavibarPosition == 1) {
                    mNavibarTouchRegion.top = 0;
                    mNavibarTouchRegion.bottom = y;
                    mNavibarTouchRegion.left = x - vivoNavBarBottomGestureSize;
                    mTouchScreenEdge = 2;
                } else if (mLandscapeNavibarPosition != 2) {
                    mNavibarTouchRegion.top = 0;
                    mNavibarTouchRegion.bottom = y;
                    if (rotation == Surface.ROTATION_90) {
                        mNavibarTouchRegion.left = x - vivoNavBarBottomGestureSize;
                        mTouchScreenEdge = 2;
                    } else {
                        mNavibarTouchRegion.right = vivoNavBarBottomGestureSize;
                        mTouchScreenEdge = 1;
                    }
                } else {
                    mNavibarTouchRegion.top = mNavibarTouchRegion.bottom -
                            vivoNavBarBottomGestureSize;
                    mTouchScreenEdge = 4;
                }
            }
        }
        LogUtils.i(TAG, "initNavibarTouchRegion: " +
                " mNavibarTouchRegion = " + mNavibarTouchRegion);
    }

    /**
     * Gesture-mode path: it zeroes the navigation bar rectangle and starts the three swipe
     * rectangles as the full display before carving them into strips. In three-slice mode the
     * strip is cut into left, home and right thirds. Other gesture modes keep only a single home
     * strip.
     */
    private void initSwipeTouchRegion(int rotation, Point displayPoint) {
        mNavibarTouchRegion.set(0, 0, 0, 0);
        mSwipeTouchRegion.set(0, 0, displayPoint.x, displayPoint.y);
        mLeftTouchRegion.set(0, 0, displayPoint.x, displayPoint.y);
        mRightTouchRegion.set(0, 0, displayPoint.x, displayPoint.y);
        int vivoNavBarBottomGestureSize = ResourceUtils.getVivoNavBarBottomGestureSize(
                mContext);
        int vivoLauncherBottomGestureSize = ResourceUtils.getVivoLauncherBottomGestureSize(
                mContext);
        // Queried once per rebuild, because the result picks between the normal thirds and the
        // narrow slices.
        boolean shrinkIndicator = isShrinkIndicator();
        if (mMode == Mode.NO_BUTTON_THREE_SLICES) {
            final int x = displayPoint.x;
            final int y = displayPoint.y;
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                // Portrait thirds with x=1080, y=2400 and size 48: left covers 0..367.2, home
                // 367.2..712.8 and right 712.8..1080, all from 2352 to 2400.
                mSwipeTouchRegion.top = mSwipeTouchRegion.bottom - vivoNavBarBottomGestureSize;
                mSwipeTouchRegion.left = GESTURE_AREA_FIRST_POINT * x;
                mSwipeTouchRegion.right = GESTURE_AREA_SECOND_POINT * x;
                mLeftTouchRegion.top = mLeftTouchRegion.bottom - vivoNavBarBottomGestureSize;
                mLeftTouchRegion.left = 0;
                mLeftTouchRegion.right = GESTURE_AREA_FIRST_POINT * x;
                mRightTouchRegion.top = mRightTouchRegion.bottom - vivoNavBarBottomGestureSize;
                mRightTouchRegion.left = GESTURE_AREA_SECOND_POINT * x;
                mRightTouchRegion.right = x;
                // The launcher copies keep the same horizontal split but take their own depth,
                // measured up from the bottom.
                mLauncherSwipeTouchRegion.set(mSwipeTouchRegion);
                mLauncherLeftTouchRegion.set(mLeftTouchRegion);
                mLauncherRightTouchRegion.set(mRightTouchRegion);
                mLauncherSwipeTouchRegion.top = mLauncherSwipeTouchRegion.bottom -
                        vivoLauncherBottomGestureSize;
                mLauncherLeftTouchRegion.top = mLauncherLeftTouchRegion.bottom -
                        vivoLauncherBottomGestureSize;
                mLauncherRightTouchRegion.top = mLauncherRightTouchRegion.bottom -
                        vivoLauncherBottomGestureSize;
                mTouchScreenEdge = 4;
            } else {
                initLandscapeGesturePosition();
                // Right-edge strip with x=2400, y=1080 and size 48: home covers y 356.4..723.6,
                // left covers 723.6..1080 and right covers 0..356.4, all from x=2352 to 2400. Left
                // sits lower on screen because of the rotation.
                if (mLandscapeGesturePosition == 1) {
                    mSwipeTouchRegion.top = y * GESTURE_AREA_FIRST_POINT_LANDSCAPE;
                    mSwipeTouchRegion.bottom = y * GESTURE_AREA_SECOND_POINT_LANDSCAPE;
                    mSwipeTouchRegion.left = x - vivoNavBarBottomGestureSize;
                    mLeftTouchRegion.top = y * GESTURE_AREA_SECOND_POINT_LANDSCAPE;
                    mLeftTouchRegion.bottom = y;
                    mLeftTouchRegion.left = x - vivoNavBarBottomGestureSize;
                    mRightTouchRegion.top = 0;
                    mRightTouchRegion.bottom = y * GESTURE_AREA_FIRST_POINT_LANDSCAPE;
                    mRightTouchRegion.left = x - vivoNavBarBottomGestureSize;
                    mLauncherSwipeTouchRegion.set(mSwipeTouchRegion);
                    mLauncherLeftTouchRegion.set(mLeftTouchRegion);
                    mLauncherRightTouchRegion.set(mRightTouchRegion);
                    // On a right-edge strip the launcher depth is measured inward from the right
                    // edge, not from the bottom.
                    mLauncherSwipeTouchRegion.left = mLauncherSwipeTouchRegion.right -
                            vivoLauncherBottomGestureSize;
                    mLauncherLeftTouchRegion.left = mLauncherLeftTouchRegion.right -
                            vivoLauncherBottomGestureSize;
                    mLauncherRightTouchRegion.left = mLauncherRightTouchRegion.right -
                            vivoLauncherBottomGestureSize;
                    mTouchScreenEdge = 2;
                } else if (mLandscapeGesturePosition != 2) {
                    mSwipeTouchRegion.top = y * GESTURE_AREA_FIRST_POINT_LANDSCAPE;
                    mSwipeTouchRegion.bottom = y * GESTURE_AREA_SECOND_POINT_LANDSCAPE;
                    if (rotation == Surface.ROTATION_90) {
                        mSwipeTouchRegion.left = x - vivoNavBarBottomGestureSize;
                        mLeftTouchRegion.left = x - vivoNavBarBottomGestureSize;
                        mRightTouchRegion.left = x - vivoNavBarBottomGestureSize;
                        mLeftTouchRegion.top = y * GESTURE_AREA_SECOND_POINT_LANDSCAPE;
                        mLeftTouchRegion.bottom = y;
                        mRightTouchRegion.top = 0;
                        mRightTouchRegion.bottom = y * GESTURE_AREA_FIRST_POINT_LANDSCAPE;
                        mLauncherSwipeTouchRegion.set(mSwipeTouchRegion);
                        mLauncherLeftTouchRegion.set(mLeftTouchRegion);
                        mLauncherRightTouchRegion.set(mRightTouchRegion);
                        mLauncherSwipeTouchRegion.left = mLauncherSwipeTouchRegion.right -
                                vivoLauncherBottomGestureSize;
                        mLauncherLeftTouchRegion.left = mLauncherLeftTouchRegion.right -
                                vivoLauncherBottomGestureSize;
                        mLauncherRightTouchRegion.left = mLauncherRightTouchRegion.right -
                                vivoLauncherBottomGestureSize;
                        mTouchScreenEdge = 2;
                    } else {
                        // Left-edge strip: only the right bounds are set, so each strip runs from
                        // x=0 to the nav depth. Left and right swap vertical halves compared with
                        // the right-edge case.
                        mSwipeTouchRegion.right = vivoNavBarBottomGestureSize;
                        mLeftTouchRegion.top = 0;
                        mLeftTouchRegion.bottom = y * GESTURE_AREA_FIRST_POINT_LANDSCAPE;
                        mLeftTouchRegion.right = vivoNavBarBottomGestureSize;
                        mRightTouchRegion.top = y * GESTURE_AREA_SECOND_POINT_LANDSCAPE;
                        mRightTouchRegion.bottom = y;
                        mRightTouchRegion.right = vivoNavBarBottomGestureSize;
                        mLauncherSwipeTouchRegion.set(mSwipeTouchRegion);
                        mLauncherLeftTouchRegion.set(mLeftTouchRegion);
                        mLauncherRightTouchRegion.set(mRightTouchRegion);
                        mLauncherSwipeTouchRegion.right = vivoLauncherBottomGestureSize;
                        mLauncherLeftTouchRegion.right = vivoLauncherBottomGestureSize;
                        mLauncherRightTouchRegion.right = vivoLauncherBottomGestureSize;
                        mTouchScreenEdge = 1;
                    }
                } else {
                    // Position 2 keeps a bottom strip even in landscape, so the horizontal thirds
                    // or narrow slices apply to the landscape width.
                    mSwipeTouchRegion.top = mSwipeTouchRegion.bottom - vivoNavBarBottomGestureSize;
                    mLeftTouchRegion.top = mLeftTouchRegion.bottom - vivoNavBarBottomGestureSize;
                    mRightTouchRegion.top = mRightTouchRegion.bottom - vivoNavBarBottomGestureSize;
                    // Narrow slices with x=2400: home spans 1008..1392, left 900..1008 and right
                    // 1392..1500. Left and right share borders with home, so the three slices are
                    // contiguous.
                    if (shrinkIndicator) {
                        mSwipeTouchRegion.left =
                                GAME_INDICATOR_TOUCH_AREA_THREE_SLICES_START_POINT * x;
                        mSwipeTouchRegion.right =
                                GAME_INDICATOR_TOUCH_AREA_THREE_SLICES_END_POINT * x;
                        mLeftTouchRegion.left = GAME_INDICATOR_TOUCH_AREA_ONE_SLICE_START_POINT * x;
                        mLeftTouchRegion.right = mSwipeTouchRegion.left;
                        mRightTouchRegion.left = mSwipeTouchRegion.right;
                        mRightTouchRegion.right = x * GAME_INDICATOR_TOUCH_AREA_ONE_SLICE_END_POINT;
                    } else {
                        mSwipeTouchRegion.left = x * GESTURE_AREA_FIRST_POINT;
                        mSwipeTouchRegion.right = x * GESTURE_AREA_SECOND_POINT;
                        mLeftTouchRegion.left = 0;
                        mLeftTouchRegion.right = x * GESTURE_AREA_FIRST_POINT;
                        mRightTouchRegion.left = x * GESTURE_AREA_SECOND_POINT;
                        mRightTouchRegion.right = x;
                    }
                    mLauncherSwipeTouchRegion.set(mSwipeTouchRegion);
                    mLauncherLeftTouchRegion.set(mLeftTouchRegion);
                    mLauncherRightTouchRegion.set(mRightTouchRegion);
                    mLauncherSwipeTouchRegion.top = mLauncherSwipeTouchRegion.bottom -
                            vivoLauncherBottomGestureSize;
                    mLauncherLeftTouchRegion.top = mLauncherLeftTouchRegion.bottom -
                            vivoLauncherBottomGestureSize;
                    mLauncherRightTouchRegion.top = mLauncherRightTouchRegion.bottom -
                            vivoLauncherBottomGestureSize;
                    mTouchScreenEdge = 4;
                }
            }
        } else {
            // Single-strip gesture modes: the home strip spans the full width unless the shrink
            // flag is set in landscape, where it narrows to 37.5%..62.5% of x.
            mSwipeTouchRegion.top = mSwipeTouchRegion.bottom - vivoNavBarBottomGestureSize;
            final int x = displayPoint.x;
            if (shrinkIndicator && (rotation == Surface.ROTATION_90
                    || rotation == Surface.ROTATION_270)) {
                mSwipeTouchRegion.left = GAME_INDICATOR_TOUCH_AREA_ONE_SLICE_START_POINT * x;
                mSwipeTouchRegion.right = GAME_INDICATOR_TOUCH_AREA_ONE_SLICE_END_POINT * x;
            }
            // Zero-width side rectangles count as empty, so the left and right hit tests always
            // return false in these modes.
            mLeftTouchRegion.left = mLeftTouchRegion.right = 0;
            mRightTouchRegion.left = mRightTouchRegion.right = 0;
            mLauncherSwipeTouchRegion.set(mSwipeTouchRegion);
            mLauncherLeftTouchRegion.set(mLeftTouchRegion);
            mLauncherRightTouchRegion.set(mRightTouchRegion);
            mLauncherSwipeTouchRegion.top = mLauncherSwipeTouchRegion.bottom -
                    vivoLauncherBottomGestureSize;
            mLauncherLeftTouchRegion.top = mLauncherLeftTouchRegion.bottom -
                    vivoLauncherBottomGestureSize;
            mLauncherRightTouchRegion.top = mLauncherRightTouchRegion.bottom -
                    vivoLauncherBottomGestureSize;
            mTouchScreenEdge = 4;
        }
        LogUtils.i(TAG, "initSwipeTouchRegion: " + " mSwipeTouchRegion = " +
                mSwipeTouchRegion + " ,mLeftTouchRegion = " + mLeftTouchRegion
                + " ,mRightTouchRegion = " + mRightTouchRegion + " ,mTouchScreenEdge = "
                + mTouchScreenEdge + " ,mLauncherSwipeTouchRegion = " +
                mLauncherSwipeTouchRegion + " ,mLauncherLeftTouchRegion = "
                + mLauncherLeftTouchRegion + " ,mLauncherRightTouchRegion = "
                + mLauncherRightTouchRegion);
    }

    /**
     * Clears only the rectangles whose init path might not rewrite them; both init paths reset the
     * launcher and navigation bar rectangles themselves.
     */
    private void resetAllRegion() {
        mQuadeTixRegion.setEmpty();
        mAssistantLeftRegion.setEmpty();
        mAssistantRightRegion.setEmpty();
        mSwipeTouchRegion.setEmpty();
        mLeftTouchRegion.setEmpty();
        mRightTouchRegion.setEmpty();
    }

    /**
     * Returns the live field, not a copy, so callers must not modify it, and it changes after the
     * next initTouchBounds.
     */
    public RectF getAssistantLeftRegion() {
        return mAssistantLeftRegion;
    }

    public RectF getAssistantRightRegion() {
        return mAssistantRightRegion;
    }

    public RectF getQuadeTixRegion() {
        return mQuadeTixRegion;
    }

    public RectF getLauncherLeftTouchRegion() {
        return mLauncherLeftTouchRegion;
    }

    public RectF getLauncherRightTouchRegion() {
        return mLauncherRightTouchRegion;
    }

    public RectF getLauncherSwipeTouchRegion() {
        return mLauncherSwipeTouchRegion;
    }

    public RectF getLeftTouchRegion() {
        return mLeftTouchRegion;
    }

    public RectF getNavibarTouchRegion() {
        return mNavibarTouchRegion;
    }

    public RectF getRightTouchRegion() {
        return mRightTouchRegion;
    }

    public RectF getSwipeTouchRegion() {
        return mSwipeTouchRegion;
    }

    /**
     * Reports the value chosen by the last rebuild; it stays at its initial 4 until a rebuild
     * changes it.
     */
    public int getTouchScreenEdge() {
        return mTouchScreenEdge;
    }

    /**
     * Rebuilds every rectangle for a new rotation or display size. It resets first, builds the
     * QuadeTix box in all modes, and then takes the gesture path or the button path. The assistant
     * corners are built only when FeatureUtils.isExport() is true, and otherwise stay empty.
     */
    public void initTouchBounds(int rotation, Point displayPoint) {
        resetAllRegion();
        initQuadeTixRegion(rotation, displayPoint);
        if (mMode.hasGestures) {
            initSwipeTouchRegion(rotation, displayPoint);
            if (FeatureUtils.isExport()) {
                initAssistantRegion(rotation, displayPoint);
            }
        } else {
            initNavibarTouchRegion(rotation, displayPoint);
        }
    }

    /**
     * Bounds are left-inclusive, right-exclusive and inclusive at top and bottom, the same
     * convention the isTouchIn* tests use. The empty check makes a cleared box reject every touch.
     */
    public boolean isQuadeTixArea(MotionEvent ev) {
        if (mQuadeTixRegion.isEmpty()) {
            return false;
        }
        return ev.getX() >= mQuadeTixRegion.left && ev.getX() < mQuadeTixRegion.right
                && ev.getY() >= mQuadeTixRegion.top && ev.getY() <= mQuadeTixRegion.bottom;
    }

    /**
     * Asks the up-slide service whether its gesture is active. The answer is false when the
     * service is null, and any exception from the call is printed and also reported as false.
     */
    public boolean isShrinkIndicator() {
        IUpSlideServiceForLauncher upSlideService = UpSlideServiceManager.getInstance()
                .getUpSlideService();
        if (upSlideService != null) {
            try {
                boolean result = upSlideService.isGestureActive();
                LogUtils.i(TAG, "isShrinkIndicator, result = " + result);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The launcherOnTop flag selects between the launcher-depth copy and the app-on-top strip. A
     * touch exactly on the right edge is outside, while one on the bottom edge is inside.
     */
    public boolean isTouchInHomeArea(MotionEvent ev, boolean launcherOnTop) {
        if (launcherOnTop) {
            if (mLauncherSwipeTouchRegion.isEmpty()) {
                return false;
            }
            return ev.getX() >= mLauncherSwipeTouchRegion.left &&
                    ev.getX() < mLauncherSwipeTouchRegion.right
                    && ev.getY() >= mLauncherSwipeTouchRegion.top &&
                    ev.getY() <= mLauncherSwipeTouchRegion.bottom;
        } else {
            if (mSwipeTouchRegion.isEmpty()) {
                return false;
            }
            return ev.getX() >= mSwipeTouchRegion.left &&
                    ev.getX() < mSwipeTouchRegion.right
                    && ev.getY() >= mSwipeTouchRegion.top && ev.getY() <= mSwipeTouchRegion.bottom;
        }
    }

    /**
     * Always false in single-strip gesture modes and in button mode, because those paths leave
     * this rectangle with zero width.
     */
    public boolean isTouchInLeftArea(MotionEvent ev, boolean launcherOnTop) {
        if (launcherOnTop) {
            if (mLauncherLeftTouchRegion.isEmpty()) {
                return false;
            }
            return ev.getX() >= mLauncherLeftTouchRegion.left &&
                    ev.getX() < mLauncherLeftTouchRegion.right
                    && ev.getY() >= mLauncherLeftTouchRegion.top &&
                    ev.getY() <= mLauncherLeftTouchRegion.bottom;
        } else {
            if (mLeftTouchRegion.isEmpty()) {
                return false;
            }
            return ev.getX() >= mLeftTouchRegion.left &&
                    ev.getX() < mLeftTouchRegion.right
                    && ev.getY() >= mLeftTouchRegion.top && ev.getY() <= mLeftTouchRegion.bottom;
        }
    }

    /**
     * Only meaningful after a button-mode rebuild; the gesture path zeroes this rectangle, so it
     * returns false there.
     */
    public boolean isTouchInNavibarArea(MotionEvent ev) {
        if (mNavibarTouchRegion.isEmpty()) {
            return false;
        }
        return ev.getX() >= mNavibarTouchRegion.left && ev.getX() < mNavibarTouchRegion.right
                && ev.getY() >= mNavibarTouchRegion.top && ev.getY() <= mNavibarTouchRegion.bottom;
    }

    /**
     * Mirrors isTouchInLeftArea; in landscape the rectangle may lie above or below the home strip,
     * depending on the edge chosen.
     */
    public boolean isTouchInRightArea(MotionEvent ev, boolean launcherOnTop) {
        if (launcherOnTop) {
            if (mLauncherRightTouchRegion.isEmpty()) {
                return false;
            }
            return ev.getX() >= mLauncherRightTouchRegion.left &&
                    ev.getX() < mLauncherRightTouchRegion.right
                    && ev.getY() >= mLauncherRightTouchRegion.top &&
                    ev.getY() <= mLauncherRightTouchRegion.bottom;
        } else {
            if (mRightTouchRegion.isEmpty()) {
                return false;
            }
            return ev.getX() >= mRightTouchRegion.left &&
                    ev.getX() < mRightTouchRegion.right
                    && ev.getY() >= mRightTouchRegion.top && ev.getY() <= mRightTouchRegion.bottom;
        }
    }

    /**
     * Stores the mode only; the rectangles keep their old layout until initTouchBounds is called
     * again.
     */
    public void onNavigationModeChanged(Mode mode) {
        mMode = mode;
    }

    /**
     * Posts the work to TouchInteractionService.BACKGROUND_EXECUTOR and returns at once, so the
     * region may be applied after this method returns. When isRestoreFullScreenRegion is true, it
     * builds no frame and passes null as the region.
     */
    public void setTouchRegionToInputManager(IBinder inputToken,
            boolean isRestoreFullScreenRegion) {
        LogUtils.i(TAG, "setTouchRegionToInputManager enter");
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The frame is computed on the executor thread, so it uses the physical size
                // current when the task runs, not when it was posted.
                Region touchRegion = null;
                if (!isRestoreFullScreenRegion) {
                    touchRegion = getInputTouchRegion();
                }
                LogUtils.i(TAG, "setTouchRegionToInputManager,touchRegion = " + touchRegion);
                InputManagerUtils.getInstance(mContext)
                        .setGesTureMonitorTouchRegion(inputToken, touchRegion);
            }
        });
    }
}
