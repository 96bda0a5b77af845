/*
 * Integer status codes shared across the backup SDK: support codes that say whether a module may
 * back up or restore and why not, and result codes for request outcomes. The constants are plain
 * static finals with no behaviour.
 */
package com.evmerel.cloud.backupsdk.commondatabean;

public class ShareConstants {

    /**
     * SUPPORT is the only positive value and INVALID_DEFAULT is zero. Each refusal reason is a
     * distinct negative value from -1001 to -1008, so the sign alone separates support, unset and
     * refused.
     */
    public static final class SUPPORT_CODE {
        /**
         * 无效的默认支持状态码
         */
        public final static int INVALID_DEFAULT = 0;
        /**
         * 模块支持备份恢复
         */
        public final static int SUPPORT = 1;
        /**
         * 当前为定制设备
         */
        public final static int CUSTOM_DEVICE = -1002;
        /**
         * 当前用户不支持
         */
        public final static int USER_FORBID = -1003;
        /**
         * 当前为平板设备
         */
        public final static int PAD_FORBID = -1004;
        /**
         * 当前为折叠设备
         */
        public final static int FOLD_FORBID = -1005;

        /**
         * 当前为不支持设备
         */
        public final static int DEVICE_FORBID = -1006;
        /**
         * 当前地区不支持
         */
        public final static int REGION_FORBID = -1007;

        /**
         * 无权限
         */
        public final static int PERMISSION_DENY = -1001;


        /**
         * 版本号不支持，恢复专用
         */
        public final static int RESOLVE_VERSION_UNSUPPORT = -1008;
    }

    /**
     * These numbers overlap with SUPPORT_CODE, where 0 and 1 also appear, so a value must be read
     * against the class it came from.
     */
    public static final class RESULT_CODE {
        /**
         * 接口请求失败
         */
        public static final int FAIL = 0;
        /**
         * 接口请求成功
         */
        public static final int SUCCESS = 1;
    }
}
