/*
 * Caches two system settings, the enter/exit app animation strategy and the reduced dynamic
 * effects flag, in a lazily created singleton and answers animation questions from them. The
 * constructor reads both values once. After register() is called, one shared ContentObserver
 * re-reads only the setting whose URI changed. Until register() is called, or after unregister(),
 * the cached values stay as last read.
 */
package com.android.quickstep;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import com.android.launcher3.util.LogUtils;
import com.evmerel.launcher2.LauncherApplication;

import iconstyle.VivoAnimationUtils;

public class BackHomeAnimationHelper {
    private static final String TAG = "BackHomeAnimationHelper";

    public static final String ENTER_EXIT_APP_ANIMATION = "enter_exit_app_animation";
    public static final String REDUCED_DYNAMIC_EFFECTS = "reduced_dynamic_effects";

    /**
     * The default equals the medium strategy (2), so a missing setting behaves as medium.
     */
    public static final int HOME_STRATEGY_DEFAULT = 2;
    public static final int HOME_STRATEGY_NO_ANIMATION = 0;
    public static final int HOME_STRATEGY_QUICK = 1;
    public static final int HOME_STRATEGY_MEDIUM = 2;
    public static final int HOME_STRATEGY_COMFORT = 3;

    private static volatile BackHomeAnimationHelper sInstance;

    private Context mContext;
    private ContentObserver mObserver;
    private int mStrategy = HOME_STRATEGY_DEFAULT;
    private boolean mIsReducedDynamicEffect;

    private BackHomeAnimationHelper(Context context) {
        mContext = context;
        // One observer serves both settings, so the URI text picks which value to re-read; a URI
        // containing neither key changes nothing.
        mObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange);
                LogUtils.d(TAG, "onChange, uri=" + uri);
                if (uri == null) {
                    return;
                }
                String str = uri.toString();
                if (str.contains(REDUCED_DYNAMIC_EFFECTS)) {
                    refreshDynamicEffects();
                } else if (str.contains(ENTER_EXIT_APP_ANIMATION)) {
                    refreshStrategy();
                }
            }
        };
        refreshStrategy();
        refreshDynamicEffects();
    }

    public static BackHomeAnimationHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BackHomeAnimationHelper.class) {
                if (sInstance == null) {
                    // The application context is stored so the singleton does not hold a
                    // shorter-lived context; the context from the first call is the one kept.
                    sInstance = new BackHomeAnimationHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private void refreshDynamicEffects() {
        // Only a stored value of 1 means reduced; 0, a missing setting (default 0) or any other
        // number means not reduced.
        mIsReducedDynamicEffect = Settings.System.getInt(
                LauncherApplication.getInstance().getContentResolver(),
                REDUCED_DYNAMIC_EFFECTS, 0) == 1;
        LogUtils.d(TAG, "refreshDynamicEffects: isReducedDynamicEffect=" +
                mIsReducedDynamicEffect);
    }

    private void refreshStrategy() {
        // The raw integer is stored without a range check; a value outside 0 to 3 makes every
        // is*Strategy predicate and shouldScaleDownLauncher return false.
        int strategy = Settings.System.getInt(
                mContext.getContentResolver(), ENTER_EXIT_APP_ANIMATION, HOME_STRATEGY_DEFAULT);
        mStrategy = strategy;
        LogUtils.d(TAG, "refreshStrategy: newStrategy=" + strategy);
    }

    public int getStrategy() {
        return mStrategy;
    }

    public boolean isComfortStrategy() {
        return mStrategy == HOME_STRATEGY_COMFORT;
    }

    public boolean isMediumStrategy() {
        return mStrategy == HOME_STRATEGY_MEDIUM;
    }

    /**
     * Also true when the global animator scale is zero, whatever strategy is stored.
     */
    public boolean isNoAnimationStrategy() {
        return mStrategy == HOME_STRATEGY_NO_ANIMATION
                || VivoAnimationUtils.getInstance().getAnimatorScale() == 0.0F;
    }

    public boolean isQuickStrategy() {
        return mStrategy == HOME_STRATEGY_QUICK;
    }

    public boolean isReducedDynamicEffect() {
        return mIsReducedDynamicEffect;
    }

    /**
     * If a SecurityException is thrown, it is logged and swallowed, and the cached values then
     * stay at what the constructor read.
     */
    public void register() {
        try {
            mContext.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(ENTER_EXIT_APP_ANIMATION), false, mObserver);
            mContext.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(REDUCED_DYNAMIC_EFFECTS), true, mObserver);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "error", e);
        }
    }

    /**
     * True for 2 and 3, including a missing setting, since the default is 2; false for 0 and 1.
     */
    public boolean shouldScaleDownLauncher() {
        return mStrategy == HOME_STRATEGY_DEFAULT
                || mStrategy == HOME_STRATEGY_MEDIUM
                || mStrategy == HOME_STRATEGY_COMFORT;
    }

    public boolean shouldScaleWallpaper() {
        return mStrategy == HOME_STRATEGY_COMFORT;
    }

    public void unregister() {
        mContext.getContentResolver().unregisterContentObserver(mObserver);
    }
}
