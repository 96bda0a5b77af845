/*
 * Parses a JSON response whose per-host records sit under a data object keyed by host name. Any
 * failure, and any call with a null task or a task timeout other than 200, yields an empty record
 * for the request host. Otherwise the host's ip list and ttl, plus the response's timestamp,
 * become the record.
 */
package com.vivo.httpdns.task.parser;

import android.text.TextUtils;

import com.vivo.httpdns.cache.HostRecord;
import com.vivo.httpdns.config.Config;
import com.vivo.httpdns.http.BaseDnsRequest;
import com.vivo.httpdns.task.DnsTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析带 data 字段的响应
 */
public class DataParser implements Parser {
    //解析response字段详情
    private static final String MSG_KEY = "msg";
    private static final String TIMESTAMP_KEY = "timestamp";
    private static final String DATA_KEY = "data";
    private static final String IP_KEY = "ip";
    private static final String TTL_KEY = "ttl";
    private static final String CLIENTIP_KEY = "clientip";

    @Override
    public HostRecord parse(DnsTask task, BaseDnsRequest request, Config serviceConfig, String response) {
        if (TextUtils.isEmpty(response)){
            return HostRecord.newRecord(request.getHost());
        }

        // 返回的数据有可能是非法的json格式，这里保护一下防止崩溃
        JSONObject jsonObj = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                jsonObj = new JSONObject(response);
            } catch (Exception e) {
            }
        }
        if (jsonObj == null) {
            return HostRecord.newRecord(request.getHost());
        }

        // The msg value, or an empty string when absent, overwrites the task's host name before
        // any other check.
        String msg = jsonObj.optString(MSG_KEY);
        if (task != null) {
            task.setHostName(msg);
        }
        int timestamp = jsonObj.optInt(TIMESTAMP_KEY);
        JSONObject data = jsonObj.optJSONObject(DATA_KEY);

        // Example: with timeout 200, {"timestamp":100,"data":{"h":{"ttl":60,"ip":["x","y"]}}} for
        // request host h gives record h, [x, y], ttl 60, timestamp 100; a missing ttl or timestamp
        // reads as 0.
        if (task != null && task.getTimeout() == 200) {
            if (data == null) {
                return HostRecord.newRecord(request.getHost());
            }
            JSONObject hostDataObj = data.optJSONObject(request.getHost());
            if (hostDataObj == null) {
                return HostRecord.newRecord(request.getHost());
            }
            int ttl = hostDataObj.optInt(TTL_KEY);
            JSONArray ips = hostDataObj.optJSONArray(IP_KEY);
            if (ips == null) {
                // 解析IP出现异常，返回空
                return HostRecord.newRecord(request.getHost());
            }
            String[] ipsArr = new String[ips.length()];
            for (int i = 0; i < ips.length(); i++) {
                ipsArr[i] = ips.optString(i);
            }

            return HostRecord.newRecord(request.getHost(), ipsArr, ttl, timestamp);
        }
        return HostRecord.newRecord(request.getHost());
    }
}
