/*
 * A singleton that reads the Mirafen overlay switch once, in its constructor, and caches whether
 * the feature config makes Mirafen and global search independent. Mirafen lifecycle events,
 * service binding, bind checks and snapping go to an OverlayHandle built in the constructor, and
 * only when both the Mirafen independence flag and the switch are true. Global search actions go
 * to the GlobalSearchOverlay singleton and depend only on the global search independence flag.
 * initOverlay starts setup: global search is checked and attached at once, while the Mirafen bind
 * runs later. onWorkspaceReady links both overlays to the workspace once it exists.
 */
package overlay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import app.launcher.util.HeavyWorker;
import app.util3.TraceHelper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import log2.Logger;

/**
 * Decides whether the Mirafen and global search overlays are active and forwards activity
 * lifecycle events to them.
 */
public final class LauncherOverlayManager implements Launcher.ActivityLifecycleListener {
    public static volatile LauncherOverlayManager instance;
    public Context context;
    /**
     * Set only by initGlobalSearchEnable, from whether the search package is installed and
     * enabled; false until that runs.
     */
    public boolean globalSearchEnabled = false;
    public boolean globalSearchIndependent = true;
    public boolean mirafenIndependent = true;
    /**
     * The constructor always overwrites this starting value; setOverlayEnabled can change it
     * later, and the gated Mirafen calls read it on every call.
     */
    public boolean overlayEnabled = true;
    public OverlayHandle overlayHandle;

    public LauncherOverlayManager(Context context) {
        this.context = context;
        // The key and its default depend on the mode. Simple mode reads a secure setting that
        // defaults to off; the other two read system settings that default to on. Only a stored 1
        // counts as on.
        if (LauncherEnvironmentManager.getInstance().isSimpleMirafenMode()) {
            this.overlayEnabled = Settings.Secure.getInt(this.context.getContentResolver(), "simple_mirafen_enabled", 0) == 1;
        } else if (LauncherEnvironmentManager.getInstance().getMirafenVersion() == 0) {
            this.overlayEnabled = Settings.System.getInt(this.context.getContentResolver(), "mirafen_enabled", 1) == 1;
        } else {
            this.overlayEnabled = Settings.System.getInt(this.context.getContentResolver(), "launcher_mirafen_enabled_two", 1) == 1;
        }
        boolean supportMirafen = LauncherEnvironmentManager.getInstance().getFeatureConfig().supportMirafen();
        // A user setting that is on still counts as off when the device feature config does not
        // support Mirafen.
        this.overlayEnabled = this.overlayEnabled && supportMirafen;
        // Read once here; later changes to the feature config are not seen by this object.
        this.mirafenIndependent = LauncherEnvironmentManager.getInstance().getFeatureConfig().isMirafenIndependentSupport();
        this.globalSearchIndependent = LauncherEnvironmentManager.getInstance().getFeatureConfig().isGlobalSearchIndependentSupport();
        Logger.debug("LauncherOverlayManager", "overlay settings switch is = " + this.overlayEnabled + ";isMirafenIndependentSupport " + this.mirafenIndependent + ";isGlobalSearchIndependentSupport " + this.globalSearchIndependent + ", supportMirafen: " + supportMirafen);
        this.overlayHandle = new OverlayHandle(this.context);
    }

    public static LauncherOverlayManager getInstance() {
        if (instance == null) {
            synchronized (LauncherOverlayManager.class) {
                if (instance == null) {
                    instance = new LauncherOverlayManager(LauncherApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public void initMirafenHandle() {
        this.overlayHandle.initMirafenAppEnable();
    }

    /**
     * False whenever global search is not independent, even with a live client; otherwise true
     * only when the client exists and reports an overlay. GlobalSearchCallback treats false as
     * unavailable and shows its toast.
     */
    public boolean isGlobalSearchConnected() {
        return this.globalSearchIndependent && GlobalSearchOverlay.getInstance().getRemoteClient() != null && GlobalSearchOverlay.getInstance().getRemoteClient().hasOverlay();
    }

    public boolean isGlobalAppEnabled() {
        return this.globalSearchEnabled;
    }

    public boolean isLegacyOverlay() {
        return false;
    }

    /**
     * Both parts must hold: OverlayHandle sees the package as enabled, and the feature config
     * supports Mirafen. Unlike isMirafenEnabled, this ignores the user setting.
     */
    public boolean isMirafenInstalledAndSupported() {
        return this.overlayHandle.isMirafenAppInstalled() && LauncherEnvironmentManager.getInstance().getFeatureConfig().supportMirafen();
    }

    /**
     * A disabled package and a switch that is off each give false on their own.
     */
    public boolean isMirafenEnabled() {
        return this.overlayHandle.isMiraFenEnabled() && this.overlayEnabled;
    }

    /**
     * Does nothing when global search is not independent or no client exists; unlike
     * GlobalSearchOverlay.reconnect, it does not check hasOverlay first.
     */
    public void reconnectGlobalSearch() {
        if (this.globalSearchIndependent && GlobalSearchOverlay.getInstance().getRemoteClient() != null) {
            GlobalSearchOverlay.getInstance().getRemoteClient().reconnect();
        }
    }

    public final void attachGlobalSearchOverlay() {
        GlobalSearchOverlay.getInstance().attachToLauncher();
    }

    public final void attachMirafenOverlay() {
        // Checks only the switch; onWorkspaceReady adds the independence check before calling
        // this.
        if (this.overlayEnabled) {
            this.overlayHandle.bindMirafenWorkspace();
        }
    }

    /**
     * Returns true only for an installed package whose ApplicationInfo is enabled. A missing
     * package is caught and gives false, and an installed but disabled app also gives false.
     */
    public static boolean isPackageEnabled(PackageManager packageManager, String str) {
        boolean z = false;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(str, 0);
            if (applicationInfo != null && applicationInfo.enabled) {
                z = true;
            }
        } catch (PackageManager.NameNotFoundException unused) {
        }
        return z;
    }

    public final void startOverlayService() {
        Logger.debug("LauncherOverlayManager", "startOverlayService settings switch is = " + this.overlayEnabled + ";isMirafenIndependentSupport " + this.mirafenIndependent);
        // The service is bound only when Mirafen is both independent and enabled.
        if (this.mirafenIndependent && this.overlayEnabled) {
            TraceHelper.beginTrace("startOverlayService");
            this.overlayHandle.bindMirafenService();
            TraceHelper.endTrace();
        }
    }

    public final void stopOverlayService() {
        // Unbinding needs only the independence flag, so the service is torn down even if the
        // switch was turned off after binding.
        if (this.mirafenIndependent) {
            this.overlayHandle.unbindMirafenService();
        }
    }

    public boolean isOverlayEnabled() {
        return this.overlayEnabled;
    }

    public void setOverlayEnabled(boolean z) {
        // Only the field changes; nothing is bound or unbound here, and later gated calls see the
        // new value.
        this.overlayEnabled = z;
        Logger.debug("LauncherOverlayManager", "updateOverlayEnableSetting enable : " + z);
    }

    /** Closes the minus-one screen shown over the workspace, whichever mode it runs in. */
    public void hideOverlay() {
        Logger.debug("LauncherOverlayManager", "hideOverlay");
        // Goes straight to the MirafenOverlay singleton with no flag checks; getInstance may build
        // or connect it as a side effect.
        com.vivo.jovi.remoteservice.launcherclient.MirafenOverlayClient client = MirafenOverlay.getInstance().getRemoteClient();
        if (client != null) {
            client.hideOverlay();
        }
    }

    public void hideMirafenOverlay() {
        // Gated on independence only, not on the switch.
        if (this.mirafenIndependent) {
            this.overlayHandle.hideMirafenOverlay();
        }
    }

    public void updateOverlayService(boolean z) {
        Logger.debug("LauncherOverlayManager", "updateOverlayService, is start " + z);
        // Example: with independence on, true binds only when the switch is also on, while false
        // unbinds whatever the switch says. With independence off, neither happens.
        if (this.mirafenIndependent) {
            if (z) {
                startOverlayService();
            } else {
                stopOverlayService();
            }
        }
    }

    @Override // com.evmerel.launcher2.Launcher.ActivityLifecycleListener
    public void onActivityAttachedToWindow() {
        Logger.debugDisabled("LauncherOverlayManager", "onActivityAttachedToWindow");
        if (this.mirafenIndependent && this.overlayEnabled) {
            this.overlayHandle.onActivityAttachedToWindow();
        }
        if (this.globalSearchIndependent && GlobalSearchOverlay.getInstance().getRemoteClient() != null) {
            GlobalSearchOverlay.getInstance().getRemoteClient().onAttached();
        }
    }

    @Override // com.evmerel.launcher2.Launcher.ActivityLifecycleListener
    public void onActivityDestroy() {
        Logger.debugDisabled("LauncherOverlayManager", "onDestroy");
        if (this.mirafenIndependent && this.overlayEnabled) {
            this.overlayHandle.onActivityDestroy();
        }
        // The client is destroyed before the singleton is reset, so a later getInstance starts
        // with a fresh client.
        if (this.globalSearchIndependent) {
            if (GlobalSearchOverlay.getInstance().getRemoteClient() != null) {
                GlobalSearchOverlay.getInstance().getRemoteClient().destroy();
            }
            GlobalSearchOverlay.getInstance().resetInstance();
        }
    }

    @Override // com.evmerel.launcher2.Launcher.ActivityLifecycleListener
    public void onActivityDetachedFromWindow() {
        Logger.debugDisabled("LauncherOverlayManager", "onActivityDetachedFromWindow");
        if (this.mirafenIndependent && this.overlayEnabled) {
            this.overlayHandle.onActivityDetachedFromWindow();
        }
        if (this.globalSearchIndependent && GlobalSearchOverlay.getInstance().getRemoteClient() != null) {
            GlobalSearchOverlay.getInstance().getRemoteClient().detach();
        }
    }

    @Override // com.evmerel.launcher2.Launcher.ActivityLifecycleListener
    public void onActivityPaused() {
        Logger.debug("LauncherOverlayManager", "onActivityPaused Begin");
        if (this.mirafenIndependent && this.overlayEnabled) {
            this.overlayHandle.onActivityPaused();
        }
        if (this.globalSearchIndependent && GlobalSearchOverlay.getInstance().getRemoteClient() != null) {
            GlobalSearchOverlay.getInstance().getRemoteClient().onPause();
        }
        Logger.debug("LauncherOverlayManager", "onActivityPaused End");
    }

    @Override // com.evmerel.launcher2.Launcher.ActivityLifecycleListener
    public void onActivityResumed() {
        Logger.debugDisabled("LauncherOverlayManager", "onResume");
        if (this.mirafenIndependent && this.overlayEnabled) {
            this.overlayHandle.onActivityResumed();
        }
        if (this.globalSearchIndependent && GlobalSearchOverlay.getInstance().getRemoteClient() != null) {
            GlobalSearchOverlay.getInstance().getRemoteClient().onResume();
        }
    }

    /**
     * Start and stop reach only Mirafen; the global search client gets no start or stop call.
     */
    @Override // com.evmerel.launcher2.Launcher.ActivityLifecycleListener
    public void onActivityStarted() {
        Logger.debugDisabled("LauncherOverlayManager", "onStarted");
        if (this.mirafenIndependent && this.overlayEnabled) {
            this.overlayHandle.onActivityStarted();
        }
    }

    @Override // com.evmerel.launcher2.Launcher.ActivityLifecycleListener
    public void onActivityStopped() {
        Logger.debugDisabled("LauncherOverlayManager", "onStop");
        if (this.mirafenIndependent && this.overlayEnabled) {
            this.overlayHandle.onActivityStopped();
        }
    }

    public void onWorkspaceReady() {
        Logger.debug("LauncherOverlayManager", "setOverlayGlobalSearchCallbackWorkspace: isMirafenIndependentSupport " + this.mirafenIndependent + "; isMirafenIndependentSupport " + this.globalSearchIndependent);
        if (this.mirafenIndependent) {
            attachMirafenOverlay();
        }
        if (this.globalSearchIndependent) {
            attachGlobalSearchOverlay();
        }
    }

    public void checkOverlayBindService() {
        Logger.debug("LauncherOverlayManager", "checkOverlayBindService settings switch is = " + this.overlayEnabled + ";isMirafenIndependentSupport " + this.mirafenIndependent);
        if (this.mirafenIndependent && this.overlayEnabled) {
            this.overlayHandle.checkMirafenBindService();
        }
    }

    public void snapToMirafen() {
        if (this.mirafenIndependent && this.overlayEnabled) {
            this.overlayHandle.snapToMirafen();
        }
    }

    /**
     * Global search setup runs at once; the Mirafen service bind is posted through HeavyWorker.
     */
    public void initOverlay() {
        Logger.debug("LauncherOverlayManager", "init");
        // Runs on the calling thread, so the search package state is known when this returns.
        initGlobalSearchOverlay();
        HeavyWorker.post2(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                LauncherOverlayManager.this.startOverlayServiceDeferred();
            }
        });
    }

    private void startOverlayServiceDeferred() {
        startOverlayService();
    }

    public final void initGlobalSearchOverlay() {
        initGlobalSearchEnable();
        // Reconnects and attaches only when the package is enabled and global search is
        // independent; otherwise this path gives the workspace no callback.
        if (this.globalSearchEnabled && this.globalSearchIndependent) {
            GlobalSearchOverlay.getInstance().reconnect();
            attachGlobalSearchOverlay();
        }
    }

    public void initGlobalSearchEnable() {
        // GlobalSearchCallback.onScroll calls this again while the value is false, so it can turn
        // true after an install without a restart.
        this.globalSearchEnabled = isPackageEnabled(this.context.getPackageManager(), "com.vivo.globalsearch");
        Logger.debug("LauncherOverlayManager", "initGlobalAppEnable global enable : " + this.globalSearchEnabled);
    }
}
