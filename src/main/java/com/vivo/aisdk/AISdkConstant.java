/*
 * Holds the SDK's shared constants, grouped into nested classes by topic. They cover version
 * identifiers, default limits, result codes, flag bits, log levels, system property keys, image
 * format names and parameter key strings. Every member is static, so none of it needs an instance,
 * and every member except DEFAULT_FORMAT is final.
 */
package com.vivo.aisdk;

public final class AISdkConstant {

    /**
     * The numeric and string forms of the SDK version sit side by side; a version change has to
     * update both.
     */
    public static final int VERSION_CODE = 15700;

    public static final String VERSION_NAME = "1.5.7.0";
    /**
     * DEFAULT_SDK_TIMEOUT is a long, while MAX_REQUEST_TIME is an int; the two are separate limits
     * and neither is derived from the other.
     */
    public static final long DEFAULT_SDK_TIMEOUT = 10000;
    public static final int MAX_REQUEST_TIME = 2000;
    public static final String INVALID_PARAMS = "INVALID_PARAMS";
    public static final String SUCCESS = "success";
    public static final String DATA_PARSE_VER = "dataParseVer";
    public static final String DATA_PARSE_VER_CODE = "2";

    /**
     * Not final, so code can reassign it at runtime; its starting value is the same string as
     * BitmapFormatMode.JPEG.
     */
    public static String DEFAULT_FORMAT = "jpeg";

    /**
     * Default compression settings used when no other value is given.
     */
    public static final int DEFAULT_COMPRESS_MAX_COUNT = 10;

    public static final int DEFAULT_COMPRESS_SIZE = 600;
    /**
     * The minimum quality (70) sits below the default quality (80), so the default never starts
     * under the floor.
     */
    public static final int DEFAULT_COMPRESS_QUALITY = 80;
    public static final int DEFAULT_COMPRESS_MIN_QUALITY = 70;

    /**
     * Apart from OK (200), codes fall into ranges by source: 10000–10003 for general and init
     * errors, 11000 for an inner error, 12000–12008 for network, 10101–10103 for init verification
     * and 12100–12102 for HTTP.
     */
    public static class ResultCode {
        public static final int OK = 200;

        // error
        public static final int ERROR_SDK_UNEXPECTED_ERROR = 10000;
        public static final int ERROR_SDK_INIT_NO_CONTEXT = 10001;
        public static final int ERROR_SDK_INIT_NO_USERID = 10002;
        public static final int ERROR_SDK_INIT_NO_APPID = 10003;
        public static final int ERROR_SDK_INNER_ERROR = 11000;
        
        public static final int ERROR_NETWORK_UNAVAILABLE = 12000;
        public static final int ERROR_NETWORK_ON_FAILED = 12001;
        public static final int ERROR_NETWORK_DNS_TIME_OUT = 12002;
        public static final int ERROR_NETWORK_DNS_ERROR = 12003;
        public static final int ERROR_NETWORK_PROTOCOL_ERROR = 12004;
        public static final int ERROR_NETWORK_SSL_ERROR = 12005;
        public static final int ERROR_NETWORK_CONNECTION_FAILED = 12006;
        public static final int ERROR_NETWORK_SOCKET_ERROR = 12007;
        public static final int ERROR_NETWORK_SOCKET_TIMEOUT = 12008;

        public static final int ERROR_SDK_INIT_VERITY_LOAD_ERROR = 10101;
        public static final int ERROR_SDK_INIT_VERITY_NATIVE_ERROR = 10102;
        public static final int ERROR_SDK_INIT_VERITY_NATIVE_FAILED = 10103;
        public static final int ERROR_HTTP_ERROR = 12100;
        public static final int ERROR_HTTP_RESPONSE_NULL = 12101;
        public static final int ERROR_HTTP_VERITY_FAILED = 12102;
    }

    /**
     * FILTER_CNTRL is bit 1, value 2, which leaves bit 0 free.
     */
    public static class RequestFlag {
        /**
         * filter control flag
         */
        public static final int FILTER_CNTRL = 0x1 << 1;
    }

    /**
     * WIFI_ONLY is 0 and ALWAYS is 1, so these are plain values to compare, not bits to combine.
     */
    public static class UploadMode {
        /**
         * upload image only in wifi
         */
        public static final int WIFI_ONLY = 0;

        /**
         * always upload image
         */
        public static final int ALWAYS = 1;

        /**
         * NEVER is -1, outside the 0 and 1 used by the other two modes.
         */
        public static final int NEVER = -1;
    }

    public static class ApiType {
        /**
         * network param init mark
         */
        public static final int TYPE_INIT_SDK = 0;

        /**
         * extension base
         */
        private static final int TRANSLATE_BASE = 300;

        /**
         * Evaluates to 301, from TRANSLATE_BASE 300 plus 1.
         */
        @Deprecated
        public static final int TYPE_TRANSLATE = TRANSLATE_BASE + 1;

    }

    public static class LogValue {

        /**
         * Each level ORs one new higher bit onto the level below, so ERROR = 2|1 = 3, WARN = 4|3 =
         * 7, INFO = 8|7 = 15, DEBUG = 16|15 = 31 and VERBOSE = 32|31 = 63. A level includes
         * another exactly when (level & other) == other.
         */
        private static final int BASE = 0x1;

        // each level also includes all levels below it
        public static final int ERROR = BASE << 1 | BASE;

        public static final int WARN = BASE << 2 | ERROR;

        public static final int INFO = BASE << 3 | WARN;

        public static final int DEBUG = BASE << 4 | INFO;

        public static final int VERBOSE = BASE << 5 | DEBUG;

    }

    /**
     * Names of Android system properties, which must match the property names exactly to be found.
     */
    public static class SystemPropertyKey {
        public static final String IS_ROOT = "persist.sys.is_root";
        public static final String DEBUG_MODE = "persist.aisdk.debug";

    }

    /**
     * Each mode is its own bit: REMOTE_ONLY is 1, OFFLINE_ONLY is 2 and CON_CURRENT is 4.
     */
    public static class RequestMode {
        public static final int REMOTE_ONLY = 0x1 << 0;
        public static final int OFFLINE_ONLY = 0x1 << 1;
        public static final int CON_CURRENT = 0x1 << 2;
    }

    public static class BitmapFormatMode {
        public static final String JPEG = "jpeg";
        public static final String WEBP = "webp";
    }

    /**
     * Every key built from SDK_INNER_PREFIX begins with "_AISDK_INNER_" (for example,
     * KEY_COMPRESS_SIZE is "_AISDK_INNER_compressSize"), so a prefix test tells those keys apart
     * from the plain ones.
     */
    public static class PARAMS {

        /**
         * 前缀，SDK 内部参数
         */
        public static final String SDK_INNER_PREFIX = "_AISDK_INNER_";

        /**
         * scene 包名
         */
        public static final String FROM_APP = "fromApp";

        /**
         * key sub method 业务子method
         */
        public static final String KEY_METHOD = "method";


        /**
         * key req id
         */
        public static final String KEY_REQUEST_ID = "requestId";

        /**
         * key cloud verify
         */
        public static final String KEY_IS_CLOUD_VERIFY = SDK_INNER_PREFIX + "isCloudVerify";

        /**
         * key api version
         */
        public static final String KEY_API_VERSION = "apiVer";

        /**
         * key 图片id
         */
        public static final String KEY_IMAGE_ID = "imgId";


        /**
         * key module id 业务子模块id
         */
        public static final String KEY_SUBJECT_ID = "subjectId";

        /**
         * key userId
         */
        public static final String KEY_USER_ID = "userId";


        /**
         * key countryCode
         */

        public static final String KEY_COUNRTY = "country";

        /**
         * key countryCode with os
         */

        public static final String KEY_OS_COUNRTY = "countryISO";

        /**
         * key appId
         */

        public static final String KEY_APP_ID = "appId";

        /**
         * key token
         */
        public static final String KEY_TOKEN = "token";


        /**
         * key format
         */
        public static final String KEY_FORMAT = "imgFormat";

        /**
         * key rough classify
         */
        public static final String KEY_ROUGH_CLASSIFY = "roughClassify";

        /**
         * key specific classify
         */
        public static final String KEY_SPECIFIC_CLASSIFY = "specificClassify";

        /**
         * key similar
         */
        public static final String KEY_SIMILAR_NECE = "similarNecessary";

        /**
         * key is compress
         */
        public static final String KEY_COMPRESS_IS_NEED = SDK_INNER_PREFIX + "compressIsNeed";

        /**
         * key max count
         */
        public static final String KEY_COMPRESS_MAX_COUNT = SDK_INNER_PREFIX + "compressMaxCount";

        /**
         * key 长边
         */
        public static final String KEY_COMPRESS_SIZE = SDK_INNER_PREFIX + "compressSize";


        /**
         * key quality
         */
        public static final String KEY_COMPRESS_QUALITY = SDK_INNER_PREFIX + "compressQuality";


        /**
         * key max pic size
         */
        public static final String KEY_COMPRESS_MAX_PIC_SIZE = SDK_INNER_PREFIX + "compressMaxPicSize";

        /**
         * key 短边
         */
        public static final String KEY_COMPRESS_HEIGHT_SIZE = SDK_INNER_PREFIX + "compressHeightSize";


        /**
         * key 旋转
         */
        public static final String KEY_ROTATION = "rotation";

        /**
         * iot type
         */
        public static final String IOT_ANALYSIS_TYPE = "type";

        /**
         * hasModified
         */
        public static final String KEY_HASMOVE = "modified";

        /**
         * 预分类
         */

        public static final String KEY_PRE_CLASSES = "classes";

        /**
         * The key string is "coord", which differs from the field name.
         */
        public static final String KEY_RECTF = "coord";


        /**
         * Deprecated keys keep their string values, so maps that still use them are read the same
         * way.
         */
        @Deprecated
        public static final String DOCUMENT_NAME = "document_name";
        @Deprecated
        public static final String AUTO_PARAGRAPH_MERGE = "auto_paragraph_merge";
        @Deprecated
        public static final String ADD_PAGE = "add_page";
        @Deprecated
        public static final String ANGLE = "angle";
        @Deprecated
        public static final String LABEL = "label";

        /**
         * Action 对资源的id key
         */
        public static final String RESOURCE_ID = "resId";

        /**
         * RES_ID is "fileId", a different string from RESOURCE_ID ("resId"), so the two keys are
         * not interchangeable.
         */
        public static final String RES_ID = "fileId";
        public static final String RES_TYPE = "resType";
    }


    /**
     * Key names for device identifiers, used as plain strings.
     */
    public static class IdentifierKey {
        public static final String IMEI = "imei";
        public static final String VAID = "vaid";
    }

}
