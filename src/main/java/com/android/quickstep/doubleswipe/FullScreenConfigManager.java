/*
 * Decides whether landscape full-screen apps need a double swipe instead of a single one, and
 * pushes the resulting "gesture active" state to the service manager singleton. Inputs come from
 * secure and system settings watched by a content observer, a full-screen flag observer, display
 * rotation callbacks, and callers reporting docked-stack, tip and app-list changes. Rotation,
 * full-screen and docked-stack changes queue MSG_DOUBLE_SWIPE_CHANGED on a main-looper handler,
 * whose updateDoubleSwipe recomputes mNeedDoubleSwipe. Game mode and tip changes call
 * updateGestureActive directly. The handler and both content observers all run on the main thread.
 */
package com.android.quickstep.doubleswipe;

import static com.android.launcher3.util.LogUtils.d;
import static com.android.launcher3.util.LogUtils.i;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Surface;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.VivoDisplayHelper;

import java.util.ArrayList;
import java.util.List;

import launcher.upslide.UpSlideServiceManager;

public class FullScreenConfigManager {
    private static final String TAG = "FullScreenConfigManager";

    private static final float GESTURE_AREA_LANDSCAPE_BLANK_SIZE_ONEVIEW = 0.16F;
    private static final float GESTURE_AREA_LANDSCAPE_BLANK_SIZE_THREEVIEW = 0.29F;

    private static final String POWER_SAVER_AUTO_NIGHT = "power_save_auto_night";
    private static final String NAVIGATION_GESTURE_TYPE = "navigation_gesture_on";
    /**
     * Values of the navigation_gesture_on secure setting: 0 means the navigation bar, 1 three
     * slices, 2 one slice; -1 is used locally when the setting is absent.
     */
    private static final int NAVIGATION_GESTURE_TYPE_NAVIGATION_BAR = 0;
    private static final int NAVIGATION_GESTURE_TYPE_THREE_SLICES = 1;
    private static final int NAVIGATION_GESTURE_TYPE_ONE_SLICE = NAVIGATION_GESTURE_TYPE_THREE_SLICES + 1;
    private static final int NAVIGATION_GESTURE_TYPE_UNKNOWN = -1;

    private static final String NAVIGATION_LANDSCREEN_DSLIDE_ONE_SLICE = "navigation_landscreen_dslide_one_slide";
    private static final String NAVIGATION_LANDSCREEN_DSLIDE_THREE_SLICES = "navigation_landscreen_dslide_three_slices";
    private static final int NAVIGATION_LANDSCREEN_DSLIDE_ON = 1;
    private static final int NAVIGATION_LANDSCREEN_DSLIDE_OFF = 0;

    private static final int ON = 1;
    private static final int OFF = 0;
    private static final int MSG_DOUBLE_SWIPE_CHANGED = 1001;
    private boolean mIsCurrentInGame = false;
    private boolean mDoubleSwipeTipShowing = false;
    private boolean mPowerSaverAutoNight = false;
    private int mRotation = Surface.ROTATION_0;
    private boolean mIsFullScreen = false;
    private boolean mIsAntiMisoperationOn = true;
    private boolean mNeedDoubleSwipe = false;
    private List<String> mDoubleSwipeAppList = new ArrayList<>();
    private int mLandscreenDSlideOneSlice = NAVIGATION_LANDSCREEN_DSLIDE_ON;
    private int mLandScreenDSlideThreeSlices = NAVIGATION_LANDSCREEN_DSLIDE_OFF;
    private boolean mDockedStackExists;
    private FullScreenFlagObserver mFullScreenFlagObserver;
    private int mNavigationType;

    /**
     * Main-looper handler shared by the observers, so settings callbacks and double-swipe
     * recomputes run on one thread and cannot interleave.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DOUBLE_SWIPE_CHANGED:
                    updateDoubleSwipe();
                    break;
            }
        }
    };

    private Context mContext;

    private FullScreenConfigObserver mContentObserver;
    private ContentResolver mContentResolver;

    //白名单
    private static final List<String> sNoPreventAccidentSystemApplist = new ArrayList<>();

    static {
        // A foreground package listed here never gets double swipe, even when it is also in
        // mDoubleSwipeAppList.
        sNoPreventAccidentSystemApplist.add("com.vivo.browser");
        sNoPreventAccidentSystemApplist.add("com.android.bbkmusic");
        sNoPreventAccidentSystemApplist.add("com.android.bbkcalculator");
        sNoPreventAccidentSystemApplist.add("com.vivo.gallery");
        sNoPreventAccidentSystemApplist.add("com.android.VideoPlayer");
        sNoPreventAccidentSystemApplist.add("com.vivo.mirafen");
        sNoPreventAccidentSystemApplist.add("com.google.android.gm");
        sNoPreventAccidentSystemApplist.add("com.google.android.apps.youtube.music");
        sNoPreventAccidentSystemApplist.add("com.google.android.apps.maps");
        sNoPreventAccidentSystemApplist.add("com.google.android.youtube");
        sNoPreventAccidentSystemApplist.add("com.android.chrome");
        sNoPreventAccidentSystemApplist.add("com.google.android.googlequicksearchbox");
        sNoPreventAccidentSystemApplist.add("com.vivo.upslide");
        sNoPreventAccidentSystemApplist.add("com.evmerel.launcher2");
        sNoPreventAccidentSystemApplist.add("com.android.camera");
    }

    /**
     * Registers every observer and reads the initial settings during construction, so the context
     * must be usable at this point.
     */
    public FullScreenConfigManager(Context context) {
        this.mContext = context;
        init();
    }

    /**
     * Any value other than 1, including a missing setting (default 0), leaves power-save auto
     * night off.
     */
    private void getPowerSaverAuto() {
        mPowerSaverAutoNight = Settings.System.getInt(mContext.getContentResolver(), POWER_SAVER_AUTO_NIGHT, OFF) == ON;
        LogUtils.i(TAG, "handlePowerSaverAutoChange: mPowerSaverAutoNight = " + mPowerSaverAutoNight);
    }

    /**
     * Game mode only affects getGestureActive, so the service is re-notified right away without
     * recomputing mNeedDoubleSwipe.
     */
    private void handleCurrectInGameChanged() {
        mIsCurrentInGame = getIsCurrectInGameValue(mContext) == ON;
        LogUtils.i(TAG, "handleCurrectInGameChanged: mIsCurrentInGame = " + mIsCurrentInGame);
        updateGestureActive();
    }

    /**
     * A missing setting gives -1 here, which matches neither the navigation-bar type nor either
     * slice type, so isLandScreenDSlide and updateDoubleSwipe both end up false.
     */
    private void handleNavigationGestureChanged() {
        mNavigationType = getNavigationGestureType(mContext, NAVIGATION_GESTURE_TYPE_UNKNOWN);
    }

    /**
     * During init the read happens synchronously on the caller's thread. On a settings change it
     * is moved to the background executor, so isPowerSaverAutoNight may briefly return the old
     * value.
     */
    private void handlePowerSaverAutoChange(boolean init) {
        if (init) {
            getPowerSaverAuto();
        } else {
            TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> getPowerSaverAuto());
        }
    }

    /**
     * Dispatches each watched settings URI to its handler. It is built with mHandler, so callbacks
     * arrive on the main thread.
     */
    public class FullScreenConfigObserver extends ContentObserver {

        public FullScreenConfigObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The one-argument callback carries no URI, so forwarding with null makes it a no-op;
            // only URI-bearing callbacks are acted on.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri == null) {
                return;
            }

            super.onChange(selfChange, uri);

            // Each branch compares against a freshly built settings URI. A URI not registered in
            // init matches no branch and is ignored.
            if (uri.equals(Settings.Secure.getUriFor(NAVIGATION_LANDSCREEN_DSLIDE_ONE_SLICE))) {
                handleLandScreenDSlideOneSliceChanged();
            } else if (uri.equals(Settings.Secure.getUriFor(NAVIGATION_LANDSCREEN_DSLIDE_THREE_SLICES))) {
                handleLandScreenDSlideThreeSlicesChanged();
            } else if (uri.equals(Settings.Secure.getUriFor(NAVIGATION_GESTURE_TYPE))) {
                handleNavigationGestureChanged();
            } else if (uri.equals(Settings.System.getUriFor("is_game_mode"))) {
                handleCurrectInGameChanged();
            } else if (uri.equals(Settings.System.getUriFor(POWER_SAVER_AUTO_NIGHT))) {
                handlePowerSaverAutoChange(false);
            }

        }
    }

    private void handleLandScreenDSlideOneSliceChanged() {
        mLandscreenDSlideOneSlice = getLandScreenDSlideOneSlice(mContext);
        LogUtils.i(TAG, "handleLandScreenDSlideOneSliceChanged: mLandscreenDSlideOneSlice = " + mLandscreenDSlideOneSlice);
    }

    private void handleLandScreenDSlideThreeSlicesChanged() {
        mLandScreenDSlideThreeSlices = getLandScreenDSlideThreeSlices(mContext);
        LogUtils.i(TAG, "handleLandScreenDSlideThreeSlicesChanged: mLandScreenDSlideThreeSlices = " + mLandScreenDSlideThreeSlices);
    }

    private void init() {
        updateAntiMisoperationState();
        // The initial onChange runs before registerObserver, so it updates only the flag
        // observer's own cache; mIsFullScreen here stays false until the flag next changes.
        mFullScreenFlagObserver = new FullScreenFlagObserver(mHandler, mContext);
        mFullScreenFlagObserver.startObserving();
        mFullScreenFlagObserver.onChange(false);
        // Flag changes are re-posted to mHandler, so updateFullScreenState always runs on the main
        // thread, whichever thread delivered the change.
        mFullScreenFlagObserver.registerObserver(isFullScreen -> mHandler.post(() -> updateFullScreenState(isFullScreen)));
        mContentResolver = mContext.getContentResolver();
        mContentObserver = new FullScreenConfigObserver(mHandler);
        // The false argument registers exact URIs only, without descendants.
        mContentResolver.registerContentObserver(Settings.Secure.getUriFor(
                NAVIGATION_LANDSCREEN_DSLIDE_ONE_SLICE), false, mContentObserver);
        mContentResolver.registerContentObserver(Settings.Secure.getUriFor(
                NAVIGATION_LANDSCREEN_DSLIDE_THREE_SLICES), false, mContentObserver);
        mContentResolver.registerContentObserver(Settings.Secure.getUriFor(
                NAVIGATION_GESTURE_TYPE), false, mContentObserver);
        mContentResolver.registerContentObserver(Settings.System.getUriFor(
                "is_game_mode"), false, mContentObserver);
        mContentResolver.registerContentObserver(Settings.System.getUriFor(
                POWER_SAVER_AUTO_NIGHT), false, mContentObserver);

        VivoDisplayHelper.get(mContext).register(new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {

            }

            @Override
            public void onDisplayChanged(int displayId) {
                // Any display change re-reads the rotation; onRotationChanged ignores it when the
                // value is the same.
                onRotationChanged(VivoDisplayHelper.get(mContext).getDisplayRotaion());
            }

            @Override
            public void onDisplayRemoved(int displayId) {

            }
        });

        // The initial rotation read queues a recompute only if it differs from ROTATION_0, the
        // field's starting value.
        onRotationChanged(VivoDisplayHelper.get(mContext).getDisplayRotaion());
        handleLandScreenDSlideOneSliceChanged();
        handleLandScreenDSlideThreeSlicesChanged();
        handleNavigationGestureChanged();
        handlePowerSaverAutoChange(true);
    }

    /**
     * Recomputed from live settings on every call rather than from the cached slice fields.
     */
    private void updateAntiMisoperationState() {
        mIsAntiMisoperationOn = isLandScreenDSlide();
        if (LogUtils.sDebug) {
            d(TAG, "updateAntiMisoperationState, mIsAntiMisoperationOn = " + mIsAntiMisoperationOn);
        }
    }

    /**
     * Runs only from MSG_DOUBLE_SWIPE_CHANGED, so it always runs on the main thread.
     */
    private void updateDoubleSwipe() {
        i(TAG, "[double_swipe]updateDoubleSwipe, "
                + " ,mIsFullScreen = " + mIsFullScreen
                + " ,mRotation = " + mRotation
                + " ,mDockedStackExists = " + mDockedStackExists
                + " ,ForegroundAppName = " + getForegroundAppName()
                + " ,mNavigationType = " + mNavigationType
        );
        // All seven conditions must hold. Example: rotation 90, full screen, no docked stack,
        // foreground app in the app list but not in the whitelist, navigation type 2 with the
        // one-slice setting at 1 gives ret = true. Navigation type 0 or -1 gives false.
        boolean ret = isAntiMisoperationOn()
                && isAppInDoubleSwipeList()
                && mIsFullScreen
                && isLandscape()
                && !mDockedStackExists
                && !sNoPreventAccidentSystemApplist.contains(getForegroundAppName())
                && !(isNavigationBarUsed());
        i(TAG, "[double_swipe]updateDoubleSwipe, ret = " + ret + ", mNeedDoubleSwipe = " + mNeedDoubleSwipe);
        // The service is notified only when the decision flips, which avoids redundant
        // setGestureActive calls.
        if (mNeedDoubleSwipe != ret) {
            mNeedDoubleSwipe = ret;
            updateGestureActive();
        }
    }

    /**
     * 90 and 270 count as landscape; 0 and 180 do not.
     */
    public boolean isLandscape() {
        return mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_270;
    }

    public int getRotation() {
        return mRotation;
    }

    public boolean isUsingOneSliceGestureNav() {
        return mNavigationType == NAVIGATION_GESTURE_TYPE_ONE_SLICE;
    }

    private boolean isNavigationBarUsed() {
        return mNavigationType == NAVIGATION_GESTURE_TYPE_NAVIGATION_BAR;
    }

    private boolean isAppInDoubleSwipeList() {
        return mDoubleSwipeAppList.contains(getForegroundAppName());
    }

    /**
     * Read fresh on each call, so the two list checks in updateDoubleSwipe each make their own
     * call.
     */
    private String getForegroundAppName() {
        return VivoProcessObserverHelper.getInstance().getCurPackage();
    }

    private void updateGestureActive() {
        i(TAG, "updateGestureActive "
                + ",mNeedDoubleSwipe = " + mNeedDoubleSwipe
                + " ,mDoubleSwipeTipShowing = " + mDoubleSwipeTipShowing
                + " ,mIsCurrentInGame = " + mIsCurrentInGame
        );
        UpSlideServiceManager.getInstance().setGestureActive(getGestureActive());
    }

    /**
     * The gesture stays active unless double swipe is needed and a game is in the foreground. In
     * that case it is active only while the tip shows, so needed = true, in game = true, tip =
     * false gives false, and every other combination gives true.
     */
    private boolean getGestureActive() {
        if (!mNeedDoubleSwipe) {
            return true;
        }
        if (!mIsCurrentInGame) {
            return true;
        }
        return mDoubleSwipeTipShowing;
    }

    /**
     * Repeated reports of the same state are ignored, so the service is called only on real
     * changes.
     */
    public void onDoubleSwipeTipShowingChanged(boolean showing) {
        if (mDoubleSwipeTipShowing != showing) {
            if (LogUtils.sDebug) {
                d(TAG, "onDoubleSwipeTipShowingChanged, showing = " + showing);
            }
            mDoubleSwipeTipShowing = showing;

            updateGestureActive();
        }
    }

    private void updateFullScreenState(boolean isFullScreen) {
        if (mIsFullScreen != isFullScreen) {
            if (LogUtils.sDebug) {
                d(TAG, "updateFullScreenState, isFullScreen = " + isFullScreen);
            }
            mIsFullScreen = isFullScreen;
            // Removing the pending message before sending collapses a burst of changes into one
            // recompute. Rotation and docked-stack changes use the same pattern.
            mHandler.removeMessages(MSG_DOUBLE_SWIPE_CHANGED);
            mHandler.sendEmptyMessage(MSG_DOUBLE_SWIPE_CHANGED);
        }
    }

    public void onRotationChanged(int rotation) {
        d(TAG, "[double_swipe]onRotationChanged, rotation = " + rotation + ", mRotation = " + mRotation);
        if (mRotation != rotation) {
            mRotation = rotation;
            mHandler.removeMessages(MSG_DOUBLE_SWIPE_CHANGED);
            mHandler.sendEmptyMessage(MSG_DOUBLE_SWIPE_CHANGED);
        }
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    /**
     * The one-slice setting defaults to on (1) when absent, while the three-slice getter below
     * defaults to off (0).
     */
    public static int getLandScreenDSlideOneSlice(Context context) {
        return getLandScreenDSlideOneSlice(context, NAVIGATION_LANDSCREEN_DSLIDE_ON);
    }

    public boolean isLandScreenDSlideOneSliceOn(Context context) {
        return getLandScreenDSlideOneSlice(context) == NAVIGATION_LANDSCREEN_DSLIDE_ON;
    }

    /**
     * Type 2 checks the one-slice setting and type 1 the three-slice setting. Both read Settings
     * directly on each call, and types 0 and -1 always give false.
     */
    private boolean isLandScreenDSlide() {
        return (mNavigationType == NAVIGATION_GESTURE_TYPE_ONE_SLICE && isLandScreenDSlideOneSliceOn(mContext))
                || (mNavigationType == NAVIGATION_GESTURE_TYPE_THREE_SLICES && isLandScreenDSlideThreeSlicesOn(mContext));
    }

    /**
     * Refreshes mIsAntiMisoperationOn before returning it, so each call costs a settings read and
     * a log line.
     */
    public boolean isAntiMisoperationOn() {
        updateAntiMisoperationState();
        d(TAG, "isAntiMisoperationOn, " + mIsAntiMisoperationOn);
        return mIsAntiMisoperationOn;
    }

    public boolean shouldDoubleSwipe() {
        return mNeedDoubleSwipe;
    }

    /**
     * Stores the caller's list reference without copying, and does not trigger a recompute; the
     * new list is first used at the next updateDoubleSwipe.
     */
    public void onDoubleSwipeAppListChanged(List<String> list) {
        mDoubleSwipeAppList = list;
    }

    public static int getLandScreenDSlideThreeSlices(Context context) {
        return getLandScreenDSlideThreeSlices(context, NAVIGATION_LANDSCREEN_DSLIDE_OFF);
    }

    public static boolean isLandScreenDSlideThreeSlicesOn(Context context) {
        return getLandScreenDSlideThreeSlices(context) == NAVIGATION_LANDSCREEN_DSLIDE_ON;
    }

    /**
     * This overload defaults to one slice when the setting is absent, unlike
     * handleNavigationGestureChanged, which passes -1.
     */
    public static int getNavigationGestureType(Context context) {
        return getNavigationGestureType(context, NAVIGATION_GESTURE_TYPE_ONE_SLICE);
    }

    public static int getLandScreenDSlideOneSlice(Context context, int defult) {//横屏上下滑手势
        return Settings.Secure.getInt(context.getContentResolver(),
                NAVIGATION_LANDSCREEN_DSLIDE_ONE_SLICE, defult);
    }

    public static int getLandScreenDSlideThreeSlices(Context context, int defult) {
        return Settings.Secure.getInt(context.getContentResolver(),
                NAVIGATION_LANDSCREEN_DSLIDE_THREE_SLICES, defult);
    }

    public static int getNavigationGestureType(Context context, int defult) {
        return Settings.Secure.getInt(context.getContentResolver(),
                NAVIGATION_GESTURE_TYPE, defult);
    }

    /**
     * Only the value 1 is treated as in-game by handleCurrectInGameChanged; a missing setting
     * reads as 0.
     */
    public static int getIsCurrectInGameValue(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "is_game_mode", OFF);
    }

    public static int getPowerSaveAutoNight(Context context) {
        return Settings.System.getInt(context.getContentResolver(), POWER_SAVER_AUTO_NIGHT, OFF);
    }

    /**
     * Entering or leaving split screen forces a recompute, because a docked stack always blocks
     * double swipe.
     */
    public void onDockedStackExistsChanged(boolean exists) {
        if (mDockedStackExists != exists) {
            if (LogUtils.sDebug) {
                d(TAG, "onDockedStackExistsChanged, mDockedStackExists = " + exists);
            }
            mDockedStackExists = exists;
            mHandler.removeMessages(MSG_DOUBLE_SWIPE_CHANGED);
            mHandler.sendEmptyMessage(MSG_DOUBLE_SWIPE_CHANGED);

        }
    }

    public boolean isCurrentInGame() {
        return mIsCurrentInGame;
    }

    public boolean isDoubleSwipeTipShowing() {
        return mDoubleSwipeTipShowing;
    }

    public boolean isPowerSaverAutoNight() {
        return mPowerSaverAutoNight;
    }
}
