/*
 * Keeps a binding to the external smart multi-window service and issues split-screen dismiss calls
 * through it. The bound interface lives in a static field shared by all instances.
 * isBindingService blocks overlapping bind attempts between a request and its connect, disconnect
 * or failure. A death recipient linked on connection clears the service and rebinds while the
 * launcher instance exists, and activity destruction drops the connection through resetState. The
 * other lifecycle callbacks do nothing.
 */
package multiwindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.quickstep.doubleswipe.DoubleSwipeHelper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.vivo.smartmultiwindow.SmartMultiWindowUtil;

import log2.Logger;
import app.util3.TraceHelper;

public final class MultiWindowServiceManager implements Launcher.ActivityLifecycleListener {
    /**
     * Created lazily without locking; the context from the first call is kept and later contexts
     * are ignored.
     */
    public static MultiWindowServiceManager sInstance = null;
    /**
     * Null means no connection: bindServices proceeds only then, and the dismiss methods do
     * nothing.
     */
    public static SmartMultiWindowUtil sService = null;
    public LauncherApplication context = null;
    public boolean dockedStackExists;
    public boolean isBindingService = false;
    /**
     * Clears the flag and the service before rebinding, so bindServices sees no connection and
     * starts a fresh bind.
     */
    public IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        public void binderDied() {
            if (Logger.isLoggable) {
                Logger.debug("Launcher.MultiwindowToLauncherManager", "binderDied");
            }
            MultiWindowServiceManager.this.isBindingService = false;
            sService = null;
            if (Launcher.getInstance() != null) {
                MultiWindowServiceManager.this.bindServices();
            }
        }
    };
    public ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (Logger.isLoggable) {
                Logger.debug("Launcher.MultiwindowToLauncherManager", "service connected");
            }
            try {
                // linkToDeath throws RemoteException when the binder is already dead; that is only
                // logged, and the service is stored anyway.
                service.linkToDeath(MultiWindowServiceManager.this.mDeathRecipient, 0);
            } catch (RemoteException e) {
                Logger.errorWithThrowable("Launcher.MultiwindowToLauncherManager", "", e);
            }
            sService = SmartMultiWindowUtil.Stub.asInterface(service);
            MultiWindowServiceManager.this.isBindingService = false;
            Logger.info2("Launcher.MultiwindowToLauncherManager", "onServiceConnected, mSmartMultiWindowService = " + sService);
        }

        // Only the flag is cleared. sService stays set, so bindServices does not rebind until the
        // death recipient or resetState clears it.
        public void onServiceDisconnected(ComponentName name) {
            MultiWindowServiceManager.this.isBindingService = false;
            if (Logger.isLoggable) {
                Logger.debug("Launcher.MultiwindowToLauncherManager", "service disconnected");
            }
        }
    };

    @Override
    public void onActivityStarted() {
    }

    @Override
    public void onActivityResumed() {
    }

    @Override
    public void onActivityPaused() {
    }

    @Override
    public void onActivityStopped() {
    }

    @Override
    public void onActivityAttachedToWindow() {
    }

    @Override
    public void onActivityDetachedFromWindow() {
    }

    @Override
    public void onActivityDestroy() {
        resetState();
    }

    public MultiWindowServiceManager(Context context) {
        // Binds against the application context rather than the caller's; the cast throws
        // ClassCastException if that context is not a LauncherApplication.
        this.context = (LauncherApplication) context.getApplicationContext();
    }

    public static MultiWindowServiceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MultiWindowServiceManager(context);
        }
        return sInstance;
    }

    public boolean isDockedStackExists() {
        return this.dockedStackExists;
    }

    public void bindServices() {
        Logger.info2("Launcher.MultiwindowToLauncherManager", "handleBindServices mIsBindingService:" + this.isBindingService + ",mSmartMultiWindowService :" + (sService == null));
        if (!this.isBindingService && sService == null) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("com.vivo.smartmultiwindow.util_recent");
            serviceIntent.setPackage("com.vivo.smartmultiwindow");
            try {
                // The flag is raised before any earlier connection is unbound and the new bind
                // starts, so calls made meanwhile return early. Flag 1 is
                // Context.BIND_AUTO_CREATE, and a false result clears the flag so a later call can
                // retry.
                this.isBindingService = true;
                unbindServices();
                if (!this.context.bindService(serviceIntent, this.mServiceConnection, 1)) {
                    this.isBindingService = false;
                }
            } catch (Exception e) {
                // An exception from bindService is logged as a warning and also clears the flag.
                Logger.warnWithThrowable("Launcher.MultiwindowToLauncherManager", "bindService error", e);
                this.isBindingService = false;
            }
        }
    }

    public void setDockedStackExists(boolean exists) {
        this.dockedStackExists = exists;
        // Each change is forwarded to DoubleSwipeHelper with the new value.
        DoubleSwipeHelper.getInstance(LauncherApplication.getInstance()).onDockedStackExistsChanged(this.dockedStackExists);
    }

    public void unbindServices() {
        if (this.mServiceConnection != null) {
            TraceHelper.instance.beginTraceWithResult("unbindService_multiWindow");
            try {
                // Unbinding a connection that is not bound throws IllegalArgumentException; it is
                // caught and logged at debug level, so bindServices and resetState can call this
                // unconditionally.
                this.context.unbindService(this.mServiceConnection);
            } catch (Exception e) {
                Logger.debugWithThrowable("Launcher.MultiwindowToLauncherManager", "unbindService", e);
            }
            TraceHelper.instance.endTraceInstance();
        }
    }

    /**
     * Drops the connection to the multi-window service, so the next updateState binds afresh.
     */
    public void resetState() {
        unbindServices();
        sService = null;
        this.isBindingService = false;
    }

    /**
     * Binds the multi-window service again when no connection is held or pending.
     */
    public void updateState() {
        bindServices();
    }

    public void dismissSplitScreenNoAnim() {
        // The static field is copied to a local, so a clear from the death recipient cannot null
        // it between the check and the call.
        SmartMultiWindowUtil service = sService;
        if (service != null) {
            try {
                service.removePackage("no_anim");
            } catch (RemoteException e) {
                Logger.errorWithThrowable("Launcher.MultiwindowToLauncherManager", "dismissSplitScreenNoAnim", e);
            }
        }
    }

    /**
     * Does nothing without a connection; a remote failure is only logged.
     */
    public void dismissSplitScreen() {
        SmartMultiWindowUtil service = sService;
        if (service != null) {
            try {
                service.exitSmartMultiWindow();
            } catch (RemoteException e) {
                Logger.errorWithThrowable("Launcher.MultiwindowToLauncherManager", "", e);
            }
        }
    }
}
