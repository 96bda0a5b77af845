/*
 * Process-wide singleton that mirrors the system fillet level from ThemeIconManager and relays
 * changes to in-app listeners. The constructor seeds the level from the manager. Once
 * registerSystemFilletChangeListener is called, each system callback updates the stored level
 * immediately and then posts a dispatch to the main executor, which calls every listener added
 * through addOnSystemFilletChangedListener. TaskCornerRadius reads the stored level on each radius
 * lookup.
 */
package com.android.quickstep.utils;

import android.content.Context;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.vivo.framework.themeicon.ThemeIconManager;

import java.util.ArrayList;

import vivo.app.themeicon.SystemFilletListener;

public class ThemeIconManagerWrapper {
    private final static String TAG = "ThemeIconManagerWrapper";
    private ThemeIconManager mInstance;
    private static volatile ThemeIconManagerWrapper sInstance;
    /**
     * from 0 to 3
     * -1 represents no fillet
     */
    private int mFilletLevel;
    /**
     * Callbacks run on the main executor after each fillet change; duplicates are kept and each
     * copy is called, and remove drops only the first match.
     */
    private ArrayList<OnSystemFilletChangedListener> mOnSystemFilletChangedListeners;

    private void dispatchOnSystemFilletChangedListener(int valueSide, int directionCorner) {
        for (OnSystemFilletChangedListener l: mOnSystemFilletChangedListeners) {
            l.onSystemFilletChanged(valueSide, directionCorner);
        }
    }

    SystemFilletListener mSystemFilletListener = new SystemFilletListener() {
        @Override
        public void onSystemFilletChanged(int valueSide, int directionCorner) {
            LogUtils.d(TAG, "onSystemFilletChanged - level: " + valueSide);
            // The level is stored before the dispatch is posted, so getFilletLevel already returns
            // the new value before the listeners run.
            mFilletLevel = valueSide;
            Executors.MAIN_EXECUTOR.execute(() -> {
                dispatchOnSystemFilletChangedListener(valueSide, directionCorner);
            });
        }
    };

    public interface OnSystemFilletChangedListener {
        void onSystemFilletChanged(int valueSide, int directionCorner);
    }

    private ThemeIconManagerWrapper(Context context) {
        mInstance = ThemeIconManager.getInstance();
        mFilletLevel = mInstance.getSystemFilletLevel();
        mOnSystemFilletChangedListeners = new ArrayList<>();
    }

    /**
     * Double-checked locking on the volatile field creates the wrapper only once, and the context
     * argument matters only on that first call.
     */
    public static ThemeIconManagerWrapper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ThemeIconManagerWrapper.class) {
                if (sInstance == null) {
                    sInstance = new ThemeIconManagerWrapper(context);
                }
            }
        }
        return sInstance;
    }

    public void addOnSystemFilletChangedListener(OnSystemFilletChangedListener listener) {
        mOnSystemFilletChangedListeners.add(listener);
    }

    public int getFilletLevel() {
        return mFilletLevel;
    }

    /**
     * Until this is called, the stored level keeps the value read at construction and no listener
     * is notified.
     */
    public void registerSystemFilletChangeListener() {
        mInstance.registerSystemFilletChangeListener(mSystemFilletListener);
    }

    public void removeOnSystemFilletChangedListener(OnSystemFilletChangedListener listener) {
        mOnSystemFilletChangedListeners.remove(listener);
    }

    public void unregisterSystemFilletChangeListener() {
        mInstance.unregisterSystemFilletChangeListener(mSystemFilletListener);
    }
}
