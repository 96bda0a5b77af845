/*
 * Base ServiceConnection for one server service: subclasses name the package, action and log tag
 * and react to binding through onServiceBound, onUnbound and onDestroyed. Binding decisions are
 * delegated to its ConnectionKeeper, which calls bindService and unbindService here and is told of
 * every connect and disconnect. init must run first, since it gives both this class and the keeper
 * their context and reads the server version.
 */
package com.vivo.aisdk.scenesys.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.PackageUtils;

/**
 * 与服务端的绑定连接，服务包名、action 由子类提供
 */
public abstract class SceneServiceConnection implements ServiceConnection {

    protected Context context;
    /**
     * Created during field initialization, before any subclass constructor body runs; the keeper
     * only stores the reference at that point.
     */
    protected ConnectionKeeper connectionKeeper = new ConnectionKeeper(this);

    /**
     * These abstract getters run during this class's construction, before subclass fields are set,
     * so overrides must return values that do not depend on subclass instance fields.
     */
    protected String serverPackage = getServerPackage();
    protected String serviceAction = getServiceAction();

    /**
     * Rewritten by updateServerVersion, which the keeper also calls when the server package is
     * added.
     */
    protected volatile long serverVersion;

    private String logTag = getLogTag();

    private long lastBindTime;

    public void init(Context context) {
        this.context = context;
        connectionKeeper.init(context);
        updateServerVersion();
    }

    public void stopKeeping() {
        connectionKeeper.requestUnbind();
    }

    public boolean isKeptConnected() {
        return connectionKeeper.reconnectIfBindRequested();
    }

    public void updateServerVersion() {
        serverVersion = PackageUtils.getVersionCode(context, serverPackage);
        LogUtils.i(logTag, "updateServerVersion, mServerVersion = " + serverVersion);
    }

    /**
     * return 0 if connect service success, other case not.
     *
     * @return the result of bind service, success return 0, fail return a minus value
     */
    public int bindService() {
        long start = System.currentTimeMillis();

        // 此方法不能连续请求，做一个最小时间间隔控制
        if (start - lastBindTime < 200) {
            return -4;
        } else {
            lastBindTime = start;
        }

        Intent server = new Intent(serviceAction);
        server.setPackage(serverPackage);

        int bindRes = 0;

        try {
            // BIND_AUTO_CREATE starts the service if needed; true only means the bind request was
            // accepted, and the connection itself arrives later through onServiceConnected.
            boolean isBind = context.bindService(server, this, Context.BIND_AUTO_CREATE);

            if (isBind) {
                LogUtils.d(logTag, "connected to " + serverPackage + ", " + serviceAction);
                bindRes = 0;
            } else {
                bindRes = -2;
            }
        } catch (SecurityException ex) {
            LogUtils.e("bindService error " + ex);
            bindRes = -7;
        } catch (Exception e) {
            LogUtils.e("bindService error " + e);
            bindRes = -3;
        }

        return bindRes;
    }

    public void unbindService() {
        try {
            context.unbindService(this);
            // The platform does not call onServiceDisconnected for an explicit unbind, so the
            // keeper is informed here; resetting lastBindTime lets an immediate rebind pass the
            // 200 ms throttle.
            connectionKeeper.onDisconnected();
            lastBindTime = 0;
            onUnbound();
        } catch (SecurityException ex) {
            LogUtils.e("unbindService error " + ex);
        } catch (Exception e) {
            LogUtils.e("unbindService error " + e);
        }
    }

    /**
     * will never be used again
     */
    public void destroy() {
        try {
            // Releasing first drops queued connect messages and the package listener before the
            // unbind.
            connectionKeeper.release();
            unbindService();
            onDestroyed();
        } catch (Exception e) {
            LogUtils.e(logTag, "on destroy error " + e);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The keeper is told first so pending retries are cancelled before the subclass receives
        // the binder.
        connectionKeeper.onConnected();
        LogUtils.i(logTag, "onServiceConnected " + name);
        onServiceBound(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connectionKeeper.onDisconnected();
        LogUtils.e(logTag, "onServiceDisconnected");
        onUnbound();
    }

    public void requestBind() {
        connectionKeeper.requestBind();
    }

    public abstract void onUnbound();

    public abstract void onServiceBound(IBinder binder);

    public abstract void onDestroyed();

    public abstract String getServiceAction();

    public abstract String getServerPackage();

    public abstract String getLogTag();
}
