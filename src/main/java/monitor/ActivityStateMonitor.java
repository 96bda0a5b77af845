package monitor;

import com.evmerel.launcher2.Launcher;

/**
 * Follows the launcher activity's lifecycle (registered with Launcher.addActivityLifecycleListener)
 * and keeps its last state.
 */
public class ActivityStateMonitor implements Launcher.ActivityLifecycleListener {
    public static final int STATE_NONE = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_RESUMED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_DESTROYED = 5;

    private static final ActivityStateMonitor INSTANCE = new ActivityStateMonitor();

    /**
     * Volatile so other threads read the latest state; holds one of the STATE_ constants,
     * STATE_NONE until the first callback.
     */
    private volatile int state = STATE_NONE;
    private volatile boolean attached;

    public static ActivityStateMonitor getInstance() {
        return INSTANCE;
    }

    public int getState() {
        return state;
    }

    public boolean isAttached() {
        return attached;
    }

    @Override
    public void onActivityAttachedToWindow() {
        // attached is kept apart from state; attaching or detaching never changes the lifecycle
        // state, nor the reverse.
        attached = true;
    }

    @Override
    public void onActivityDestroy() {
        // Only the last event is kept, so the state stays STATE_DESTROYED until another lifecycle
        // callback arrives.
        state = STATE_DESTROYED;
    }

    @Override
    public void onActivityDetachedFromWindow() {
        attached = false;
    }

    @Override
    public void onActivityPaused() {
        state = STATE_PAUSED;
    }

    @Override
    public void onActivityResumed() {
        state = STATE_RESUMED;
    }

    @Override
    public void onActivityStarted() {
        state = STATE_STARTED;
    }

    @Override
    public void onActivityStopped() {
        state = STATE_STOPPED;
    }
}
