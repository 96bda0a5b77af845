/*
 * Process-wide singleton that binds to the ResPlatFormService component in the com.evmerel.theme
 * package and keeps its IResPlatformService proxy. bindResService registers a fresh
 * ServiceConnection; when it connects, the proxy is stored and linked to deathRecipient. If the
 * remote binder dies, the recipient unlinks, clears the proxy, notifies every registered
 * ServiceListener and binds again. getResPlatService returns null before the first connection and
 * after a disconnect or death, so callers must check it each time.
 */
package app.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evmerel.launcher2.LauncherApplication;

import log2.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ResPlatServiceManager {
    public static final String TAG = "b";
    /**
     * Static, and overwritten with the application instance each time the constructor runs.
     */
    public static Context appContext;
    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed object.
     */
    public static volatile ResPlatServiceManager instance;
    public boolean bound;
    public com.evmerel.theme.resplatform.IResPlatformService resPlatService;
    public SoftReference<Context> contextRef = null;
    public ServiceConnection serviceConnection;
    /**
     * Defaults to a stub whose methods all do nothing.
     */
    public com.evmerel.theme.resplatform.IResPlatformCallback callback = new EmptyCallback();
    /**
     * Notified only from binderDied, not on an ordinary onServiceDisconnected.
     */
    public List<ServiceListener> listeners = new ArrayList<>();
    public IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override // android.os.IBinder.DeathRecipient
        public void binderDied() {
            // The proxy is already null if onServiceDisconnected ran first; in that case listeners
            // are not notified, but a rebind still happens below.
            if (resPlatService != null) {
                resPlatService.asBinder().unlinkToDeath(ResPlatServiceManager.this.deathRecipient, 0);
                resPlatService = null;
                for (ServiceListener listener : listeners) {
                    listener.onServiceDied();
                }
            }
            ResPlatServiceManager.this.bindResService();
        }
    };
    public static ArrayList<String> fileNames = new ArrayList<>();
    public static ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Accepts names ending in lowercase ".xml" only; "theme.XML" is rejected.
     */
    public static FilenameFilter xmlFileFilter = new FilenameFilter() {
        @Override // java.io.FilenameFilter
        public boolean accept(File dir, String name) {
            return name.endsWith(".xml");
        }
    };

    public ResPlatServiceManager() {
        appContext = LauncherApplication.getInstance();
    }

    public static String getTag() {
        return TAG;
    }

    public static ResPlatServiceManager getInstance() {
        // The unsynchronized first check avoids locking once the instance exists; the second check
        // inside the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (ResPlatServiceManager.class) {
                if (instance == null) {
                    instance = new ResPlatServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * A new ServiceConnection replaces the previous one on every call, and the earlier binding is
     * unbound first. Flag 1 is Context.BIND_AUTO_CREATE, which starts the service when it is
     * not already running.
     */
    public void bindResService() {
        // Unbinding first means the previous connection is not left registered beside the new one.
        if (this.bound && this.serviceConnection != null) {
            appContext.unbindService(this.serviceConnection);
            this.bound = false;
        }
        this.serviceConnection = new ServiceConnection() {
            @Override // android.content.ServiceConnection
            public void onServiceConnected(ComponentName className, IBinder service) {
                Logger.debug(TAG, " ResPlat service onServiceConnected: ");
                try {
                    // If linking fails the proxy is still stored, but a later death of that binder
                    // will not trigger the automatic rebind.
                    service.linkToDeath(deathRecipient, 0);
                } catch (RemoteException e) {
                    Logger.error(TAG, "Exception: e = " + e.getMessage());
                }
                resPlatService = com.evmerel.theme.resplatform.IResPlatformService.Stub.asInterface(service);
            }

            @Override // android.content.ServiceConnection
            public void onServiceDisconnected(ComponentName name) {
                // Only clears the proxy. While the binding stays registered, Android reconnects it
                // through onServiceConnected when the service comes back.
                resPlatService = null;
            }
        };
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.evmerel.theme", "com.evmerel.theme.resplatform.controller.ResPlatFormService"));
        boolean bindService = appContext.bindService(intent, this.serviceConnection, 1);
        // A false result leaves bound false, so the next bindResService call skips unbindService.
        this.bound = bindService;
        Logger.debug(TAG, " bindResService flag = " + bindService);
    }

    public com.evmerel.theme.resplatform.IResPlatformService getResPlatService() {
        return this.resPlatService;
    }

    /**
     * Callback stub in which every method is a no-op.
     */
    private static class EmptyCallback extends com.evmerel.theme.resplatform.IResPlatformCallback.Stub {
        private EmptyCallback() {
        }

        @Override // com.evmerel.theme.resplatform.IResPlatformCallback
        public void N0(String str, int i) throws RemoteException {
        }

        @Override // com.evmerel.theme.resplatform.IResPlatformCallback
        public void Z1(String str, int i) throws RemoteException {
        }

        @Override // com.evmerel.theme.resplatform.IResPlatformCallback
        public void o2(int i) throws RemoteException {
        }

        @Override // com.evmerel.theme.resplatform.IResPlatformCallback
        public void s0(String str, int i) throws RemoteException {
        }

        @Override // com.evmerel.theme.resplatform.IResPlatformCallback
        public void y2(String str, int i) throws RemoteException {
        }
    }

    public static com.evmerel.theme.resplatform.IResPlatformService getServiceOf(ResPlatServiceManager manager) {
        return manager.resPlatService;
    }

    /**
     * Stores the proxy and returns the same value.
     */
    public static com.evmerel.theme.resplatform.IResPlatformService setServiceOf(ResPlatServiceManager manager, com.evmerel.theme.resplatform.IResPlatformService service) {
        manager.resPlatService = service;
        return service;
    }

    /**
     * Implemented by callers that need to react when the bound service's process dies.
     */
    public interface ServiceListener {
        void onServiceDied();
    }
}
