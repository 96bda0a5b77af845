/*
 * Keeps one channel per process that binds to remote IpcService instances, looks them up by
 * package name and service class, and routes requests, client registration and listener ids to
 * them. bind creates or reuses a RemoteStruct and starts the Android bind with the worker handler.
 * It then waits on that connection's ConditionVariable until onServiceConnected stores the remote
 * and opens it, or until the timeout passes. Connect and disconnect events are posted to the main
 * thread and delivered to a copy of the struct's listener list. Struct fields are changed while
 * holding the channel's monitor. release counts users down, doUnbind resets a struct and stops the
 * ServiceMonitor once no struct holds a connection, and a disconnect can start bind retries with
 * growing delays.
 */
package com.vivo.aiarch.easyipc.core.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.vivo.aiarch.easyipc.EasyIpc;
import com.vivo.aiarch.easyipc.annotation.Oneway;
import com.vivo.aiarch.easyipc.core.method.MethodInfo;
import com.vivo.aiarch.easyipc.core.entity.ClientInfo;
import com.vivo.aiarch.easyipc.core.entity.IpcRequest;
import com.vivo.aiarch.easyipc.core.entity.IpcResponse;
import com.vivo.aiarch.easyipc.core.entity.ListenerIds;
import com.vivo.aiarch.easyipc.exception.EasyIpcException;
import com.vivo.aiarch.easyipc.log.EasyIpcLog;
import com.vivo.aiarch.easyipc.report.StatReporter;
import com.vivo.aiarch.easyipc.servicecompat.ServiceBinder;
import com.vivo.aiarch.easyipc.session.ServiceMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IPC 通道内部实现，作为 IPC 框架的核心，管理 IPC 客户端链接的生命周期，发送请求、添加监听。
 * <p>
 * 使用单例模式
 */

public class IpcChannel {

    private static final String TAG = "EasyIpcChannel";

    /**
     * The JVM initializes the holder class once, and does so thread-safely, on the first
     * getInstance call, so the channel and its handler thread are created lazily.
     */
    public static class SingletonHolder {
        private static final IpcChannel INSTANCE = new IpcChannel();

        public static IpcChannel getInstance() {
            return INSTANCE;
        }

        private SingletonHolder() {}
    }

    public static IpcChannel getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * A struct starts UNBOUND and returns to it in doUnbind. It is BINDING while an Android bind
     * started by bind() is pending, and BOUND once onServiceConnected has stored the remote.
     */
    private static final int STATE_BOUND = 0;
    private static final int STATE_BINDING = 1;
    private static final int STATE_UNBOUND = 2;
    private final Context mContext;

    /**
     * Retry settings read after a disconnect. setRepeatConnect writes them under the channel lock,
     * and the retry task reads the count under the same lock.
     */
    private boolean mRepeatConnect = false;
    private int mRepeatConnectTimes = 0;

    /**
     * Maps package name, which may be empty to mean a service in this app, to service class and
     * then to its struct. Structs are created by bind or addListener, and the shown code never
     * removes them from the map.
     */
    @GuardedBy("this")
    private final Map<String, Map<Class<? extends IpcService>, RemoteStruct>> mRemoteStructs = new ArrayMap<>();

    /**
     * mWorkHandler runs on the HandlerThread started in the constructor and is handed to
     * ServiceBinder.bindService with each connection. mMainHandler runs every listener callback on
     * the main thread.
     */
    private final Handler mWorkHandler;
    private final Handler mMainHandler;
    /**
     * Default wait for a bind in waitBinding, which setConnectTimeout can replace for later calls.
     */
    private static final long CONNECT_TIMEOUT_MS = 2000; // ms
    private long mConnectTimeout;

    /**
     * Per-service state. mRefCount counts successful bind calls for release. A non-null mRemote
     * makes send usable, a non-null mConnection means an Android bind is held, and mClientStub is
     * set once per bind by registerClient.
     */
    public static class RemoteStruct {
        private int mState;
        private int mRefCount;
        private RemoteService mRemote;
        private IpcServiceConnection mConnection;
        private ClientInfo mClientStub;
        private ArrayList<IpcListener> mListeners;

        private RemoteStruct() {}
    }

    private IpcChannel() {
        this.mContext = EasyIpc.getApplication();
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        this.mWorkHandler = new Handler(handlerThread.getLooper());
        this.mMainHandler = new Handler(Looper.getMainLooper());
        this.mConnectTimeout = CONNECT_TIMEOUT_MS;

    }

    /**
     * The count is the number of retry attempts after each disconnect. Zero disables retries even
     * when repeatConnect is true.
     */
    public synchronized void setRepeatConnect(boolean repeatConnect, int times) {
        this.mRepeatConnect = repeatConnect;
        this.mRepeatConnectTimes = times;
    }

    /**
     * Each new bind attempt gets its own connection. Its ConditionVariable starts closed, is
     * opened by onServiceConnected and is closed again on disconnect, so threads in waitBinding
     * block until the first connect.
     */
    public static class IpcServiceConnection implements ServiceConnection {

        private final String mPkgName;
        private final Class<? extends IpcService> mServiceClass;
        private final IpcChannel mOuter;
        private final ConditionVariable mLock;
        private ExecutorService mExecutor;

        private IpcServiceConnection(IpcChannel outer, String pkgName,
                                     Class<? extends IpcService> serviceClass) {
            this.mOuter = outer;
            this.mPkgName = pkgName;
            this.mServiceClass = serviceClass;
            this.mLock = new ConditionVariable();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            EasyIpcLog.debug("step5:onServiceConnected = " + name);
            final RemoteService remoteService = RemoteService.RemoteServiceStub.asInterface(service);
            // Uses the channel lock so storing the remote and setting BOUND cannot interleave with
            // bind's state checks or with doUnbind.
            synchronized (mOuter) {
                final RemoteStruct remoteStruct = mOuter.findRemoteStruct(mPkgName, mServiceClass);
                if (remoteStruct != null) {
                    remoteStruct.mRemote = remoteService;
                    remoteStruct.mState = STATE_BOUND;
                    mOuter.dispatchConnected(remoteStruct, mPkgName, mServiceClass);
                } else {
                    EasyIpcLog.alert("IpcServiceConnection serviceConnected, but no remoteStruct found.");
                }
                // Opened whether or not a struct was found, so a thread blocked in waitBinding
                // wakes at once instead of waiting for the timeout.
                notifyConnectedLocked();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            EasyIpcLog.debug("step5:onServiceDisconnected : " + name);
            synchronized (mOuter) {
                // Closing the lock makes any later waitBinding on this same connection block until
                // a new connect.
                mLock.close();
                mOuter.mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The struct is fetched before forceUnbind because forceUnbind clears the
                        // remote and connection but keeps mListeners, which are copied next.
                        // mRemote is still set here, so forceUnbind does run doUnbind.
                        RemoteStruct remoteStruct = mOuter.findRemoteStruct(mPkgName, mServiceClass);
                        mOuter.forceUnbind(mPkgName, mServiceClass);
                        List<IpcListener> listeners = null;
                        synchronized (mOuter) {
                            if (remoteStruct != null && remoteStruct.mListeners != null) {
                                listeners = new ArrayList<>(remoteStruct.mListeners);
                            }
                        }
                        if (listeners != null) {
                            for (IpcListener listener : listeners) {
                                listener.onIpcDisconnected(mPkgName, mServiceClass);
                            }
                        }
                        // Retries start only when enabled with a positive count, after listeners
                        // have been told about the disconnect.
                        if (mOuter.mRepeatConnect && mOuter.mRepeatConnectTimes > 0) {
                            executeRepeatConnect();
                        }
                    }
                });
            }
        }

        private void notifyConnectedLocked() {
            mLock.open();
            EasyIpcLog.info("notifyConnectedLocked");
        }

        /**
         * Each call makes a new single-thread executor. The attempts wait 500, 1500, 2500 ms and
         * so on, adding 1000 each time, so three attempts wait 4.5 s in total, plus up to one
         * connect timeout per bind.
         */
        private void executeRepeatConnect() {
            mExecutor = Executors.newSingleThreadExecutor();
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    int repeatConnectTimes;
                    synchronized (mOuter) {
                        repeatConnectTimes = mOuter.mRepeatConnectTimes;
                    }
                    long sleepTimes = 500;
                    for (int i = 0; i < repeatConnectTimes; i++) {
                        try {
                            Thread.sleep(sleepTimes);
                        } catch (InterruptedException e) {
                            EasyIpcLog.exception("executeRepeatConnect -> InterruptedException：", e);
                            // An interrupt ends the retry task by throwing out of the loop, so no
                            // further attempts are made.
                            throw new RuntimeException(e);
                        }
                        sleepTimes += 1000;

                        boolean result = mOuter.bind(mPkgName, mServiceClass);
                        EasyIpcLog.debug("execute repeat connect " + result);
                        if (result) {
                            // shutdownNow interrupts this worker thread, so the loop breaks right
                            // away instead of sleeping again.
                            mExecutor.shutdownNow();
                            mExecutor = null;
                            break;
                        }
                    }

                    // Reached when every attempt failed, or when the count was zero, so the
                    // executor is shut down either way.
                    if (mExecutor != null) {
                        mExecutor.shutdownNow();
                        mExecutor = null;
                    }
                }
            });
        }
    }

    /**
     * 绑定远程服务
     *
     * @param pkgName      包名
     * @param serviceClass 服务对应的类名
     * @return 是否绑定成功
     */
    public boolean bind(String pkgName, final Class<? extends IpcService> serviceClass) {
        // Returns true at once if the struct is already BOUND, or after waitBinding sees the
        // connection open. Each true result adds one to mRefCount, which a matching release call
        // must undo.
        RemoteStruct remoteStruct;
        IpcServiceConnection connection;
        boolean result;
        final long start = System.currentTimeMillis();
        synchronized (this) {
            remoteStruct = getOrCreateRemoteStruct(pkgName, serviceClass);
            int state = remoteStruct.mState;
            // Already connected: listeners are notified again and the caller is counted without
            // any new Android bind.
            if (state == STATE_BOUND) {
                EasyIpcLog.debug("Channel got remote state is bound");
                dispatchConnected(remoteStruct, pkgName, serviceClass);
                remoteStruct.mRefCount++;
                return true;
            } else if (STATE_BINDING == state) {
                EasyIpcLog.debug("Channel got remote state is binding");
            } else {
                // A fresh connection means a lock closed by an earlier disconnect is never reused
                // for this wait.
                remoteStruct.mConnection = new IpcServiceConnection(this, pkgName, serviceClass);
                remoteStruct.mState = STATE_BINDING;
                boolean bindResult = bindRemoteService(pkgName, remoteStruct.mConnection, serviceClass);
                // If the system refuses the bind, this returns false at once without waiting.
                if (!bindResult) {
                    EasyIpcLog.error("bindService return false");
                    return false;
                }
            }
            connection = remoteStruct.mConnection;
        }

        // The wait happens outside the lock because onServiceConnected needs the channel lock to
        // store the remote and open the connection. Holding the lock here would stall that
        // callback until the timeout.
        result = waitBinding(connection);
        if (result) {
            // Elapsed time runs from the start of the call, so it includes any wait for the
            // connection.
            StatReporter.begin("S470|10004")
                    .put("channel", "binder")
                    .put("data_size", Integer.toString(1))
                    .put("elapse_time", Long.toString(System.currentTimeMillis() - start))
                    .put("type", "bind")
                    .report();
            remoteStruct.mRefCount++;
        } else {
            // On timeout the bind request waited on, if still outstanding, is unbound and the
            // struct is marked UNBOUND, so a later bind() starts over with a new connection.
            synchronized (this) {
                // Comparing connections keeps a newer bind, started by another caller after this
                // one, from being torn down.
                if (remoteStruct.mState == STATE_BINDING && remoteStruct.mConnection == connection) {
                    doUnbind(remoteStruct, pkgName, serviceClass);
                }
            }
        }

        return result;
    }

    /**
     * 取消绑定远程服务，并注销客户端回调
     */
    public void forceUnbind(String pkgName,
                       Class<? extends IpcService> serviceClass) {
        // Unbinds at once whatever the reference count is, and also runs from the disconnect path.
        // It does nothing unless the struct has both a connection and a remote.
        EasyIpcLog.info("Channel unbind pkgName = " + pkgName + ", clz = " + serviceClass);
        synchronized (this) {
            RemoteStruct remoteStruct = findRemoteStruct(pkgName, serviceClass);
            if (remoteStruct == null || remoteStruct.mConnection == null
                    || remoteStruct.mRemote == null) {
                EasyIpcLog.alert("Channel unbind but remoteStruct or service connection is null");
                return;
            }
            doUnbind(remoteStruct, pkgName, serviceClass);
        }
    }



    public void release(String pkgName,
                       Class<? extends IpcService> serviceClass) {
        // Unbinds only when the last user releases. Example: two binds give a count of 2, the
        // first release leaves 1 and returns, and the second leaves 0 and calls doUnbind.
        EasyIpcLog.info("Channel unbind pkgName = " + pkgName + ", clz = " + serviceClass);
        synchronized (this) {
            RemoteStruct remoteStruct = findRemoteStruct(pkgName, serviceClass);
            if (remoteStruct == null || remoteStruct.mConnection == null
                    || remoteStruct.mRemote == null) {
                EasyIpcLog.alert("Channel unbind but remoteStruct or service connection is null");
                return;
            }
            remoteStruct.mRefCount--;
            if (remoteStruct.mRefCount > 0) {
                return;
            }
            doUnbind(remoteStruct, pkgName, serviceClass);
        }
    }

    /**
     * Registers this process at most once per bind, while mClientStub is null. doUnbind clears the
     * stub, so after a rebind a new ClientInfo is registered. A RemoteException is thrown again as
     * EasyIpcException with code 1.
     */
    public void registerClient(String pkgName, Class<? extends IpcService> serviceClass)
            throws EasyIpcException {
        synchronized (this){
            RemoteStruct remoteStruct = findRemoteStruct(pkgName, serviceClass);
            try {
                if (remoteStruct != null && remoteStruct.mRemote != null
                        && remoteStruct.mClientStub == null) {
                    remoteStruct.mClientStub = new ClientInfo(new ActivityViewManager(), mContext.getPackageName(),
                            Process.myPid());
                    remoteStruct.mRemote.registerClient(remoteStruct.mClientStub);
                }
           } catch (RemoteException e) {
                throw new EasyIpcException(1, e.getMessage(), e);
            }
        }
    }

    /**
     * 添加监听者
     *
     * @param pkgName      包名，可为空
     * @param serviceClass 服务对应的类名
     * @param listener     监听者
     */
    public boolean addListener(String pkgName, Class<? extends IpcService> serviceClass,
                               IpcListener listener) {
        synchronized (this) {
            // Uses getOrCreate so a listener can be added before bind. The struct then starts
            // UNBOUND, and a listener added twice is notified twice.
            RemoteStruct remoteStruct = getOrCreateRemoteStruct(pkgName, serviceClass);
            if (remoteStruct.mListeners == null) {
                remoteStruct.mListeners = new ArrayList<>();
            }
            return remoteStruct.mListeners.add(listener);
        }
    }

    /**
     * 删除监听者
     *
     * @param pkgName      包名
     * @param serviceClass 服务对应的类名
     * @param listener     监听者
     */
    public boolean removeListener(String pkgName, Class<? extends IpcService> serviceClass,
                                  IpcListener listener) {
        synchronized (this) {
            boolean result = false;
            // Does not create structs. It removes only the first equal entry and returns false
            // when nothing matched.
            Map<Class<? extends IpcService>, RemoteStruct> map = mRemoteStructs.get(pkgName);
            if (map != null) {
                RemoteStruct remoteStruct = map.get(serviceClass);
                if (remoteStruct != null && remoteStruct.mListeners != null) {
                    result = remoteStruct.mListeners.remove(listener);
                }

            }
            return result;
        }
    }

    /**
     * 向远端发送请求
     *
     * @param pkgName      包名，可为空
     * @param serviceClass 服务对应的类名
     * @param request      请求对象
     * @return 远端返回的响应对象
     */
    public IpcResponse send(String pkgName, Class<? extends IpcService> serviceClass,
                            IpcRequest request) throws EasyIpcException {
        // The remote call runs while holding the channel lock, so sends through this channel
        // happen one at a time, and bind and unbind wait for them. No struct or remote gives code
        // 2, and a RemoteException gives code 1.
        IpcResponse ipcResponse;
        try {
            synchronized (this) {
                RemoteStruct remote = findRemoteStruct(pkgName, serviceClass);
                if (remote == null || remote.mRemote == null) {
                    EasyIpcLog.error("Channel send, but got service disconnect or remote null");
                    throw new EasyIpcException(2, "Service Unavailable: service disconnected");
                }
                reportCall(pkgName);
                ipcResponse = invokeRemote(remote, request);
                StatReporter.report(0, "success", "send success");
            }
        } catch (RemoteException e) {
            StatReporter.report(1, "remote exception", e);
            throw new EasyIpcException(1, e.getMessage(), e);
        }
        return ipcResponse;
    }

    private IpcResponse invokeRemote(RemoteStruct remote, IpcRequest request) throws RemoteException {
        // Oneway calls return null because sendOneway gives no response.
        if (isOneway(request)) {
            remote.mRemote.sendOneway(request);
            return null;
        } else {
            return remote.mRemote.send(request);
        }
    }

    /**
     * A method whose type is 0 is never oneway. Otherwise the Oneway annotation on the method or
     * on the service class makes it oneway.
     */
    private boolean isOneway(IpcRequest request) {
        MethodInfo methodInfo = request.getMethodInfo();
        if (methodInfo.getType() == 0) {
            return false;
        }

        if (methodInfo.getMethod().isAnnotationPresent(Oneway.class)) {
            return true;
        }

        if (request.getServiceInfo().getServiceClass().isAnnotationPresent(Oneway.class)) {
            return true;
        }

        return false;
    }

    private void reportCall(String pkgName) {
        StatReporter.begin("S470|10001")
                .put("client_name", mContext.getPackageName())
                .put("server_name", pkgName)
                .put("type", "0")
                .report();
    }

    @NonNull
    private RemoteStruct getOrCreateRemoteStruct(String pkgName,
                                                 Class<? extends IpcService> serviceClass) {
        // Callers hold the channel lock, because mRemoteStructs is an ArrayMap and does not
        // synchronize itself.
        Map<Class<? extends IpcService>, RemoteStruct> map = mRemoteStructs.get(pkgName);
        if (map == null) {
            map = new ArrayMap<>();
            mRemoteStructs.put(pkgName, map);
        }

        RemoteStruct remoteStruct = map.get(serviceClass);
        if (remoteStruct == null) {
            remoteStruct = new RemoteStruct();
            remoteStruct.mState = STATE_UNBOUND;
            map.put(serviceClass, remoteStruct);
        }

        return remoteStruct;
    }

    private RemoteStruct findRemoteStruct(String pkgName,
                                          Class<? extends IpcService> serviceClass) {
        // A lookup only. It returns null for an unknown package or class and never creates
        // entries.
        Map<Class<? extends IpcService>, RemoteStruct> map = mRemoteStructs.get(pkgName);
        if (map == null) {
            return null;
        }

        return map.get(serviceClass);
    }

    /**
     * Listeners are read when the posted task runs, not when it is posted. A listener added in
     * between is also notified, on the main thread.
     */
    private void dispatchConnected(final RemoteStruct remoteStruct,
                                   final String pkgName,
                                   final Class<? extends IpcService> serviceClass) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener list is copied under the channel lock, which addListener and
                // removeListener hold when they change it, and the copy is dispatched.
                List<IpcListener> listeners = null;
                synchronized (IpcChannel.this) {
                    if (remoteStruct.mListeners != null) {
                        listeners = new ArrayList<>(remoteStruct.mListeners);
                    }
                }
                if (listeners != null) {
                    for (IpcListener listener : listeners) {
                        listener.onIpcConnected(pkgName, serviceClass);
                    }
                }
            }
        });
    }

    /**
     * Only later waitBinding calls use the new value, as a block limit in milliseconds.
     */
    public void setConnectTimeout(long timeout) {
        mConnectTimeout = timeout;
    }

    /**
     * Fails quietly: with no connection it returns, and a RemoteException is logged rather than
     * thrown.
     */
    public void sendListenerIds(String pkgName, Class<? extends IpcService> clz, List<Long> listenerIds) {
        try {
            synchronized (this) {
                RemoteStruct remote = findRemoteStruct(pkgName, clz);
                if (remote == null || remote.mRemote == null) {
                    EasyIpcLog.error("Channel send, but got service disconnect or remote null");
                    return;
                }
                remote.mRemote.sendListenerIds(new ListenerIds(mContext.getPackageName(), Process.myPid(), listenerIds));
            }
        } catch (RemoteException e) {
            EasyIpcLog.exception("RemoteException:e = ", e);
        }
    }

    /**
     * 启动远程服务
     *
     * @param pkgName            包名
     * @param connection         绑定链接
     * @param serviceCompatClass 服务对应的类名
     * @return 启动结果
     */
    private boolean bindRemoteService(String pkgName, ServiceConnection connection,
                                      Class<? extends IpcService> serviceCompatClass) {
        Intent intent;

        // An empty package binds the class inside this app. Otherwise the component is given by
        // package name and this class's name, so the remote app must use the same class name.
        if (TextUtils.isEmpty(pkgName)) {
            intent = new Intent(mContext, serviceCompatClass);
        } else {
            intent = new Intent().setClassName(pkgName, serviceCompatClass.getName());
        }

        return ServiceBinder.bindService(mContext, intent, connection,
                Context.BIND_AUTO_CREATE, mWorkHandler);
    }

    /**
     * ConditionVariable.block returns true once the lock is opened and false when the timeout
     * passes first.
     */
    private boolean waitBinding(IpcServiceConnection connection) {
        if (connection.mLock != null){
            EasyIpcLog.debug("Channel waitBinding:begin block!");
            boolean result = connection.mLock.block(mConnectTimeout);
            if (!result) {
                EasyIpcLog.warn("Channel waitBinding timeout" + ", and mConnectTimeout = " + mConnectTimeout);
            }
            return result;
        } else {
            EasyIpcLog.alert("Channel waitBinding, but lock is null. Check code");
        }
        return false;
    }

    private void doUnbind(RemoteStruct remoteStruct, String pkgName,
                          Class<? extends IpcService> serviceClass) {
        // Calls on the remote only when pingBinder says its process is alive, and skips
        // unregistering otherwise. isServiceAlive takes the channel lock again, which works
        // because Java monitors are reentrant.
        if (isServiceAlive(pkgName, serviceClass)) {
            if (remoteStruct.mClientStub != null) {
                try {
                    remoteStruct.mRemote.unregisterClient(remoteStruct.mClientStub);
                } catch (RemoteException e) {
                    EasyIpcLog.exception("Channel unbind unregister callback error : ", e);
                }
            } else {
                EasyIpcLog.alert("Channel unbind but got register options null");
            }
        }

        // Everything except mListeners is reset, so listeners added earlier survive and are
        // notified on the next connect.
        mContext.unbindService(remoteStruct.mConnection);
        remoteStruct.mRemote = null;
        remoteStruct.mState = STATE_UNBOUND;
        remoteStruct.mRefCount = 0;
        remoteStruct.mConnection = null;
        remoteStruct.mClientStub = null;
        // Runs after the reset so this struct already counts as idle.
        stopMonitorIfIdle();
    }

    private void stopMonitorIfIdle() {
        // Any struct still holding a connection, bound or binding, keeps the monitor running. It
        // is stopped only when none does.
        for (Map<Class<? extends IpcService>, RemoteStruct> map : mRemoteStructs.values()) {
            for (RemoteStruct remoteStruct : map.values()) {
                if (remoteStruct.mConnection != null) {
                    return;
                }
            }
        }
        ServiceMonitor.getInstance().stop();
    }

    /**
     * True only when a remote is stored and its binder answers pingBinder, which checks that the
     * remote process is still alive.
     */
    public boolean isServiceAlive(String pkgName, Class<? extends IpcService> serviceClass) {
        synchronized (this) {
            RemoteStruct remoteStruct = findRemoteStruct(pkgName, serviceClass);
            return remoteStruct != null && remoteStruct.mRemote != null
                    && remoteStruct.mRemote.asBinder().pingBinder();
        }
    }
}
