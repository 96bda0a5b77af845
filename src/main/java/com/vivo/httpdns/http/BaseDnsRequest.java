package com.vivo.httpdns.http;

import com.vivo.httpdns.privacy.IpVersion;

/**
 * One host lookup to send to the HTTP-DNS server.
 */
public class BaseDnsRequest {
    private final String host;
    private final IpVersion ipVersion;
    private final String tencentKey;

    public BaseDnsRequest(String host, IpVersion ipVersion, String tencentKey) {
        this.host = host;
        this.ipVersion = ipVersion;
        this.tencentKey = tencentKey;
    }

    public String getHost() {
        return host;
    }

    public IpVersion getIpVersion() {
        return ipVersion;
    }

    public String getTencentKey() {
        return tencentKey;
    }

    /**
     * The query string the server reads: the host and the address family.
     */
    public String toQuery() {
        return "host=" + host + "&type=" + ipVersion.name();
    }
}
