package com.vivo.aiarch.easyipc.core.channel;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.aiarch.easyipc.core.entity.IpcResponse;
import com.vivo.aiarch.easyipc.log.EasyIpcLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The client's callback binder. Callback objects passed as @CallBack arguments are kept here under
 * an id; the remote side calls them back through this binder. The remote side's stand-in for such
 * a callback is made by {@link #newCallbackProxy}.
 */
public class ActivityViewManager extends Binder {

    private static final String DESCRIPTOR = "com.vivo.aiarch.easyipc.core.channel.ActivityViewManager";
    /**
     * Code sent by the proxy from newCallbackProxy. Any other code goes to Binder's own handling.
     */
    private static final int TRANSACTION_CALLBACK = IBinder.FIRST_CALL_TRANSACTION;

    /**
     * Ids start at 1 and only grow, so an id freed by unregisterCallback is never handed out again
     * in this process.
     */
    private static final AtomicLong sNextId = new AtomicLong(1);
    /**
     * The two maps are kept in step. sCallbacks finds the object for an incoming id, and sIds
     * keeps one object from getting a second id.
     */
    private static final Map<Long, Object> sCallbacks = new ConcurrentHashMap<>();
    private static final Map<Object, Long> sIds = new ConcurrentHashMap<>();

    public ActivityViewManager() {
        attachInterface(null, DESCRIPTOR);
    }

    /**
     * The same callback object always gets the same id.
     */
    public static long registerCallback(Object callback) {
        // Keyed by the callback's equals and hashCode, so two equal objects share one id.
        Long id = sIds.get(callback);
        if (id == null) {
            id = sNextId.getAndIncrement();
            sIds.put(callback, id);
            sCallbacks.put(id, callback);
        }
        return id;
    }

    public static void unregisterCallback(Object callback) {
        Long id = sIds.remove(callback);
        if (id != null) {
            sCallbacks.remove(id);
        }
    }

    public static List<Long> getCallbackIds() {
        // A snapshot copy, so it stays unchanged while callbacks are added or removed.
        return new ArrayList<>(sCallbacks.keySet());
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != TRANSACTION_CALLBACK) {
            return super.onTransact(code, data, reply, flags);
        }
        // Reads follow the order newCallbackProxy writes: token, id, method name, parameter type
        // names, arguments.
        data.enforceInterface(DESCRIPTOR);
        long id = data.readLong();
        String methodName = data.readString();
        String[] parameterTypes = data.createStringArray();
        Object[] args = data.readArray(ActivityViewManager.class.getClassLoader());
        IpcResponse response = invokeCallback(id, methodName, parameterTypes, args);
        // With no reply parcel, the response is built but dropped.
        if (reply != null) {
            reply.writeNoException();
            reply.writeParcelable(response, 0);
        }
        return true;
    }

    private static IpcResponse invokeCallback(long id, String methodName, String[] parameterTypes,
                                              Object[] args) {
        Object callback = sCallbacks.get(id);
        // An unknown or unregistered id answers CODE_NOT_FOUND instead of throwing, so the remote
        // caller still gets a response.
        if (callback == null) {
            EasyIpcLog.warn("callback " + id + " is gone, drop " + methodName);
            return IpcResponse.error(IpcResponse.CODE_NOT_FOUND, "callback " + id + " not found");
        }
        Method method = findMethod(callback.getClass(), methodName, parameterTypes);
        if (method == null) {
            return IpcResponse.error(IpcResponse.CODE_NOT_FOUND, "no method " + methodName);
        }
        try {
            // getMethods gives public methods, but the callback's class may not be public. Without
            // this, invoke would throw IllegalAccessException.
            method.setAccessible(true);
            return IpcResponse.success(method.invoke(callback, args));
        } catch (InvocationTargetException e) {
            EasyIpcLog.error("callback " + methodName + " error", e.getTargetException());
            return IpcResponse.error(IpcResponse.CODE_REMOTE_EXCEPTION, String.valueOf(e.getTargetException()));
        } catch (Exception e) {
            EasyIpcLog.error("callback " + methodName + " error", e);
            return IpcResponse.error(IpcResponse.CODE_REMOTE_EXCEPTION, String.valueOf(e));
        }
    }

    /**
     * Matches the name and the exact parameter class names as Class.getName gives them, e.g. "int"
     * or "java.lang.String". This tells overloads apart. Only public methods are searched,
     * inherited ones included.
     */
    private static Method findMethod(Class<?> clazz, String name, String[] parameterTypes) {
        for (Method m : clazz.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterTypes().length != parameterTypes.length) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            boolean same = true;
            for (int i = 0; i < types.length; i++) {
                if (!types[i].getName().equals(parameterTypes[i])) {
                    same = false;
                    break;
                }
            }
            if (same) {
                return m;
            }
        }
        return null;
    }

    /**
     * On the serving side: an object of the callback's interface whose calls go back to the client
     * binder under the callback's id.
     */
    public static Object newCallbackProxy(final Class<?> type, final IBinder client, final long id) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Object methods never cross the process. equals is identity, hashCode folds the
                // 64-bit id into an int (id 5 gives 5), and toString names the type and id.
                if (method.getDeclaringClass() == Object.class) {
                    if ("equals".equals(method.getName())) {
                        return proxy == args[0];
                    } else if ("hashCode".equals(method.getName())) {
                        return (int) (id ^ (id >>> 32));
                    }
                    return "Callback{" + type.getName() + "#" + id + "}";
                }
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // This layout must match the reads in onTransact field for field.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(id);
                    data.writeString(method.getName());
                    Class<?>[] types = method.getParameterTypes();
                    String[] names = new String[types.length];
                    for (int i = 0; i < types.length; i++) {
                        names[i] = types[i].getName();
                    }
                    data.writeStringArray(names);
                    data.writeArray(args);
                    client.transact(TRANSACTION_CALLBACK, data, reply, 0);
                    // Rethrows an exception the client wrote. A failed response is only logged,
                    // and the call returns its null result.
                    reply.readException();
                    IpcResponse response = reply.readParcelable(ActivityViewManager.class.getClassLoader());
                    if (response != null && !response.isSuccess()) {
                        EasyIpcLog.warn("callback " + method.getName() + " failed: " + response.getMessage());
                    }
                    return response == null ? null : response.getResult();
                } finally {
                    // Both parcels are recycled even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        });
    }
}
