package com.evmerel.launcher2.launcheroverlay;

import java.lang.ref.WeakReference;

import log2.Logger;

/**
 * Process-wide state of the in-process Mirafen page: whether the user has it switched on, and
 * getting its view loaded into the container that hosts it.
 */
public final class MiraFenStateManager {
    private static final String TAG = "Launcher.MiraFenStateManager";
    /**
     * volatile so the double-checked creation below publishes a fully built instance.
     */
    private static volatile MiraFenStateManager instance;

    /** Weak, so a destroyed launcher's container is not kept alive. */
    private WeakReference<CustomLayoutContainerClassLoader> containerRef = new WeakReference<>(null);

    private MiraFenStateManager() {
    }

    public static MiraFenStateManager getInstance() {
        if (instance == null) {
            synchronized (MiraFenStateManager.class) {
                if (instance == null) {
                    instance = new MiraFenStateManager();
                }
            }
        }
        return instance;
    }

    /** The container the Mirafen view is loaded into; the latest one created wins. */
    public void setContainer(CustomLayoutContainerClassLoader container) {
        // An earlier container is no longer reached by prepareMiraFenView.
        containerRef = new WeakReference<>(container);
    }

    /** Whether Mirafen is switched on in the settings, as last read by initMirafenEnable. */
    public boolean isMiraFenSettingEnabled() {
        // A static read on the loader class; it needs no container.
        return CustomLayoutContainerClassLoader.getMirafenEnableSetting();
    }

    /**
     * Starts loading the Mirafen view into the container, when Mirafen is switched on and its APK
     * is available; otherwise, or with no container yet, nothing is loaded.
     */
    public void prepareMiraFenView() {
        // May be null when none was set or the container was already collected.
        CustomLayoutContainerClassLoader container = containerRef.get();
        // Checks isMiraFenEnable, not only the setting, so a missing APK also skips the load.
        if (container == null || !CustomLayoutContainerClassLoader.isMiraFenEnable()) {
            Logger.debug(TAG, "prepareMiraFenView skipped, container=" + container);
            return;
        }
        container.loadMiraFenView();
    }
}
