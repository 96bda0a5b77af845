/*
 * Stand-in for com.android.systemui.shared.system.RemoteAnimationAdapterCompat from the
 * platform's recents library (served by no registry). It turns a RemoteAnimationRunnerCompat
 * into the framework's RemoteAnimationAdapter, whose binder runner wraps the targets and passes
 * the finish back to the system.
 */
package com.android.systemui.shared.system;

import android.os.RemoteException;
import android.util.Log;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.IRemoteAnimationRunner;
import android.view.RemoteAnimationAdapter;
import android.view.RemoteAnimationTarget;

public class RemoteAnimationAdapterCompat {

    private static final String TAG = "RemoteAnimationAdapterCompat";

    private final RemoteAnimationAdapter mWrapped;

    public RemoteAnimationAdapterCompat(RemoteAnimationRunnerCompat runner, long duration,
            long statusBarTransitionDelay) {
        mWrapped = new RemoteAnimationAdapter(wrapRemoteAnimationRunner(runner), duration,
                statusBarTransitionDelay);
    }

    /**
     * @param changeNeedsSnapshot whether a changing window is shown as a snapshot meanwhile
     */
    public RemoteAnimationAdapterCompat(RemoteAnimationRunnerCompat runner, long duration,
            long statusBarTransitionDelay, boolean changeNeedsSnapshot) {
        mWrapped = new RemoteAnimationAdapter(wrapRemoteAnimationRunner(runner), duration,
                statusBarTransitionDelay, changeNeedsSnapshot);
    }

    public RemoteAnimationAdapter getWrapped() {
        return mWrapped;
    }

    /**
     * A framework adapter for the runner, without keeping the wrapper.
     */
    public static RemoteAnimationAdapter makeRemoteAnimationAdapter(
            RemoteAnimationRunnerCompat runner, long duration, long statusBarTransitionDelay) {
        return new RemoteAnimationAdapter(wrapRemoteAnimationRunner(runner), duration,
                statusBarTransitionDelay);
    }

    /**
     * The binder runner of a framework adapter.
     */
    public static IRemoteAnimationRunner getIRecentsAnimationRunner(
            RemoteAnimationAdapter adapter) {
        return adapter.getRunner();
    }

    private static IRemoteAnimationRunner.Stub wrapRemoteAnimationRunner(
            final RemoteAnimationRunnerCompat remoteAnimationAdapter) {
        return new IRemoteAnimationRunner.Stub() {
            @Override
            public void onAnimationStart(int transit, RemoteAnimationTarget[] apps,
                    RemoteAnimationTarget[] wallpapers, RemoteAnimationTarget[] nonApps,
                    final IRemoteAnimationFinishedCallback finishedCallback) {
                final RemoteAnimationTargetCompat[] appsCompat =
                        RemoteAnimationTargetCompat.wrap(apps);
                final RemoteAnimationTargetCompat[] wallpapersCompat =
                        RemoteAnimationTargetCompat.wrap(wallpapers);
                final RemoteAnimationTargetCompat[] nonAppsCompat =
                        RemoteAnimationTargetCompat.wrap(nonApps);
                final Runnable animationFinishedCallback = () -> {
                    try {
                        finishedCallback.onAnimationFinished();
                    } catch (RemoteException e) {
                        Log.e(TAG, "Failed to call app controlled animation finished callback", e);
                    }
                };
                remoteAnimationAdapter.onAnimationStart(transit, appsCompat, wallpapersCompat,
                        nonAppsCompat, animationFinishedCallback);
            }

            @Override
            public void onAnimationCancelled() {
                remoteAnimationAdapter.onAnimationCancelled();
            }
        };
    }
}
