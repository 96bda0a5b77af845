/*
 * Holds the param keys, values and event ids used to build reports, plus ID_MAPPING, which
 * TransferReporter uses to turn an event name into the id it sends.
 */
package com.vivo.aiarch.easyipc.report;

import java.util.HashMap;
import java.util.Map;

public class ReportConstants {
    
    /**
     * Passed as the timeout argument by both TrackerReporter and TransferReporter on each single
     * event they send.
     */
    public static final int     DEFAULT_TIMEOUT      = 1000;    // 埋点上报
    public static final String  EVENT_ID_FIRST       = "S470|10001";
    public static final String  EVENT_ID_SECOND      = "S470|10004";
    public static final String  EVENT_ID_THIRD       = "S470|10005";
    public static final String  REGULAR_REPORT_TAG   = "_vcode_regular_report";
    
    public static final String  KEY_TYPE             = "type";
    public static final String  KEY_CLIENT_NAME      = "client_name";
    public static final String  KEY_SERVER_NAME      = "server_name";
    public static final String  KEY_CHANNEL          = "channel";
    public static final String  KEY_DATA_SIZE        = "data_size";
    public static final String  KEY_ELAPSE_TIME      = "elapse_time";
    public static final String  KEY_CODE             = "code";
    public static final String  KEY_DESC             = "desc";
    public static final String  KEY_DETAIL           = "detail";
    public static final String  VALUE_ZERO           = "0";
    public static final String  VALUE_ONE            = "1";
    public static final String  VALUE_EIGHT          = "8";
    public static final String  TYPE_BINDER          = "binder";
    public static final String  TYPE_ASHMEM          = "ashmem";
    public static final String  TYPE_REQUEST         = "request";
    public static final String  TYPE_RESPONSE        = "response";
    public static final String  ACTION_BIND          = "bind";
    
    /**
     * Filled once when the class loads and not changed in this class; TransferReporter.report
     * looks its eventName up here, and any name other than the three EVENT_ID_ constants gets
     * null.
     */
    public static final Map<String, String> ID_MAPPING = new HashMap<>();
    
    static {
        // Each entry pairs one EVENT_ID_ constant with the id sent for that same event through
        // TransferReporter.
        ID_MAPPING.put(EVENT_ID_FIRST, "F593|10001");
        ID_MAPPING.put(EVENT_ID_SECOND, "F593|10002");
        ID_MAPPING.put(EVENT_ID_THIRD, "F593|10003");
    }
    
}
