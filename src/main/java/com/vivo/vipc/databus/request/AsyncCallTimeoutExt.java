/*
 * Adds a deadline to an AsyncCall. onSubscribe arms a Timeout and then subscribes the wrapped call
 * with an inner Subscriber. A response marks the Timeout as reached and is passed on, while a
 * Timeout error or expiry unsubscribes the call and sends the caller an error Response instead.
 * Exceptions thrown by the caller's subscriber are logged, not propagated.
 */
package com.vivo.vipc.databus.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.utils.BusUtil;

import util2.VipcLog;

public class AsyncCallTimeoutExt {
    private static final String TAG = "AsyncCallTimeoutExt";
    private AsyncCall mAsyncCall;

    public AsyncCallTimeoutExt(@NonNull AsyncCall asyncCall) {
        // A null call is rejected at construction, so the later mAsyncCall uses need no null
        // check.
        BusUtil.checkNull(asyncCall, "asyncCall is null");
        mAsyncCall = asyncCall;
    }

    public void onSubscribe(long timeout, @Nullable final Subscriber subscriber) {
        // Negative values are rejected; 0 is passed to Timeout unchanged.
        if (timeout < 0) throw new IllegalArgumentException("timeout < 0: " + timeout);
        Timeout tm = new Timeout();
        tm.timeout(timeout);
        VipcLog.debug(TAG, "client onSubscribe--- subscriber= " + subscriber);
        // The watch is set before mAsyncCall.onSubscribe, so the Timeout is armed before any
        // response can call reached().
        tm.watch(new Timeout.CallBack() {
            @Override
            public void error(Exception e) {
                // The wrapped call is unsubscribed first; the caller then gets code -3 with the
                // exception text.
                AsyncCallTimeoutExt.this.unSubscribe();
                if (subscriber != null) {
                    try {
                        subscriber.onResponse(Response.obtainError(-3, "unknow error :" + e));
                    } catch (Throwable e1) {
                        VipcLog.error(TAG, "client handle response onError exception: " + e1.getMessage());
                    }
                }
            }

            @Override
            public void timeout() {
                // On expiry the call is unsubscribed first, and the caller then gets code -6.
                AsyncCallTimeoutExt.this.unSubscribe();
                if (subscriber != null) {
                    try {
                        subscriber.onResponse(Response.obtainError(-6, "request timeout"));
                    } catch (Throwable e) {
                        VipcLog.error(TAG, "client handle response timeout exception: " + e.getMessage());
                    }
                }
            }
        });
        // A final alias of the Timeout, for use inside the anonymous Subscriber.
        final Timeout timeout1 = tm;
        mAsyncCall.onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response response) {
                // Runs on every response, before the response is forwarded to the caller.
                timeout1.reached();
                if (subscriber != null) {
                    try {
                        subscriber.onResponse(response);
                    } catch (Throwable e) {
                        VipcLog.error(TAG, "client handle response onSubscribe exception: " + e.getMessage());
                    }
                }
            }
        });
    }


    /**
     * Unsubscribes the wrapped call directly; the Timeout is not notified.
     */
    public void unSubscribe() {
        mAsyncCall.unSubscribe();
    }

}
