/*
 * Holds the field keys, call-result codes and two helpers used when SDK messages cross process
 * boundaries as JSON. The string constants name message fields, and the integers report call
 * outcomes. The static methods turn a result code into a log-friendly message and a version tag
 * into a class name. There is no state, so every member can be used from any thread.
 */
package com.vivo.aisdk.compatibility;

public class IPCJsonConstants {
    public static final String CLASS_NAME = "com.vivo.aisdk.compatibility.JSonV";
    public static final int ONE_WAY = 1000;
    public static final String VERSION = "ver";
    public static final String DATA = "data";
    public static final String TYPE = "type";
    public static final String ERROR_CODE = "errorCode";
    public static final int REMOTE_CALL_SUCCESS = 1;
    public static final int PARAMETER_ERROR = -1;
    public static final int SERVICE_NOT_CONNECT_ERROR = -2;
    public static final int UNEXPECTED_ERROR = -3;
    public static final int HIGH_FREQUENCY_ERROR = -4;
    public static final int APK_SERVER_NOT_EXISTS = -5;
    public static final int SERVICE_NOT_SUPPORT = -6;
    public static final int HAS_NO_PERMISSION = -7;
    public static final int PENDING_LIST = 2;
    public static final int CANCEL = 3;
    public static final int DEFAULT_CODE = 0;


    public static class ErrorCode {

        public static final int INVALID = 300;
        public static final int VERIFY_ERROR = 301;
    }

    /**
     * IPC接口调用时返回的错误码转为描述信息
     *
     * @param code 错误码
     * @return 描述信息
     */
    public static String IpcCallCode2Message(int code) {
        // Only the five error codes listed get their own text; every other value, including
        // REMOTE_CALL_SUCCESS, SERVICE_NOT_SUPPORT and HAS_NO_PERMISSION, falls through to the
        // default message.
        switch (code) {
            case IPCJsonConstants.SERVICE_NOT_CONNECT_ERROR:
                return "service not connected";
            case IPCJsonConstants.APK_SERVER_NOT_EXISTS:
                return "Service APK not exist";
            case IPCJsonConstants.HIGH_FREQUENCY_ERROR:
                return "connect request frequency error";
            case IPCJsonConstants.PARAMETER_ERROR:
                return "input parameters error";
            case IPCJsonConstants.UNEXPECTED_ERROR:
                return "unexpected error";
            default:
                return "unknow code error";
        }
    }

    /**
     * 根据String获取目标类
     *
     * @param ver 版本标示
     * @return string
     */
    public static String getTargetClass(String ver) {
        // The tag is appended with no separator, so "2" yields CLASS_NAME followed by "2"; a null
        // tag is concatenated as the text "null".
        return IPCJsonConstants.CLASS_NAME + ver;
    }
}
