/*
 * Sends an online resource request chosen by the "resType" parameter to one of several methods on
 * mEngine. A missing or empty resource id is reported as error 300, except for "medicineBanner".
 * Each dispatch wraps mParams in a Request whose callback forwards errors and, for API type 1018,
 * a String success payload. The last Request is kept so that notifyRequestCancel can cancel it.
 * Timeouts are reported as error 402.
 */
package com.vivo.aisdk.request;

import android.text.TextUtils;

import com.vivo.aisdk.a.a;
import com.vivo.aisdk.a.b;
import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.support.LogUtils;

public class OnlineCommonRequest extends ApiRequest {
    /**
     * Receives each built Request through one of its d, c, a, b or e methods, picked by resType.
     */
    protected b mEngine = new a();
    /**
     * Set on every createRequest call, and still null if dispatch ended early on a parameter
     * error; notifyRequestCancel checks for that.
     */
    protected Request mRealRequest;

    protected OnlineCommonRequest(OnlineCommonRequestBuilder builder) {
        super(builder);
    }

    /**
     * Returns the new Request and also keeps it in mRealRequest; the request id is copied so the
     * inner request matches this one.
     */
    private Request createRequest(Object... objects) {
        this.mRealRequest = new Request(new AISdkCallback() {
            @Override
            public void onError(int type, String message) {
                OnlineCommonRequest.this.notifyErrorCallback(type, message);
            }

            @Override
            public void onSuccess(Object data) {
                // Message 1 is removed from mRequestHandler before any result is handled.
                OnlineCommonRequest.this.mRequestHandler.removeMessages(1);
                // Only API type 1018 reports success, casting data to String; for any other type
                // the success is not forwarded from here.
                if (OnlineCommonRequest.this.mApiType == 1018) {
                    String pkgName = (String) data;
                    OnlineCommonRequest.this.notifySuccessCallback(pkgName);
                }
            }
        }, this.mTimeout, objects);
        this.mRealRequest.setRequestId(getRequestId());
        return this.mRealRequest;
    }

    private void dispatcherRequest() throws PendingException {
        String resType = this.mParams.get("resType");
        // Rejecting a null or empty resType here also keeps the string switch below from running
        // on null.
        if (TextUtils.isEmpty(resType)) {
            notifyErrorCallback(300, "invalid params");
            return;
        }
        String resId = this.mParams.get("resId");
        // Any resType other than the four known values leaves -1 and falls to the default branch.
        int type = -1;
        switch (resType) {
            case "ad":
                type = 0;
                break;
            case "jdUrl":
                type = 1;
                break;
            case "medicine":
                type = 2;
                break;
            case "medicineBanner":
                type = 3;
                break;
            default:
                break;
        }
        switch (type) {
            case 0:
                if (TextUtils.isEmpty(resId)) {
                    notifyErrorCallback(300, "invalid params");
                    return;
                }
                this.mEngine.d(createRequest(this.mParams));
                return;
            case 1:
                if (TextUtils.isEmpty(resId)) {
                    notifyErrorCallback(300, "invalid params");
                    return;
                }
                this.mEngine.c(createRequest(this.mParams));
                return;
            case 2:
                if (TextUtils.isEmpty(resId)) {
                    notifyErrorCallback(300, "invalid params");
                    return;
                }
                this.mEngine.a(createRequest(this.mParams));
                return;
            case 3:
                // the banner request needs no resource id
                this.mEngine.b(createRequest(this.mParams));
                return;
            // Unknown resType values still require a resId and go to mEngine.e. For example,
            // resType "video" with resId "7" is sent there.
            default:
                if (TextUtils.isEmpty(resId)) {
                    notifyErrorCallback(300, "invalid params");
                    return;
                }
                this.mEngine.e(createRequest(this.mParams));
                return;
        }
    }

    @Override
    public void doWork() {
        // The caught exceptions are only logged; no error callback is sent to the caller from
        // here.
        try {
            dispatcherRequest();
        } catch (PendingException e) {
            LogUtils.i(this.mLogTag, "pending error = " + e);
        } catch (AISdkInnerException e2) {
            LogUtils.i(this.mLogTag, "sdkInner error = " + e2);
        } catch (ServerErrorException e3) {
            LogUtils.i(this.mLogTag, "server error = " + e3);
        }
    }

    @Override
    public void notifyRequestCancel() {
        if (this.mRealRequest != null) {
            this.mRealRequest.setCancel();
        }
    }

    @Override
    public void onFinish() {
        LogUtils.i(this.mLogTag, "onFinished");
    }

    @Override
    public void onTimeout() {
        // 402 is the code used for timeouts, apart from the 300 used for bad parameters.
        notifyErrorCallback(402, "request timeout");
    }
}
