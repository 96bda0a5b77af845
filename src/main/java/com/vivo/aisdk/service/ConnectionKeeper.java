/*
 * Keeps a service connection alive by running connect and disconnect attempts as messages on a
 * handler for the given looper. bindService and unbindService record whether a binding is wanted
 * and queue a connect or disconnect message. The handler checks that the target component is
 * installed, falls back to the connection's default package and action, calls connect, and on a
 * negative result schedules retries with growing delays from RETRY_FREQ. postConnected and
 * postDisconnected record the link state, and the package listener callbacks keep the installed
 * flag current. init supplies the context, package and action that the connect step reads.
 */
package com.vivo.aisdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.PackageUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectionKeeper implements Handler.Callback, PackageManager.IPackageListener {
    private static final String TAG = "ConnectionKeeper";
    private static final int MSG_RETRY_CONNECT = 1;
    private static final int MSG_CONNECT = 2;
    private static final int MSG_DISCONNECT = 3;
    /**
     * Retry delays in milliseconds, indexed by mCurrentRetryStep; e.g. the first retry waits 200
     * ms, the third 1000 ms and the last 300000 ms.
     */
    private static final int[] RETRY_FREQ = new int[] {200, 500, 1000, 1500, 2000, 5000, 8000, 10000, 30000, 300000};
    private AbsConnection mConnection;
    private Handler mHandler;
    /**
     * Index of the next delay in RETRY_FREQ, changed under LOCK and reset to 0 by postConnected.
     */
    private volatile int mCurrentRetryStep = 0;
    private AtomicBoolean mConnected = new AtomicBoolean(false);
    private AtomicBoolean isServerExists = new AtomicBoolean(false);
    /**
     * Whether the caller currently wants the service bound; the connect, retry and disconnect
     * steps all check it.
     */
    private AtomicBoolean shouldBindService = new AtomicBoolean(false);
    private Context mContext;
    private String mAction;
    private String mPackage;
    private final Object LOCK = new Object();

    ConnectionKeeper(Looper looper, AbsConnection connection) {
        mConnection = connection;
        // Every message runs on the looper's thread with this object as callback, so connect and
        // disconnect attempts never overlap.
        mHandler = new Handler(looper, this);
    }

    private synchronized boolean shouldConnect() {
        return shouldBindService.get();
    }

    synchronized void bindService() {
        LogUtils.d(TAG, "bindService");
        // Set before the connected check so that a later postDisconnected still restarts retries.
        shouldBindService.set(true);
        if (isConnected()) {
            LogUtils.d(TAG, "is connected, return");
            return;
        }
        mHandler.sendEmptyMessage(MSG_CONNECT);
    }

    void destroy() {
        // Drops queued connect, retry and disconnect messages before leaving package events.
        mHandler.removeCallbacksAndMessages(null);
        PackageManager.getInstance().removePackageListener(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RETRY_CONNECT: {
                synchronized (LOCK) {
                    // Once the step passes the end of the table it wraps to 0, so the schedule
                    // restarts at 200 ms.
                    if (mCurrentRetryStep >= RETRY_FREQ.length) {
                        mCurrentRetryStep = 0;
                    }
                    long waitTime = RETRY_FREQ[mCurrentRetryStep];
                    LogUtils.d(TAG, "waitTime = " + waitTime);
                    // E.g. step 2 reads 1000 ms and leaves step 3 for the next retry.
                    mCurrentRetryStep++;
                    if (shouldConnect()) {
                        mHandler.sendEmptyMessageDelayed(MSG_CONNECT, waitTime);
                    }
                }
            }
            break;
            case MSG_CONNECT:
                if (!isServeExist()) {
                    LogUtils.i(TAG, "server app not exist : " + mPackage + mAction);
                    // When the default target itself is missing, gives up without scheduling a
                    // retry.
                    if (TextUtils.equals(mPackage, mConnection.getDefaultPackage()) && TextUtils.equals(mAction, mConnection.getDefaultAction())) {
                        return false;
                    }
                    mPackage = mConnection.getDefaultPackage();
                    mAction = mConnection.getDefaultAction();
                    // Rechecks the default component; the connect below is tried whatever this
                    // finds.
                    isServerExists.set(PackageUtils.isComponentExists(mContext, mAction, mPackage));
                }
                if (!shouldConnect()) {
                    return false;
                }
                LogUtils.d(TAG, "connect to " + mPackage + ", " + mAction);
                // Skips a second connect when an earlier attempt already succeeded.
                if (isConnected()) {
                    return false;
                }
                int res = mConnection.connect(mAction, mPackage);
                LogUtils.i(TAG, "try connection, res = " + res);
                if (-1 == res) {
                    // After a -1 result with an empty action or package, the next attempt uses the
                    // defaults.
                    if (TextUtils.isEmpty(mAction) || TextUtils.isEmpty(mPackage)) {
                        mPackage = mConnection.getDefaultPackage();
                        mAction = mConnection.getDefaultAction();
                    }
                } else if (-7 == res) {
                    // A -7 result clears the bind request, so no retry is scheduled below.
                    shouldBindService.set(false);
                }
                // Once the step reaches the table length, a failed connect schedules nothing more
                // until a retry message comes from elsewhere, such as postDisconnected.
                if (res < 0 && mCurrentRetryStep < RETRY_FREQ.length && shouldConnect()) {
                    mHandler.sendEmptyMessage(MSG_RETRY_CONNECT);
                }
                break;
            case MSG_DISCONNECT:
                if (!isServeExist()) {
                    LogUtils.i(TAG, "server app not exist : " + mPackage + mAction);
                    return false;
                }
                // A bind request made after unbindService cancels the pending disconnect.
                if (shouldConnect()) {
                    return false;
                }
                if (!isConnected()) {
                    return false;
                }
                LogUtils.d(TAG, "try unbind service " + mPackage);
                mConnection.disconnect();
                break;
        }
        return false;
    }

    void init(String packageName, String action, Context context) {
        if (context == null) {
            throw new NullPointerException("can not init with null context");
        }
        mContext = context;
        mAction = action;
        mPackage = packageName;
        // Records whether the component is installed now; the package callbacks keep it current
        // afterwards.
        isServerExists.set(PackageUtils.isComponentExists(mContext, mAction, mPackage));
        PackageManager.getInstance().addPackageListener(this);
    }

    public boolean isConnected() {
        return mConnected.get();
    }

    public boolean isServeExist() {
        return isServerExists.get();
    }

    /**
     * @return 是否需要连接
     */
    public boolean needConnect() {
        if (shouldConnect()) {
            mHandler.sendEmptyMessage(MSG_CONNECT);
            return true;
        }
        return false;
    }

    @Override
    public void onPackageAdded(String packageName) {
        // Only events for the current target package change the flag, including a default package
        // taken on fallback.
        if (TextUtils.equals(mPackage, packageName)) {
            isServerExists.set(true);
            LogUtils.d(TAG, mPackage + " add");
        }
    }

    @Override
    public void onPackageRemoved(String packageName) {
        if (TextUtils.equals(mPackage, packageName)) {
            isServerExists.set(false);
            LogUtils.d(TAG, mPackage + " remove");
        }
    }

    public void postConnected() {
        mConnected.set(true);
        // Removes queued retries and connects so that no attempt runs after success.
        mHandler.removeCallbacksAndMessages(null);
        synchronized (LOCK) {
            mCurrentRetryStep = 0;
        }
    }

    public void postDisconnected() {
        mConnected.set(false);
        // Restarts retries from the current step when the link drops while binding is still
        // wanted.
        if (shouldConnect()) {
            mHandler.sendEmptyMessage(MSG_RETRY_CONNECT);
        }
    }

    synchronized void unbindService() {
        LogUtils.d(TAG, "unbindService");
        shouldBindService.set(false);
        if (!isConnected()) {
            LogUtils.d(TAG, "is not connected, return");
            return;
        }
        // Clears queued connects and retries so that none follows the disconnect.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(MSG_DISCONNECT);
    }

}
