/*
 * Stand-in for com.vivo.aisdk.a.a, the AI SDK's online engine, which ships only in the SDK's
 * obfuscated build (served by no registry). The real engine sends each call to the vendor's AI
 * server; that server's addresses are not part of this project, so this engine answers every call
 * as the real one does when its network call fails: ERROR_NETWORK_ON_FAILED through the request's
 * callback, unless the request was cancelled.
 */
package com.vivo.aisdk.a;

import com.vivo.aisdk.AISdkConstant;
import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.support.LogUtils;

/**
 * Online engine of OnlineCommonRequest.
 */
public class a implements b {
    private static final String TAG = "OnlineEngine";

    @Override
    public void a(Request request) {
        fail(request, "medicine");
    }

    @Override
    public void b(Request request) {
        fail(request, "medicineBanner");
    }

    @Override
    public void c(Request request) {
        fail(request, "jdUrl");
    }

    @Override
    public void d(Request request) {
        fail(request, "ad");
    }

    @Override
    public void e(Request request) {
        fail(request, "common");
    }

    private void fail(Request request, String resType) {
        if (request == null || request.isCancel()) {
            return;
        }
        LogUtils.i(TAG, "no online server for " + resType + ", requestId = " + request.getRequestId());
        AISdkCallback callback = request.getCallback();
        if (callback != null) {
            callback.onError(AISdkConstant.ResultCode.ERROR_NETWORK_ON_FAILED,
                    "online server not available");
        }
    }
}
