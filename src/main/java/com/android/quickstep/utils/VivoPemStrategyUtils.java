/*
 * Binds to a remote service by action and package, retrying on a timer while the bind call fails,
 * and sends up-slide status to it as a raw binder transaction. setUpSlideStatus does nothing until
 * onServiceConnected has stored the binder, and it stops again after a disconnect. The single
 * instance holds the application context.
 */
package com.android.quickstep.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.launcher3.util.LogUtils;

/**
 * 通过 PEM 服务上报上滑状态。
 */
public class VivoPemStrategyUtils {

    private static final String TAG = "VivoPemStrategyUtils";

    private static final int MSG_CONNECT_PEM = 1;

    /**
     * Failed binds are retried up to 10 times, 10 seconds apart, so there are at most 11 attempts
     * in all. The count carries over between connectPem calls.
     */
    private static final int RETRY_MAX_COUNT = 10;
    private static final int TRANSACTION_NOTE_UPSLIDE = 1;
    private static final int DATA_PARAM_1 = 41;
    private static final int DATA_PARAM_2 = 0;

    private final PemServiceConnection mPemServiceConnection = new PemServiceConnection();

    /**
     * Holds what bindService returned, not whether a binder has arrived; setUpSlideStatus checks
     * mRemote instead.
     */
    private boolean mConnectedPem = false;

    private int mCurrentRetryCount = 0;

    private IBinder mRemote;

    private Context mContext;

    private static VivoPemStrategyUtils sDefault;

    /**
     * Created with no Looper argument, so the handler runs retries on the looper of the thread
     * that built the instance.
     */
    private final Handler mHandler = new Handler(msg -> {
        if (msg.what == MSG_CONNECT_PEM) {
            connectPem();
        }
        return true;
    });

    public static VivoPemStrategyUtils get(Context context) {
        if (sDefault == null) {
            synchronized (VivoPemStrategyUtils.class) {
                // The application context is stored so the long-lived singleton does not hold on
                // to the caller's context.
                sDefault = new VivoPemStrategyUtils(context.getApplicationContext());
            }
        }
        return sDefault;
    }

    private VivoPemStrategyUtils(Context context) {
        mContext = context;
    }

    public void connectPem() {
        Intent intent = new Intent("com.vivo.pem.PemService");
        final int flag = Context.BIND_AUTO_CREATE;
        intent.setPackage("com.vivo.pem");
        try {
            mConnectedPem = mContext.bindService(intent, mPemServiceConnection, flag);
            LogUtils.d(TAG, "connect pem, result = " + mConnectedPem);
        } catch (Exception e) {
            LogUtils.w(TAG, "bindService Exception = " + e);
            mConnectedPem = false;
        }
        if (!mConnectedPem) {
            if (mCurrentRetryCount < RETRY_MAX_COUNT) {
                mCurrentRetryCount++;
                mHandler.sendEmptyMessageDelayed(MSG_CONNECT_PEM, 10 * 1000);
            }
        }
    }

    public void setUpSlideStatus(int data) {
        if (mRemote == null) {
            return;
        }
        // Fields are written as interface token, DATA_PARAM_1, the status, then DATA_PARAM_2. The
        // remote side reads them in this order, so it must not change. Flag 1 is a one-way call,
        // which does not wait and takes no reply parcel.
        Parcel data1 = Parcel.obtain();
        try {
            data1.writeInterfaceToken("com.vivo.pem.IPemr");
            data1.writeInt(DATA_PARAM_1);
            data1.writeInt(data);
            data1.writeInt(DATA_PARAM_2);
            mRemote.transact(TRANSACTION_NOTE_UPSLIDE, data1, null, 1);
            LogUtils.d(TAG, "setUpSlideStatus success = " + data);
        } catch (RemoteException e) {
            LogUtils.w(TAG, "setUpSlideStatus Exception = " + e);
            e.printStackTrace();
        }
    }


    public class PemServiceConnection implements ServiceConnection {

        private PemServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is stored and mConnectedPem is left as set by bindService.
            mRemote = service;
            LogUtils.d(TAG, "onServiceConnected!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "onServiceDisconnected!");
            // Clearing mRemote turns later status calls into no-ops; no rebind is scheduled here.
            mConnectedPem = false;
            mRemote = null;
        }
    }
}
