/*
 * Supplies advertising and device identifiers from the MdidSdkHelper library behind the
 * DeviceIdProvider interface. The outer class gates on the platform level: init records whether
 * SDK_INT reaches sMinSdkVersion, runs JLibrary.InitEntry, then hands off to the nested
 * MsaSdkIdentifier, and its getters return "" whenever that gate failed. The nested class starts
 * the library's asynchronous lookup and keeps the IdSupplier handed to its callback. Its getters
 * block on a one-shot latch for at most timeoutSeconds until the callback or a failed init
 * releases it. init must run first; otherwise the nested getters wait out the whole timeout and
 * return "".
 */
package com.vivo.analytics.core.params.identifier;

import android.content.Context;
import android.os.Build;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.vivo.analytics.core.log.DebugLog;
import com.vivo.analytics.core.params.MsaCallbackAdapter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class MSAIdentifier implements DeviceIdProvider {
    static class MsaSdkIdentifier implements DeviceIdProvider {
        /**
         * Opened either by the library callback or by init when no callback is expected; every
         * getter that finds ready false waits on it.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        private final int timeoutSeconds;
        /**
         * Once true, getters skip the latch and read supplier directly.
         */
        private boolean ready;
        private IdSupplier supplier;

        MsaSdkIdentifier(int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
        }

        /**
         * Returns after the timeout or an interrupt without raising anything, leaving supplier
         * null so callers fall back to "" or false.
         */
        private void awaitReady() {
            if (DebugLog.enabled) {
                DebugLog.info(TAG, "checkIsReady()");
            }
            try {
                this.latch.await((long) this.timeoutSeconds, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                if (DebugLog.enabled) {
                    DebugLog.debug(TAG, "await() timeout!", e);
                }
            }
        }

        public String getAAID() {
            if (!this.ready) {
                awaitReady();
            }
            // A null supplier means the callback never came in time or init failed; "" stands for
            // no id.
            return this.supplier != null ? this.supplier.getAAID() : "";
        }

        /**
         * No GUID comes from this supplier, so this returns "" at once without waiting.
         */
        public String getGUID() {
            return "";
        }

        public String getOAID() {
            if (!this.ready) {
                awaitReady();
            }
            return this.supplier != null ? this.supplier.getOAID() : "";
        }

        public String getUDID() {
            if (!this.ready) {
                awaitReady();
            }
            return this.supplier != null ? this.supplier.getUDID() : "";
        }

        public String getVAID() {
            if (!this.ready) {
                awaitReady();
            }
            return this.supplier != null ? this.supplier.getVAID() : "";
        }

        /**
         * If InitSdk throws, i stays -1 and the method takes the failure path below.
         */
        public boolean init(Context context) {
            int i = -1;
            try {
                if (DebugLog.enabled) {
                    DebugLog.info(TAG, "init mas sdk");
                }
                // The callback may run on another thread; it stores the supplier before counting
                // down so a woken waiter can see it.
                i = MdidSdkHelper.InitSdk(context, true, new MsaCallbackAdapter(new MsaCallback() {
                    public void onResult(boolean supported, IdSupplier supplier) {
                        if (DebugLog.enabled) {
                            DebugLog.debug(MSAIdentifier.TAG, "msa callback: " + supported);
                        }
                        MsaSdkIdentifier.this.supplier = supplier;
                        MsaSdkIdentifier.this.latch.countDown();
                        MsaSdkIdentifier.this.ready = true;
                    }
                }));
            } catch (Throwable t) {
                if (DebugLog.enabled) {
                    DebugLog.info(TAG, t.toString());
                }
            }
            if (DebugLog.enabled) {
                DebugLog.info(TAG, "init mas code: " + i);
            }
            // Only these two codes leave the latch for the callback to open.
            if (i == 0 || 1008614 == i) {
                return true;
            }
            // Any other code means no callback will arrive, so release waiters now.
            this.ready = true;
            this.latch.countDown();
            return false;
        }

        public boolean isSupported() {
            if (!this.ready) {
                awaitReady();
            }
            // True only when a supplier arrived and reports support itself.
            return this.supplier != null && this.supplier.isSupported();
        }
    }

    private static final String TAG = "MSAIdentifier";
    /**
     * Public and mutable so callers can change the threshold before init; with 23, a device on API
     * 22 gets supported=false.
     */
    public static int sMinSdkVersion = 23;
    private final DeviceIdProvider impl;
    /**
     * Written only by init, so before init every getter returns "".
     */
    private boolean supported;

    MSAIdentifier(int timeoutSeconds) {
        this.impl = new MsaSdkIdentifier(timeoutSeconds);
    }

    public String getAAID() {
        return this.supported ? this.impl.getAAID() : "";
    }

    public String getGUID() {
        return this.supported ? this.impl.getGUID() : "";
    }

    public String getOAID() {
        return this.supported ? this.impl.getOAID() : "";
    }

    public String getUDID() {
        return this.supported ? this.impl.getUDID() : "";
    }

    public String getVAID() {
        return this.supported ? this.impl.getVAID() : "";
    }

    public boolean init(Context context) {
        this.supported = Build.VERSION.SDK_INT >= sMinSdkVersion;
        if (this.supported) {
            try {
                // A failure here is only logged; the nested init still runs.
                JLibrary.InitEntry(context);
            } catch (Throwable t) {
                if (DebugLog.enabled) {
                    DebugLog.error(TAG, "com.bun.miitmdid.core.JLibrary.InitEntry", t);
                }
            }
            return this.impl.init(context);
        }
        return false;
    }

    public boolean isSupported() {
        // Short-circuits, so when the level gate fails the nested call and its latch wait are
        // skipped.
        return this.supported && this.impl.isSupported();
    }
}
