package com.vivo.httpdns.config;

import android.content.Context;

import com.vivo.httpdns.cache.PreferenceCache;
import com.vivo.httpdns.util.CommonUtil;

/**
 * The resolver's settings, kept in the preference file "config-httpdns": which HTTP-DNS server to
 * ask and how its answers are cached. With no server set, lookups are left to the system resolver.
 */
@PreferenceCache.PrefFileName("config")
public class Config extends PreferenceCache {
    /** HTTP-DNS server the lookups are sent to; empty means none. */
    @PrefField("server_url")
    private String serverUrl = "";
    /** 1: the signed vivo protocol, 2: Tencent, anything else: the plain host/ips protocol. */
    @PrefField("provider")
    private int provider = 1;
    /** Seconds a record stays fresh. */
    @PrefField("cache_time")
    private int cacheTime = 300;
    /** Seconds past cacheTime during which a stale record is still served. */
    @PrefField("optimistic_time")
    private int optimisticTime = 60;
    /** Comma-separated IPs or host patterns that must never be returned. */
    @PrefField("error_ips")
    private String errorIps = "";
    /** The key sent to the Tencent provider. */
    @PrefField(value = "tencent_key", group = GROUP_ENCRYPT)
    private String tencentKey = "";

    /**
     * The "httpdns" name and the "config" file annotation together give the "config-httpdns"
     * preference file.
     */
    public Config(Context context) {
        super(context, "httpdns");
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public int getProvider() {
        return provider;
    }

    public int getCacheTime() {
        return cacheTime;
    }

    public int getOptimisticTime() {
        return optimisticTime;
    }

    /**
     * Each entry is checked against a lookup's answers, and one that matches keeps the answer out
     * of the cache.
     */
    public String[] getErrorIpsOrRegexs() {
        return CommonUtil.splitComma(errorIps);
    }

    /**
     * Stored in the encrypt group. Sent with non-vivo requests (provider other than 1).
     */
    public String getTencentKey() {
        return tencentKey;
    }
}
