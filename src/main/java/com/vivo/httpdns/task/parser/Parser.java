package com.vivo.httpdns.task.parser;

import com.vivo.httpdns.cache.HostRecord;
import com.vivo.httpdns.config.Config;
import com.vivo.httpdns.http.BaseDnsRequest;
import com.vivo.httpdns.task.DnsTask;

/**
 * Parser 返回结果解析器
 */
public interface Parser {
    /**
     * 返回数据解析接口，返回包装后的解析结果
     * @param task
     * @param response 解析字符串
     * @return 解析结果
     */
    public HostRecord parse(DnsTask task, BaseDnsRequest request, Config serviceConfig, String response);
}
