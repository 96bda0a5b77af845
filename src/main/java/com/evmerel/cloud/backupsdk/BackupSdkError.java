/*
 * Lists the integer result codes for SDK calls: 0 as the default, then 38 negative codes running
 * without gaps from -30001 to -30038 in declaration order. Numbered variants such as _1 to _7 are
 * separate values under one failure kind, so each value can be told apart when it is returned.
 * Interface fields are implicitly public static final.
 */
package com.evmerel.cloud.backupsdk;

/**
 * 调用过程错误
 */
public interface BackupSdkError {

    /** code默认值 */
    int SDK_CODE_DEFAULT = 0;

    /** 未找到SDK调用的方法的子对象 */
    int SDK_SUB_OBJ_NULL_1 = -30001;

    /**
     * Variants _2 to _4 continue the -30001 group at -30002 to -30004.
     */
    int SDK_SUB_OBJ_NULL_2 = -30002;

    int SDK_SUB_OBJ_NULL_3 = -30003;

    int SDK_SUB_OBJ_NULL_4 = -30004;

    /** 文件路径读取错误 */
    int SDK_READ_FILE_DESCRIPTOR_FAIL_1 = -30005;

    int SDK_READ_FILE_DESCRIPTOR_FAIL_2 = -30006;

    int SDK_READ_FILE_DESCRIPTOR_FAIL_3 = -30007;

    /** 参数非法错误 */
    int SDK_PARAMS_ILLEGAL_1 = -30008;

    int SDK_PARAMS_ILLEGAL_2 = -30009;

    int SDK_PARAMS_ILLEGAL_3 = -30010;

    int SDK_PARAMS_ILLEGAL_4 = -30011;

    int SDK_PARAMS_ILLEGAL_5 = -30012;

    /** 输入流读取错误 */
    int SDK_READ_STREAM_FAIL = -30013;

    /**
     * Despite sitting under the read-stream comment, this is the first write-stream code; the
     * comment below belongs to _2 at -30015.
     */
    int SDK_WRITE_STREAM_FAIL_1 = -30014;
    /** 输入流写入错误 */
    int SDK_WRITE_STREAM_FAIL_2 = -30015;

    /** 写入文件路径非法 */
    int SDK_WRITE_PATH_ILLEGAL = -30016;

    /** 子方法参数错误1 */
    int SDK_SUB_PARAM_ERROR_1 = -30017;

    /** 子方法参数错误2 */
    int SDK_SUB_PARAM_ERROR_2 = -30018;

    /** 子方法参数错误3 */
    int SDK_SUB_PARAM_ERROR_3 = -30019;

    /** 转换为Json失败 */
    int SDK_CONVERT_TO_JSON_FAIL_1 = -30020;

    int SDK_CONVERT_TO_JSON_FAIL_2 = -30021;

    int SDK_CONVERT_TO_JSON_FAIL_3 = -30022;

    /**
     * Seven file-descriptor creation codes run from -30023 through -30029.
     */
    int SDK_GENERATE_FILE_DESCRIPTOR_FAIL_1 = -30023;

    int SDK_GENERATE_FILE_DESCRIPTOR_FAIL_2 = -30024;

    int SDK_GENERATE_FILE_DESCRIPTOR_FAIL_3 = -30025;

    int SDK_GENERATE_FILE_DESCRIPTOR_FAIL_4 = -30026;

    int SDK_GENERATE_FILE_DESCRIPTOR_FAIL_5 = -30027;

    int SDK_GENERATE_FILE_DESCRIPTOR_FAIL_6 = -30028;

    int SDK_GENERATE_FILE_DESCRIPTOR_FAIL_7 = -30029;

    /**
     * Object-conversion codes take -30030 to -30032.
     */
    int SDK_CONVERT_TO_OBJ_FAIL_1 = -30030;

    int SDK_CONVERT_TO_OBJ_FAIL_2 = -30031;

    int SDK_CONVERT_TO_OBJ_FAIL_3 = -30032;

    /**
     * CONVERT_TO_JSON resumes here, so that kind is split: _1 to _3 are -30020 to -30022 and _4,
     * _5 are -30033, -30034.
     */
    int SDK_CONVERT_TO_JSON_FAIL_4 = -30033;

    int SDK_CONVERT_TO_JSON_FAIL_5 = -30034;

    /** 无方法可以被执行 */
    int AIDL_NO_METHOD_CAN_BE_EXECUTED = -30035;

    /**
     * AIDL-level codes sit at the end, -30035 and -30036, apart from the SDK-level parameter codes
     * -30008 to -30012.
     */
    int AIDL_PARAMS_ILLEGAL = -30036;

    /** pfd为null */
    int SDK_ORIGIN_PFD_NULL = -30037;

    /** 复杂数据改变流数据失败 */
    int SDK_TRANS_MEMORY_FILE_FAIL = -30038;

}
