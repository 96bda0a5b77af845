/*
 * Bridges workspace scroll gestures to a remote global search overlay through a lazily built
 * singleton that owns one GlobalSearchOverlayClient, created with the application context.
 * attachToLauncher hands the inner GlobalSearchCallback to the workspace, which drives it as a
 * start, a run of scroll updates and an end. Each scroll update first asks LauncherOverlayManager
 * whether the search package is enabled and its service connected. If the service is not
 * connected, the update shows a reused toast and requests a reconnect instead of moving the
 * overlay. resetInstance only drops the static reference, so the next getInstance builds a fresh
 * client.
 */
package overlay;

import android.view.MotionEvent;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.vivo.jovi.remoteservice.launcherclient.GlobalSearchOverlayClient;

import launcher.transition.LauncherTransitionController;
import log2.Logger;

public final class GlobalSearchOverlay {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built object to other
     * threads.
     */
    public static volatile GlobalSearchOverlay instance;
    public GlobalSearchOverlayClient remoteClient;
    /**
     * Built on the first scroll that finds the service disconnected, then reused, so later failed
     * scrolls update and reshow this one toast.
     */
    public Toast overlayToast = null;
    public GlobalSearchCallback callback = null;
    /**
     * True only after onScroll has passed a move to the client; each start or end of a scroll sets
     * it back to false.
     */
    public boolean overlayShown = false;

    public GlobalSearchOverlay() {
        Logger.debug("Launcher.GlobalSearchOverlay", "GlobalSearchOverlay ");
        callback = new GlobalSearchCallback();
        remoteClient = new GlobalSearchOverlayClient(LauncherApplication.getInstance(), null, true);
    }

    public static GlobalSearchOverlay getInstance() {
        if (instance == null) {
            synchronized (GlobalSearchOverlay.class) {
                if (instance == null) {
                    instance = new GlobalSearchOverlay();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the client to reconnect only when it reports no overlay; a null client, or one that
     * already has an overlay, is left alone.
     */
    public void reconnect() {
        if (remoteClient != null) {
            Logger.debug("Launcher.GlobalSearchOverlay", "reconnect connected : " + remoteClient.hasOverlay());
            if (!remoteClient.hasOverlay()) {
                Logger.debug("Launcher.GlobalSearchOverlay", "reconnect global search service.");
                remoteClient.reconnect();
            }
        }
    }

    public GlobalSearchOverlayClient getRemoteClient() {
        return remoteClient;
    }

    public boolean isOverlayShown() {
        return overlayShown;
    }

    /**
     * Drops only the static reference and does not destroy the client;
     * LauncherOverlayManager.onActivityDestroy destroys the client before calling this.
     */
    public void resetInstance() {
        Logger.debug("Launcher.GlobalSearchOverlay", "resetWhenDestory");
        instance = null;
    }

    public void attachToLauncher() {
        Launcher launcherInstance = Launcher.getInstance();
        // Returns without linking when the launcher or its workspace is not built yet;
        // LauncherOverlayManager.onWorkspaceReady attaches again later.
        if (launcherInstance == null || launcherInstance.getWorkspace() == null) {
            return;
        }
        launcherInstance.getWorkspace().setGlobalSearchOverlay(callback);
    }

    /**
     * Inner, not static: it keeps acting on the overlay instance that created it, even after
     * resetInstance lets getInstance build another.
     */
    public class GlobalSearchCallback implements ScrollCallback {
        @Override // overlay.ScrollCallback
        public void onScroll(float f) {
            // The package state is re-read while it is false, so a search app enabled after launch
            // is picked up on the next scroll.
            if (!LauncherOverlayManager.getInstance().isGlobalAppEnabled()) {
                LauncherOverlayManager.getInstance().initGlobalSearchEnable();
            }
            if (LauncherOverlayManager.getInstance().isGlobalAppEnabled()) {
                // A disconnected service shows the unavailable toast, requests a reconnect and
                // skips this move; the overlay stays put until a later scroll finds the service
                // connected.
                if (!LauncherOverlayManager.getInstance().isGlobalSearchConnected()) {
                    String string = Launcher.getInstance().getResources().getString(R.string.global_search_unavailable_str);
                    GlobalSearchOverlay globalSearchOverlay = GlobalSearchOverlay.this;
                    if (globalSearchOverlay.overlayToast == null) {
                        globalSearchOverlay.overlayToast = Toast.makeText(Launcher.getInstance(), string, 0);
                    } else {
                        globalSearchOverlay.overlayToast.setText(string);
                    }
                    Logger.debug("Launcher.GlobalSearchOverlay", "GlobalSearch service is not connect, show toast.");
                    GlobalSearchOverlay.this.overlayToast.show();
                    LauncherOverlayManager.getInstance().reconnectGlobalSearch();
                    return;
                }
                LauncherTransitionController launcherHolder = LauncherTransitionController.getInstance();
                // Moves are dropped while an app-open animation runs, and overlayShown keeps its
                // value.
                if (launcherHolder != null && launcherHolder.isOpenAnimRunning()) {
                    Logger.info2("Launcher.GlobalSearchOverlay", "open app animation is running");
                } else if (GlobalSearchOverlay.this.remoteClient != null) {
                    GlobalSearchOverlay.this.remoteClient.updateMove(f);
                    GlobalSearchOverlay.this.overlayShown = true;
                }
            }
        }

        @Override // overlay.ScrollCallback
        public void onStartScroll(MotionEvent motionEvent) {
            Logger.debug("Launcher.GlobalSearchOverlay", "GlobalSearchOverlay startScroll");
            if (GlobalSearchOverlay.this.remoteClient != null) {
                // The move animation is blocked and the down event handed over before startMove;
                // overlayShown stays false until onScroll moves the overlay again.
                GlobalSearchOverlay.this.remoteClient.setMoveAnimBlocked(true);
                GlobalSearchOverlay.this.remoteClient.setDownEvent(motionEvent);
                GlobalSearchOverlay.this.remoteClient.startMove();
                GlobalSearchOverlay.this.overlayShown = false;
            }
        }

        @Override // overlay.ScrollCallback
        public void onEndScroll(MotionEvent motionEvent) {
            Logger.debug("Launcher.GlobalSearchOverlay", "GlobalSearchOverlay endScroll");
            if (GlobalSearchOverlay.this.remoteClient != null) {
                GlobalSearchOverlay.this.remoteClient.setEndEvent(motionEvent);
                GlobalSearchOverlay.this.remoteClient.endMove();
                GlobalSearchOverlay.this.overlayShown = false;
            }
        }

        public GlobalSearchCallback() {
        }
    }
}
