package com.android.launcher3;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.views.TransitionBlurView;

/**
 * Base of the activities that items can be dragged in and apps launched from: the home screen
 * and the widget drawer. Each gives its root and overview views and the options its launches
 * use.
 */
public abstract class BaseDraggingActivity extends BaseActivity {

    private static final String TAG = "BaseDraggingActivity";

    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The activity's main-thread handler.
     */
    public Handler getHandler() {
        return mHandler;
    }

    public abstract <T extends View> T getOverviewPanel();

    public abstract View getRootView();

    /**
     * Applies the current device profile to the views again.
     */
    public abstract void reapplyUi();

    public abstract ActivityOptions getActivityLaunchOptions(View v);

    public abstract ActivityOptions getActivityLaunchOptions(View v, boolean useLaunchingTask,
            boolean useDrawingRect);

    /**
     * The blur layer behind the activity's content; only the home screen has one, others
     * return null.
     */
    public TransitionBlurView getTransitionBlurView() {
        // Callers must handle null.
        return null;
    }

    /**
     * Goes to the home screen.
     *
     * @param central whether the move was asked for from the center of the screen (the home
     *                gesture) rather than from a key
     */
    public void startHome(boolean central) {
        // central is only logged here.
        LogUtils.d(TAG, "startHome, central = " + central);
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "startHome, no home activity", e);
        }
    }
}
