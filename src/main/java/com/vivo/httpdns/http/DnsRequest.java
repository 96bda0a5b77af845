package com.vivo.httpdns.http;

import com.vivo.httpdns.privacy.IpVersion;
import com.vivo.httpdns.util.CommonUtil;

/**
 * A lookup signed for the vivo provider (provider 1): the query carries the host, a timestamp,
 * the calling app and a SHA-256 sign over them.
 */
public class DnsRequest extends BaseDnsRequest {
    private final String from;
    private final long timestamp;

    public DnsRequest(String host, IpVersion ipVersion, String from) {
        super(host, ipVersion, null);
        this.from = from;
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    @Override
    public String toQuery() {
        String sign = CommonUtil.sha256Hex(getHost() + "-" + from + "-" + timestamp);
        return super.toQuery() + "&timestamp=" + timestamp + "&from=" + from + "&sign=" + sign;
    }
}
