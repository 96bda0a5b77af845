/*
 * Binds to a remote service chosen by an intent action and package, and sends it an up-slide
 * status as a one-way binder transaction. When the bind request is refused, it retries every 10
 * seconds, at most ten times. The single instance holds the bind result and the binder that
 * arrives later. setUpSlideStatus does nothing until onServiceConnected has stored that binder,
 * and onServiceDisconnected clears it again.
 */
package com.android.quickstep.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.launcher3.util.LogUtils;

public class VivoPemStrategyUtils {
    private static final String TAG = "VivoPemStrategyUtils";
    /**
     * Counts scheduled rebind attempts. It is only ever incremented, so the instance makes at most
     * RETRY_MAX_COUNT retries in its whole lifetime.
     */
    private int mCurrentRetryCount;
    private PemServiceConnection mPemServiceConnection;

    private static final int DATA_PARAM_1 = 41;
    private static final int DATA_PARAM_2 = 0;
    private static final int MSG_CONNECT_PEM = 1;
    private static final int RETRY_MAX_COUNT = 10;

    private static final int TRANSACTION_NOTE_UPSLIDE = 1;

    private static VivoPemStrategyUtils sDefault;
    private boolean mConnectedPem;
    private final Handler mHandler;
    private Context mContext;
    private IBinder mRemote;

    private VivoPemStrategyUtils(Context context) {
        this.mPemServiceConnection = new PemServiceConnection();
        this.mConnectedPem = false;
        this.mCurrentRetryCount = 0;
        // This Handler uses the looper of the thread that builds the instance, so retry messages
        // call connectPem again on that thread.
        this.mHandler = new Handler(message -> {
            if (message.what == MSG_CONNECT_PEM) {
                connectPem();
            }
            return true;
        });
        mContext = context;
    }

    /**
     * The context given on the first call is kept for every later bind, and contexts passed in
     * later calls are ignored.
     */
    public static VivoPemStrategyUtils get(Context context) {
        if (sDefault == null) {
            synchronized (VivoPemStrategyUtils.class) {
                sDefault = new VivoPemStrategyUtils(context);
            }
        }
        return sDefault;
    }

    public void connectPem() {
        Intent intent = new Intent("com.vivo.pem.PemService");
        intent.setPackage("com.vivo.pem");
        try {
            // A true result only means the bind request was accepted; mRemote stays null until
            // onServiceConnected runs.
            mConnectedPem = mContext.bindService(intent, mPemServiceConnection, Context.BIND_AUTO_CREATE);
            LogUtils.d(TAG, "connect pem, result = " + mConnectedPem);
        } catch (Exception e) {
            LogUtils.w(TAG, "bindService Exception = " + e);
            mConnectedPem = false;
        }
        // Example: after three failed binds in a row the counter reads 3, and each failure queued
        // another attempt 10000 ms later. After the tenth failure nothing more is queued.
        if (!mConnectedPem && mCurrentRetryCount < RETRY_MAX_COUNT) {
            mCurrentRetryCount++;
            mHandler.sendEmptyMessageDelayed(MSG_CONNECT_PEM, 10000);
        }
    }

    public void setUpSlideStatus(int status) {
        if (mRemote == null) {
            return;
        }
        // The fields are written in a fixed order: interface token, DATA_PARAM_1, the status, then
        // DATA_PARAM_2.
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.vivo.pem.IPemr");
            obtain.writeInt(DATA_PARAM_1);
            obtain.writeInt(status);
            obtain.writeInt(DATA_PARAM_2);
            // FLAG_ONEWAY makes transact return without waiting for the remote side, which is why
            // no reply parcel is passed.
            mRemote.transact(TRANSACTION_NOTE_UPSLIDE, obtain, null, IBinder.FLAG_ONEWAY);
            LogUtils.d(TAG, "setUpSlideStatus success = " + status);
        } catch (RemoteException e) {
            LogUtils.w(TAG, "setUpSlideStatus Exception = " + e);
            e.printStackTrace();
        }
    }

    private class PemServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mRemote = iBinder;
            LogUtils.d(TAG, "onServiceConnected!");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtils.d(TAG, "onServiceDisconnected!");
            mConnectedPem = false;
            mRemote = null;
        }
    }
}
