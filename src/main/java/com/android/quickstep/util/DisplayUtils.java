/*
 * Keeps one process-wide snapshot of the device's displays, keyed by display id, decides whether
 * the device counts as multi-display, and tracks which display has focus. The constructor fills
 * the snapshot from DisplayManager and registers a listener on a background looper. Adding or
 * removing DISPLAY_ID_SECONDARY or DISPLAY_ID_CAR rebuilds the snapshot and recomputes the
 * multi-display flag. If the device is multi-display at construction, focus changes reported by
 * MultiDisplayManager update both the focused id and mDisplayId.
 */
package com.android.quickstep.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.multidisplay.MultiDisplayManager;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;

import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.UiThreadHelper;

public class DisplayUtils {

    public static final String TAG = "DisplayUtils";

    public static final int DISPLAY_ID_CAR = 80000;

    public static final int DISPLAY_ID_SECONDARY = 4096;

    public static final int DISPLAY_ID_PRIMARY = 0;

    public static final String FILED_PREFERED_DISPLAY = "preferedDisplay";
    public static final int PREFER_DISPLAY_PRIMARY = 1;
    public static final int PREFER_DISPLAY_SECONDARY = 2;

    private DisplayManager mDisplayManager;
    private MultiDisplayManager mMultiDisplayManager;
    private SparseArray<Display> mDisplays;
    private SparseIntArray mScreenRotations;
    private int mFocusedDisplayId;
    private int mDisplayId;
    private boolean mMultiDisplay;
    private static boolean sMultiDisplayFeatureEnabled = true;

    /**
     * Volatile, so a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile DisplayUtils sInstance;

    /**
     * Double-checked locking builds the instance once. Only the first caller's context is used;
     * later contexts are ignored.
     */
    public static DisplayUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DisplayUtils.class) {
                if (sInstance == null) {
                    sInstance = new DisplayUtils(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null until getInstance has run at least once.
     */
    public static DisplayUtils getNotCreate() {
        return sInstance;
    }

    private DisplayUtils(Context context) {
        mDisplays = new SparseArray<>(2);
        mScreenRotations = new SparseIntArray(2);
        mFocusedDisplayId = Display.DEFAULT_DISPLAY;
        mDisplayId = mFocusedDisplayId;

        mDisplayManager = context.getSystemService(DisplayManager.class);
        // Add and remove callbacks run on the background looper, not on the thread that built this
        // object.
        mDisplayManager.registerDisplayListener(new DisplayListenerImpl(),
                new Handler(UiThreadHelper.getBackgroundLooper()));
        initDisplays();

        // Checked once here: if the device is not multi-display at construction, no focus listener
        // is registered, even if a secondary display appears later.
        if(isMultiDisplay()) {
            mMultiDisplayManager = context.getSystemService(MultiDisplayManager.class);
            if (mMultiDisplayManager != null) {
                mFocusedDisplayId = mMultiDisplayManager.getFocusedDisplayId();
                mMultiDisplayManager.registerFocusDisplayListener(
                        new MultiDisplayManager.FocusDisplayListener() {
                    @Override
                    public void onFocusDisplayChanged(int displayId) {
                        LogUtils.i(TAG, "onFocusDisplayChanged >> displayId: " + displayId);
                        updateFocusedDisplayId(displayId);

                        // Both ids start at DEFAULT_DISPLAY and get the same value on each focus
                        // change.
                        mDisplayId = displayId;
                    }
                });
            }
        }
    }

    /**
     * Puts entries without clearing the map first, so callers that rebuild must clear it
     * beforehand, as updateDisplays does.
     */
    private void initDisplays() {
        for (Display display : mDisplayManager.getDisplays()) {
            mDisplays.put(display.getDisplayId(), display);
        }
        mMultiDisplay = isSupportMultiDisplay();
    }

    /**
     * True only with the feature flag set, exactly two displays, and one of them keyed
     * DISPLAY_ID_SECONDARY. For example, ids {0, 4096} give true, {0, 4096, 80000} give false
     * because the size is 3, and {0, 80000} give false.
     */
    private boolean isSupportMultiDisplay(){
        if(!sMultiDisplayFeatureEnabled){
            return false;
        }
        int length = mDisplays.size();
        if (length != 2){
            return false;
        }

        for (int i = 0; i < length; i++){
            if(mDisplays.keyAt(i) == DISPLAY_ID_SECONDARY){
                return true;
            }
        }

        return false;
    }

    private void updateDisplays(String reason) {
        LogUtils.i(TAG, "updateDisplays(), reason: " + reason);
        // Clearing first drops displays that were removed before the map is refilled.
        mDisplays.clear();
        mScreenRotations.clear();
        initDisplays();
    }

    public int getDisplayId(){
        return mDisplayId;
    }

    /**
     * Get all the displays.
     */
    public SparseArray<Display> getDisplays() {
        // Returns the live map, whose contents are replaced whenever updateDisplays runs.
        return mDisplays;
    }

    /**
     * Get the currently focused display.
     */
    public Display getFocusedDisplay() {
        // Null when the focused id is not in the current snapshot.
        Display display = mDisplays.get(mFocusedDisplayId);
        return display;
    }

    /**
     * Get the currently focused display ID.
     */
    public int getFocusedDisplayId() {
        return mFocusedDisplayId;
    }




     /**
     * Check whether or not the android  device supports multi-displays.
     */
    public boolean isMultiDisplay() {
        return mMultiDisplay;
    }

    /**
     * Stores any id as given, without checking that it is in mDisplays.
     */
    public void updateFocusedDisplayId(int displayId) {
        LogUtils.i(TAG, "updateFocusedDisplayId(), displayId: " + displayId);
        mFocusedDisplayId = displayId;
    }

    private class DisplayListenerImpl implements DisplayManager.DisplayListener {
        @Override
        public void onDisplayChanged(int displayId) {
        }

        @Override
        public void onDisplayAdded(int displayId) {
            // Displays with other ids do not trigger a rebuild, so they enter the map only when
            // one of these two ids is later added or removed.
            if (displayId == DISPLAY_ID_SECONDARY || displayId == DISPLAY_ID_CAR) {
                updateDisplays("onDisplayAdded");
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            if (displayId == DISPLAY_ID_SECONDARY || displayId == DISPLAY_ID_CAR) {
                updateDisplays("onDisplayRemoved");
            }
        }
    }

}
