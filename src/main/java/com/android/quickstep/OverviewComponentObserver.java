package com.android.quickstep;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.util.LogUtils;

/**
 * Follows which activity is the default home and which activity shows the overview for it. When this
 * launcher is the default home it shows the overview itself; for another home the stand-alone
 * {@link RecentsActivity} does.
 */
public final class OverviewComponentObserver {
    private static final String TAG = "OverviewComponentObserver";

    private static final String ACTION_PREFERRED_ACTIVITY_CHANGED =
            "android.intent.action.ACTION_PREFERRED_ACTIVITY_CHANGED";

    /**
     * One instance per process; get() builds it from the application context, so the static field
     * never holds an activity.
     */
    private static OverviewComponentObserver sInstance;

    private final Context mContext;
    private final Intent mCurrentHomeIntent;
    private final Intent mMyHomeIntent;
    private final Intent mFallbackIntent;
    private final ComponentName mMyHomeComponent;

    private Intent mOverviewIntent;
    private String mHomeIntentClassName;
    private boolean mIsHomeAndOverviewSame = true;
    private ActivityControlHelper mActivityControlHelper;

    /**
     * Both receivers are registered once in the constructor and never unregistered; they live as
     * long as the process.
     */
    private final BroadcastReceiver mUserPreferenceChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateOverviewTargets();
        }
    };

    /**
     * Installing, changing or removing any package can add, disable or drop a home app, so each of
     * these events resolves the targets again.
     */
    private final BroadcastReceiver mOtherHomeAppUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateOverviewTargets();
        }
    };

    private final ActivityControlHelper<BaseDraggingActivity> mLauncherControlHelper =
            new ActivityControlHelper<BaseDraggingActivity>() {
                @Override
                public BaseDraggingActivity getCreatedActivity() {
                    return VivoLauncherTracker.getCurrentActivity();
                }

                @Override
                public boolean isResumed() {
                    BaseDraggingActivity launcher = getCreatedActivity();
                    return launcher != null && launcher.hasBeenResumed();
                }
            };

    private final ActivityControlHelper<BaseDraggingActivity> mFallbackControlHelper =
            new ActivityControlHelper<BaseDraggingActivity>() {
                @Override
                public BaseDraggingActivity getCreatedActivity() {
                    return RecentsActivityTracker.getCurrentActivity();
                }

                @Override
                public boolean isResumed() {
                    BaseDraggingActivity recents = getCreatedActivity();
                    return recents != null && recents.hasBeenResumed();
                }
            };

    public static synchronized OverviewComponentObserver get(Context context) {
        if (sInstance == null) {
            sInstance = new OverviewComponentObserver(context.getApplicationContext());
        }
        return sInstance;
    }

    private OverviewComponentObserver(Context context) {
        mContext = context;
        mCurrentHomeIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Copies action, category and flags from the home intent before the component is set, so
        // later changes to mCurrentHomeIntent do not reach it.
        mMyHomeIntent = new Intent(mCurrentHomeIntent).setPackage(mContext.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(mMyHomeIntent, 0);
        // When this package's home activity cannot be resolved, a fixed class name stands in, so
        // mMyHomeComponent is never null and the equals call in updateOverviewTargets cannot
        // throw.
        mMyHomeComponent = info != null && info.activityInfo != null
                ? new ComponentName(mContext.getPackageName(), info.activityInfo.name)
                : new ComponentName(mContext.getPackageName(), "com.evmerel.launcher2.Launcher");
        mMyHomeIntent.setComponent(mMyHomeComponent);
        mFallbackIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setComponent(new ComponentName(mContext, RecentsActivity.class))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mContext.registerReceiver(mUserPreferenceChangeReceiver,
                new IntentFilter(ACTION_PREFERRED_ACTIVITY_CHANGED));
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        mContext.registerReceiver(mOtherHomeAppUpdateReceiver, packageFilter);
        // Runs last because it reads mMyHomeComponent, mMyHomeIntent and mFallbackIntent, which
        // must all be set by then.
        updateOverviewTargets();
    }

    /**
     * Resolves the default home again and picks the overview activity that goes with it.
     */
    public void updateOverviewTargets() {
        ComponentName defaultHome = null;
        // With MATCH_DEFAULT_ONLY the result is the preferred home; when there is none, it is the
        // system chooser.
        ResolveInfo info = mContext.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null && info.activityInfo != null
                && !"android".equals(info.activityInfo.packageName)) {
            // "android" is the chooser shown while no default home is set.
            defaultHome = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }

        // No default home counts as this launcher being home, so while the chooser is up the
        // overview stays in the launcher.
        mIsHomeAndOverviewSame = defaultHome == null || mMyHomeComponent.equals(defaultHome);
        if (mIsHomeAndOverviewSame) {
            mActivityControlHelper = mLauncherControlHelper;
            mOverviewIntent = mMyHomeIntent;
            // mCurrentHomeIntent is changed in place, so anyone holding the intent from
            // getHomeIntent sees the new home.
            mCurrentHomeIntent.setComponent(mMyHomeComponent);
            mHomeIntentClassName = mMyHomeComponent.getClassName();
        } else {
            // Another app is home: the overview is the stand-alone recents activity.
            mActivityControlHelper = mFallbackControlHelper;
            // The stand-alone recents activity, reached through mFallbackHelper's tracker, hosts
            // the overview from now on.
            mOverviewIntent = mFallbackIntent;
            mCurrentHomeIntent.setComponent(defaultHome);
            mHomeIntentClassName = defaultHome.getClassName();
        }
        LogUtils.i(TAG, "updateOverviewTargets: home=" + mCurrentHomeIntent.getComponent()
                + ", isHomeAndOverviewSame=" + mIsHomeAndOverviewSame);
    }

    /**
     * @return the intent that starts the overview.
     */
    public Intent getOverviewIntent() {
        // Returns the held intent itself, not a copy; callers that add flags should copy it first.
        return mOverviewIntent;
    }

    /**
     * @return the intent that starts the current default home.
     */
    public Intent getHomeIntent() {
        // The same object is changed on every update; copy it before changing it, as startHome
        // does.
        return mCurrentHomeIntent;
    }

    /**
     * @return the intent that starts this launcher's own home activity.
     */
    public Intent getMyHomeIntent() {
        return mMyHomeIntent;
    }

    /**
     * @return the class name of the current default home activity.
     */
    public String getHomeIntentClassName() {
        return mHomeIntentClassName;
    }

    /**
     * @return whether this launcher is the default home, and so also shows the overview.
     */
    public boolean isHomeAndOverviewSame() {
        return mIsHomeAndOverviewSame;
    }

    /**
     * @return the helper for the activity that hosts the overview now.
     */
    public ActivityControlHelper getActivityControlHelper() {
        return mActivityControlHelper;
    }
}
