package launcher.event;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 桌面提供给组件（气泡）进程的服务接口：组件注册回调、申请绑定 widget、请求显示/关闭窗口，
 * 并上报其窗口的生命周期。
 */
public interface IWidgetServer extends IInterface {

    void addCallback(String packageName, IComponentEventProcessCallback callback) throws RemoteException;

    boolean requestBindAppWidgetIdIfAllowed(int userId, ComponentName provider, int widgetId,
            ComponentName shortcutComponentName) throws RemoteException;

    void bindWidgetOptions(int userId, ComponentName provider, Bundle options) throws RemoteException;

    void updateWidgetSize(int widgetId, int color, ComponentName componentName, Bundle bundle) throws RemoteException;

    void requestCloseWindow(ComponentName widgetComponent, int widgetId, ComponentName shortcutComponent,
            Bundle bundle) throws RemoteException;

    void requestShowWindow(ComponentName widgetComponent, int widgetId, ComponentName shortcutComponent,
            Bundle bundle) throws RemoteException;

    void onStarted(ComponentName componentName, int widgetId, ComponentName shortcutComponent) throws RemoteException;

    void onResumed(ComponentName componentName, int widgetId, ComponentName shortcutComponent) throws RemoteException;

    void onPaused(ComponentName componentName, int widgetId, ComponentName shortcutComponent) throws RemoteException;

    void onStopped(ComponentName componentName, int widgetId, ComponentName shortcutComponent) throws RemoteException;

    void onNewIntent(ComponentName componentName, int widgetId, ComponentName shortcutComponent) throws RemoteException;

    void onCreated(ComponentName componentName, int widgetId, ComponentName shortcutComponent) throws RemoteException;

    void onDestroyed(ComponentName componentName, int widgetId, ComponentName shortcutComponent) throws RemoteException;

    void onShowWidget(ComponentName componentName, int widgetId, ComponentName shortcutComponent) throws RemoteException;

    /**
     * 服务端实现：把组件进程发来的事务分发到对应方法
     */
    abstract class Stub extends Binder implements IWidgetServer {

        /**
         * Written first in every parcel as the interface token; the caller must send the same
         * string.
         */
        public static final String DESCRIPTOR = "com.evmerel.launcher2.event.IWidgetServer";

        // Transaction codes follow the declaration order of the interface methods.
        static final int TRANSACTION_addCallback = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Codes are positional: inserting or reordering a method shifts every later code, and the
         * client must send the same numbers or calls land on the wrong method.
         */
        static final int TRANSACTION_requestBindAppWidgetIdIfAllowed = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_bindWidgetOptions = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_updateWidgetSize = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_requestCloseWindow = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_requestShowWindow = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onStarted = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onResumed = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onPaused = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onStopped = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onNewIntent = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_onCreated = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_onDestroyed = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_onShowWidget = IBinder.FIRST_CALL_TRANSACTION + 13;

        public Stub() {
            // Registers this object under DESCRIPTOR so a caller in the same process gets it from
            // queryLocalInterface instead of going through a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder; this is the object handed out to other processes.
            return this;
        }

        /**
         * Nullable objects arrive behind a 1 or 0 flag, in the order the interface declares them.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface-name query is answered before the switch and carries no token to
            // enforce.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_addCallback: {
                    // Throws SecurityException when the token the caller wrote first is not
                    // DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the caller wrote them; reading one out of
                    // order misreads every later value.
                    String packageName = data.readString();
                    IComponentEventProcessCallback callback =
                            IComponentEventProcessCallback.Stub.asInterface(data.readStrongBinder());
                    addCallback(packageName, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestBindAppWidgetIdIfAllowed: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    // Nullable components carry a flag in front, so a null provider still takes
                    // one int in the parcel.
                    ComponentName provider = readComponent(data);
                    int widgetId = data.readInt();
                    ComponentName shortcut = readComponent(data);
                    boolean result = requestBindAppWidgetIdIfAllowed(userId, provider, widgetId, shortcut);
                    reply.writeNoException();
                    // The boolean goes back as an int after the no-exception header: 1 for true, 0
                    // for false.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_bindWidgetOptions: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    ComponentName provider = readComponent(data);
                    Bundle options = readBundle(data);
                    bindWidgetOptions(userId, provider, options);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateWidgetSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int widgetId = data.readInt();
                    int color = data.readInt();
                    ComponentName component = readComponent(data);
                    Bundle bundle = readBundle(data);
                    updateWidgetSize(widgetId, color, component, bundle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestCloseWindow:
                // Close and show share one argument layout, so they share the reading code and
                // differ only in the call made.
                case TRANSACTION_requestShowWindow: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName widgetComponent = readComponent(data);
                    int widgetId = data.readInt();
                    ComponentName shortcut = readComponent(data);
                    Bundle bundle = readBundle(data);
                    if (code == TRANSACTION_requestCloseWindow) {
                        requestCloseWindow(widgetComponent, widgetId, shortcut, bundle);
                    } else {
                        requestShowWindow(widgetComponent, widgetId, shortcut, bundle);
                    }
                    reply.writeNoException();
                    return true;
                }
                // All eight lifecycle reports carry the same three arguments; they are read once
                // here and routed by code.
                case TRANSACTION_onStarted:
                case TRANSACTION_onResumed:
                case TRANSACTION_onPaused:
                case TRANSACTION_onStopped:
                case TRANSACTION_onNewIntent:
                case TRANSACTION_onCreated:
                case TRANSACTION_onDestroyed:
                case TRANSACTION_onShowWidget: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName component = readComponent(data);
                    int widgetId = data.readInt();
                    ComponentName shortcut = readComponent(data);
                    dispatchLifecycle(code, component, widgetId, shortcut);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder, which answers its own system transactions and
                    // returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Calls the lifecycle method that matches the transaction code.
         */
        private void dispatchLifecycle(int code, ComponentName component, int widgetId, ComponentName shortcut)
                throws RemoteException {
            // Only reached with the eight lifecycle codes; any other code is ignored without
            // error.
            switch (code) {
                case TRANSACTION_onStarted:
                    onStarted(component, widgetId, shortcut);
                    break;
                case TRANSACTION_onResumed:
                    onResumed(component, widgetId, shortcut);
                    break;
                case TRANSACTION_onPaused:
                    onPaused(component, widgetId, shortcut);
                    break;
                case TRANSACTION_onStopped:
                    onStopped(component, widgetId, shortcut);
                    break;
                case TRANSACTION_onNewIntent:
                    onNewIntent(component, widgetId, shortcut);
                    break;
                case TRANSACTION_onCreated:
                    onCreated(component, widgetId, shortcut);
                    break;
                case TRANSACTION_onDestroyed:
                    onDestroyed(component, widgetId, shortcut);
                    break;
                case TRANSACTION_onShowWidget:
                    onShowWidget(component, widgetId, shortcut);
                    break;
                default:
                    break;
            }
        }

        private static ComponentName readComponent(Parcel data) {
            // A leading 0 means the sender wrote null and nothing more follows; any other value
            // means a ComponentName follows, for example 1 then its package and class names.
            return data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
        }

        private static Bundle readBundle(Parcel data) {
            // Same flag rule as readComponent: the Bundle is read only when the leading int is
            // non-zero.
            return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        }
    }
}
