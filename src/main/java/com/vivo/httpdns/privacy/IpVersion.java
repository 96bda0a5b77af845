package com.vivo.httpdns.privacy;

/**
 * The address family a lookup asks for.
 */
public enum IpVersion {
    /**
     * The constant names go into the request query as is, so renaming one changes what the server
     * receives.
     */
    v4,
    v6,
    both
}
