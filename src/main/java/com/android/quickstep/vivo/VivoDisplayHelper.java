/*
 * Keeps a cached copy of the default display's rotation, sizes, metrics, refresh rate and power
 * state, and fans display events out to registered listeners on the main thread. Between create
 * and destroy the instance receives DisplayManager callbacks on a background handler. Each change
 * re-reads display 0, compares the new values to a snapshot and notifies listeners only if
 * something differs. The listener set is changed and iterated only on the main thread. One pending
 * runnable can wait for the display to be on, and it runs at the first retrieval that sees that
 * state.
 */
package com.android.quickstep.vivo;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.Surface;

import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.UiThreadHelper;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.compat.DisplayInfoCompat;
import com.evmerel.launcher2.util.DeviceUtils;

import java.util.HashSet;

/**
 * 导航条手势下的displayManager辅助类
 * <br/>
 * 功能包括：获取显示信息、屏幕方向变化监听等
 */
public class VivoDisplayHelper implements DisplayManager.DisplayListener {
    private static final String TAG = "VivoDisplayHelper";

    private static VivoDisplayHelper sDefault;
    private Context mContext;
    /**
     * Background handler that receives display callbacks and async refreshes, so cache writes from
     * those paths happen on this thread.
     */
    private Handler mBgHandler;

    /**
     * Touched only on the main thread: register and unregister hop there, and every dispatch is
     * posted there.
     */
    private HashSet<DisplayManager.DisplayListener> mListeners = new HashSet<>();
    private int mDisplayId;
    private int mDisplayRotation;
    private float mRefreshRate;

    private Point mRealSize = new Point();
    private Point mSmallestSize = new Point();
    private Point mLargestSize = new Point();
    private DisplayMetrics mDm = new DisplayMetrics();

    /**
     * Holds at most one waiting task; a new call to runOnDisplayStateOn replaces it.
     */
    private Runnable mRunOnDisplayStateOnRunnable;
    private int mDisplayState;

    /**
     * Binds mContext to display 0 so later lookups through it target the default display, and
     * fills the cache once so getters have values before create is called.
     */
    private VivoDisplayHelper(Context ctx) {
        DisplayManager dm = ctx.getSystemService(DisplayManager.class);
        mContext = ctx.getApplicationContext().createDisplayContext(dm.getDisplay(0));
        mBgHandler = new Handler(UiThreadHelper.getBackgroundLooper());
        retrieveDisplayInfo();
    }

    /**
     * The first caller's context builds the instance; later contexts are ignored.
     */
    public static VivoDisplayHelper get(Context ctx) {
        if (sDefault == null) {
            synchronized (VivoDisplayHelper.class) {
                sDefault = new VivoDisplayHelper(ctx);
            }
        }
        return sDefault;
    }

    private Display getDefaultDisplay(Context ctx) {
        return ctx.getSystemService(DisplayManager.class).getDisplay(0);
    }

    /**
     * Corrects the rotation when it contradicts the real size: for example, a real size of
     * 1080x2400 with rotation 90 is logged and the rotation becomes 0. Then it runs any waiting
     * runnable if the display is on, on whichever thread did the retrieval.
     */
    private void onDisplayInfoRetrieved() {
        if (mRealSize.x < mRealSize.y) {
            // 尺寸与方向不符，使用默认值矫正
            if (mDisplayRotation == Surface.ROTATION_90 || mDisplayRotation == Surface.ROTATION_270) {
                LogUtils.e(TAG, "wrong display info, realSize=" + mRealSize + ", rotation: " + mDisplayRotation);
                mDisplayRotation = 0;
            }
        }

        // 屏幕点亮后执行等待中的任务
        if (mRunOnDisplayStateOnRunnable != null && mDisplayState == Display.STATE_ON) {
            mRunOnDisplayStateOnRunnable.run();
            mRunOnDisplayStateOnRunnable = null;
        }
    }

    /**
     * Takes the DisplayInfo path on Android T and the older Display getters otherwise; both fill
     * the same fields.
     */
    private void retrieveDisplayInfo() {
        if (DeviceUtils.androidT.isSupported()) {
            retrieveDisplayInfoForT();
        } else {
            retrieveDisplayInfoLegacy();
        }
    }

    /**
     * Copies fields from a DisplayInfo snapshot: the app metrics fill mDm and the logical size
     * becomes the real size. A null display returns early and leaves all cached values as they
     * were.
     */
    private void retrieveDisplayInfoForT() {
        Display display = getDefaultDisplay(mContext);
        if (display == null) {
            LogUtils.e(TAG, "retrieveDisplayInfoForT: display is null");
            return;
        }
        mDisplayId = display.getDisplayId();
        DisplayInfo di = new DisplayInfo();
        display.getDisplayInfo(di);
        mDisplayRotation = di.rotation;
        di.getAppMetrics(mDm);
        mSmallestSize.x = di.smallestNominalAppWidth;
        mSmallestSize.y = di.smallestNominalAppHeight;
        mLargestSize.x = di.largestNominalAppWidth;
        mLargestSize.y = di.largestNominalAppHeight;
        mRealSize.x = di.logicalWidth;
        mRealSize.y = di.logicalHeight;
        mRefreshRate = DisplayInfoCompat.getRefreshRate(di);
        mDisplayState = display.getState();

        onDisplayInfoRetrieved();
        LogUtils.i(TAG, "retrieveDisplayInfoForT: mDisplayRotation=" + mDisplayRotation +
                " mRealSize=" + mRealSize + " mSmallestSize=" + mSmallestSize +
                " mLargestSize=" + mLargestSize + " mRefreshRate=" + mRefreshRate);
    }

    @SuppressWarnings("deprecation")
    private void retrieveDisplayInfoLegacy() {
        Display display = getDefaultDisplay(mContext);
        if (display == null) {
            LogUtils.e(TAG, "retrieveDisplayInfoLegacy: display is null");
            return;
        }
        mDisplayId = display.getDisplayId();
        mDisplayRotation = display.getRotation();
        // These calls write into the existing Point objects in place.
        display.getRealSize(mRealSize);
        display.getCurrentSizeRange(mSmallestSize, mLargestSize);
        display.getMetrics(mDm);
        mRefreshRate = display.getRefreshRate();
        mDisplayState = display.getState();
        onDisplayInfoRetrieved();
        LogUtils.i(TAG, "retrieveDisplayInfo: mDisplayRotation=" + mDisplayRotation +
                " mRealSize=" + mRealSize + " mSmallestSize=" + mSmallestSize +
                " mLargestSize=" + mLargestSize + " mRefreshRate=" + mRefreshRate +
                " state:" + mDisplayState);
    }

    /**
     * Snapshots the cached values first. The Points are copied because retrieval writes into the
     * same objects, so keeping references would compare them with themselves. Display state is not
     * compared, so a change in state alone notifies no listener.
     */
    private void updateDisplayInfo() {
        int displayId = mDisplayId;
        int rotation = mDisplayRotation;
        float refreshRate = mRefreshRate;
        Point realSize = new Point(mRealSize);
        Point smallestSize = new Point(mSmallestSize);
        Point largestSize = new Point(mLargestSize);

        retrieveDisplayInfo();

        if (displayId != mDisplayId ||
                rotation != mDisplayRotation ||
                refreshRate != mRefreshRate ||
                !realSize.equals(mRealSize) ||
                !smallestSize.equals(mSmallestSize) ||
                !largestSize.equals(mLargestSize)) {
            // Listeners receive the cached display id, not the id from the platform callback.
            TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().post(() -> {
                for (DisplayManager.DisplayListener l : mListeners) {
                    l.onDisplayChanged(mDisplayId);
                }
            });
        }
    }

    public void create() {
        DisplayManager dm = mContext.getSystemService(DisplayManager.class);
        dm.registerDisplayListener(this, mBgHandler);
    }

    public void destroy() {
        DisplayManager dm = mContext.getSystemService(DisplayManager.class);
        dm.unregisterDisplayListener(this);
    }

    public int getDisplayId() {
        return mDisplayId;
    }

    /**
     * Returns the live object that each retrieval refills, not a copy.
     */
    public DisplayMetrics getDisplayMetrics() {
        return mDm;
    }

    public int getDisplayRotaion() {
        return mDisplayRotation;
    }

    /**
     * Milliseconds per frame, truncated: 60 Hz gives 16.67, returned as 16, and 120 Hz gives 8.
     */
    public long getFrameInterval() {
        return (long) (1000 / getRefreshRate());
    }

    public Point getLargestSize() {
        return new Point(mLargestSize);
    }

    public Point getRealSize() {
        return new Point(mRealSize);
    }

    /**
     * @return the display's size in its natural (rotation 0) orientation.
     */
    public Point getPhysicalSize() {
        // Swaps back for sideways rotations: a real size of 2400x1080 at rotation 90 gives
        // 1080x2400.
        boolean rotated = mDisplayRotation == Surface.ROTATION_90
                || mDisplayRotation == Surface.ROTATION_270;
        return rotated ? new Point(mRealSize.y, mRealSize.x) : new Point(mRealSize);
    }

    public float getRefreshRate() {
        // Falls back to 60 when no positive rate was read, e.g. when no retrieval has succeeded.
        return mRefreshRate > 0.0f ? mRefreshRate : ((float) 60);
    }

    public Point getSmallestSize() {
        return new Point(mSmallestSize);
    }

    public boolean isPortarit() {
        return mDisplayRotation == Surface.ROTATION_0
                || mDisplayRotation == Surface.ROTATION_180;
    }

    @Override
    public void onDisplayAdded(int displayId) {
        // Added and removed events are only forwarded; they do not refresh the cache.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().post(() -> {
            for (DisplayManager.DisplayListener l : mListeners) {
                l.onDisplayAdded(displayId);
            }
        });
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // Ignores the id and always re-reads display 0, here on the background handler thread.
        updateDisplayInfo();
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().post(() -> {
            for (DisplayManager.DisplayListener l : mListeners) {
                l.onDisplayRemoved(displayId);
            }
        });
    }

    public void register(DisplayManager.DisplayListener l) {
        // Off the main thread the add is queued to the main executor and takes effect only when
        // that task runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mListeners.add(l);
        } else {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                mListeners.add(l);
            });
        }
    }

    /**
     * Runs at once when the cached state is already on; otherwise stores the runnable until a
     * later retrieval sees the on state. Passing null clears any waiting runnable.
     */
    public void runOnDisplayStateOn(Runnable runnable) {
        mRunOnDisplayStateOnRunnable = runnable;
        if (mRunOnDisplayStateOnRunnable != null && mDisplayState == Display.STATE_ON) {
            mRunOnDisplayStateOnRunnable.run();
            mRunOnDisplayStateOnRunnable = null;
        }
    }

    public void unregister(DisplayManager.DisplayListener l) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mListeners.remove(l);
        } else {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                mListeners.remove(l);
            });
        }
    }

    public void updateDisplayInfoAsync() {
        updateDisplayInfoAsync(null, null);
    }

    /**
     * Refreshes on the background handler. The callback then goes to callbackHandler if one is
     * given, or else runs directly on the background thread after the refresh.
     */
    public void updateDisplayInfoAsync(Handler callbackHandler, Runnable callback) {
        mBgHandler.post(() -> {
            updateDisplayInfo();
            if (callback != null) {
                if (callbackHandler != null) {
                    callbackHandler.post(callback);
                } else {
                    callback.run();
                }
            }
        });
    }
}
