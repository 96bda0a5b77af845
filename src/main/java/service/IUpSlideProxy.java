package service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.UserHandle;

import com.evmerel.launcher2.changed.notificationbadge.NotificationBadgeItem;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.util.List;

/**
 * Binder interface of the launcher's own QuadeTix (global drawer) service. Launcher binds to the
 * service in its own process and drives the drawer through it; the gesture consumer forwards the
 * swipe to it. The arguments are in-process objects, so the interface only works locally:
 * asInterface returns the service's own Stub and nothing for a binder from another process.
 */
public interface IUpSlideProxy extends IInterface {

    void notifyDismiss(boolean withAnim) throws RemoteException;

    void updateAppIcon(String packageName, UserHandle user) throws RemoteException;

    void updateLauncherEnvironment(LauncherEnvironmentManager environment) throws RemoteException;

    void updateUi(int flag) throws RemoteException;

    void updateNotification(List<NotificationBadgeItem> list, boolean updateIcon, boolean clearAll) throws RemoteException;

    void setNightMode(boolean nightMode) throws RemoteException;

    /**
     * The finger position of the swipe that pulls the drawer up.
     */
    void triggerY(float y) throws RemoteException;

    /**
     * The swipe ended with a fling up: the drawer opens.
     */
    void triggerUp() throws RemoteException;

    /**
     * The swipe ended (finger up or cancel).
     */
    void triggerFinish() throws RemoteException;

    /**
     * Base of the service side; the service returns it from onBind.
     */
    abstract class Stub extends Binder implements IUpSlideProxy {
        public static final String DESCRIPTOR = "service.IUpSlideProxy";

        public Stub() {
            // Registers this Stub under DESCRIPTOR so queryLocalInterface in the same process
            // returns it. Without this, asInterface returns null even locally.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The Stub behind a binder of this process; null for a null binder or one from another
         * process.
         */
        public static IUpSlideProxy asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only for a binder in this process with DESCRIPTOR attached.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IUpSlideProxy) {
                return (IUpSlideProxy) local;
            }
            // There is no proxy class, so a binder from another process gives null; callers must
            // check for it.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
