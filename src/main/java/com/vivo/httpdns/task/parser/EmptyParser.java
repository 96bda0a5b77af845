/*
 * Ignores the response and every other argument except the request, always returning an empty
 * record for the request's host.
 */
package com.vivo.httpdns.task.parser;

import com.vivo.httpdns.cache.HostRecord;
import com.vivo.httpdns.config.Config;
import com.vivo.httpdns.http.BaseDnsRequest;
import com.vivo.httpdns.task.DnsTask;

public class EmptyParser implements Parser {
    @Override
    public HostRecord parse(DnsTask task, BaseDnsRequest request, Config serviceConfig, String response) {
        return HostRecord.newRecord(request.getHost());
    }
}
