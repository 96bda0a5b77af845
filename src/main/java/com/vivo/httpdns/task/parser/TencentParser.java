/*
 * Parses plain text of the form ips,ttl where addresses are separated by semicolons; empty text
 * gives an empty record for the request host.
 */
package com.vivo.httpdns.task.parser;

import android.text.TextUtils;

import com.vivo.httpdns.cache.HostRecord;
import com.vivo.httpdns.config.Config;
import log2.Logger;
import com.vivo.httpdns.http.BaseDnsRequest;
import com.vivo.httpdns.task.DnsTask;

public class TencentParser implements Parser {
    private final String TAG = "TecentParser";

    @Override
    public HostRecord parse(DnsTask task, BaseDnsRequest request, Config serviceConfig, String response) {
        if (!TextUtils.isEmpty(response)) {
            request.getTencentKey();
        }
        if (!TextUtils.isEmpty(response)) {
            String[] parts = response.split(",");
            int ttl = 0;
            // Only the second comma-separated part is read as ttl; if it is absent or not a
            // number, ttl stays 0. Example: a;b,60 yields [a, b] with ttl 60.
            if (parts.length > 1) {
                try {
                    ttl = Integer.parseInt(parts[1]);
                } catch (Throwable e) {
                    if (Logger.DEBUG) {
                        Logger.error(TAG, "convert parseInt exception!", e);
                    }
                }
            }
            return HostRecord.newRecord(request.getHost(), parts[0].split(";"), ttl);
        }
        return HostRecord.newRecord(request.getHost());
    }
}
