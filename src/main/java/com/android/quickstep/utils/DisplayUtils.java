/*
 * Keeps a lazily created, process-wide cache of the device's displays keyed by display id, plus
 * which display has focus. The constructor fills the cache from DisplayManager and decides
 * multi-display mode. Only in that mode does it subscribe to MultiDisplayManager focus changes,
 * which update both the focused id and mDisplayId. A display listener on the background looper
 * rebuilds the cache, and decides multi-display mode again, when the secondary or car display is
 * added or removed.
 */
package com.android.quickstep.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.multidisplay.MultiDisplayManager;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;

import androidx.annotation.Nullable;

import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.UiThreadHelper;

/**
 * 屏幕信息工具，单例
 */
public class DisplayUtils {
    public static final String TAG = "DisplayUtils";

    public static final int DISPLAY_ID_PRIMARY = 0;
    public static final int DISPLAY_ID_SECONDARY = 4096;
    public static final int DISPLAY_ID_CAR = 80000;

    public static final String FILED_PREFERED_DISPLAY = "preferedDisplay";
    public static final int PREFER_DISPLAY_PRIMARY = 1;
    public static final int PREFER_DISPLAY_SECONDARY = 2;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile DisplayUtils sInstance;

    /**
     * Maps display id to Display; updateDisplays clears it and refills it as a whole.
     */
    private SparseArray<Display> mDisplays = new SparseArray<>(2);
    private SparseIntArray mScreenRotations = new SparseIntArray(2);
    private DisplayManager mDisplayManager;
    private MultiDisplayManager mMultiDisplayManager;
    /**
     * Starts as the primary id; replaced by the focus listener, which exists only in multi-display
     * mode, or by callers of updateFocusedDisplayId.
     */
    private int mFocusedDisplayId = DISPLAY_ID_PRIMARY;
    /**
     * Only the focus listener changes this, so outside multi-display mode it stays
     * DISPLAY_ID_PRIMARY.
     */
    private int mDisplayId = DISPLAY_ID_PRIMARY;
    private boolean mMultiDisplay;

    /**
     * When false, isSupportMultiDisplay reports single-display whatever displays are present.
     */
    private static boolean sMultiDisplayFeatureEnabled = true;

    private DisplayUtils(Context context) {
        mDisplayManager = context.getSystemService(DisplayManager.class);
        // Add and remove callbacks run on the background looper, not on the caller's thread.
        mDisplayManager.registerDisplayListener(new DisplayListenerImpl(),
                new Handler(UiThreadHelper.getBackgroundLooper()));
        initDisplays();
        // Focus tracking is wired only if exactly two displays exist at construction and one is
        // DISPLAY_ID_SECONDARY; a later change of mode does not register it.
        if (isMultiDisplay()) {
            mMultiDisplayManager = context.getSystemService(MultiDisplayManager.class);
            if (mMultiDisplayManager != null) {
                // Seeds the focused id before listening, so the value is current even if no change
                // event ever arrives.
                mFocusedDisplayId = mMultiDisplayManager.getFocusedDisplayId();
                mMultiDisplayManager.registerFocusDisplayListener(
                        new MultiDisplayManager.FocusDisplayListener() {
                            @Override
                            public void onFocusDisplayChanged(int displayId) {
                                LogUtils.i(TAG,
                                        "onFocusDisplayChanged >> displayId: " + displayId);
                                updateFocusedDisplayId(displayId);
                                mDisplayId = displayId;
                            }
                        });
            }
        }
    }

    /**
     * The unlocked read skips the lock once the instance exists; the context from the first call
     * is the only one ever used.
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

    @Nullable
    public static DisplayUtils getNotCreate() {
        return sInstance;
    }

    /**
     * Adds to existing entries rather than replacing them, so a refresh must clear the array
     * first, as updateDisplays does.
     */
    private void initDisplays() {
        for (Display display : mDisplayManager.getDisplays()) {
            mDisplays.put(display.getDisplayId(), display);
        }
        mMultiDisplay = isSupportMultiDisplay();
    }

    /**
     * True only with the feature enabled, exactly two displays, and one keyed
     * DISPLAY_ID_SECONDARY; e.g. ids {0, 4096} give true, while {0, 80000} or any three displays
     * give false.
     */
    private boolean isSupportMultiDisplay() {
        if (!sMultiDisplayFeatureEnabled) {
            return false;
        }
        int size = mDisplays.size();
        if (size != 2) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (mDisplays.keyAt(i) == DISPLAY_ID_SECONDARY) {
                return true;
            }
        }
        return false;
    }

    private void updateDisplays(String reason) {
        LogUtils.i(TAG, "updateDisplays(), reason: " + reason);
        mDisplays.clear();
        mScreenRotations.clear();
        initDisplays();
    }

    public int getDisplayId() {
        return mDisplayId;
    }

    /**
     * Returns the live array, not a copy; its contents change when a secondary or car display
     * comes or goes.
     */
    public SparseArray<Display> getDisplays() {
        return mDisplays;
    }

    public Display getFocusedDisplay() {
        // Null when the focused id has no cached display, e.g. after that display is removed.
        return mDisplays.get(mFocusedDisplayId);
    }

    public int getFocusedDisplayId() {
        return mFocusedDisplayId;
    }

    public boolean isMultiDisplay() {
        return mMultiDisplay;
    }

    public void updateFocusedDisplayId(int displayId) {
        LogUtils.i(TAG, "updateFocusedDisplayId(), displayId: " + displayId);
        mFocusedDisplayId = displayId;
    }

    public class DisplayListenerImpl implements DisplayManager.DisplayListener {
        private DisplayListenerImpl() {
        }

        public void onDisplayAdded(int displayId) {
            if (displayId == DISPLAY_ID_SECONDARY || displayId == DISPLAY_ID_CAR) {
                updateDisplays("onDisplayAdded");
            }
        }

        public void onDisplayRemoved(int displayId) {
            if (displayId == DISPLAY_ID_SECONDARY || displayId == DISPLAY_ID_CAR) {
                updateDisplays("onDisplayRemoved");
            }
        }

        public void onDisplayChanged(int displayId) {
        }
    }
}
