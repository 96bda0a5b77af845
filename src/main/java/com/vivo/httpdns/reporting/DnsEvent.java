/*
 * Builds one reporting record for a DNS resolution from a list of per-step DnsInfo entries and
 * renders it as JSON. create stamps the event time and takes the total cost and host from the
 * first entry. When tracing is on, it also logs how that cost splits between the http channel and
 * the rest. Setters then fill in the app and identity fields, and toJson nests each entry's JSON
 * under the data key.
 */
package com.vivo.httpdns.reporting;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import log2.Logger;

/**
 * desc   : dns 事件
 */
public class DnsEvent {

    private static final String TAG = "Event";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_EVENT_TIME = "event_time";
    public static final String KEY_CLIENT_IP = "client_ip";
    public static final String KEY_UID = "uid";
    public static final String KEY_DNS_STRATEGY = "dns_strategy";
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_SDK_VERSION = "sdk_version";
    public static final String KEY_TOTAL_COST = "total_cost";
    public static final String KEY_DATA_INFO = "data_info";
    /**
     * The same string that DefaultCollector uses when it sends its events.
     */
    public static final String EVENT_ID = "00001|YOUR_APP_ID";

    private String eventId;
    private String eventTime;
    private String clientIp;
    private String uid;
    private int dnsStrategy;
    private String appName;
    private String appVersion;
    private String sdkVersion;
    private long totalCost;
    private List<DnsInfo> dnsInfos;

    /**
     * Private, so instances come only from create, which sets the event time.
     */
    private DnsEvent() {

    }

    public static DnsEvent create(String eventId, List<DnsInfo> dnsInfos) {
        DnsEvent dnsEvent = new DnsEvent();
        dnsEvent.eventId = eventId;
        dnsEvent.eventTime = String.valueOf(System.currentTimeMillis());
        // The client address is never filled in and stays the empty string.
        dnsEvent.clientIp = "";
        // With a null or empty list, totalCost stays 0 and dnsInfos stays null, so toJson writes
        // an empty data array.
        if (dnsInfos != null && !dnsInfos.isEmpty()) {
            // The first entry stands for the whole list: if its total cost is 120, the event
            // records 120 whatever the later entries hold.
            long totalCost = dnsInfos.get(0).getTotalCost();
            String host = dnsInfos.get(0).getDnsHost();
            if (Logger.traceEnabled) {
                Logger.log(TAG, "dns result: host=" + host + ", total cost=" + totalCost + " 毫秒");
            }
            dnsEvent.totalCost = totalCost;
            dnsEvent.dnsInfos = dnsInfos;
            if (Logger.traceEnabled) {
                for (DnsInfo dnsInfo : dnsInfos) {
                    // Only the first http-channel entry is traced. The rest of the total is logged
                    // as the non-http part, for example 120 - 80 = 40 ms.
                    if ("http".equals(dnsInfo.getDnsChannel())) {
                        Logger.log(TAG, "dns result: host=" + host + ", http dns cost=" + dnsInfo.getDnsCost() + " 毫秒");
                        Logger.log(TAG, "dns result: host=" + host + ", sdk dns cost=" + (totalCost - dnsInfo.getDnsCost()) + " 毫秒");
                        break;
                    }
                }
            }
        }
        return dnsEvent;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public int getDnsStrategy() {
        return dnsStrategy;
    }

    public long getTotalCost() {
        return totalCost;
    }

    public String getUid() {
        return uid;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_EVENT_ID, eventId);
            jsonObject.put(KEY_EVENT_TIME, eventTime);
            jsonObject.put(KEY_CLIENT_IP, clientIp);
            jsonObject.put(KEY_UID, uid);
            // Numbers are always written, so an unset strategy or cost appears as 0, while string
            // fields left null are left out of the object.
            jsonObject.put(KEY_DNS_STRATEGY, dnsStrategy);
            jsonObject.put(KEY_APP_NAME, appName);
            jsonObject.put(KEY_APP_VERSION, appVersion);
            jsonObject.put(KEY_SDK_VERSION, sdkVersion);
            jsonObject.put(KEY_TOTAL_COST, totalCost);
            // The data array is always present in the output, even when it is empty.
            JSONArray infoArray = new JSONArray();
            if (dnsInfos != null) {
                for (DnsInfo dnsInfo : dnsInfos) {
                    // Each entry is nested as a JSON object, not as a string, so the data stays
                    // structured.
                    infoArray.put(dnsInfo.toJson());
                }
            }
            jsonObject.put(KEY_DATA_INFO, infoArray);
        } catch (JSONException e) {
            if (Logger.debugEnabled) {
                Logger.log(TAG, "event to Json exception!", e);
            }
        }
        // If a JSONException occurs, the remaining keys are skipped, but the keys added before it
        // are still returned.
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        return "Event{" +
                "event_id='" + eventId + '\'' +
                ", event_time='" + eventTime + '\'' +
                ", clientIp='" + clientIp + '\'' +
                ", uid='" + uid + '\'' +
                ", strategy=" + dnsStrategy +
                ", appName='" + appName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", sdk_version='" + sdkVersion + '\'' +
                ", totalCost=" + totalCost +
                ", dnsInfos=" + dnsInfos +
                '}';
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setDnsStrategy(int dnsStrategy) {
        this.dnsStrategy = dnsStrategy;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
