/*
 * Holds one host's resolved IPv4 and IPv6 addresses along with the timing data used to judge
 * freshness. Records are created by the newRecord factories or filled field by field by
 * HostDbHelper. The factories stamp the current Unix time in seconds, set type to the IPv4 ordinal
 * and derive the cache key from the host. Three separate checks compare the record's age, now
 * minus time, against different limits. isStale uses the record's TTL, isExpired uses the
 * configured cache time, and shouldRefresh uses the cache time plus an optimistic window, with a
 * four-hour ceiling.
 */
package com.vivo.httpdns.cache;

import com.vivo.httpdns.config.Config;
import com.vivo.httpdns.privacy.IpVersion;
import com.vivo.httpdns.util.CommonUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Model class representing a host's IP resolution record.
 * <p>
 * Includes metadata such as time-to-live (TTL), resolution mode and cache key.
 */
public class HostRecord {

    // Maximum allowed cache age in seconds (4 hours)
    private static final int MAX_AGE_SECONDS = (int) TimeUnit.HOURS.toSeconds(4);

    /**
     * -1 marks a record that has not been saved. HostDbHelper updates the row when the id is
     * anything else and inserts otherwise.
     */
    private long id = -1;
    private String host;
    private String[] ips;
    private String[] ipv6Ips;
    
    private int type;
    // TTL (in seconds)
    private int ttl;
    // Resolution timestamp (in Unix seconds)
    private long time;
    private int statusCode = 200;
    private String cacheKey;
    // DNS resolve mode
    private int mode = 0;
    // Bitmask of the accepted flag values 2, 4 and 8
    private int flags = 0;
    // Whether this record was loaded from local database
    private boolean fromDb = false;
    private String clientIp;

    /**
     * Create an empty host record for the specified host.
     */
    public static HostRecord newRecord(String host) {
        // The record has no addresses and a TTL of 0, so isStale returns true once a second has
        // passed.
        return newRecord(host, new String[0], 0, currentTimeSeconds());
    }

    /**
     * Checks if the record has expired based on cache time from config.
     */
    public boolean isExpired(Config config) {
        // The multiplier is 1, so the cache time is taken as seconds.
        long time = config.getCacheTime() * TimeUnit.SECONDS.toSeconds(1);
        long cacheTime = HostRecord.currentTimeSeconds() - getTime();
        // A cache time of zero or less expires every record. With a cache time of 300, a record
        // 301 seconds old is expired, but one exactly 300 seconds old is not.
        return time <= 0 || cacheTime > time;
    }

    public String getHost() {
        return host;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public String[] getIps() {
        return ips;
    }

    /**
     * Equality is based on id, host, ips, type, ttl, time, cacheKey.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HostRecord that = (HostRecord) o;

        // mode, flags, fromDb, statusCode, ipv6Ips and clientIp are not compared.
        return id == that.id
                && type == that.type
                && ttl == that.ttl
                && time == that.time
                && objectsEqual(host, that.host)
                && Arrays.equals(ips, that.ips)
                && objectsEqual(cacheKey, that.cacheKey);
    }

    public String getClientIp() {
        return clientIp;
    }

    public int getMode() {
        return mode;
    }

    public String[] getIpv6Ips() {
        return ipv6Ips;
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals, so equal records produce equal hashes.
        int result = Arrays.hashCode(new Object[]{id, host, type, ttl, time, cacheKey});
        result = 31 * result + Arrays.hashCode(ips);
        return result;
    }

    public long getTime() {
        return time;
    }

    public int getTtl() {
        return ttl;
    }

    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isIpv4Unusable(){
        if (null == ips){
            return true;
        }
        if (ips.length == 0){
            return true;
        }
        return !CommonUtil.isIpv4Address(ips[0]);
    }

    /**
     * Whether this record has exceeded its TTL.
     */
    public boolean isStale() {
        // With time 1000 and ttl 60, the record becomes stale at 1061, not at 1060.
        return HostRecord.currentTimeSeconds() - getTime() > getTtl();
    }

    public boolean isFromDb() {
        return fromDb;
    }

    public boolean isSpecialMode(){
        return mode == 8;
    }

    public boolean isIpv6Unusable(){
        if (null == ipv6Ips){
            return true;
        }
        if (ipv6Ips.length == 0){
            return true;
        }
        // As with IPv4, only the first address decides the result.
        return !isIpv6Literal(ipv6Ips[0]);
    }

    private static boolean isIpv6Literal(String ip) {
        if (ip == null || ip.indexOf(':') < 0) {
            return false;
        }
        try {
            // Wrapping the text in brackets makes URI parse it as an IPv6 host. Text that is not a
            // valid literal either throws or yields a null host, and the colon check above rejects
            // IPv4 addresses and plain names before parsing.
            return new URI("http://[" + ip + "]/").getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "HostRecord{" +
                "id=" + id +
                ", host='" + host + '\'' +
                ", ips=" + Arrays.toString(ips) +
                ", type=" + type +
                ", ttl=" + ttl +
                ", time=" + time +
                ", cacheKey='" + cacheKey + '\'' +
                ", fromDB=" + fromDb +
                '}';
    }

    public static HostRecord newRecord(String host, String[] ips) {
        return HostRecord.newRecord(host, ips, 0);
    }

    public void setHost(String host) {
        this.host = host;
    }

    public long getId() {
        return id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static HostRecord newRecord(String host, String[] ips, int ttl) {
        return HostRecord.newRecord(host, ips, ttl, currentTimeSeconds());
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    /**
     * Creates a new host record with TTL, time and resolved IPs.
     */
    public static HostRecord newRecord(String host, String[] ips, int ttl, long time) {
        HostRecord record = new HostRecord();
        record.host = host;
        record.type = IpVersion.v4.ordinal();
        record.ips = ips;
        record.ttl = ttl;
        record.time = time;
        record.cacheKey = CommonUtil.buildCacheKey(host, IpVersion.v4);
        return record;
    }


    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * Set the resolution mode and add the corresponding flag.
     */
    public void applyMode(int mode) {
        setMode(mode);
        // The mode is always stored, but only 2, 4 or 8 also set a bit. Flags therefore build up
        // across calls, while mode keeps only the last value.
        addFlag(mode);
    }

    public void setIpv6Ips(String[] ipv6Ips) {
        this.ipv6Ips = ipv6Ips;
    }

    /**
     * Whether this record should be refreshed.
     */
    public boolean shouldRefresh(Config sdkConfig) {
        // No caching, always refresh.
        if (sdkConfig.getCacheTime() <= 0) {
            return true;
        }

        long stableTime = HostRecord.currentTimeSeconds() - this.getTime();
        // Once a record is older than four hours (14,400 seconds), a refresh is forced regardless
        // of the configured times.
        if (stableTime > MAX_AGE_SECONDS) {
            return true;
        }

        // gap is how far the age exceeds the cache time. With a cache time of 300 and an
        // optimistic time of 60, a record 350 seconds old gives 50 and is kept, while one 361
        // seconds old gives 61 and is refreshed.
        long gap = stableTime - sdkConfig.getCacheTime();
        return gap <= sdkConfig.getOptimisticTime() ? false : true;
    }

    public void setFromDb(boolean fromDb) {
        this.fromDb = fromDb;
    }

    public void setIps(String[] ips) {
        this.ips = ips;
    }

    /**
     * Adds a DNS flag to the flags bitmask.
     */
    public void addFlag(int flag) {
        // Any other value is ignored, so flags only ever holds the bits 2, 4 and 8.
        if (flag == 2
                || flag == 4
                || flag == 8) {
            flags |= flag;
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    private boolean objectsEqual(Object a, Object b) {
        // Null-safe comparison used by equals for host and cacheKey.
        return a == b || (a != null && a.equals(b));
    }

    public static long currentTimeSeconds() {
        // Integer division truncates to whole seconds, the same unit used by time and ttl.
        return System.currentTimeMillis() / 1000;
    }
}
