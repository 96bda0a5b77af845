/*
 * Mirrors navigation-gesture settings from Settings.Secure and Settings.System into fields. They
 * are read in the constructor, and read again when ContentObservers on the main looper fire. The
 * integer navigation mode is resolved into a Mode, pushed to a NavigationTouchRegionHelper, and
 * sent to registered NavigationModeChangeListeners when it changes. Touch tests for the left,
 * right, home, assistant and navibar areas go to that helper. The helper's bounds are rebuilt from
 * display size and rotation after a mode change or a game-indicator change. The slice key order
 * and the left-bottom-corner setting decide which consumer type or corner function a gesture maps
 * to.
 */
package com.android.quickstep;

import app.gesture.GestureTracker;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.ResourceUtils;
import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doubleswipe.DoubleSwipeHelper;
import com.android.quickstep.doubleswipe.VivoProcessObserverHelper;
import com.evmerel.launcher2.Launcher;
import com.vivo.upslide.recents.aidl.IUpSlideServiceForLauncher;

import log2.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import launcher.upslide.UpSlideServiceManager;

import app.util3.LauncherUtilities;
import com.android.quickstep.vivo.VivoDisplayHelper;

/**
 * Caches the navigation mode and gesture settings and keeps them in sync with Settings.
 */
public class SysUINavigationMode {
    private static final String TAG = "SysUINavigationMode";

    /**
     * Shared instance built by MainThreadInitializedObject; the static getMode(Context) reads the
     * mode through it.
     */
    public static MainThreadInitializedObject<SysUINavigationMode> INSTANCE = new
            MainThreadInitializedObject<>(SysUINavigationMode::new);

    /**
     * Navigation modes, stored in the navigation_gesture_on setting as {@link #value}.
     */
    public static enum Mode {
        /**
         * value is the integer stored in navigation_gesture_on and matched by
         * initNavigationGestureOn, so a stored 1 gives NO_BUTTON_THREE_SLICES. hasGestures is
         * false only for THREE_BUTTONS.
         */
        THREE_BUTTONS(false, 0), NO_BUTTON_THREE_SLICES(true, 1), NO_BUTTON_ONE_SLICES(true, 2);

        public final boolean hasGestures;
        public final int value;

        Mode(boolean hasGestures, int value) {
            this.hasGestures = hasGestures;
            this.value = value;
        }
    }

    /**
     * When the observers trigger them, both callbacks run on the main looper, because every
     * observer posts to mHandler.
     */
    public interface NavigationModeChangeListener {
        void onNavigationModeChanged(Mode newMode);
        void onNavigationBottomGestureChanged();
    }

    /**
     * Values returned by getDownKeyIndex; HOME_KEY_INDEX is the same as the middle index.
     */
    public static final int KEY_INDEX_UNKNOWN = -1;
    public static final int KEY_INDEX_LEFT    = 0;
    public static final int KEY_INDEX_MIDDLE  = 1;
    public static final int KEY_INDEX_RIGHT   = 2;
    public static final int HOME_KEY_INDEX    = KEY_INDEX_MIDDLE;

    public static final int SCREEN_EDGE_UNKNOWN   = 0;
    public static final int SCREEN_EDGE_LEFT      = 1;
    public static final int SCREEN_EDGE_RIGHT     = 2;
    public static final int SCREEN_EDGE_TOP       = 3;
    public static final int SCREEN_EDGE_BOTTOM    = 4;

    /**
     * updateNavigationVibrateState reads with UNKNOWN as the default, so a missing setting does
     * not count as off. Only an explicit 0 turns vibration off.
     */
    public static final int NAVIGATION_VIBRATE_SWITCH_UNKNOWN = -1;
    public static final int NAVIGATION_VIBRATE_SWITCH_OFF = 0;
    public static final int NAVIGATION_VIBRATE_SWITCH_ON  = 1;

    /**
     * Null until the first initNavigationGestureOn call. It is volatile so that readers on any
     * thread see the latest write.
     */
    private volatile Mode mMode;

    public static Mode getMode(Context ctx) {
        return INSTANCE.get(ctx).getMode();
    }

    private final Context mContext;
    /**
     * All observers share this main-looper handler, so every onChange and listener dispatch from
     * settings runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /** 支持Quicktstep 切换应用特性 */
    private volatile boolean mSupportQuickSwitch = false;
    /** 体感手势是否开启 */
    private volatile boolean mInteractionOn = false;
    /**
     * Last gestureType applied by setTouchRegionToInputManager; 2 is written when the token is
     * null, so the next 0 or 1 is applied again.
     */
    private int mCurrentInputTouchState = 0;
    private NavigationTouchRegionHelper mNavigationTouchRegionHelper;

    /**
     * The default order splits into the three-element mGestureKeyCodes below.
     * setGestureSliceKeyOrder only accepts orders with that same number of keys.
     */
    private String  mGestureKeyOrder    = "recent;home_recent;back";
    private List<String> mGestureKeyCodes;
    
    /**
     * Raw value of systemui_upslide_merged_supported, where "true" and "false" select the panel.
     * initControlCenterPosition turns an empty value into "false", but the observer stores the new
     * value unchanged, including null.
     */
    private String mControlCenterPosition = "false";
    private String mLeftBottomCornerFunc = "side_none";
    /**
     * Read as 1 by isLandscapeGesturePositionRight and as 2 by isLandscapeVerticalGesture; the
     * navibar position is only refreshed by its getter.
     */
    private volatile int mLandscapeGesturePosition;
    private volatile int mLandscapeNavibarPosition;

    private boolean mIsNavigationVibrateOff;

    /**
     * Optional, and consulted only by canTriggerSwipeAction when
     * DoubleGestureFeatureOption.ENABLED is set.
     */
    private MultiTouchRegion mMultiTouchRegion;

    /**
     * Plain ArrayList with no locking; the observers iterate it on the main looper, and a listener
     * may be added twice.
     */
    private final List<NavigationModeChangeListener> mChangeListeners = new ArrayList<>();

    /**
     * The helper must exist before initializeMode, because initNavigationGestureOn pushes the
     * resolved mode into it. The observers are registered only after every field has its first
     * value.
     */
    public SysUINavigationMode(Context ctx) {
        mGestureKeyCodes = Arrays.asList("recent" , "home_recent" , "back");
        mContext = ctx;
        mNavigationTouchRegionHelper = new NavigationTouchRegionHelper(ctx, SysUINavigationMode.this);
        initializeMode();
        initInteractionState();
        updateNavigationVibrateState();
        initLandscapeGesturePosition();

        // Listen to any navigation mode change
        ContentObserver navigationModeChangeObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                // Saved first because initNavigationGestureOn overwrites mMode.
                final Mode oldMode = mMode;
                initNavigationGestureOn();
                LogUtils.d(TAG, "NAVIGATION_GESTURE_ON" + " oldMode = " + oldMode + ", mMode = " + mMode);
                // Listeners and touch bounds are touched only on a real mode change. The helper
                // has already received the mode from initNavigationGestureOn and gets it again in
                // dispatchModeChange.
                if (mMode != oldMode) {
                    dispatchModeChange();

                    // 模式切换后按当前屏幕尺寸和旋转方向重新计算触控分区
                    VivoDisplayHelper displayHelper = VivoDisplayHelper.get(mContext);
                    Point mRealDisplaySize = displayHelper.getRealSize();
                    int mDisplayRotaion = displayHelper.getDisplayRotaion();

                    // Rebuilds the touch regions for the new mode using the current real display
                    // size and rotation.
                    initTouchBounds(mDisplayRotaion, mRealDisplaySize);
                }
            }
        };
        ctx.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("navigation_gesture_on"),
                false, navigationModeChangeObserver);

        // Listen to the quick switch app setting change
        ContentObserver navigationStateChangeObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                // Runs the whole initializeMode, which already calls initQuickSwitchApp, so the
                // quick-switch setting is read twice here.
                initializeMode();
                initQuickSwitchApp();
            }
        };
        ctx.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("navigation_sliding_switch_app"),
                false, navigationStateChangeObserver);

        ContentObserver landscapeGesturePositionObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                initLandscapeGesturePosition();
            }
        };
        ctx.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("real_landscape_gesture_position"),
                false, landscapeGesturePositionObserver);

        ContentObserver gestureControlObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                initInteractionState();
            }
        };
        ctx.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("vivo_interaction_gesture_enabled"),
                false, gestureControlObserver);

        ContentObserver gestureOrderObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                handleGestureOrderChanged();
            }
        };
        ctx.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("navigation_gesture_slice_order"),
                false, gestureOrderObserver);

        // This observer uses the main handler, so its onChange runs on the main looper, where the
        // field and the listener list it touches are also used.
        ContentObserver controlCenterPositionObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // This setting lives in Settings.System, unlike the Secure keys used by the other
                // observers.
                String newValue = Settings.System.getString(mContext.getContentResolver(), "systemui_upslide_merged_supported");
                // TextUtils.equals treats two nulls as equal, so listeners hear only about real
                // changes.
                if (!TextUtils.equals(newValue, mControlCenterPosition)) {
                    mControlCenterPosition = newValue;
                    for (NavigationModeChangeListener listener : mChangeListeners) {
                        listener.onNavigationBottomGestureChanged();
                    }
                }
                LogUtils.i(TAG, "mControlCenterPositionObserver: mControlCenterPosition = " + mControlCenterPosition);
            }
        };
        // Unlike the others, this registration passes true for notifyForDescendants.
        ctx.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("systemui_upslide_merged_supported"), true, controlCenterPositionObserver);

        ContentObserver leftBottomCornerFuncObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                handleLeftBottomCornerFuncChanged();
            }
        };
        ctx.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("navigation_gesture_left_bottom_corner_side"),
                false, leftBottomCornerFuncObserver);

        ContentObserver navigationVibrateObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                updateNavigationVibrateState();
            }
        };
        ctx.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("navigation_vibrate"),
                false, navigationVibrateObserver);
    }

    /**
     * A missing setting reads as 0, giving THREE_BUTTONS. A value such as 5 matches no Mode: on
     * the first call mMode is still null and falls back to NO_BUTTON_ONE_SLICES, while on later
     * calls the previous mode is kept.
     */
    private void initNavigationGestureOn() {
        int modeInt = Settings.Secure.getInt(
                mContext.getContentResolver(), "navigation_gesture_on", 0);
        LogUtils.i(TAG, "initializeMode: modeInt=" + modeInt);
        for (Mode mode : Mode.values()) {
            if (mode.value == modeInt) {
                mMode = mode;
            }
        }
        if (mMode == null) {
            mMode = Mode.NO_BUTTON_ONE_SLICES;
        }
        if (mNavigationTouchRegionHelper != null) {
            mNavigationTouchRegionHelper.onNavigationModeChanged(mMode);
        }
    }

    private void initQuickSwitchApp() {
        // Only a stored value of exactly 1 enables quick switching; a missing setting reads as 0.
        boolean supportQuickSwitch = (Settings.Secure.getInt(mContext.getContentResolver(), "navigation_sliding_switch_app", 0) == 1);
        mSupportQuickSwitch = supportQuickSwitch;
        LogUtils.i(TAG, "initializeMode: supportQuickSwitch=" + supportQuickSwitch);
    }

    /**
     * Called from the constructor and the quick-switch observer. It refreshes the mode, quick
     * switch, slice order, control-center position and corner function in that order.
     */
    private void initializeMode() {
        initNavigationGestureOn();
        initQuickSwitchApp();
        handleGestureOrderChanged();
        initControlCenterPosition();
        handleLeftBottomCornerFuncChanged();

        // 确保进程观察者已创建
        VivoProcessObserverHelper.getInstance();
    }

    private void initControlCenterPosition() {
        mControlCenterPosition = Settings.System.getString(mContext.getContentResolver(), "systemui_upslide_merged_supported");
        if (TextUtils.isEmpty(mControlCenterPosition)) {
            mControlCenterPosition = "false";
        }
    }

    /**
     * A missing or empty value defaults to side_small_window or side_app_lib, depending on
     * LauncherUtilities.isFirstRom13Project(). Listeners run only when the value changes, and
     * during construction the list is still empty.
     */
    private void handleLeftBottomCornerFuncChanged() {
        String newValue = Settings.Secure.getString(mContext.getContentResolver(), "navigation_gesture_left_bottom_corner_side");
        if (TextUtils.isEmpty(newValue)) {
            newValue = LauncherUtilities.isFirstRom13Project() ? "side_small_window" : "side_app_lib";
        }
        if (!TextUtils.equals(mLeftBottomCornerFunc, newValue)) {
            mLeftBottomCornerFunc = newValue;
            for (NavigationModeChangeListener listener : mChangeListeners) {
                listener.onNavigationBottomGestureChanged();
            }
        }
    }

    /**
     * A null value from Settings reaches setGestureSliceKeyOrder, where splitting it throws and
     * the exception is caught, so the old order stays.
     */
    private void handleGestureOrderChanged() {
        String order = Settings.Secure.getString(mContext.getContentResolver(), "navigation_gesture_slice_order");
        setGestureSliceKeyOrder(order);
        LogUtils.i(TAG, "handleGestureOrderChanged: gestureOrder = " + order);
    }

    /**
     * True only in one-slice gesture mode with the sliding-switch setting on.
     */
    public boolean isSlideSwitchAppOn() {
        return isOneSlicesGestureMode() && mSupportQuickSwitch;
    }

    public boolean supportQuickSwitch() {
        return mSupportQuickSwitch;
    }

    private void dispatchModeChange() {
        if (mNavigationTouchRegionHelper != null) {
            mNavigationTouchRegionHelper.onNavigationModeChanged(mMode);
        }
        for (NavigationModeChangeListener listener : mChangeListeners) {
            listener.onNavigationModeChanged(mMode);
        }
    }

    public boolean isGestureMode() {
        return isOneSlicesGestureMode() || isThreeSlicesGestureMode();
    }

    public boolean isOneSlicesGestureMode() {
        return mMode == Mode.NO_BUTTON_ONE_SLICES;
    }

    public boolean isThreeSlicesGestureMode() {
        return mMode == Mode.NO_BUTTON_THREE_SLICES;
    }

    public boolean isNavibarMode() {
        return mMode == Mode.THREE_BUTTONS;
    }

    public Mode getMode() {
        return mMode;
    }

    /**
     * Returns the current mode so the caller can sync right away without waiting for a callback.
     */
    public Mode addModeChangeListener(NavigationModeChangeListener listener) {
        mChangeListeners.add(listener);
        return mMode;
    }

    public void removeModeChangeListener(NavigationModeChangeListener listener) {
        mChangeListeners.remove(listener);
    }

    public RectF getLeftTouchRegion() {
        return mNavigationTouchRegionHelper.getLeftTouchRegion();
    }

    public RectF getRightTouchRegion() {
        return mNavigationTouchRegionHelper.getRightTouchRegion();
    }

    public RectF getSwipeTouchRegion() {
        return mNavigationTouchRegionHelper.getSwipeTouchRegion();
    }

    public void setMultiTouchRegion(MultiTouchRegion multiTouchRegion) {
        mMultiTouchRegion = multiTouchRegion;
    }

    /**
     * True if the touch point falls in either assistant region supplied by the helper.
     */
    public boolean canTriggerAssistantAction(MotionEvent ev) {
        return mNavigationTouchRegionHelper.getAssistantLeftRegion().contains(ev.getX(), ev.getY())||
                mNavigationTouchRegionHelper.getAssistantRightRegion().contains(ev.getX(), ev.getY());
    }

    public boolean canTriggerBottomAction(MotionEvent ev, boolean calculateWhenHide) {
        return mNavigationTouchRegionHelper.isTouchInLeftArea(ev, calculateWhenHide) ||
                mNavigationTouchRegionHelper.isTouchInRightArea(ev, calculateWhenHide);
    }

    public boolean canTriggerQuadeTixAction(MotionEvent ev) {
        return mNavigationTouchRegionHelper.isQuadeTixArea(ev);
    }

    /**
     * Uses the same area test as canTriggerQuadeTixAction.
     */
    public boolean canTriggerSmallWindowAction(MotionEvent ev) {
        return mNavigationTouchRegionHelper.isQuadeTixArea(ev);
    }

    /**
     * Checks run in order: a multi-touch region that accepts the event wins. Next, one that asks
     * to ignore the event blocks it. Otherwise the helper's home-area test decides.
     */
    public boolean canTriggerSwipeAction(MotionEvent ev, boolean calculateWhenHide) {
        if (DoubleGestureFeatureOption.ENABLED) {
            if (mMultiTouchRegion != null && mMultiTouchRegion.canTriggerSwipeAction(ev)) {
                // 多指触控区域可直接触发滑动
                return true;
            }
            // 由多指触控区域决定是否忽略本次滑动
            if (mMultiTouchRegion != null && mMultiTouchRegion.shouldIgnoreSwipeAction(ev)) {
                LogUtils.i(TAG, "DG.shouldIgnoreSwipeAction - ignore swipe action");
                return false;
            }
        }

        return mNavigationTouchRegionHelper.isTouchInHomeArea(ev, calculateWhenHide);
    }

    public boolean canTriggerNavibarAction(MotionEvent ev) {
        // Needs three-button mode and a touch in either the navibar area or the corner area.
        return isNavibarMode() && (mNavigationTouchRegionHelper.isTouchInNavibarArea(ev) || mNavigationTouchRegionHelper.isQuadeTixArea(ev));
    }

    /**
     * Recreates the helper if it is missing, then passes the rotation and real size to it.
     */
    public void initTouchBounds(int rotation, Point realSize) {
        if (mNavigationTouchRegionHelper == null) {
            mNavigationTouchRegionHelper = new NavigationTouchRegionHelper(
                    mContext, SysUINavigationMode.this);
        }
        mNavigationTouchRegionHelper.initTouchBounds(rotation, realSize);
    }

    public int getTouchScreenEdge() {
        return mNavigationTouchRegionHelper.getTouchScreenEdge();
    }

    /**
     * Checks left, then home, then right, so if regions overlap the first match wins; a touch
     * outside all three gives KEY_INDEX_UNKNOWN.
     */
    public int getDownKeyIndex(MotionEvent ev, boolean calculateWhenHide) {
        if (mNavigationTouchRegionHelper.isTouchInLeftArea(ev, calculateWhenHide)) {
            return KEY_INDEX_LEFT;
        }
        if (mNavigationTouchRegionHelper.isTouchInHomeArea(ev, calculateWhenHide)) {
            return KEY_INDEX_MIDDLE;
        }
        if (mNavigationTouchRegionHelper.isTouchInRightArea(ev, calculateWhenHide)) {
            return KEY_INDEX_RIGHT;
        }
        return KEY_INDEX_UNKNOWN;
    }

    /**
     * 判断手势起点是否位于底部导航手势区域内
     */
    public boolean isInGestureNavigationArea(GestureTracker gestureTracker) {
        // False when there is no Launcher or no drag layer. Otherwise, with a layer height of 2400
        // and a gesture size of 100, posY is 2300. A start y of 2350 gives true, while exactly
        // 2300 gives false because the test is strict.
        Launcher launcher = Launcher.getInstance();
        boolean flag1 = false;
        if (launcher != null && Launcher.getInstance().getDragLayer() != null) {
            View dragLay = Launcher.getInstance().getDragLayer();
            int dragLayWidth = dragLay.getWidth();
            int dragLayHeight = dragLay.getHeight();
            GestureTracker.GesturePoint startPos = gestureTracker.getStartPoint();
            int navigationHeight = ResourceUtils.getVivoNavBarBottomGestureSize(Launcher.getInstance());
            int posY = dragLayHeight - navigationHeight;
            flag1 = startPos.y > posY;
            Logger.debug(TAG, "isInGestureNavigationArea, dragLayerWidth " + dragLayWidth
                    + "; dragLayHeight " + dragLayHeight
                    + "; startPos " + startPos + "; navigationHeight " + navigationHeight
                    + "; posY " + posY);
        }
        Logger.debug(TAG, "isInGestureNavigationArea, mSwipeTouchRegion " + mNavigationTouchRegionHelper.getSwipeTouchRegion()
                + "; gesture info " + gestureTracker + "; " + flag1);
        return flag1;
    }


    /**
     * The showing flag is not read; the bounds are rebuilt from the current display size and
     * rotation either way.
     */
    public void onGameIndicatorStateChanged(boolean showing) {
        VivoDisplayHelper displayHelper = VivoDisplayHelper.get(mContext);
        Point mRealDisplaySize = displayHelper.getRealSize();
        int mDisplayRotaion = displayHelper.getDisplayRotaion();
        this.initTouchBounds(mDisplayRotaion, mRealDisplaySize);
    }

    public boolean isTouchInLeftArea(MotionEvent ev, boolean calculateWhenHide) {
        return mNavigationTouchRegionHelper.isTouchInLeftArea(ev, calculateWhenHide);
    }

    public boolean isTouchInRightArea(MotionEvent ev, boolean calculateWhenHide) {
        return mNavigationTouchRegionHelper.isTouchInRightArea(ev, calculateWhenHide);
    }

    public boolean isLandscapeVerticalGesture() {
        // One-slice mode always counts as vertical; other modes count as vertical only when the
        // landscape position is 2.
        return mMode == Mode.NO_BUTTON_ONE_SLICES || mLandscapeGesturePosition == 2;
    }

    public boolean isLandscapeGesturePositionRight() {
        return mMode == Mode.NO_BUTTON_THREE_SLICES && mLandscapeGesturePosition == 1;
    }

    /**
     * Applies a region only when gestureType changes, so a second call with 0 does nothing. A null
     * token sets the state to 2, so the next 0 or 1 is applied again. Types other than 0 and 1 are
     * recorded, but no region is applied.
     */
    public void setTouchRegionToInputManager(IBinder gestureToken, int gestureType) {
        if (gestureToken != null) {
            if (mCurrentInputTouchState != gestureType) {
                mCurrentInputTouchState = gestureType;
                if (gestureType == 0) {
                    mNavigationTouchRegionHelper.setTouchRegionToInputManager(gestureToken, true);
                } else if (gestureType == 1) {
                    mNavigationTouchRegionHelper.setTouchRegionToInputManager(gestureToken, false);
                }
            }
        } else {
            mCurrentInputTouchState = 2;
        }
    }

    private void initLandscapeGesturePosition() {
        mLandscapeGesturePosition = Settings.Secure.getInt(mContext.getContentResolver(), "real_landscape_gesture_position", 0);
    }

    private void initLandscapeNavibarPosition() {
        mLandscapeNavibarPosition = Settings.Secure.getInt(mContext.getContentResolver(), "nav_bar_landscape_position", 0);
    }

    /**
     * Reads the setting on every call because nav_bar_landscape_position has no observer.
     */
    public int getLandscapeNavibarPosition() {
        initLandscapeNavibarPosition();
        return mLandscapeNavibarPosition;
    }

    /**
     * Re-reads the setting on every call, on top of the observer updates.
     */
    public int getLandscapeGesturePosition() {
        initLandscapeGesturePosition();
        return mLandscapeGesturePosition;
    }

    private void initInteractionState() {
        mInteractionOn = Settings.Secure.getInt(mContext.getContentResolver(),
                "vivo_interaction_gesture_enabled", 0) == 1;
        LogUtils.i(TAG, "initInteractionState: " + mInteractionOn);
    }

    public boolean isInteractionOn() {
        return mInteractionOn;
    }

    public boolean isDoubleSwipeTipShowing() {
        return DoubleSwipeHelper.getInstance(mContext).isDoubleSwipeTipShowing();
    }   

    /**
     * For example, "back;home_recent;recent" has three keys and replaces the list. "recent;back"
     * has two keys and is rejected, so the old order stays. A null order throws when split, the
     * exception is caught, and nothing changes.
     */
    public void setGestureSliceKeyOrder(String order) {
        LogUtils.i(TAG, "setGestureSliceKeyOrder >> order = " + order);
        if (!TextUtils.equals(mGestureKeyOrder, order) || mGestureKeyCodes == null) {
            try {
                String[] keys = order.split(";");
                if (keys.length != mGestureKeyCodes.size()) {
                    return;
                }
                mGestureKeyOrder = order;
                mGestureKeyCodes = Arrays.asList(keys);
            } catch (Exception e) {
                LogUtils.i(TAG, "setNavBarKeysOrder >> Resolving the order occurs errors.");
            }
        }
    }

    /**
     * Returns canSlideTo's answer for the flag, and false when the service is unavailable or the
     * call throws.
     */
    public boolean isGestureDisabled(int flag) {
        IUpSlideServiceForLauncher service = UpSlideServiceManager.getInstance().getUpSlideService();
        if (service != null) {
            try {
                boolean isLocked = service.canSlideTo(flag);
                LogUtils.i(TAG, "isGestureDisabled, flag = " + flag);
                return isLocked;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * side_app_lib and side_small_window are the two corner functions tested; the defaulting in
     * handleLeftBottomCornerFuncChanged picks one of them.
     */
    public boolean isQuadeTixEnabled() {
        return "side_app_lib".equals(mLeftBottomCornerFunc);
    }

    public boolean isSmallWindowEnabled() {
        return "side_small_window".equals(mLeftBottomCornerFunc);
    }

    public boolean isControlCenterOnNotificationPanel() {
        return TextUtils.equals(mControlCenterPosition, "true");
    }

    /**
     * Matches only the exact string "false", so a null value stored by the observer makes both
     * panel checks return false.
     */
    public boolean isControlCenterOnIndependentPanel() {
        LogUtils.i(TAG, "isControlCenterOnIndependentPanel " + mControlCenterPosition);
        return TextUtils.equals(mControlCenterPosition, "false");
    }

    /**
     * position indexes mGestureKeyCodes, and an index outside its size throws. With the default
     * order, position 0 is "recent" and returns 2048, while position 1 is "home_recent", which
     * falls to the default and returns 1.
     */
    public int getConsumerTypeForPosition(int position) {
        String gesture = mGestureKeyCodes.get(position);
        switch (gesture) {
            case "control_center":
                return getControlConsumerType();
            case "recent":
                return 2048;
            case "back":
                return 16384;
            default:
                return 1;
        }
    }

    /**
     * Returns 32768 only when the value is exactly "false"; "true", null and any other value
     * return 65536.
     */
    private int getControlConsumerType() {
        return isControlCenterOnIndependentPanel() ?
                32768 :
                65536;
    }

    public boolean isNavigationVibrateOff() {
        return mIsNavigationVibrateOff;
    }

    /**
     * Runs in the constructor and from the navigation_vibrate observer.
     */
    public void updateNavigationVibrateState() {
        mIsNavigationVibrateOff = Settings.Secure.getInt(mContext.getContentResolver(),
                "navigation_vibrate", NAVIGATION_VIBRATE_SWITCH_UNKNOWN) == NAVIGATION_VIBRATE_SWITCH_OFF;
        LogUtils.i(TAG, "updateNavigationVibrateState: off = " + mIsNavigationVibrateOff);
    }

    /**
     * Supplied through setMultiTouchRegion and consulted only by canTriggerSwipeAction.
     */
    public interface MultiTouchRegion {
        boolean canTriggerSwipeAction(MotionEvent ev);
        boolean shouldIgnoreSwipeAction(MotionEvent ev);
    }
}
