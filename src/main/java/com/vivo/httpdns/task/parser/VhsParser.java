/*
 * Parses a JSON response into a record stamped with the current time, keeping only the address
 * list that matches the request's IP version. Empty text, invalid JSON, a code of 400 or more, or
 * a non-empty msg all give an empty record for the request host, the last two with a debug log.
 */
package com.vivo.httpdns.task.parser;

import android.text.TextUtils;

import com.vivo.httpdns.cache.HostRecord;
import com.vivo.httpdns.config.Config;
import log2.Logger;
import com.vivo.httpdns.http.BaseDnsRequest;
import com.vivo.httpdns.task.DnsTask;
import com.vivo.httpdns.privacy.IpVersion;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * VhsParser httpdns 响应结果解析
 *
 **/
public class VhsParser implements Parser {

    private static final String TAG = "VhsParser";

    // 响应内容key
    private static final String HOST_KEY = "host";
    private static final String IPS_KEY = "ips";
    private static final String IPSV6_KEY = "ipsv6";
    private static final String CLIENT_IP_KEY = "client_ip";
    private static final String TTL_KEY = "ttl";
    private static final String ORIGIN_TTL_KEY = "origin_ttl";

    private static final String CODE_KEY = "code";
    private static final String MSG_KEY = "msg";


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

        // A missing code reads as 0 and a missing msg as an empty string, so a body without either
        // is treated as success.
        int code = jsonObj.optInt(CODE_KEY);
        String msg = jsonObj.optString(MSG_KEY);

        // <400 是httpdns的正常返回码
        if (code < 400 && TextUtils.isEmpty(msg)) {
            String host = jsonObj.optString(HOST_KEY);
            host = TextUtils.isEmpty(host) ? request.getHost() : host;
            int ttl = jsonObj.optInt(TTL_KEY);
            JSONArray ips = jsonObj.optJSONArray(IPS_KEY);
            // Starts empty, so an IP version other than v4 or v6, or a missing array, still yields
            // a record with no addresses.
            String[] ipsArr = new String[0];
            if (ips != null && request.getIpVersion() == IpVersion.v4) {
                ipsArr = new String[ips.length()];
                for (int i = 0; i < ips.length(); i++) {
                    ipsArr[i] = ips.optString(i);
                }
            }

            // The IPv6 branch reads the "ipsv6" key.
            JSONArray ipsv6 = jsonObj.optJSONArray(IPSV6_KEY);
            // For a v6 request the ips array is ignored; example:
            // {"ttl":60,"ips":["a"],"ipsv6":["b"]} gives [b] for v6 and [a] for v4.
            if (ipsv6 != null && request.getIpVersion() == IpVersion.v6) {
                ipsArr = new String[ipsv6.length()];
                for (int i = 0; i < ipsv6.length(); i++) {
                    ipsArr[i] = ipsv6.optString(i);
                }
            }

            // The timestamp comes from the local clock, not from the response.
            return HostRecord.newRecord(host, ipsArr, ttl, HostRecord.currentTimeSeconds());
        } else {
            if (Logger.DEBUG) {
                Logger.error(TAG, "vhs request failed! code:" + code + ",msg:" + msg);
            }
            // 解析IP出现异常，返回空
            return HostRecord.newRecord(request.getHost());
        }
    }
}
