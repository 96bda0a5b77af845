/*
 * Provides the AAID, OAID, UDID and VAID identifiers by starting an external id SDK in init and
 * keeping the IdSupplier that its listener hands back. A one-count latch links the two sides: init
 * or the callback counts it down, and each getter or isSupported blocks on it for at most
 * timeoutSeconds until that happens. Once the latch opens or the wait times out, the getters
 * return the supplier's value, or an empty string (false for isSupported) when no supplier was
 * delivered. A static minimum Android level, set before init, lets init skip the SDK and release
 * waiters at once.
 */
package com.vivo.analytics.identifier;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.vivo.analytics.NoPorGuard;
import com.vivo.analytics.util.LogUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ExIdentifierImpl implements Identifier {
    private static final String TAG = "ExIdentifier";
    /**
     * Opened once the outcome of init is known; waiters go on after that or when the timeout runs
     * out.
     */
    private CountDownLatch readyLatch = new CountDownLatch(1);
    private IdSupplier supplier;
    private int timeoutSeconds;
    /**
     * Set true together with the latch countdown, so later calls skip waitUntilReady.
     */
    private boolean isReady;
    /**
     * Devices below this Android level do not start the id SDK; 0 means any level.
     */
    private static volatile int sMinSdkVersion = 0;

    public ExIdentifierImpl(int delayTime) {
        timeoutSeconds = delayTime;
    }

    private void waitUntilReady() {
        LogUtil.i(TAG, "checkIsReady");
        try {
            // An interrupt or a timeout is swallowed, so callers go on with whatever supplier is
            // set, which may still be null.
            readyLatch.await(this.timeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public final String getAAID() {
        if (!isReady){
            waitUntilReady();
        }

        // An empty string means no supplier arrived, for example because the wait timed out or
        // init did not await the callback.
        return supplier != null ? supplier.getAAID() : "";
    }

    @Override
    public final String getOAID() {
        if (!isReady){
            waitUntilReady();
        }
        return supplier != null ? supplier.getOAID() : "";
    }

    @Override
    public final String getUDID() {
        if (!isReady){
            waitUntilReady();
        }
        return supplier != null ? supplier.getUDID() : "";
    }

    @Override
    public final String getVAID() {
        if (!isReady){
            waitUntilReady();
        }
        return supplier != null ? supplier.getVAID() : "";
    }


    @NoPorGuard
    class IdentifierCallbackImpl implements IIdentifierListener {
        @Override
        public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
            // The supplier is stored even when isSupport is false; isSupported later asks the
            // supplier itself.
            ExIdentifierImpl.this.supplier = idSupplier;
            readyLatch.countDown();
            isReady = true;
        }
    }

    public static void setMinSdkVersion(int version) {
        sMinSdkVersion = version;
    }

    @Override
    public final void init(Context context) {
        int code = -1;
        // With the default of 0, every device passes this check.
        if (android.os.Build.VERSION.SDK_INT < sMinSdkVersion) {
            LogUtil.i(TAG, "sdk level below " + sMinSdkVersion + ", mas sdk not started");
            isReady = true;
            readyLatch.countDown();
            return;
        }
        try {
            LogUtil.i(TAG, "init mas sdk");
            // Any Throwable leaves code at -1, which then releases waiters below.
            code = MdidSdkHelper.InitSdk(context, true, new IdentifierCallbackImpl());
        } catch (Throwable e) {
            LogUtil.i(TAG, e.toString());
        }
        LogUtil.i(TAG, "init mas code: " + code);

        // Only these codes deliver the result through the callback; otherwise stop waiting
        boolean awaitCallback = code == 0 || code == 1008614;
        // For example, code -1 from a thrown error opens the latch now, so getters return empty at
        // once instead of waiting out the full timeout.
        if (!awaitCallback){
            isReady = true;
            readyLatch.countDown();
        }
    }

    @Override
    public final boolean isSupported() {
        if (!isReady){
            waitUntilReady();
        }
        return supplier != null && supplier.isSupported();
    }
}
