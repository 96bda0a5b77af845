/*
 * Holds the binder for the remote scene service and wraps each remote call so that callers get an
 * int code or an ApiResponse instead of a RemoteException. Binding itself comes from
 * SceneServiceConnection; onServiceBound wraps the binder, attaches callbackStub so the service
 * can call back, and tells the listeners. Readiness has two levels: isServiceAvailable asks the
 * connection keeper, while isCallbackConnected asks callbackStub, which onUnbound and markNotReady
 * reset. Every read or write of remoteService happens under serviceLock, so onUnbound or
 * onServiceDisconnected cannot clear it in the middle of a call.
 */
package com.vivo.aisdk.scenesys.service;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.vivo.aiengine.remote.scenesys.ISceneService;
import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.utils.SceneHelper;
import com.vivo.aisdk.support.LogUtils;

import java.util.ArrayList;

public class SceneSysConnection extends SceneServiceConnection {
    private final Object serviceLock = new Object();
    private ISceneService remoteService;
    /**
     * Created once in the constructor and sent to the service by attachService; it forwards the
     * service's callbacks to the SceneClientCallback passed in.
     */
    private SceneClientStub callbackStub;

    /**
     * Guarded by the list itself; notified on each bind and on unbind.
     */
    private final ArrayList<SceneIpcConnListener> listeners = new ArrayList<>(2);

    public SceneSysConnection(SceneClientStub.SceneClientCallback callback) {
        callbackStub = new SceneClientStub(callback);
    }

    /**
     * Does nothing without a binder; otherwise sends the stub with this app's package name and
     * pid. A RemoteException is only logged.
     */
    private void attachService() {
        try {
            synchronized (serviceLock) {
                if (remoteService == null) {
                    return;
                }
                remoteService.attach(callbackStub, context.getPackageName(), Process.myPid());
            }
        } catch (RemoteException e) {
            LogUtils.e(getLogTag(), "attachService ERROR!!! ", e);
        }
    }

    public void addListener(SceneIpcConnListener l) {
        if (l != null) {
            synchronized (listeners) {
                listeners.add(l);
            }
        }
    }

    public void removeListener(SceneIpcConnListener l) {
        if (l != null) {
            synchronized (listeners) {
                listeners.remove(l);
            }
        }
    }

    @Override
    public String getLogTag() {
        return "SceneSysConnection";
    }

    @Override
    public String getServerPackage() {
        return "com.vivo.aiengine";
    }

    @Override
    public String getServiceAction() {
        return "vivo.intent.action.AI_ENGINE_SCENE_SERVICE";
    }

    @Override
    public void onUnbound() {
        synchronized (serviceLock) {
            remoteService = null;
        }

        callbackStub.markNotReady();

        synchronized (listeners) {
            for (SceneIpcConnListener listener : listeners) {
                listener.onServiceDisconnected(getServerPackage());
            }
        }
    }

    @Override
    public void onDestroyed() {
        onUnbound();
    }

    public boolean isCallbackConnected() {
        return callbackStub.isReady();
    }

    /** Marks the service's callback as not ready, so no request is sent until it reports ready. */
    public void markNotReady() {
        callbackStub.markNotReady();
    }

    public boolean isServiceAvailable() {
        return connectionKeeper.isServerAvailable();
    }

    /**
     * Public entry the client uses from its MSG_RECONNECT handling.
     */
    public void reattachService() {
        attachService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Unlike onUnbound, this path clears only the binder here; it does not reset callbackStub
        // or notify listeners.
        super.onServiceDisconnected(name);

        synchronized (serviceLock) {
            remoteService = null;
        }
    }

    @Override
    public void onServiceBound(IBinder service) {
        // A null binder is ignored, which leaves any earlier state unchanged.
        if (service == null) {
            return;
        }

        synchronized (serviceLock) {
            remoteService = ISceneService.Stub.asInterface(service);
            // serviceLock is already held here, and Java monitors are reentrant, so attachService
            // can take it again.
            reattachService();
        }

        synchronized (listeners) {
            for (SceneIpcConnListener listener : listeners) {
                listener.onServiceConnected(getServerPackage());
            }
        }
    }


    public int registerPullUp(int event, int register) {
        // Servers below version 20513 return 80004 without any remote call.
        if (serverVersion < 20513L) {
            return 80004;
        }
        try {
            synchronized (serviceLock) {
                if (remoteService != null) {
                    remoteService.registerPullUp(event, register, context.getPackageName());
                    // Returns 0 after the remote call succeeds, and 80003 when there is no binder
                    // or the call throws.
                    return 0;
                }
            }
        } catch (RemoteException e) {
            LogUtils.e(getLogTag(), "registerPullUp event " + event + " ERROR!!! ", e);
        }
        return 80003;
    }

    public ApiResponse syncRequest(String apiType, String data) {
        // The callback readiness is checked before the binder, so a bound but unattached service
        // still answers 80003.
        if (!isCallbackConnected()) {
            LogUtils.i("syncRequest server not ready " + apiType);
            return SceneHelper.createApiResponse(apiType, 80003, "Server not ready!");
        }

        ApiResponse response = null;
        try {
            synchronized (serviceLock) {
                if (remoteService == null) {
                    return null;
                }
                String json = remoteService.syncRequest(apiType, data);
                response = new ApiResponse(json);
                LogUtils.d("sync response = " + response + ", json = " + json);
                // A reply whose parsed apiType is null is handled like a thrown exception and ends
                // as the 80102 response below.
                if (response.getApiType() == null) {
                    LogUtils.i("server response result is null");
                    response = null;
                }
            }
        } catch (Exception e) {
            LogUtils.e(getLogTag(), "syncRequest ERROR!!! ", e);
        }

        if (response == null) {
            return SceneHelper.createApiResponse(apiType, 80102, "remote service response null");
        }

        return response;
    }


    /**
     * Returns the remote service's own code; 401 when there is no binder or any exception is
     * thrown.
     */
    public int asyncRequest(String apiType, String data, int serial) {
        try {
            synchronized (serviceLock) {
                if (remoteService == null) {
                    LogUtils.i("asyncRequest server not ready " + apiType);
                    return 401;
                }
                return remoteService.asyncRequest(apiType, serial, data, context.getPackageName());
            }
        } catch (Exception e) {
            LogUtils.e(getLogTag(), "asyncRequest ERROR!!! ", e);
        }

        return 401;
    }

    /**
     * Returns 0 on success and 80003 when there is no binder or the call throws; the client passes
     * this through as the result of registerEvent.
     */
    public int register(int event, int serial, String data) {

        try {
            synchronized (serviceLock) {
                if (remoteService != null) {
                    remoteService.register(event, serial, context.getPackageName(), data, Process.myPid());
                    return 0;
                }
            }
        } catch (RemoteException e) {
            LogUtils.e(getLogTag(), "register event " + event + " ERROR!!! ", e);
        }

        return 80003;
    }

    /**
     * Without a binder this is a silent no-op, and a RemoteException is only logged.
     */
    public void unregister(int event, int serial) {
        try {
            synchronized (serviceLock) {
                if (remoteService == null) {
                    return;
                }
                remoteService.unregister(event, serial, context.getPackageName(), Process.myPid());
            }
        } catch (RemoteException e) {
            LogUtils.e(getLogTag(), "unregister event " + event + " ERROR!!! ", e);
        }
    }
}
