/*
 * Turns an asynchronous call into a blocking one. await subscribes, then waits on a shared lock
 * until the subscriber stores a response or the timeout passes. A timeout or an interrupt is
 * turned into an error response, so await always returns a Response.
 */
package com.vivo.vipc.databus.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.interfaces.SyncCall;
import com.vivo.vipc.databus.utils.BusUtil;

import util2.VipcLog;

public class SyncCallImp implements SyncCall {
    private static final String TAG = "AsyncCallImp";
    /**
     * In milliseconds, so the default wait is 10 seconds.
     */
    private static final long DEFAULT_TIME_OUT = 10 * 1000;

    /**
     * Tells the subscriber whether a thread is blocked on mLock and needs a notify; a response
     * that arrives earlier is just stored.
     */
    private volatile boolean mWaiting;
    @Nullable
    private volatile Response mResponse;

    private Object mLock;
    @NonNull
    private AsyncCall mRealCall;

    public SyncCallImp(AsyncCall call) {
        this.mWaiting = false;
        this.mRealCall = call;
        mLock = new Object();
    }

    @NonNull
    @Override
    public Response await() {
        return await(DEFAULT_TIME_OUT);
    }

    @NonNull
    @Override
    public Response await(long timeout) {
        BusUtil.checkThread("client can not call SyncCall#await() in UiThread");
        if (timeout < 0) throw new IllegalArgumentException("timeout < 0: " + timeout);
        // The subscription is made before taking the lock, so a response can already be present by
        // the check below and is returned without waiting.
        mRealCall.onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response response) {
                synchronized (mLock) {
                    mResponse = response;
                    if (!mWaiting) {
                        return;
                    }
                    mLock.notify();
                }
            }
        });

        synchronized (mLock) {
            if (mResponse != null) {
                return mResponse;
            }
            VipcLog.debug(TAG, "client lock awaiting " + timeout);
            try {
                try {
                    mWaiting = true;
                    // Returns when notified or when the timeout passes; a timeout of 0 waits with
                    // no time limit.
                    mLock.wait(timeout);
                } catch (InterruptedException e) {
                    String errorMsg = "client lock InterruptedException " + e.getMessage();
                    VipcLog.error(TAG, errorMsg);
                    mResponse = Response.obtainError(-3, errorMsg);
                    //cancel task
                    mRealCall.unSubscribe();
                }
            } finally {
                mWaiting = false;
                // Still null here means no response came in time, which gives -6; an interrupt has
                // already set -3, which is kept.
                if (mResponse == null) {
                    VipcLog.error(TAG, "client request time out");
                    mResponse = Response.obtainError(-6, "client request time out");
                }
            }
        }
        VipcLog.debug(TAG, "client await return");
        return mResponse;
    }

}
