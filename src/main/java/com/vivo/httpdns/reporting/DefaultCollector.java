/*
 * Forwards monitoring data to an analytics tracker SDK when that SDK is present at runtime. init
 * stores the context and probes for the tracker class by name. onEvent configures and starts the
 * tracker once under a lock, then sends each data string as a delayed event. onConfigChanged
 * widens identifier collection once privacy consent is given in the mainland region. Every tracker
 * call sits inside a Throwable catch, so an absent or failing SDK only produces debug logs.
 */
package com.vivo.httpdns.reporting;

import android.content.Context;
import android.util.Log;

import com.vivo.analytics.VivoSDKTracker;
import com.vivo.analytics.config.Config;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.httpdns.BaseCollector;
import log2.Logger;
import com.vivo.httpdns.privacy.HttpDnsDispatcher;
import com.vivo.httpdns.util.RegionUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DefaultCollector extends BaseCollector {
    private final static String TAG = "DefaultCollector";

    private final static String APP_ID = "YOUR_APP_ID";

    private final static String MONITOR_KEY = "monitor";

    private static final String SINGLE_DELAY_URL = "https://single-delay.report.example/client/upload/reportSingleDelay";
    private static final String SINGLE_IMD_URL = "https://single-imd.report.example/client/upload/reportSingleImd";
    private static final String TRACE_DELAY_URL = "https://trace-delay.report.example/client/upload/reportTraceDelay";
    private static final String TRACE_IMD_URL = "https://trace-imd.report.example/client/upload/reportTraceImd";
    /**
     * Marks that the one-time tracker setup in onEvent has run, and also serves as the lock for
     * that setup.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set only by findSdkTracker; while it is false, each method that touches the tracker returns
     * early, so tracker classes are never used when absent.
     */
    private boolean trackerAvailable = false;
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
        findSdkTracker();
    }

    @Override
    public void onConfigChanged() {
        // Both conditions must hold; otherwise the identifier setting chosen when the tracker was
        // set up stays as it is.
        if (HttpDnsDispatcher.getGlobalConfig().isPrivacyAgreed() && RegionUtil.isMainland()) {
            // 同意隐私协议后允许上报SDK收集标识符
            allowTrackerCollectIdentifiers();
        }
    }

    private void allowTrackerCollectIdentifiers() {
        if (!trackerAvailable) {
            return;
        }
        try {
            Config config = new Config.Builder()
                    .setIdentifiers(32).build();
            VivoSDKTracker.setConfig(APP_ID, config);
        } catch (Throwable throwable) {
            if (Logger.debugEnabled) {
                Logger.log(TAG, "allowTrackerCollectIdentifiers exception: " + throwable);
            }
        }

    }

    /**
     * 检测上报SDK是否可用（未接入上报SDK）
     */
    private void findSdkTracker() {
        try {
            // Loading the class by name makes an absent SDK show up as a caught exception instead
            // of a failure at the first direct use.
            Class.forName("com.vivo.analytics.VivoSDKTracker");
            trackerAvailable = true;
        } catch (Throwable throwable) {
            if (Logger.debugEnabled) {
                Logger.log(TAG, "findSdkTracker throwable: " + throwable);
            }
        }
    }

    private void initSdkTracker() {
        try {
            Config.Builder builder = new Config.Builder();
            builder.setSingleDelayUrl(SINGLE_DELAY_URL)
                    .setSingleImdUrl(SINGLE_IMD_URL)
                    .setTraceDelayUrl(TRACE_DELAY_URL)
                    .setTraceImdUrl(TRACE_IMD_URL)
                    .setOverseaIdentifiers(0);
            // Identifiers are 32 only when consent is given in the mainland; every other case uses
            // 0, and overseas identifiers are always 0 here.
            if (HttpDnsDispatcher.getGlobalConfig().isPrivacyAgreed()) {
                if (RegionUtil.isMainland()) {
                    builder.setIdentifiers(32);
                } else {
                    builder.setIdentifiers(0);
                }
            } else {
                builder.setIdentifiers(0);
            }

            // Wrapped on its own so that an SDK without this setter still receives the rest of the
            // configuration and the init call.
            try {
                builder.setReportEnableWhenNetWorkChange(false);
            } catch (Throwable throwable) {
                if (Logger.debugEnabled) {
                    Logger.log(TAG, "init XingYun sdk setReportEnableWhenNetWorkChange throwable:" + throwable);
                }
            }
            // The configuration is applied before init, so the tracker starts with these URLs and
            // identifier settings.
            VivoSDKTracker.setConfig(APP_ID, builder.build());
            VivoSDKTracker.init(context, APP_ID, "2.4.0.1");
            if (Logger.debugEnabled) {
                Logger.debug(TAG, "init XingYun sdk end");
            }
        } catch (Throwable throwable) {
            if (Logger.debugEnabled) {
                Logger.log(TAG, "init XingYun sdk exception:" + throwable);
            }
        }
    }

    @Override
    public void onEvent(String data) {
        // Until init has stored a context, events are dropped with a log line.
        if (context == null) {
            Log.i(TAG, "report event failed for context is null!");
            return;
        }
        if (!trackerAvailable) {
            if (Logger.debugEnabled) {
                Logger.log(TAG, "has no SDK tracker!");
            }
            return;
        }
        // Double-checked setup. The unsynchronized read skips the lock once setup is done, and the
        // second check inside the lock stops two threads that both saw false from both running the
        // setup.
        if (!initialized.get()) {
            synchronized (initialized) {
                if (!initialized.get()) {
                    initSdkTracker();
                    try {
                        VivoSDKTracker.manualReport(APP_ID);
                    } catch (Throwable throwable) {
                        if (Logger.debugEnabled) {
                            Logger.log(TAG, "onEvent manualReport exception:" + throwable);
                        }
                    }
                    // Set even when initSdkTracker or manualReport failed, because both swallow
                    // their errors, so setup is never retried.
                    initialized.set(true);
                }
            }
        }
        // Each event carries the raw data string under a single monitor key.
        Map<String, String> params = new HashMap<>();
        params.put(MONITOR_KEY, data);
        try {
            VivoSDKTracker.onDelayEvent(APP_ID, new SingleEvent("00001|YOUR_APP_ID", "", "", params));
            if (Logger.debugEnabled) {
                Logger.debug(TAG, "monitor event data:" + data);
            }
        } catch (Throwable throwable) {
            if (Logger.debugEnabled) {
                Logger.debug(TAG, "onDelayEvent exception:" + throwable);
            }
        }
    }
}
