/*
 * Records one step of a DNS lookup (the channel that ran it, the host, result, timing, status and
 * error) and renders it as a JSON object for DnsEvent. The constructor fixes the channel, order
 * and creation time, and the other setters return this so a step can be built in one chained
 * expression. toJson always writes the core fields. It adds scheme, server ip and response code
 * only after setDnsDetailed(true), and adds the http_only and is_retry flags only when they are
 * true.
 */
package com.vivo.httpdns.reporting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : dns信息
 */
public class DnsInfo {

    public static final String KEY_DNS_SCHEME = "dns_scheme";
    public static final String KEY_DNS_SERVER_IP = "dns_server_ip";
    public static final String KEY_DNS_RESPONSE_CODE = "dns_response_code";
    public static final String KEY_DNS_STATUS_CODE = "dns_status_code";
    public static final String KEY_HTTP_ONLY = "http_only";
    public static final String KEY_IS_RETRY = "is_retry";
    public static final String KEY_DNS_PHASE="dns_phase";
    public static final String KEY_DNS_STATUS = "dns_status";
    public static final String KEY_MAIN_DOMAIN = "main_domain";
    public static final String KEY_DNS_HOST = "dns_host";
    public static final String KEY_DNS_COST = "dns_cost";
    public static final String KEY_ORDER = "order";
    public static final String KEY_DNS_RESULT_IP = "dns_result_ip";
    public static final String KEY_ERROR_INFO = "error_info";

    // dns请求的阶段
    private String phase;

    // dns请求的状态
    private boolean dnsStatus;

    // dns状态码
    private int dnsStatusCode;

    // dns的请求的域名是否是主域名
    private boolean mainDomain;

    // dns请求的域名
    private String dnsHost;

    // dns请求的开销
    private long dnsCost;

    // 客户端dns请求的总开销
    private long totalCost;

    // dns请求的协议
    private String dnsScheme;

    // 请求的错误信息
    private String errorInfo;

    // dns请求结果的ip
    private String dnsResultIp;

    // 服务端的ip
    private String dnsServerIp;

    // 服务器返回的dnscode
    private int dnsResponseCode;

    //dns的请求的渠道
    private String dnsChannel;

    //是否只走http
    private boolean httpOnly;

    /**
     * Written to JSON only when true, so a missing is_retry key means false.
     */
    private boolean retry;

    /**
     * Taken from the wall clock at construction and never changed; neither toJson nor toString
     * includes it.
     */
    private final long createTime;

    /**
     * Switches the extra detail keys in toJson; it has a setter but no getter.
     */
    private boolean dnsDetailed;

    //同一个请求里，保证顺序
    private int order;

    /**
     * The channel has no setter and stays fixed, while order can later be replaced through
     * setOrder.
     */
    public DnsInfo(int order, String dnsChannel) {
        this.createTime = System.currentTimeMillis();
        this.dnsChannel = dnsChannel;
        this.order = order;
    }

    public DnsInfo setDnsStatus(boolean dnsStatus) {
        this.dnsStatus = dnsStatus;
        return this;
    }

    public DnsInfo setDnsPhase(String phase) {
        this.phase = phase;
        return this;
    }

    public DnsInfo setOrder(int order) {
        this.order = order;
        return this;
    }

    public DnsInfo setMainDomain(boolean mainDomain) {
        this.mainDomain = mainDomain;
        return this;
    }

    public DnsInfo setDnsServerIp(String dnsServerIp) {
        this.dnsServerIp = dnsServerIp;
        return this;
    }

    public DnsInfo setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
        return this;
    }

    public String getDnsServerIp() {
        return dnsServerIp;
    }

    public boolean isDnsStatus() {
        return dnsStatus;
    }

    public int getDnsStatusCode() {
        return dnsStatusCode;
    }

    /**
     * DnsEvent.create reads this from the first entry of a list only.
     */
    public long getTotalCost() {
        return totalCost;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * DnsEvent.create compares this with "http" to pick the entry whose cost it traces.
     */
    public String getDnsChannel() {
        return dnsChannel;
    }

    public int getOrder() {
        return order;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isHttpOnly() {
        return httpOnly;
    }

    public boolean isMainDomain() {
        return mainDomain;
    }

    public boolean isRetry() {
        return retry;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_DNS_PHASE, phase);
            // Booleans and ints are always written, so false and 0 appear explicitly, whereas
            // string fields left null drop out of the object.
            jsonObject.put(KEY_DNS_STATUS, dnsStatus);
            jsonObject.put(KEY_MAIN_DOMAIN, mainDomain);
            jsonObject.put(KEY_DNS_HOST, dnsHost);
            jsonObject.put(KEY_DNS_COST, dnsCost);
            jsonObject.put(KEY_ORDER, order);
            jsonObject.put(KEY_DNS_RESULT_IP, dnsResultIp);
            jsonObject.put(KEY_ERROR_INFO, errorInfo);
            jsonObject.put(KEY_DNS_STATUS_CODE, dnsStatusCode);
            // The detail keys are absent unless enabled, so readers must treat scheme, server ip
            // and response code as optional.
            if (dnsDetailed) {
                jsonObject.put(KEY_DNS_SCHEME, dnsScheme);
                jsonObject.put(KEY_DNS_SERVER_IP, dnsServerIp);
                jsonObject.put(KEY_DNS_RESPONSE_CODE, dnsResponseCode);
            }
            // Only a true value is written; when the flag is false the key is absent.
            if (httpOnly) {
                jsonObject.put(KEY_HTTP_ONLY, true);
            }
            if (retry) {
                jsonObject.put(KEY_IS_RETRY, true);
            }
        } catch (JSONException e) {
            // After a JSON error, the object built up to that point is still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // Unlike toJson, this prints the detail fields regardless of dnsDetailed and prints both
        // flags even when false. It leaves out the channel, total cost, creation time and the
        // detail switch.
        return "DnsInfo{" +
                "dnsPhase='" + phase + '\'' +
                ", dnsStatus=" + dnsStatus +
                ", mainDomain=" + mainDomain +
                ", dnsHost='" + dnsHost + '\'' +
                ", dnsCost=" + dnsCost +
                ", dnsScheme='" + dnsScheme + '\'' +
                ", errorInfo='" + errorInfo + '\'' +
                ", order=" + order +
                ", dnsResultIp='" + dnsResultIp + '\'' +
                ", dnsServerIp='" + dnsServerIp + '\'' +
                ", dnsResponseCode=" + dnsResponseCode +
                ", dnsStatusCode=" + dnsStatusCode +
                ", isHttpOnly=" + httpOnly +
                ", isRetry=" + retry +
                '}';
    }

    /**
     * 设置domain
     *
     * @param domain 待解析域名
     */
    public DnsInfo setDnsHost(String domain) {
        this.dnsHost = domain;
        return this;
    }

    /**
     * 设置dns状态码
     *
     * @param httpStatusCode 状态码
     */
    public DnsInfo setDnsStatusCode(int httpStatusCode) {
        // The value is stored and serialized as the dns status code.
        this.dnsStatusCode = httpStatusCode;
        return this;
    }

    /**
     * 设置dns请求的结果
     *
     * @param dnsResultIp dns结果ip
     */
    public DnsInfo setDnsResultIp(String dnsResultIp) {
        this.dnsResultIp = dnsResultIp;
        return this;
    }

    public DnsInfo setDnsScheme(String dnsScheme) {
        this.dnsScheme = dnsScheme;
        return this;
    }

    public DnsInfo setRetry(boolean retry) {
        this.retry = retry;
        return this;
    }

    public String getDnsScheme() {
        return dnsScheme;
    }

    /**
     * dnsCost is this step's own time, and DnsEvent logs the total cost minus this value as the
     * non-http share.
     */
    public DnsInfo setDnsCost(long dnsCost) {
        this.dnsCost = dnsCost;
        return this;
    }

    /**
     * Holds the client's overall lookup time, which DnsEvent copies from the first entry.
     */
    public DnsInfo setTotalCost(long totalCost) {
        this.totalCost = totalCost;
        return this;
    }

    public DnsInfo setHttpOnly(boolean httpOnly) {
        this.httpOnly = httpOnly;
        return this;
    }

    public int getDnsResponseCode() {
        return dnsResponseCode;
    }

    public String getDnsResultIp() {
        return dnsResultIp;
    }

    public DnsInfo setDnsResponseCode(int dnsResponseCode) {
        this.dnsResponseCode = dnsResponseCode;
        return this;
    }

    public String getDnsHost() {
        return dnsHost;
    }

    public String getDnsPhase() {
        return phase;
    }

    public long getDnsCost() {
        return dnsCost;
    }

    /**
     * Returns void, so unlike the other setters it cannot be chained.
     */
    public void setDnsDetailed(boolean detailed) {
        this.dnsDetailed = detailed;
    }
}
