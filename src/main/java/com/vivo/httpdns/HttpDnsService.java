package com.vivo.httpdns;

import com.vivo.httpdns.privacy.HttpDnsDispatcher;

/**
 * Entry point of the HTTP-DNS resolver.
 */
public final class HttpDnsService {

    /**
     * Only static entry points; never instantiated.
     */
    private HttpDnsService() {
    }

    /**
     * Resolves the host on the calling thread.
     *
     * @return its IPv4 addresses, or null when the caller should use the system resolver
     */
    public static String[] getIpsByHostSync(String host) {
        // A null result means fall back to the system resolver, not that the host is unknown.
        return HttpDnsDispatcher.getInstance().lookup(host);
    }
}
