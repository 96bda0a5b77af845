package com.evmerel.launcher2.loadglobalsearch;

import android.content.Context;

import com.evmerel.launcher2.Launcher;
import com.vivo.jovi.remoteservice.launcherclient.GlobalSearchOverlayClient;

import log2.Logger;
import overlay.GlobalSearchOverlay;

/**
 * The launcher's side of global search: owns the connection to the global search service (the
 * client of {@link GlobalSearchOverlay}) and passes the launcher activity's lifecycle on to it.
 */
public class GlobalSearchManager implements Launcher.ActivityLifecycleListener {
    private static final String TAG = "Launcher.GlobalSearchManager";
    /**
     * volatile so the double-checked creation below publishes a fully built instance.
     */
    private static volatile GlobalSearchManager sInstance;

    private final FolderSearch folderSearch = new FolderSearch();
    private GlobalSearchOverlayClient client;
    private GlobalSearchHost host;

    /**
     * Search started from a folder; remembers whether the last open came from the home key.
     */
    public static class FolderSearch {
        /**
         * volatile so a value written by one thread is seen by readers on other threads.
         */
        private volatile boolean fromHomeKey;

        public void setFromHomeKey(boolean fromHomeKey) {
            this.fromHomeKey = fromHomeKey;
        }

        public boolean isFromHomeKey() {
            return fromHomeKey;
        }
    }

    public static GlobalSearchManager getInstance() {
        if (sInstance == null) {
            synchronized (GlobalSearchManager.class) {
                if (sInstance == null) {
                    sInstance = new GlobalSearchManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The context is ignored; this returns the same instance as getInstance().
     */
    public static GlobalSearchManager getInstance(Context context) {
        return getInstance();
    }

    public FolderSearch getFolderSearch() {
        return folderSearch;
    }

    public void init() {
        init(true);
    }

    /**
     * Connects to the global search service; with attach, the launcher's workspace also starts
     * passing its scrolls to it.
     */
    public void init(boolean attach) {
        GlobalSearchOverlay overlay = GlobalSearchOverlay.getInstance();
        // The client may be null; every client call in this class checks for that first.
        client = overlay.getRemoteClient();
        Logger.debug(TAG, "init attach " + attach + ", client " + client);
        if (attach) {
            overlay.attachToLauncher();
        }
    }

    public GlobalSearchOverlayClient getClient() {
        return client;
    }

    /** The view that hosts the search panel in the launcher. */
    public void setHost(GlobalSearchHost host) {
        this.host = host;
    }

    /** Connected to the client, but the search service's panel is not bound yet. */
    public boolean isPreparing() {
        // False without a client, so a missing connection is never reported as preparing.
        return client != null && !client.hasOverlay();
    }

    /** Moves the search panel to where the pull-down is. */
    public void setProgress(float progress) {
        if (client != null) {
            client.updateMove(progress);
        }
    }

    /** Whether a pull-down that reached distance (px) opens the panel: it reached the service's threshold. */
    public boolean shouldShow(float distance) {
        // Example: with a threshold of 300 px, a pull of 300 opens and 299 does not; always false
        // without a client or a bound panel.
        return client != null && client.hasOverlay() && distance >= client.getGestureThresholdPX();
    }

    /** Sends the launcher's current status bar style to the search panel. */
    public void refreshState() {
        if (client != null) {
            client.setCurrentStatusBarColorStyle();
        }
    }

    /** Opens the panel: a pull past the service's threshold, then released. */
    public void show(boolean anim) {
        Logger.debug(TAG, "show anim " + anim + ", host " + host);
        if (client == null || !client.hasOverlay()) {
            return;
        }
        client.startMove();
        // Moving exactly to the threshold is the shortest pull that shouldShow accepts.
        client.updateMove(client.getGestureThresholdPX());
        client.endMove();
    }

    /** Closes the panel: the pull goes back to nothing and is released. */
    public void hide(boolean anim) {
        Logger.debug(TAG, "hide anim " + anim + ", host " + host);
        if (client == null || !client.hasOverlay()) {
            return;
        }
        client.startMove();
        client.updateMove(0f);
        client.endMove();
        // reset follows endMove, so the pull is released before the client is reset.
        client.reset();
    }

    /** The panel is showing, shown or closing. */
    public boolean isActive() {
        // IDLE never counts as active, and without a client getState returns IDLE.
        int state = getState();
        return state == GlobalSearchOverlayClient.SHOWING || state == GlobalSearchOverlayClient.SHOWN
                || state == GlobalSearchOverlayClient.HIDING;
    }

    public void dismiss() {
        hide(false);
    }

    /** The search service's state (GlobalSearchOverlayClient.IDLE ... HIDING), IDLE without a client. */
    public int getState() {
        return client == null ? GlobalSearchOverlayClient.IDLE : client.getServiceStatus();
    }

    @Override
    public void onActivityAttachedToWindow() {
        if (client != null) {
            client.onAttached();
        }
    }

    @Override
    public void onActivityDestroy() {
        // The client is destroyed and nulled, so every later call here does nothing until init
        // runs again.
        if (client != null) {
            client.destroy();
            client = null;
            GlobalSearchOverlay.getInstance().resetInstance();
        }
    }

    @Override
    public void onActivityDetachedFromWindow() {
        if (client != null) {
            client.detach();
        }
    }

    @Override
    public void onActivityPaused() {
        if (client != null) {
            client.onPause();
        }
    }

    @Override
    public void onActivityResumed() {
        if (client != null) {
            client.onResume();
        }
    }

    @Override
    public void onActivityStarted() {
        // Cleared on both start and stop, so a home-key open never outlives the launcher's current
        // visible period.
        folderSearch.setFromHomeKey(false);
    }

    @Override
    public void onActivityStopped() {
        folderSearch.setFromHomeKey(false);
    }
}
