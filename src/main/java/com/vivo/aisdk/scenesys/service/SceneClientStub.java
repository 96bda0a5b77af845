/*
 * Binder stub that the remote scene service calls: results and notifications are forwarded
 * unchanged to a required SceneClientCallback, and the ready and not-ready signals also flip an
 * atomic flag that isReady reports. markNotReady lets the local side clear the flag without a call
 * from the service.
 */
package com.vivo.aisdk.scenesys.service;

import android.os.RemoteException;

import com.vivo.aiengine.remote.scenesys.ISceneClient;

import java.util.concurrent.atomic.AtomicBoolean;

public class SceneClientStub extends ISceneClient.Stub {
    public static final int STATUS_READY = 1;
    public static final int STATUS_NOT_READY = 0;

    private SceneClientCallback callback;
    /**
     * Starts false, so the client counts as not ready until the service calls onServiceReady.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);

    public SceneClientStub(SceneClientCallback callback) {
        // Failing at construction means the forwarding methods need no null check.
        if (callback == null) {
            throw new NullPointerException("Callback should not be null!");
        }
        this.callback = callback;
    }

    public boolean isReady() {
        return ready.get();
    }

    public void markNotReady() {
        ready.set(false);
    }

    @Override
    public void onJsonResult(String result, int event) throws RemoteException {
        callback.onJsonResult2(result, event);
    }

    @Override
    public void onNotify(int event, int status, String bundle) throws RemoteException {
        callback.onNotify2(event, status, bundle);
    }

    @Override
    public void onServiceNotReady() throws RemoteException {
        ready.set(false);
        callback.onNotReady();
    }

    /**
     * The flag is set before the callback runs, so code inside onReady already sees isReady as
     * true.
     */
    @Override
    public void onServiceReady() throws RemoteException {
        ready.set(true);
        callback.onReady();
    }

    public interface SceneClientCallback {

        void onJsonResult2(String result, int resultCode);

        void onNotify2(int event, int status, String data);

        void onReady();

        void onNotReady();
    }
}
