/*
 * Defines a Binder interface for sending component events, touch dispatch, callback-list lookups,
 * widget state and widget color updates across processes. Stub receives transactions and calls the
 * local implementation, and Proxy turns each call into a parcel sent through the remote IBinder.
 * Callers get an instance from asInterface, which returns the local object in the same process and
 * a Proxy otherwise. Every Proxy method writes the interface token and then its arguments, with a
 * 1/0 marker before each parcelable, and sends them under a fixed code that Stub must read back in
 * the same order. notifyWidgetState and updateWidgetColor are one-way and read no reply; if a
 * transaction returns false and a default implementation is set, the Proxy forwards the call to it
 * instead.
 */
package launcher.event;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.MotionEvent;

import com.evmerel.launcher2.event.WidgetColorParams;

import java.util.List;

/**
 * 图标组件事件回调接口
 */
public interface IComponentEventProcessCallback extends IInterface {

    /**
     * Sent by Proxy as a synchronous call, so the caller blocks until the remote side returns or
     * throws.
     */
    void onComponentEvent(int type, ComponentName componentName, int[] appWidgetIds, Bundle data) throws RemoteException;

    boolean dispatchTouchEvent(ComponentName componentName, int motionAction, MotionEvent motionEvent) throws RemoteException;

    List<String> getCallbackList(ComponentName componentName, int type, ComponentName source) throws RemoteException;

    void notifyWidgetState(ComponentName componentName, int[] appWidgetIds, boolean state, int type, int color) throws RemoteException;

    /**
     * One-way: the Proxy returns without waiting for the remote implementation to run.
     */
    void updateWidgetColor(WidgetColorParams params) throws RemoteException;

    /**
     * 本地实现
     */
    abstract class Stub extends Binder implements IComponentEventProcessCallback {

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it, so same-process callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 按事务码分发到本地实现；读取顺序与 Proxy 的写入顺序一致
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case number must equal the code the matching Proxy method passes to transact;
            // codes not listed go to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query without calling any implementation
                    // method.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 8: {
                    // Checks the token written by writeInterfaceToken and throws a
                    // SecurityException if it does not match DESCRIPTOR, so no arguments are read
                    // from a foreign parcel.
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    // A leading 0 means the caller passed null; any other value means a
                    // ComponentName follows in the parcel.
                    ComponentName componentName = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    // Reads a length-prefixed array; a null array written by writeIntArray comes
                    // back as null.
                    int[] appWidgetIds = data.createIntArray();
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onComponentEvent(type, componentName, appWidgetIds, bundle);
                    // Marks success so that readException in the Proxy returns normally before any
                    // result is read.
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName componentName = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int motionAction = data.readInt();
                    MotionEvent motionEvent = data.readInt() != 0 ? MotionEvent.CREATOR.createFromParcel(data) : null;
                    boolean result = dispatchTouchEvent(componentName, motionAction, motionEvent);
                    reply.writeNoException();
                    // The boolean travels as an int, and the Proxy treats any nonzero value as
                    // true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName componentName = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int eventType = data.readInt();
                    ComponentName providerName = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    List<String> result = getCallbackList(componentName, eventType, providerName);
                    reply.writeNoException();
                    // Read on the Proxy side with createStringArrayList, so a null list comes back
                    // as null.
                    reply.writeStringList(result);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName componentName = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int[] appWidgetIds = data.createIntArray();
                    // Any nonzero int counts as visible, which matches the Proxy writing 1 or 0.
                    boolean visible = data.readInt() != 0;
                    int widgetType = data.readInt();
                    int value = data.readInt();
                    notifyWidgetState(componentName, appWidgetIds, visible, widgetType, value);
                    // No reply is written here because the Proxy sends this code with FLAG_ONEWAY
                    // and passes no reply parcel.
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    WidgetColorParams params = data.readInt() != 0 ? WidgetColorParams.CREATOR.createFromParcel(data) : null;
                    updateWidgetColor(params);
                    // One-way like the case above, so nothing goes into the reply.
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * 将 IBinder 转换为回调接口，非本地对象时创建代理
         *
         * @return 回调接口
         */
        public static IComponentEventProcessCallback asInterface(IBinder obj) {
            if (obj == null) {
                // A null binder gives a null interface rather than a Proxy around nothing.
                return null;
            }
            // Non-null only when the binder is a Stub in this process; a binder from another
            // process gives null, so the code falls through to a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IComponentEventProcessCallback) {
                return (IComponentEventProcessCallback) iin;
            }
            return new Proxy(obj);
        }

        public static IComponentEventProcessCallback getDefaultImpl() {
            // Returns the shared fallback that every Proxy method uses when transact returns
            // false.
            return Proxy.defaultImpl;
        }

        public static class Proxy implements IComponentEventProcessCallback {
            /**
             * One static fallback shared by all Proxy instances; while it is null, a failed
             * transact is simply ignored.
             */
            public static IComponentEventProcessCallback defaultImpl;
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onComponentEvent(int type, ComponentName componentName, int[] appWidgetIds, Bundle data) throws RemoteException {
                // Parcels come from a pool and are recycled in the finally block even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // The 1/0 marker before a parcelable is what lets Stub rebuild a null argument
                    // as null.
                    if (componentName != null) {
                        _data.writeInt(1);
                        componentName.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeIntArray(appWidgetIds);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes the call synchronous, so _reply holds the status and any
                    // result once transact returns.
                    boolean _status = remote.transact(8, _data, _reply, 0);
                    // A false status is passed to the default implementation when one is set;
                    // otherwise the reply is still checked.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onComponentEvent(type, componentName, appWidgetIds, data);
                        return;
                    }
                    // Rethrows an exception the remote side recorded in the reply instead of
                    // returning normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean dispatchTouchEvent(ComponentName componentName, int motionAction, MotionEvent motionEvent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (componentName != null) {
                        _data.writeInt(1);
                        componentName.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(motionAction);
                    if (motionEvent != null) {
                        _data.writeInt(1);
                        motionEvent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = remote.transact(1, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().dispatchTouchEvent(componentName, motionAction, motionEvent);
                    }
                    _reply.readException();
                    // The result is read only after readException, because the reply holds the
                    // status first and the value after it.
                    int _result = _reply.readInt();
                    return _result != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getCallbackList(ComponentName componentName, int eventType, ComponentName providerName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (componentName != null) {
                        _data.writeInt(1);
                        componentName.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(eventType);
                    if (providerName != null) {
                        _data.writeInt(1);
                        providerName.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = remote.transact(5, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getCallbackList(componentName, eventType, providerName);
                    }
                    _reply.readException();
                    // Matches writeStringList in Stub and builds a new ArrayList from the reply.
                    List<String> _result = _reply.createStringArrayList();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyWidgetState(ComponentName componentName, int[] appWidgetIds, boolean visible, int widgetType, int value) throws RemoteException {
                // Only a request parcel is needed, because one-way calls get no reply.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (componentName != null) {
                        _data.writeInt(1);
                        componentName.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeIntArray(appWidgetIds);
                    // The boolean is sent as 1 or 0 to match the readInt test in Stub.
                    _data.writeInt(((visible ? 1 : 0)));
                    _data.writeInt(widgetType);
                    _data.writeInt(value);
                    // FLAG_ONEWAY returns at once, so exceptions thrown by the remote
                    // implementation never reach this caller.
                    boolean _status = remote.transact(3, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().notifyWidgetState(componentName, appWidgetIds, visible, widgetType, value);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void updateWidgetColor(WidgetColorParams params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // One-way like notifyWidgetState: no reply parcel, and remote errors are not
                    // reported back.
                    boolean _status = remote.transact(4, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().updateWidgetColor(params);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Both writeInterfaceToken and enforceInterface use this string, so sender and receiver
         * must build against the same value.
         */
        public static final String DESCRIPTOR = "com.evmerel.launcher2.event.IComponentEventProcessCallback";
    }
}
