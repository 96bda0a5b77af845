/*
 * Runs one asynchronous data bus request through a CallProxy that is created at subscribe time.
 * onSubscribe checks that the target provider exists or is whitelisted, registers the proxy, and
 * then either only listens (action 2) or executes the request. unSubscribe unregisters the proxy.
 */
package com.vivo.vipc.databus.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;

import util2.VipcLog;

public class AsyncCallImp implements AsyncCall {
    private static final String TAG = "AsyncCallImp";
    private CallProxy mProxy;
    @NonNull
    private Request mRequest;

    public AsyncCallImp(Request request) {
        this.mRequest = request;
    }

    @Override
    public void onSubscribe(@Nullable Subscriber subscriber) {
        VipcLog.debug(TAG, "client onSubscribe" + " subscriber=" + subscriber + ", mRequest=" + mRequest);
        // Each call builds a new proxy for the given subscriber and replaces mProxy.
        mProxy = new CallProxy(subscriber, mRequest);
        //校验provider是否存在
        if (!mProxy.isProviderExist() && !mProxy.isWhiteList()) {
            // callback error msg.
            mProxy.onCallErrorResponse(-1, "client can't not find target VipcProvider for " + mProxy.mServerAuthority);
            // A missing, non-whitelisted provider ends here: the caller gets error code -1, status
            // 1 is reported and the proxy is never registered.
            mProxy.onCallStatus(1);
            return;
        }
        mProxy.register();
        // Action 2 registers the proxy but does not execute; status 2 is reported and responses
        // come only later through the registration.
        if (mRequest.getAction() == 2) {
            VipcLog.debug(TAG, "client onSubscribe start listening!!!");
            mProxy.onCallStatus(2);
        } else {
            mProxy.execute();
        }
    }

    public Request request() {
        return mRequest;
    }

    @Override
    public void unSubscribe() {
        // Does nothing when onSubscribe was never called.
        if (mProxy != null) {
            mProxy.unRegister();
        }
    }

}
