/*
 * Holds the settings for uploading monitor data for one module: the upload URL, batch and storage
 * size limits, expiry time and report delay. Per-module report rules are delegated to a LogConfig
 * obtained from LogConfigManager. The URL is built once in the constructor. A region-based default
 * domain is chosen first, and a value stored in ConfigStore under the monitor domain key then
 * overrides it. The size and time values stay at their defaults, since nothing in the class
 * changes them.
 */
package com.vivo.analytics.monitor;

import android.content.Context;

import com.vivo.analytics.NoPorGuard;
import com.vivo.analytics.core.SdkConfig;
import com.vivo.analytics.util.ConfigStore;
import com.vivo.analytics.util.LogConfig;
import com.vivo.analytics.util.LogConfigManager;
import com.vivo.analytics.util.RegionUtil;

/** @hide */
@NoPorGuard
public class MonitorConfig {
    private final static String TAG = "MonitorConfig";

    /** common head key */
    public final static String COMMON_HEAD = "com.vivo.analytics.monitor.";

    /** 日志保存大小上限 */
    public final static String CONFIG_DATA_MAXSIZE = COMMON_HEAD + "MaxSize";

    /** 单次上报大小上限 */
    public final static String CONFIG_DATA_UPSIZE = COMMON_HEAD + "UpSize";

    /** 上传url */
    public final static String CONFIG_DATA_URL = COMMON_HEAD + "Url";

    /** 日志过期时间 */
    public final static String CONFIG_DATA_EXPIRATION = COMMON_HEAD + "DataExpiration";

    /** 延迟上报时间 */
    public final static String CONFIG_DATA_DELAYREPORTTIME = COMMON_HEAD + "DelayReportTime";



    /** 印度 */
    private static final String MONITOR_DOMAIN_INDIA = "report-south.example";

    /** 国内APP域名 */
    private static final String MONITOR_DOMAIN_MAINLAND = "report-home.example";

    /** 俄罗斯 */
    private static final String MONITOR_DOMAIN_RUSSIA = "report-north.example";

    /** 洲际上报 */
    private static final String MONITOR_DOMAIN_OTHERS = "report-east.example";

    /** 测试灰度 */
    private static final String MONITOR_DOMAIN_TEST = "report-home.example";

    private static final String MONITOR_DOMAIN_KEY = "com.vivo.analytics_monitor_key";

    public static final long DEFAULT_UP_SIZE = 50L;
    public static final long DEFAULT_MAX_SIZE = 1000L;
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    public static final long DEFAULT_DATA_EXPIRATION = 1000L * 60L * 60L * 24L;
    /**
     * One minute in milliseconds: 1000 * 60 = 60,000.
     */
    public static final long DEFAULT_DELAY_REPORTTIME = 1000L * 60L;

    private LogConfig mReportConfig;
    private long mUpSize = DEFAULT_UP_SIZE;
    private long mMaxSize = DEFAULT_MAX_SIZE;
    private long mDataExpiration = DEFAULT_DATA_EXPIRATION;
    private long mDelayReportTime = DEFAULT_DELAY_REPORTTIME;


    private String mMonitorUrl;

    /**
     * This initial value is always overwritten by initUrl in the constructor.
     */
    private String mMonitorDomain = MONITOR_DOMAIN_MAINLAND;

    MonitorConfig(String module) {
        initUrl();
        // isNetworkLimited, getEventType, isForbid and isBlackEventId call this config directly,
        // so they rely on the manager returning one for the module.
        mReportConfig = LogConfigManager.getInstance().getConfig(module);
    }

    private void initUrl() {
        boolean dependMas = RegionUtil.isOverseas() || SdkConfig.overseasMode;
        if (!dependMas) {
            mMonitorDomain = MONITOR_DOMAIN_MAINLAND;
        } else {

            // Among overseas regions Russia is checked first, then India, and everything else gets
            // the intercontinental domain; for example, isRussia false and isIndia true gives the
            // India domain.
            mMonitorDomain = (!RegionUtil.isRussia()) ? (RegionUtil.isIndia() ? MONITOR_DOMAIN_INDIA : MONITOR_DOMAIN_OTHERS) : MONITOR_DOMAIN_RUSSIA;
        }

        // A stored domain replaces the computed one; the computed domain is only the fallback when
        // the key is absent.
        mMonitorDomain = ConfigStore.getInstance().getString(MONITOR_DOMAIN_KEY, mMonitorDomain);
        // Only the host varies; the https scheme and the report path are fixed.
        mMonitorUrl = "https://" + mMonitorDomain + "/client/upload/reportMonitor";
    }


    public String getMonitorUrl() {
        return mMonitorUrl;
    }

    public long getUpSize() {
        return mUpSize;
    }

    public long getMaxSize() {
        return mMaxSize;
    }

    public long getDataExpiration() {
        return mDataExpiration;
    }

    public long getDelayReportTime() {
        return mDelayReportTime;
    }

    public boolean isNetworkLimited(Context context) {
        return mReportConfig.isNetworkLimited(context);
    }

    public int getEventType(String eventId, int defaultType) {
        return mReportConfig.getEventType(eventId, defaultType);
    }

    public boolean isForbid() {
        return mReportConfig.isForbid();
    }

    public boolean isBlackEventId(String eventId) {
        return mReportConfig.isBlackEventId(eventId);
    }
}
