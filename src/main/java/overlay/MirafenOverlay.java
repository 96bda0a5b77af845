/*
 * A lazily built singleton that owns one MirafenOverlayClient and the callbacks adapter the client
 * is created with. The client can only be built while a Launcher instance exists, so getInstance
 * retries connectService on every call while the client is null. Scroll calls go to the client and
 * do nothing while it is null. resetInstance drops only the static reference and leaves client
 * teardown to its callers.
 */
package overlay;

import app.launcher.bind.LauncherClientCallbacksAdapter;
import app.launcher.util.HeavyWorker;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.vivo.jovi.remoteservice.launcherclient.MirafenOverlayClient;
import log2.Logger;

/**
 * Singleton wrapper around the Mirafen overlay client and its data.
 */
public final class MirafenOverlay {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built object.
     */
    public static volatile MirafenOverlay instance;
    public MirafenOverlayClient remoteClient;
    public LauncherClientCallbacksAdapter mirafenData;

    public MirafenOverlay() {
        Logger.debug("Launcher.MirafenOverlay", "MirafenOverlay code : " + hashCode());
        mirafenData = new LauncherClientCallbacksAdapter();
        connectService();
    }

    public static MirafenOverlay getInstance() {
        if (instance == null) {
            // This locks on the client class, not on MirafenOverlay, unlike the other singletons
            // here.
            synchronized (MirafenOverlayClient.class) {
                if (instance == null) {
                    instance = new MirafenOverlay();
                }
            }
        }
        // Every call, not only the first, retries the connection when no client was built, for
        // example because no Launcher existed yet.
        MirafenOverlay mirafenOverlay = instance;
        if (mirafenOverlay != null) {
            if (mirafenOverlay.remoteClient == null) {
                mirafenOverlay.connectService();
            }
        } else {
            Logger.debug("Launcher.MirafenOverlay", "mirafenOverlayTemp is null");
        }
        return instance;
    }

    public void reconnect() {
        if (remoteClient != null) {
            Logger.debug("Launcher.MirafenOverlay", "reconnect connected : " + remoteClient.isConnected());
            if (!remoteClient.isConnected()) {
                Logger.debug("Launcher.MirafenOverlay", "reconnect mirafen service.");
                // Handed to HeavyWorker.runOrPost; the runnable reads remoteClient when it runs,
                // not when it is posted.
                HeavyWorker.runOrPost(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        MirafenOverlay.this.remoteClient.reconnect();
                    }
                });
            }
        }
    }

    public MirafenOverlayClient getRemoteClient() {
        return remoteClient;
    }

    public final void connectService() {
        // Without a Launcher the client stays null, and the next getInstance tries again.
        if (Launcher.getInstance() != null) {
            this.remoteClient = new MirafenOverlayClient(Launcher.getInstance(), this.mirafenData, true);
        }
    }

    public void setScrollProgress(float f, boolean z) {
        MirafenOverlayClient mirafenOverlayClient = this.remoteClient;
        if (mirafenOverlayClient != null) {
            mirafenOverlayClient.updateMove(f);
        }
    }

    public void onScrollBegin() {
        Logger.debug("Launcher.MirafenOverlay", "onScrollInteractionBegin");
        MirafenOverlayClient mirafenOverlayClient = this.remoteClient;
        if (mirafenOverlayClient != null) {
            mirafenOverlayClient.startScroll();
        }
    }

    public void onScrollEnd() {
        Logger.debug("Launcher.MirafenOverlay", "onScrollInteractionEnd");
        MirafenOverlayClient mirafenOverlayClient = this.remoteClient;
        if (mirafenOverlayClient != null) {
            mirafenOverlayClient.endMove();
            // The usage event is reported only when a client existed to end the move.
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithTwoKeys("018|005|02|097", false, "origin", 1, "type", 2);
        }
    }

    public void onScrollRelease() {
        MirafenOverlayClient mirafenOverlayClient = this.remoteClient;
        if (mirafenOverlayClient != null) {
            // Release asks the client to rebind its service instead of ending a move.
            mirafenOverlayClient.reBindService();
        }
    }

    public void resetInstance() {
        Logger.debug("Launcher.MirafenOverlay", "resetWhenDestory");
        instance = null;
    }
}
