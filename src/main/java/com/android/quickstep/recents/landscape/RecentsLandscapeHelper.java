/*
 * Launches a launcher-owned no-display activity with no animation and without moving it to front,
 * and tracks its live instances so they can be finished later. Once register is called with a
 * Launcher, the helper hears every activity lifecycle in the application, adding matching
 * instances on create and removing them on destroy. The mHasStarting flag links show and create:
 * an instance created while no show is pending is finished at once. Finishing can be put off until
 * the recents animation ends, through a callback handed to VivoRecentsManager.
 */
package com.android.quickstep.recents.landscape;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.VivoRecentsManager;
import com.android.quickstep.recents.RecentsNoDisplayActivity;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.SafeRunnable;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.function.Consumer;

public class RecentsLandscapeHelper implements Application.ActivityLifecycleCallbacks {

    private static final String LAUNCHER_PACKAGE_NAME = "com.evmerel.launcher2";
    private static final int ACTIVITY_TYPE_HOME = 2;
    public static final boolean RECENTS_NO_DISPLAY_ENABLED = true;
    /**
     * Lifecycle callbacks compare each activity's component name against this, so only instances
     * of this one activity are ever tracked.
     */
    private final ComponentName NO_DISPLAY_ACTIVITY = new ComponentName(
                    LAUNCHER_PACKAGE_NAME,RecentsNoDisplayActivity.class.getName());
    private static final String TAG = "RecentsLandscapeHelper";

    private Context mAppContext;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private volatile static RecentsLandscapeHelper mInstance;
    /**
     * Live instances: added in onActivityCreated, removed only in onActivityDestroyed; a non-empty
     * set makes isRecentsNoDisplayShowing return true.
     */
    private HashSet<Activity> mNoDisplayActivities = new HashSet<>();
    /**
     * True from a show call until finishRunnable runs or a tracked instance is destroyed;
     * onActivityCreated finishes any instance created while it is false.
     */
    private boolean mHasStarting;

    private RecentsLandscapeHelper(Context appContext) {
        // Keeps only the application context, so the singleton never holds the caller's activity.
        mAppContext = appContext.getApplicationContext();
    }

    /**
     * The context is used only by the first call; later calls return the existing instance and
     * ignore it.
     */
    public static RecentsLandscapeHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RecentsLandscapeHelper.class) {
                if (mInstance == null) {
                    mInstance = new RecentsLandscapeHelper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 结束所有的Activity
     */
    public void finishAllActivitiesAsync() {
        // Iterates a copy, so removals from the set while finish tasks run cannot disturb the
        // loop; unlike finishRunnable it neither clears mHasStarting nor asks the system to
        // finish.
        ArrayList<Activity> activities = new ArrayList<>(mNoDisplayActivities);
        LogUtils.d(TAG,"finishAllActivity - size: "+activities.size());
        activities.forEach((Consumer<Activity>) activity -> {
            Executors.UI_BOOST_EXECUTOR.execute(new SafeRunnable(activity::finish));
        });
    }

    public void finishRecentsNoDisplayActivity() {
        MainThreadInitializedObject<VivoRecentsManager> recentsManager =
                VivoRecentsManager.INSTANCE;
        boolean isRunning = recentsManager.get(mAppContext).isRecentsAnimationRunning();
            LogUtils.d(TAG,"finishRecentsNoDisplayActivity maybe finish activity, isRecentsAnimationRunning="+isRunning+Debug.getCallers(3));
            // Defers only on SDK_AT_LEAST_U with floating icons enabled and the recents animation
            // running; in every other case the finish runs now.
            if (FeatureUtils.SDK_AT_LEAST_U &&
                    LauncherEnvironmentManager.getInstance().getConfig().isFloatingIconEnabled()) {
                if (isRunning) {
                    recentsManager.get(mAppContext).addNoDisplayFinishCallback(finishRunnable);
                } else {
                    finishRunnable.run();
                }
            } else {
                finishRunnable.run();
            }
    }

    /**
     * Posts a finish for each tracked instance plus the system-side finishNoDisplayActivity, then
     * clears mHasStarting at once, before the posted tasks run; set entries leave later, in
     * onActivityDestroyed.
     */
    Runnable finishRunnable = () -> {
        LogUtils.d(TAG,"finishRecentsNoDisplayActivity - mActivities: "+mNoDisplayActivities.size()+ Debug.getCallers(3));
        mNoDisplayActivities.forEach(activity ->
                Executors.UI_BOOST_EXECUTOR.execute(activity::finish));
        Executors.UI_BOOST_EXECUTOR.execute(()->
                ActivityManagerWrapper.getInstance().finishNoDisplayActivity());

        mHasStarting = false;
    };

    public boolean isRecentsNoDisplayShowing() {
        return mNoDisplayActivities.size() > 0;
    }

    /**
     * 启动RecentsNoDisplayActivity
     * */
    public void showRecentsNoDisplayActivity(int rotation) {
        LogUtils.d(TAG, "showRecentsNoDisplayActivity - rotation: "+rotation);
        mHasStarting = true;
        final Intent intent = new Intent();
        intent.putExtra("rotation", rotation);
        intent.setComponent(NO_DISPLAY_ACTIVITY);
        // Launch-behind options plus home activity type; FLAG_ACTIVITY_NEW_TASK is required
        // because the start comes from the application context, not an activity. No try/catch
        // here, so a startActivity exception reaches the caller.
        ActivityOptions options = ActivityOptions.makeTaskLaunchBehind();
        options.setLaunchActivityType(ACTIVITY_TYPE_HOME);
        options.setAvoidMoveToFront();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mAppContext.startActivity(intent, options.toBundle());
    }

    /**
     * 启动RecentsNoDisplayActivity
     * */
    public void showRecentsNoDisplayActivity() {
        LogUtils.d(TAG, "showRecentsNoDisplayActivity");
        try {
            mHasStarting = true;
            final Intent intent = new Intent();
            intent.setComponent(NO_DISPLAY_ACTIVITY);
            // Same launch as the rotation variant, but with basic options and no rotation extra;
            // startActivity exceptions are caught and logged.
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLaunchActivityType(ACTIVITY_TYPE_HOME);
            options.setAvoidMoveToFront();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAppContext.startActivity(intent, options.toBundle());
        } catch (Exception e) {
            LogUtils.e(TAG, "showRecentsNoDisplayActivity: " + e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (NO_DISPLAY_ACTIVITY.equals(activity.getComponentName())) {
            LogUtils.d(TAG, "onActivityCreated - NO_DISPLAY");
            mNoDisplayActivities.add(activity);
            // An instance created with no show pending is finished through the normal path,
            // including its possible deferral.
            if (!mHasStarting) {
                finishRecentsNoDisplayActivity();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (NO_DISPLAY_ACTIVITY.equals(activity.getComponentName())) {
            LogUtils.d(TAG, "onActivityDestroyed - NO_DISPLAY");
            mNoDisplayActivities.remove(activity);
            mHasStarting = false;
        }
    }

    /**
     * Only a Launcher registers the callbacks; unregister must receive a Launcher of the same
     * application to remove them.
     */
    public void register(Activity activity) {
        if (activity instanceof Launcher) {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public void unregister(Activity activity) {
        if (activity instanceof Launcher) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}
