package com.evmerel.launcher2.settings;

import log2.Logger;

/**
 * Registers the launcher's watchers of system settings while the change handling runs
 * (ChangedManager): the global search switch, whose state it reads once at registration so that a
 * change made while nothing watched is not missed.
 */
public final class SettingsChangedManager {
    private static final String TAG = "SettingsChangedManager";

    private static volatile SettingsChangedManager instance;

    private boolean registered;

    private SettingsChangedManager() {
    }

    /**
     * Double-checked lazy creation. The field is volatile so that another thread never sees a
     * half-built instance.
     */
    public static SettingsChangedManager getInstance() {
        if (instance == null) {
            synchronized (SettingsChangedManager.class) {
                if (instance == null) {
                    instance = new SettingsChangedManager();
                }
            }
        }
        return instance;
    }

    /** Starts watching; a second call before unregister does nothing. */
    public synchronized void register() {
        if (registered) {
            return;
        }
        Logger.debug(TAG, "register");
        GlobalSearchContentObserver observer = GlobalSearchContentObserver.getInstance();
        observer.registerContentObserver();
        // Reads the current switch state at once, because a change made before registration
        // produced no callback.
        observer.onChange(false);
        // Set only after registering returns, so if registering throws, a later call tries again.
        registered = true;
    }

    public synchronized void unregister() {
        if (!registered) {
            return;
        }
        Logger.debug(TAG, "unregister");
        GlobalSearchContentObserver.getInstance().unregisterContentObserver();
        registered = false;
    }
}
