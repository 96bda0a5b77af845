/*
 * Stand-in for com.android.systemui.animation.RemoteTransitionAdapter from SystemUI's animation
 * library (served by no registry). It runs a legacy remote animation runner for a shell
 * transition: the transition's changes become RemoteAnimationTargets (opening, closing and
 * wallpaper windows), the start transaction is applied, and the runner's finish ends the
 * transition.
 */
package com.android.systemui.animation;

import android.app.WindowConfiguration;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.IRemoteAnimationRunner;
import android.view.RemoteAnimationAdapter;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.WindowManager;
import android.window.IRemoteTransition;
import android.window.IRemoteTransitionFinishedCallback;
import android.window.RemoteTransition;
import android.window.TransitionInfo;
import android.window.WindowAnimationState;

import java.util.ArrayList;

public class RemoteTransitionAdapter {

    private static final String TAG = "RemoteTransitionAdapter";

    /** Held while a transition's surfaces are changed, so changes do not interleave. */
    private static final Object sLock = new Object();

    public static Object getLock() {
        return sLock;
    }

    public static RemoteTransition adaptRemoteAnimation(RemoteAnimationAdapter adapter,
            Context context, String debugName) {
        return adaptRemoteAnimation(adapter, context, debugName, false);
    }

    /**
     * @param addSelfToMessageQueue whether the runner is started from the main thread's queue
     *                              instead of the binder thread
     */
    public static RemoteTransition adaptRemoteAnimation(RemoteAnimationAdapter adapter,
            Context context, String debugName, boolean addSelfToMessageQueue) {
        IRemoteTransition remote = adaptRemoteRunner(adapter.getRunner(), addSelfToMessageQueue);
        return new RemoteTransition(remote, context.getIApplicationThread(), debugName);
    }

    private static IRemoteTransition.Stub adaptRemoteRunner(final IRemoteAnimationRunner runner,
            final boolean addSelfToMessageQueue) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new IRemoteTransition.Stub() {
            @Override
            public void startAnimation(IBinder token, TransitionInfo info,
                    SurfaceControl.Transaction t,
                    IRemoteTransitionFinishedCallback finishCallback) {
                Runnable start = () -> start(runner, info, t, finishCallback);
                if (addSelfToMessageQueue) {
                    mainHandler.post(start);
                } else {
                    start.run();
                }
            }

            @Override
            public void mergeAnimation(IBinder token, TransitionInfo info,
                    SurfaceControl.Transaction t, IBinder mergeTarget,
                    IRemoteTransitionFinishedCallback finishCallback) {
                // Merging is not supported: the running animation goes on and the other
                // transition plays on its own.
            }

            @Override
            public void takeOverAnimation(IBinder transition, TransitionInfo info,
                    SurfaceControl.Transaction startTransaction,
                    IRemoteTransitionFinishedCallback finishCallback,
                    WindowAnimationState[] states) {
                // Taking over is not supported; the transition's own handler keeps it.
            }

            @Override
            public void onTransitionConsumed(IBinder transition, boolean aborted) {
                if (aborted) {
                    try {
                        runner.onAnimationCancelled();
                    } catch (RemoteException e) {
                        Log.e(TAG, "onAnimationCancelled failed", e);
                    }
                }
            }
        };
    }

    private static void start(IRemoteAnimationRunner runner, TransitionInfo info,
            SurfaceControl.Transaction t, IRemoteTransitionFinishedCallback finishCallback) {
        ArrayList<RemoteAnimationTarget> apps = new ArrayList<>();
        ArrayList<RemoteAnimationTarget> wallpapers = new ArrayList<>();
        ArrayList<RemoteAnimationTarget> nonApps = new ArrayList<>();
        int count = info.getChanges().size();
        for (int i = 0; i < count; i++) {
            TransitionInfo.Change change = info.getChanges().get(i);
            RemoteAnimationTarget target = createTarget(change, count - i);
            if (change.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER)) {
                wallpapers.add(target);
            } else if (change.getTaskInfo() != null) {
                apps.add(target);
            } else {
                nonApps.add(target);
            }
            // Opening windows start visible: the runner sets their first frame.
            t.show(change.getLeash());
        }
        t.apply();

        IRemoteAnimationFinishedCallback animationFinished =
                new IRemoteAnimationFinishedCallback.Stub() {
                    @Override
                    public void onAnimationFinished() throws RemoteException {
                        finishCallback.onTransitionFinished(null, null);
                    }
                };
        try {
            runner.onAnimationStart(toTransit(info.getType()),
                    apps.toArray(new RemoteAnimationTarget[0]),
                    wallpapers.toArray(new RemoteAnimationTarget[0]),
                    nonApps.toArray(new RemoteAnimationTarget[0]), animationFinished);
        } catch (RemoteException e) {
            Log.e(TAG, "onAnimationStart failed", e);
        }
    }

    private static RemoteAnimationTarget createTarget(TransitionInfo.Change change, int order) {
        int mode;
        switch (change.getMode()) {
            case WindowManager.TRANSIT_OPEN:
            case WindowManager.TRANSIT_TO_FRONT:
                mode = RemoteAnimationTarget.MODE_OPENING;
                break;
            case WindowManager.TRANSIT_CLOSE:
            case WindowManager.TRANSIT_TO_BACK:
                mode = RemoteAnimationTarget.MODE_CLOSING;
                break;
            default:
                mode = RemoteAnimationTarget.MODE_CHANGING;
                break;
        }
        Rect endBounds = new Rect(change.getEndAbsBounds());
        Point position = new Point(change.getEndRelOffset());
        Rect localBounds = new Rect(endBounds);
        localBounds.offsetTo(position.x, position.y);
        WindowConfiguration config;
        int taskId;
        boolean isNotInRecents;
        if (change.getTaskInfo() != null) {
            config = change.getTaskInfo().configuration.windowConfiguration;
            taskId = change.getTaskInfo().taskId;
            isNotInRecents = !change.getTaskInfo().isRunning;
        } else {
            config = new WindowConfiguration();
            taskId = -1;
            isNotInRecents = true;
        }
        return new RemoteAnimationTarget(taskId, mode, change.getLeash(),
                change.hasFlags(TransitionInfo.FLAG_TRANSLUCENT), null, new Rect(), order,
                position, localBounds, endBounds, config, isNotInRecents, null,
                new Rect(change.getStartAbsBounds()), change.getTaskInfo(),
                change.isAllowEnterPip());
    }

    /**
     * The legacy transition code of a shell transition type.
     */
    private static int toTransit(int type) {
        switch (type) {
            case WindowManager.TRANSIT_OPEN:
            case WindowManager.TRANSIT_TO_FRONT:
                return WindowManager.TRANSIT_OLD_ACTIVITY_OPEN;
            case WindowManager.TRANSIT_CLOSE:
            case WindowManager.TRANSIT_TO_BACK:
                return WindowManager.TRANSIT_OLD_ACTIVITY_CLOSE;
            default:
                return WindowManager.TRANSIT_OLD_NONE;
        }
    }
}
