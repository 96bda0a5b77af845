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
    private static volatile GlobalSearchManager sInstance;

    private final FolderSearch folderSearch = new FolderSearch();
    private GlobalSearchOverlayClient client;

    /**
     * Search started from a folder; remembers whether the last open came from the home key.
     */
    public static class FolderSearch {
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
        client = overlay.getRemoteClient();
        Logger.debug(TAG, "init attach " + attach + ", client " + client);
        if (attach) {
            overlay.attachToLauncher();
        }
    }

    public GlobalSearchOverlayClient getClient() {
        return client;
    }

    @Override
    public void onActivityAttachedToWindow() {
        if (client != null) {
            client.onAttached();
        }
    }

    @Override
    public void onActivityDestroy() {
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
        folderSearch.setFromHomeKey(false);
    }

    @Override
    public void onActivityStopped() {
        folderSearch.setFromHomeKey(false);
    }
}
