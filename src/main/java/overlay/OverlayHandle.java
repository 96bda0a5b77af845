/*
 * Tracks whether the Mirafen package is installed and enabled, and relays scroll progress and
 * activity lifecycle events to the MirafenOverlay singleton. Each call fetches the singleton
 * through getInstance, so it always acts on the current instance. bindMirafenWorkspace hands this
 * object to the launcher's custom layout container. The package state is read in the constructor
 * and read again when a bind or a connection check finds it false. Destroy and unbind both destroy
 * the client and reset the singleton, so the next getInstance builds a new overlay.
 */
package overlay;

import android.content.Context;

import app.launcher.bind.MirafenManager;
import app.util3.SpProxy;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.jovi.remoteservice.launcherclient.MirafenOverlayClient;
import log2.Logger;

/**
 * Holds the Mirafen package state and relays scroll progress and lifecycle events to the Mirafen
 * overlay singleton.
 */
public class OverlayHandle implements Launcher.ActivityLifecycleListener, OverlayCallback {
    public Context context;
    public boolean mirafenEnabled;
    /**
     * Static, so it is shared by every handle; the shown code only ever sets it to 0, and
     * isOverlayFlagSet reports whether it equals 1.
     */
    public static int overlayFlag;

    public OverlayHandle(Context context) {
        this.context = context;
        // True when Mirafen is already the stored default or when the device is not limited to
        // Mirafen only.
        boolean z = SpProxy.isDefaultVivoMirafen() || !LauncherEnvironmentManager.getInstance().isVivoMirafenOnly();
        Logger.debug("OverLayHandle", "first start vivo mirafen : " + z + "; is support google overlay " + LauncherEnvironmentManager.getInstance().getFeatureConfig().isGoogleOverlaySupported() + ";default " + overlayFlag);
        initMirafenAppEnable();
        // Example: an enabled package sets the flag to 0 in either branch; if the device is
        // limited to Mirafen and Mirafen was not yet the default, it is also stored as the
        // default. A disabled package leaves the flag and the stored default unchanged.
        if (z && this.mirafenEnabled) {
            overlayFlag = 0;
        } else if (this.mirafenEnabled) {
            overlayFlag = 0;
            SpProxy.setDefaultVivoMirafen(true);
            Logger.debug("OverLayHandle", "only vivo mirafen apk");
        } else {
            Logger.debug("OverLayHandle", "unsupported vivo and google overlay");
        }
    }

    public static boolean isOverlayFlagSet() {
        return overlayFlag == 1;
    }

    public boolean isMiraFenEnabled() {
        Logger.debug("OverLayHandle", "isMiraFenEnabled overlayFlag " + overlayFlag + ", mMirafenAppEnable: " + this.mirafenEnabled);
        return this.mirafenEnabled;
    }

    /**
     * Returns the same field as isMiraFenEnabled, so an installed but disabled package reads as
     * not installed.
     */
    public boolean isMirafenAppInstalled() {
        Logger.debug("OverLayHandle", "isMirafenAppInstalled overlayFlag " + overlayFlag + ", mMirafenAppEnable: " + this.mirafenEnabled);
        return this.mirafenEnabled;
    }

    public void bindMirafenWorkspace() {
        Logger.debug("OverLayHandle", "setMirafenWorkspace overlayFlag " + overlayFlag);
        Launcher launcherInstance = Launcher.getInstance();
        // Skipped when the launcher or its container is missing; each bindMirafenService call
        // tries again.
        if (launcherInstance != null && launcherInstance.getCustomLayoutContainer() != null) {
            launcherInstance.getCustomLayoutContainer().setMirafenOverlay(this);
        }
    }

    public void snapToMirafen() {
        Logger.debug("OverLayHandle", "snapToMirafen overlayFlag " + overlayFlag);
        // Opening needs the package enabled and a client; MirafenOverlay.getInstance may build or
        // connect the client during this check.
        if (this.mirafenEnabled && MirafenOverlay.getInstance().getRemoteClient() != null) {
            MirafenOverlay.getInstance().getRemoteClient().openOverlay();
        }
    }

    public void bindMirafenService() {
        // Re-reads the package state only while it is false, so an app installed after start is
        // seen on the next bind.
        if (!this.mirafenEnabled) {
            initMirafenAppEnable();
        }
        // Fetched before the check, so the singleton and its connection attempt exist even when
        // the package is disabled.
        MirafenOverlay mirafenOverlayInstance = MirafenOverlay.getInstance();
        if (this.mirafenEnabled) {
            mirafenOverlayInstance.reconnect();
        }
        // The workspace link is made even when Mirafen is disabled.
        bindMirafenWorkspace();
    }

    public void unbindMirafenService() {
        Logger.debug("OverLayHandle", "unBindMirafenService overlayFlag " + overlayFlag);
        // The client is destroyed before the reset; after the reset, the next getInstance creates
        // a new client.
        if (MirafenOverlay.getInstance().getRemoteClient() != null) {
            MirafenOverlay.getInstance().getRemoteClient().destroy();
        }
        MirafenOverlay.getInstance().resetInstance();
    }

    @Override // overlay.OverlayCallback
    public void onProgress(float f, boolean z) {
        MirafenOverlay.getInstance().setScrollProgress(f, z);
    }

    @Override // overlay.OverlayCallback
    public void onScrollBegin() {
        MirafenOverlay.getInstance().onScrollBegin();
    }

    @Override // overlay.OverlayCallback
    public void onScrollEnd() {
        MirafenOverlay.getInstance().onScrollEnd();
    }

    public void checkMirafenBindService() {
        Logger.debug("OverLayHandle", "checkOverlayBindService overlayFlag " + overlayFlag);
        // A missing or disconnected client triggers a full bind, which also refreshes the package
        // state; a connected client refreshes the state only while it is false.
        if (MirafenOverlay.getInstance().getRemoteClient() == null || !MirafenOverlay.getInstance().getRemoteClient().isConnected()) {
            Logger.debug("OverLayHandle", "checkOverlayBindService reconnected service");
            bindMirafenService();
            return;
        }
        Logger.debug("OverLayHandle", "checkMirafenBindService service is connected, return.");
        if (!this.mirafenEnabled) {
            initMirafenAppEnable();
        }
    }

    public void hideMirafenOverlay() {
        Logger.debug("OverLayHandle", "hideMiraFenOverlay overlayFlag " + overlayFlag);
        if (MirafenOverlay.getInstance().getRemoteClient() != null) {
            MirafenOverlay.getInstance().getRemoteClient().hideOverlayView(true);
        }
    }

    @Override // com.evmerel.launcher2.Launcher.ActivityLifecycleListener
    public void onActivityAttachedToWindow() {
        Logger.debug("OverLayHandle", "onActivityAttachedToWindow overlayFlag " + overlayFlag);
        MirafenOverlayClient remoteClient = MirafenOverlay.getInstance().getRemoteClient();
        if (remoteClient != null) {
            remoteClient.onAttachedToWindow();
        }
    }

    @Override // com.evmerel.launcher2.Launcher.ActivityLifecycleListener
    public void onActivityDestroy() {
        Logger.debug("OverLayHandle", "onActivityDestroy overlayFlag " + overlayFlag);
        MirafenOverlayClient remoteClient = MirafenOverlay.getInstance().getRemoteClient();
        if (remoteClient != null) {
            remoteClient.destroy();
        }
        // After the client is destroyed, the singleton is reset and, when a Launcher still exists,
        // the MirafenManager service is disconnected using its application context.
        MirafenOverlay.getInstance().resetInstance();
        if (Launcher.getInstance() != null) {
            MirafenManager.getInstance().disconnectService(Launcher.getInstance().getApplicationContext());
        }
    }

    @Override // com.evmerel.launcher2.Launcher.ActivityLifecycleListener
    public void onActivityDetachedFromWindow() {
        Logger.debug("OverLayHandle", "onActivityDetachedFromWindow overlayFlag " + overlayFlag);
        MirafenOverlayClient remoteClient = MirafenOverlay.getInstance().getRemoteClient();
        if (remoteClient != null) {
            remoteClient.onDetachedFromWindow();
        }
    }

    @Override // com.evmerel.launcher2.Launcher.ActivityLifecycleListener
    public void onActivityPaused() {
        Logger.debug("OverLayHandle", "onActivityPaused Begin overlayFlag " + overlayFlag);
        MirafenOverlayClient remoteClient = MirafenOverlay.getInstance().getRemoteClient();
        if (remoteClient != null) {
            remoteClient.onPause();
        }
        if (Launcher.getInstance() != null) {
            // Pause is also reported to MirafenManager as the host stopping; onActivityResumed
            // reports the matching start.
            MirafenManager.getInstance().onStopHost(Launcher.getInstance().getApplicationContext());
        }
        Logger.debug("OverLayHandle", "onActivityPaused End ");
    }

    @Override // com.evmerel.launcher2.Launcher.ActivityLifecycleListener
    public void onActivityResumed() {
        Logger.debug("OverLayHandle", "onActivityResumed overlayFlag " + overlayFlag);
        MirafenOverlayClient remoteClient = MirafenOverlay.getInstance().getRemoteClient();
        if (remoteClient != null) {
            remoteClient.onResume();
        }
        if (Launcher.getInstance() != null) {
            MirafenManager.getInstance().onStartHost(Launcher.getInstance().getApplicationContext());
        }
    }

    /**
     * Start and stop only log; no client call is made.
     */
    @Override // com.evmerel.launcher2.Launcher.ActivityLifecycleListener
    public void onActivityStarted() {
        Logger.debug("OverLayHandle", "onActivityStarted overlayFlag " + overlayFlag);
    }

    @Override // com.evmerel.launcher2.Launcher.ActivityLifecycleListener
    public void onActivityStopped() {
        Logger.debug("OverLayHandle", "onActivityStopped overlayFlag " + overlayFlag);
    }

    public void initMirafenAppEnable() {
        // Uses the same package check as global search, so a missing or disabled package gives
        // false.
        this.mirafenEnabled = LauncherOverlayManager.isPackageEnabled(this.context.getPackageManager(), "com.vivo.mirafen");
        Logger.debug("OverLayHandle", "initMirafenAppEnable : " + this.mirafenEnabled);
    }
}
