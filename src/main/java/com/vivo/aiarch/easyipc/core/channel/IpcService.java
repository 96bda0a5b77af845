package com.vivo.aiarch.easyipc.core.channel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;

import com.vivo.aiarch.easyipc.annotation.CallBack;
import com.vivo.aiarch.easyipc.core.entity.ClientInfo;
import com.vivo.aiarch.easyipc.core.entity.IpcRequest;
import com.vivo.aiarch.easyipc.core.entity.IpcResponse;
import com.vivo.aiarch.easyipc.core.entity.ListenerIds;
import com.vivo.aiarch.easyipc.core.method.MethodInfo;
import com.vivo.aiarch.easyipc.log.EasyIpcLog;
import com.vivo.aiarch.easyipc.manager.ObjectFactoryManager;
import com.vivo.aiarch.easyipc.manager.ServiceInterceptorManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The service a process runs so that other processes can call the objects it registered with
 * EasyIpc.register. Clients bind one of the subclasses (IpcService0 by default); each serves the
 * same objects.
 */
public abstract class IpcService extends Service {

    /**
     * One static server behind every subclass and instance. All IpcService subclasses in a process
     * share its clients, listener ids and objects.
     */
    private static final RemoteServer sServer = new RemoteServer();

    @Override
    public IBinder onBind(Intent intent) {
        return sServer;
    }

    public static class IpcService0 extends IpcService {
    }

    /**
     * Serves the requests of every client: type 0 hands out an object for the interface, type 1
     * calls a method on the object the request's id names.
     */
    private static class RemoteServer extends RemoteService.RemoteServiceStub {

        /**
         * Keyed by clientKey, "pkg:pid". All three maps are guarded by this server's lock.
         */
        private final Map<String, ClientInfo> mClients = new HashMap<>();
        private final Map<String, Set<Long>> mListenerIds = new HashMap<>();
        /**
         * One object per client and MethodInfo id, under the key "pkg:pid#id", e.g. "app:1234#7".
         */
        private final Map<String, Object> mObjects = new HashMap<>();

        private static String clientKey(String pkg, int pid) {
            return pkg + ":" + pid;
        }

        @Override
        public IpcResponse send(IpcRequest request) {
            MethodInfo info = request.getMethodInfo();
            Class<?> itf = info.getInterfaceClass();
            if (itf == null) {
                return IpcResponse.error(IpcResponse.CODE_NOT_FOUND, "no interface " + info.getInterfaceName());
            }
            // Runs before any object is looked up or made, so an intercepted request creates
            // nothing.
            if (ServiceInterceptorManager.getInstance().intercept(request.getClientPkg(),
                    request.getClientPid(), itf, info.getMethodName())) {
                return IpcResponse.error(IpcResponse.CODE_INTERCEPTED, "request intercepted");
            }
            String objectKey = clientKey(request.getClientPkg(), request.getClientPid()) + "#" + info.getId();
            Object target;
            // Lookup and creation share one lock, so two first calls with the same key end up with
            // the same object.
            synchronized (this) {
                target = mObjects.get(objectKey);
                if (target == null) {
                    target = ObjectFactoryManager.getInstance().getObject(itf);
                    if (target == null) {
                        return IpcResponse.error(IpcResponse.CODE_NOT_FOUND,
                                "no object registered for " + itf.getName());
                    }
                    mObjects.put(objectKey, target);
                }
            }
            // Type 0 only makes sure the object exists and returns no value.
            if (info.getType() == MethodInfo.TYPE_GET_INSTANCE) {
                return IpcResponse.success(null);
            }
            Method method = info.getMethod();
            if (method == null) {
                return IpcResponse.error(IpcResponse.CODE_NOT_FOUND, "no method " + info.getMethodName());
            }
            // Replaces entries of the request's own array in place.
            Object[] args = resolveCallbacks(request, method);
            try {
                // An exception becomes CODE_REMOTE_EXCEPTION with its string form. The throwable
                // itself never reaches the client.
                return IpcResponse.success(method.invoke(target, args));
            } catch (InvocationTargetException e) {
                EasyIpcLog.error("serve " + info + " error", e.getTargetException());
                return IpcResponse.error(IpcResponse.CODE_REMOTE_EXCEPTION, String.valueOf(e.getTargetException()));
            } catch (Exception e) {
                EasyIpcLog.error("serve " + info + " error", e);
                return IpcResponse.error(IpcResponse.CODE_REMOTE_EXCEPTION, String.valueOf(e));
            }
        }

        /**
         * A @CallBack argument becomes an object of the parameter's type that calls back the
         * client, as long as the client is registered and still holds the id.
         */
        private Object[] resolveCallbacks(IpcRequest request, Method method) {
            Object[] args = request.getArgs();
            if (args == null) {
                return null;
            }
            Annotation[][] annotations = method.getParameterAnnotations();
            Class<?>[] types = method.getParameterTypes();
            // Stops at the shorter of args and parameters, and only CallbackId entries are
            // touched.
            for (int i = 0; i < args.length && i < types.length; i++) {
                if (!(args[i] instanceof IpcRequest.CallbackId)) {
                    continue;
                }
                // A CallbackId on a parameter without @CallBack is also replaced by null.
                boolean callback = false;
                for (Annotation a : annotations[i]) {
                    if (a instanceof CallBack) {
                        callback = true;
                        break;
                    }
                }
                long id = ((IpcRequest.CallbackId) args[i]).getId();
                ClientInfo client;
                Set<Long> liveIds;
                // Read under the lock, but the proxy is built outside it. liveIds stays null until
                // the client sends ListenerIds, and until then every id is accepted.
                synchronized (this) {
                    String key = clientKey(request.getClientPkg(), request.getClientPid());
                    client = mClients.get(key);
                    liveIds = mListenerIds.get(key);
                }
                // The client names the callbacks it still holds; an id it dropped is not called.
                if (!callback || client == null || (liveIds != null && !liveIds.contains(id))) {
                    EasyIpcLog.warn("callback argument " + i + " of " + method.getName() + " has no client");
                    args[i] = null;
                    continue;
                }
                args[i] = ActivityViewManager.newCallbackProxy(types[i], client.getCallbackBinder(), id);
            }
            return args;
        }

        @Override
        public void sendOneway(IpcRequest request) {
            // Takes the same path as send. A failure is only logged, since a one-way caller gets
            // no answer.
            IpcResponse response = send(request);
            if (response != null && !response.isSuccess()) {
                EasyIpcLog.warn("oneway " + request + " failed: " + response.getMessage());
            }
        }

        @Override
        public synchronized void registerClient(ClientInfo client) throws RemoteException {
            if (client == null) {
                return;
            }
            mClients.put(clientKey(client.getPkgName(), client.getPid()), client);
        }

        @Override
        public synchronized void unregisterClient(ClientInfo client) {
            if (client == null) {
                return;
            }
            String key = clientKey(client.getPkgName(), client.getPid());
            mClients.remove(key);
            mListenerIds.remove(key);
            // Also drops the client's objects, so a later request from the same pkg:pid gets fresh
            // ones.
            mObjects.keySet().removeIf(k -> k.startsWith(key + "#"));
        }

        @Override
        public synchronized void sendListenerIds(ListenerIds ids) {
            if (ids == null) {
                return;
            }
            // Replaces the client's earlier set instead of merging with it. It is a copy, so later
            // changes to ids do not affect it.
            mListenerIds.put(clientKey(ids.getPkgName(), ids.getPid()), new HashSet<>(ids.getIds()));
        }
    }
}
