/*
 * Wraps one of two ActivityViewDelegate implementations behind a single API and exposes it as a
 * View. The constructor picks ActivityViewV12 when LauncherUtilities.isFeatureFlagK() is true and
 * ActivityViewV11 otherwise; only ActivityViewV11 receives singleTaskInstance. The other methods
 * forward to the delegate, and callers receive view and task lifecycle events through
 * ActivityViewCallback.
 */
package com.evmerel.launcher2.bubblet;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import app.util3.LauncherUtilities;
import log2.Logger;

public class ActivityViewWrapper {
    public ActivityViewDelegate delegate;

    public ActivityViewWrapper(Context context, AttributeSet attributeSet, int defAttributeId, boolean singleTaskInstance) {
        if (LauncherUtilities.isFeatureFlagK()) {
            delegate = new ActivityViewV12(context, attributeSet, defAttributeId);
        } else {
            delegate = new ActivityViewV11(context, attributeSet, defAttributeId, singleTaskInstance);
        }
        Logger.debug("ActivityView", delegate.toString());
    }

    public View getView() {
        // Throws ClassCastException if the chosen delegate is not a View.
        return ((View) delegate);
    }

    public void release2() {
        delegate.release();
    }

    public void setCallback2(ActivityViewCallback callback) {
        delegate.setCallback(callback);
    }

    public void setComponent2(ComponentName name) {
        // The constructor assigns a delegate on both branches, so this check only matters if the
        // field is cleared from outside.
        if (delegate != null) {
            delegate.setComponent(name);
        }
    }

    public void setForwardedInsets2(Insets forwardedInsets) {
        delegate.setForwardedInsets(forwardedInsets);
    }

    public void startActivity(@NonNull Intent intent) {
        delegate.startActivity2(intent);
    }

    public void open() {
        delegate.open();
    }

    public interface ActivityViewDelegate {
        void startActivity2(@NonNull Intent intent);

        void open();

        /**
         * Optional for implementations: the default ignores the component.
         */
        default void setComponent(ComponentName name) {

        }

        void setForwardedInsets(Insets forwardedInsets);


        void setCallback(ActivityViewCallback callback);

        void release();
    }

    public interface ActivityViewCallback {
        void onViewReady(ActivityViewDelegate container);

        void onViewDestroyed(ActivityViewDelegate container);

        void onTaskCreated(int taskId, ComponentName componentName);

        void onTaskRemoved(int taskId);

        void onTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo);


        void onTaskDestroyed(int taskId);

        void onTaskRunning(int taskId);
    }
}
