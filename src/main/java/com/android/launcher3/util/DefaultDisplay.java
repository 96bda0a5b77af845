package com.android.launcher3.util;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManager.DisplayListener;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

/**
 * What the launcher knows of the default display: rotation, size, density and refresh rate,
 * kept current by a display listener once {@link #registerDisplayListener()} has been called.
 */
public class DefaultDisplay implements DisplayListener {

    public static final MainThreadInitializedObject<DefaultDisplay> INSTANCE =
            new MainThreadInitializedObject<>(DefaultDisplay::new);

    private static final String TAG = "DefaultDisplay";

    // Used when the display reports no refresh rate.
    private static final float DEFAULT_REFRESH_RATE = 60f;

    private final Context mContext;
    private final int mId;
    /**
     * Display callbacks arrive on the main thread, so mInfo is only replaced there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mListenerRegistered;
    private Info mInfo;

    private DefaultDisplay(Context context) {
        mContext = context;
        mInfo = new Info(getDisplay(context));
        // The id is fixed from the first reading; changes to any other display are ignored.
        mId = mInfo.id;
    }

    private static Display getDisplay(Context context) {
        return context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
    }

    /**
     * Starts following changes of the default display; calling it again has no effect.
     */
    public void registerDisplayListener() {
        if (mListenerRegistered) {
            return;
        }
        // Set before registering, so a second call returns early instead of registering twice.
        mListenerRegistered = true;
        mContext.getSystemService(DisplayManager.class).registerDisplayListener(this, mHandler);
    }

    /**
     * Only changes are followed; added and removed displays are ignored.
     */
    @Override
    public final void onDisplayAdded(int displayId) { }

    @Override
    public final void onDisplayRemoved(int displayId) { }

    @Override
    public final void onDisplayChanged(int displayId) {
        if (displayId != mId) {
            return;
        }
        Info newInfo = new Info(getDisplay(mContext));
        // This check only decides whether to log. mInfo is replaced on every change of this
        // display.
        if (newInfo.rotation != mInfo.rotation || newInfo.realSize.x != mInfo.realSize.x
                || newInfo.realSize.y != mInfo.realSize.y || newInfo.refreshRate != mInfo.refreshRate) {
            LogUtils.d(TAG, "onDisplayChanged, rotation " + mInfo.rotation + " -> " + newInfo.rotation
                    + ", size " + mInfo.realSize + " -> " + newInfo.realSize);
        }
        // A new Info object replaces the old one, so a caller still holding the old Info keeps the
        // old reading.
        mInfo = newInfo;
    }

    /**
     * Until registerDisplayListener has been called, this is the reading taken at construction.
     */
    public Info getInfo() {
        return mInfo;
    }

    /**
     * The display's current rotation, one of the Surface.ROTATION_* values.
     */
    public int getDisplayRotaion() {
        return mInfo.rotation;
    }

    /**
     * The default display's refresh rate in frames per second.
     */
    public static float getRefreshRate(Context context) {
        float rate = INSTANCE.get(context).getInfo().refreshRate;
        // A rate of zero or below falls back to 60.
        return rate > 0 ? rate : DEFAULT_REFRESH_RATE;
    }

    /**
     * The length of one frame on the default display in milliseconds, at least 1.
     */
    public static int getSingleFrameMs(Context context) {
        // Whole milliseconds, truncated: 60 Hz gives 16, 90 Hz gives 11, 120 Hz gives 8. The floor
        // of 1 keeps rates above 1000 Hz from giving 0.
        return Math.max(1, (int) (1000 / getRefreshRate(context)));
    }

    /**
     * One reading of the display's properties.
     */
    public static class Info {
        public final int id;
        public final int rotation;
        public final float refreshRate;
        public final Point realSize;

        private Info(Display display) {
            id = display.getDisplayId();
            rotation = display.getRotation();
            refreshRate = display.getRefreshRate();

            realSize = new Point();
            // The full display size, with no system decorations subtracted.
            display.getRealSize(realSize);
        }
    }
}
