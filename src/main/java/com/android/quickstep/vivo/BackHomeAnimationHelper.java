/*
 * Caches two system settings, the enter/exit app animation strategy and a reduced-dynamic-effects
 * switch, and re-reads each one when a content observer sees its URI change. The constructor reads
 * both once, so the getters work at once. Later changes are picked up only between register() and
 * unregister(). Callers test the cached strategy through predicates that compare it with the
 * HOME_STRATEGY constants.
 */
package com.android.quickstep.vivo;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import com.android.launcher3.util.LogUtils;
import com.evmerel.launcher2.LauncherApplication;

public class BackHomeAnimationHelper {
    private static final String TAG = "BackHomeAnimationHelper";
    public static final String ENTER_EXIT_APP_ANIMATION = "enter_exit_app_animation";
    public static final String REDUCED_DYNAMIC_EFFECTS = "reduced_dynamic_effects";
    public static final int HOME_STRATEGY_NO_ANIMATION = 0;
    public static final int HOME_STRATEGY_QUICK = 1;
    public static final int HOME_STRATEGY_MEDIUM = 2;
    /**
     * DEFAULT has the same value as MEDIUM, so an unset setting behaves as the medium strategy.
     */
    public static final int HOME_STRATEGY_DEFAULT = 2;
    public static final int HOME_STRATEGY_COMFORT = 3;

    private static BackHomeAnimationHelper sInstance;
    private Context mContext;
    private ContentObserver mObserver;
    private int mStrategy = HOME_STRATEGY_DEFAULT;
    private boolean mIsReducedDynamicEffect;

    private BackHomeAnimationHelper(Context context) {
        mContext = context;
        // With a null handler, onChange is delivered on a binder thread rather than on a looper.
        mObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange);
                LogUtils.d(TAG, "onChange, uri=" + uri);
                if (uri == null) {
                    return;
                }
                String uriStr = uri.toString();
                // URIs are matched by a substring of the setting name, and the reduced-effects
                // name is checked first.
                if (uriStr.contains(REDUCED_DYNAMIC_EFFECTS)) {
                    refreshDynamicEffects();
                } else if (uriStr.contains(ENTER_EXIT_APP_ANIMATION)) {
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
                    // The application context is stored, so the long-lived singleton does not hold
                    // on to the caller's context.
                    sInstance = new BackHomeAnimationHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private void refreshDynamicEffects() {
        // This reads through the LauncherApplication resolver rather than mContext. A missing
        // setting counts as 0, and only the exact value 1 turns reduced effects on.
        mIsReducedDynamicEffect = Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(), REDUCED_DYNAMIC_EFFECTS, 0) == 1;
        LogUtils.d(TAG, "refreshDynamicEffects: isReducedDynamicEffect=" + mIsReducedDynamicEffect);
    }

    private void refreshStrategy() {
        // Any stored integer is taken as it is. A value outside 0 to 3 matches none of the
        // strategy predicates.
        int newStrategy = Settings.System.getInt(mContext.getContentResolver(), ENTER_EXIT_APP_ANIMATION, HOME_STRATEGY_DEFAULT);
        mStrategy = newStrategy;
        LogUtils.d(TAG, "refreshStrategy: newStrategy=" + newStrategy);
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

    public boolean isNoAnimationStrategy() {
        return mStrategy == HOME_STRATEGY_NO_ANIMATION;
    }

    public boolean isQuickStrategy() {
        return mStrategy == HOME_STRATEGY_QUICK;
    }

    public boolean isReducedDynamicEffect() {
        return mIsReducedDynamicEffect;
    }

    public void register() {
        try {
            mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(ENTER_EXIT_APP_ANIMATION), false, mObserver);
            // This registration passes notifyForDescendants=true, so URIs below the
            // reduced-effects setting also reach the observer. On SecurityException, the values
            // read at construction stay cached.
            mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(REDUCED_DYNAMIC_EFFECTS), true, mObserver);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "error", e);
        }
    }

    public boolean shouldScaleDownLauncher() {
        // True for MEDIUM (which also covers an unset setting) and for COMFORT. False for
        // NO_ANIMATION and QUICK.
        return mStrategy == HOME_STRATEGY_MEDIUM || mStrategy == HOME_STRATEGY_MEDIUM || mStrategy == HOME_STRATEGY_COMFORT;
    }

    public boolean shouldScaleWallpaper() {
        return mStrategy == HOME_STRATEGY_COMFORT;
    }

    public void unregister() {
        // Both registrations used the same observer, so this one call removes both.
        mContext.getContentResolver().unregisterContentObserver(mObserver);
    }
}
