package com.evmerel.launcher2.ui.widget.provider;

import android.content.Context;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.util.ArrayList;
import java.util.List;

import log2.Logger;

/**
 * Keeps the widget-provider views that follow the launcher state and the desktop size modes.
 * Launcher reports each state change here; the listeners registered while attached are told in
 * registration order.
 */
public final class LauncherStateManager {
    private static final String TAG = "Launcher.WidgetStateManager";
    /**
     * volatile so that a thread skipping the lock in getInstance never sees a manager that is only
     * partly built.
     */
    private static volatile LauncherStateManager instance;

    private final List<LauncherStateListener> listeners = new ArrayList<>();

    private LauncherStateManager() {
    }

    /** The one manager of the process; the context is not kept. */
    public static LauncherStateManager getInstance(Context context) {
        // The outer check skips the lock once the manager exists. The inner check stops two
        // threads that both saw null from building two managers.
        if (instance == null) {
            synchronized (LauncherStateManager.class) {
                if (instance == null) {
                    instance = new LauncherStateManager();
                }
            }
        }
        return instance;
    }

    /** Registers listener once; from names the caller, for the log. */
    public synchronized void addListener(LauncherStateListener listener, String from) {
        // A null listener is ignored. A listener added twice is still told only once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            Logger.d(TAG, "addListener from " + from + ", size " + listeners.size());
        }
    }

    /** Unregisters listener; from names the caller, for the log. */
    public synchronized void removeListener(LauncherStateListener listener, String from) {
        // Removing a listener that is not registered, or null, changes nothing and logs nothing.
        if (listeners.remove(listener)) {
            Logger.d(TAG, "removeListener from " + from + ", size " + listeners.size());
        }
    }

    /** Tells every registered listener that the launcher entered state. */
    public void notifyStateChanged(Launcher.LauncherState state) {
        List<LauncherStateListener> copy;
        synchronized (this) {
            if (listeners.isEmpty()) {
                return;
            }
            // Listeners are called on a copy, outside the lock, so a callback may add or remove
            // listeners, itself included. A listener removed during this loop still gets the
            // current state.
            copy = new ArrayList<>(listeners);
        }
        for (LauncherStateListener listener : copy) {
            listener.onLauncherStateChange(state);
        }
    }

    /** The desktop uses the large icon layout. */
    public boolean isLargeMode() {
        return LauncherEnvironmentManager.getInstance().isLargeMode();
    }

    /** The desktop uses the compact layout (checked inside large mode). */
    public boolean isCompactMode() {
        return LauncherEnvironmentManager.getInstance().isCompactMode();
    }

    /** The desktop uses the small-screen layout. */
    public boolean isSmallMode() {
        return LauncherEnvironmentManager.getInstance().isSmallScreenMode();
    }
}
