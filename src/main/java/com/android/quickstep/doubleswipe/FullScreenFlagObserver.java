/*
 * Caches a system full-screen flag setting and passes each reread to registered listeners.
 * startObserving must be called before changes are delivered, and onChange rereads the setting and
 * notifies every listener, even when the value has not changed. Listeners are held in a set, so
 * duplicates are rejected and notification order is not defined.
 */
package com.android.quickstep.doubleswipe;

import static com.android.launcher3.util.LogUtils.i;
import static com.android.launcher3.util.LogUtils.w;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import java.util.HashSet;

public class FullScreenFlagObserver extends ContentObserver {

    private static final String STATUS_BAR_FULLSCREEN_FLAG = "vivo_fullscreen_flag";
    private static final String TAG = "FullScreenFlagObserver";
    private HashSet<FullScreenStateObserver> mObservers = new HashSet<>();
    private boolean mIsFullScreen = false;
    private Context mContext;

    public interface FullScreenStateObserver {
        void onFullScreenStateChange(boolean isFullScreen);
    }

    public FullScreenFlagObserver(Handler handler, Context context) {
        super(handler);
        mContext = context;
    }

    /**
     * Runs inside refreshFullScreenFlag's try block, so an exception thrown by a listener is
     * logged there and the remaining listeners are skipped.
     */
    private void onFullScreenChanged(boolean isFullScreen) {
        if (mObservers.size() == 0) {
            return;
        }
        for (FullScreenStateObserver observer : mObservers) {
            observer.onFullScreenStateChange(isFullScreen);
        }
    }

    private void refreshFullScreenFlag() {
        try {
            int flagValue = Settings.System.getInt(mContext.getContentResolver(), STATUS_BAR_FULLSCREEN_FLAG, 0);
            // Only the value 1 means full screen. A missing setting (default 0) or any other value
            // means false.
            mIsFullScreen = (1 == flagValue);
            onFullScreenChanged(mIsFullScreen);
            i(TAG, "refreshFullScreenFlag >> " + "mIsFullScreen = " + mIsFullScreen);
        } catch (Exception e) {
            w(TAG, "get fullscreen flag error : " + e);
        }
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    @Override
    public void onChange(boolean selfChange) {
        refreshFullScreenFlag();
    }

    public void registerObserver(FullScreenStateObserver observer) {
        // HashSet.add returns false for an already-registered listener, so it is kept once and
        // only the warning is logged.
        if (!mObservers.add(observer)) {
            w(TAG, "Warning: double register by " + observer);
        }
    }

    public void startObserving() {
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(STATUS_BAR_FULLSCREEN_FLAG), false, this);
    }

    public void unregisterObserver(FullScreenStateObserver observer) {
        mObservers.remove(observer);
    }

}
