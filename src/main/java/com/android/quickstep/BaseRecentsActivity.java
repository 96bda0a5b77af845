package com.android.quickstep;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.util.LogUtils;

/**
 * Base of the stand-alone recents activity, shown when another app is the default home: it tracks
 * the live instance and goes home over the default home.
 */
public abstract class BaseRecentsActivity extends BaseDraggingActivity {
    private static final String TAG = "BaseRecentsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built right after super.onCreate, before any subclass code that follows
        // its own super.onCreate call, so subclasses must not rely on their own onCreate having
        // run inside initViews.
        initViews();
    }

    /**
     * Builds the activity's views.
     */
    protected abstract void initViews();

    @Override
    public ActivityOptions getActivityLaunchOptions(View v) {
        return getActivityLaunchOptions(v, false, false);
    }

    @Override
    public ActivityOptions getActivityLaunchOptions(View v, boolean useLaunchingTask,
            boolean useDrawingRect) {
        if (v == null) {
            // With no view to grow from, the launch gets basic options and so the default window
            // animation.
            return ActivityOptions.makeBasic();
        }
        // The task window grows out of the view that was tapped.
        return ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
    }

    /**
     * Leaves recents for the default home.
     */
    public void startHome() {
        LogUtils.i(TAG, "startHome");
        Intent homeIntent = OverviewComponentObserver.get(this).getHomeIntent();
        // The observer hands out its live home intent, so it is copied before addFlags to leave
        // the shared intent unchanged.
        startActivity(new Intent(homeIntent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Both zero: this switch to home plays no window animation.
        overridePendingTransition(0, 0);
    }
}
