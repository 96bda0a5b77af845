/*
 * Gates requests on config.getProvider(): provider 1 is the only value that lets a DnsRequest
 * through isProviderAllowed, and the only one under which isValidSignedRequest demands signature
 * tags.
 */
package com.vivo.httpdns.util;

import androidx.annotation.NonNull;

import com.vivo.httpdns.config.Config;
import com.vivo.httpdns.http.DnsRequest;
import com.vivo.httpdns.http.BaseDnsRequest;

import java.util.Map;

/**
 * Checks only apply to DnsRequest; every other BaseDnsRequest passes.
 */
public class ProviderValidator {
    private static final String TAG = "RequestUtil";

    public static boolean isProviderAllowed(@NonNull BaseDnsRequest request, @NonNull Config config) {
        if(request instanceof DnsRequest) {
            return config.getProvider() == 1;
        }
        return true;
    }

    public static boolean isValidSignedRequest(@NonNull BaseDnsRequest request, Map<String, String> requestTag, @NonNull Config config) {
        if(request instanceof DnsRequest) {
            if(config.getProvider() != 1) {
                return true;
            }
            // Checks only that the four keys sign, host, timestamp and from are present, not their
            // values; a null map fails.
            return requestTag != null && requestTag.containsKey("sign") && requestTag.containsKey("host")
                    && requestTag.containsKey("timestamp") && requestTag.containsKey("from");
        }

        return true;
    }
}
