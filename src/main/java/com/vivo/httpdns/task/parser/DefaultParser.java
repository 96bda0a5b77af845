/*
 * Parses a flat JSON response with host, ttl and ips fields into a record without a timestamp.
 * Empty text, invalid JSON, a missing ips array or an empty one all return an empty record for the
 * request host.
 */
package com.vivo.httpdns.task.parser;

import android.text.TextUtils;

import com.vivo.httpdns.cache.HostRecord;
import com.vivo.httpdns.config.Config;
import com.vivo.httpdns.http.BaseDnsRequest;
import com.vivo.httpdns.task.DnsTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultParser implements Parser {
    private static final String HOST_KEY = "host";
    private static final String IPS_KEY = "ips";
    private static final String CLIENT_IP_KEY = "client_ip";
    private static final String TTL_KEY = "ttl";
    private static final String ORIGIN_TTL_KEY = "origin_ttl";

   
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

        String host = jsonObj.optString(HOST_KEY);
        int ttl = jsonObj.optInt(TTL_KEY);
        JSONArray ips = jsonObj.optJSONArray(IPS_KEY);
        if (ips == null) {
            return HostRecord.newRecord(request.getHost());
        }
        // Each element is read through optString, so entries are taken as strings without
        // throwing.
        int length = ips.length();
        String[] ipsArr = new String[length];
        for (int i = 0; i < ips.length(); i++) {
            ipsArr[i] = ips.optString(i);
        }

        if (ipsArr.length == 0) {
            // 如果没有解析到数组，返回空的hostRecord
            return HostRecord.newRecord(request.getHost());
        }

        // An empty or missing host falls back to the request host; example: {"ttl":30,"ips":["x"]}
        // for request host h gives record h, [x], ttl 30.
        host = TextUtils.isEmpty(host) ? request.getHost() : host;
        return HostRecord.newRecord(host, ipsArr, ttl);
    }
}
