package app.util3;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evmerel.launcher2.Launcher;

import java.util.ArrayList;
import java.util.List;

import log2.Logger;

/**
 * Holds tasks of the loader until the launcher has drawn: once attached to the launcher it
 * counts the frames drawn by the window's root view and, after the given number of frames, runs
 * every queued task on the UI thread in order. Tasks added after that run at once. A forced
 * executor runs its tasks as soon as it is attached.
 */
public class ViewOnDrawExecutor implements ViewTreeObserver.OnDrawListener, View.OnAttachStateChangeListener, Runnable {
    private static final String TAG = "Launcher.ViewOnDrawExecutor";

    public final String name;
    public final int framesToWait;
    public final boolean notifyLauncher;
    public final boolean force;
    public final List<Runnable> tasks = new ArrayList<Runnable>();
    public Launcher launcher;
    public View attachedView;
    public int framesDrawn;
    public boolean firstDrawCompleted;
    public boolean completed;

    public ViewOnDrawExecutor(String name, int framesToWait, boolean notifyLauncher, boolean force) {
        this.name = name;
        // Clamped so that 0 or a negative count still waits for one drawn frame.
        this.framesToWait = Math.max(1, framesToWait);
        this.notifyLauncher = notifyLauncher;
        this.force = force;
    }

    public synchronized void execute(Runnable task) {
        if (completed) {
            Logger.debug(TAG, name + ": execute after completion is dropped");
            return;
        }
        tasks.add(task);
        // Posted rather than run inline, so the task runs on the UI thread. Each post drains the
        // whole queue, and later posts find it empty.
        if (firstDrawCompleted && attachedView != null) {
            attachedView.post(this);
        }
    }

    public void attachTo(Launcher launcher) {
        this.launcher = launcher;
        if (launcher == null) {
            return;
        }
        if (notifyLauncher) {
            launcher.onDrawExecutorChanged(this);
        }
        View root = ((Activity) launcher).getWindow().getDecorView();
        attachedView = root;
        root.addOnAttachStateChangeListener(this);
        if (force) {
            // A forced executor skips frame counting and the draw listener. Its tasks run on the
            // next UI loop.
            firstDrawCompleted = true;
            root.post(this);
            return;
        }
        // A detached root gets its draw listener from onViewAttachedToWindow instead.
        if (root.isAttachedToWindow()) {
            attachObserver();
        }
    }

    public void attachToLauncher(Launcher launcher) {
        attachTo(launcher);
    }

    public void attachObserver() {
        if (!completed && attachedView != null) {
            attachedView.getViewTreeObserver().addOnDrawListener(this);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        attachObserver();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }

    @Override
    public void onDraw() {
        framesDrawn++;
        // Frames keep being counted, but only the frame that reaches framesToWait posts a run.
        if (!firstDrawCompleted && framesDrawn >= framesToWait) {
            firstDrawCompleted = true;
            if (attachedView != null) {
                attachedView.post(this);
            }
        }
    }

    @Override
    public void run() {
        List<Runnable> toRun;
        // The queue is copied and cleared under the lock and run outside it. Tasks added meanwhile
        // are queued and posted again.
        synchronized (this) {
            // Posts still pending after markCompleted do nothing.
            if (completed) {
                return;
            }
            toRun = new ArrayList<Runnable>(tasks);
            tasks.clear();
        }
        for (Runnable task : toRun) {
            task.run();
        }
    }

    /** Drops the listeners; tasks not yet run are discarded. */
    public synchronized void markCompleted() {
        completed = true;
        tasks.clear();
        if (attachedView != null) {
            final View view = attachedView;
            view.removeOnAttachStateChangeListener(this);
            // The removal is posted to the UI thread, because a ViewTreeObserver may not drop a
            // draw listener while onDraw is being dispatched.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.getViewTreeObserver().removeOnDrawListener(ViewOnDrawExecutor.this);
                }
            });
        }
        if (notifyLauncher && launcher != null) {
            launcher.onDrawExecutorChanged(null);
        }
    }

    /** Runs what is queued now, then completes. */
    public void finish() {
        // This runs the tasks on the calling thread. Anything added between run and markCompleted
        // is discarded.
        run();
        markCompleted();
    }
}
