package com.vivo.aisdk.scenesys.base;

/**
 * @desc 数据传入服务端的Response Code
 */
public class ServerResponseCode {
    // 调用接口成功
    public static final int SUCCESS = 200;
    // 调用接口参数不正确
    public static final int PARAMS_ERROR = 300;
    // 调用接口没有权限
    public static final int NO_PERMISSION = 301;
    // 服务没有连接
    public static final int NOT_CONNECT = 401;
    // 该设备不支持
    public static final int NOT_SUPPORT = 403;
    // 暂无结果
    public static final int NO_RESULT = 404;
    // 请求太频繁
    public static final int TOO_FREQUENT = 405;
    // 重复请求
    public static final int REPEAT_REQUEST = 406;
    // 意外错误
    public static final int UNEXPECTED = 600;
    // 服务未打开
    public static final int AIE_SWITCH_OFF = 500;
}
