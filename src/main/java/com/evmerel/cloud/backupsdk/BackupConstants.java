/*
 * Groups the string constants shared by the SDK's calls: a thread name, the keys for values put
 * into and read from a Bundle, the method-name strings a caller can ask for, and file and
 * directory names. The shown code only declares them. Each is compared as a plain string, so
 * changing a value changes what gets written or looked up, and no compile error warns of it. The
 * nested classes hold static members only and are used as namespaces.
 */
package com.evmerel.cloud.backupsdk;

/**
 * Holds only static final members, so callers use it through its nested classes and never create
 * an instance.
 */
public class BackupConstants {

    /** 绑定服务线程 */
    public static final String BACKUP_SDK_THREAD = "backup_sdk_thread";

    /**
     * 调用接口传递参数及返回bundle所用的key
     */
    public static final class BUNDLE_KEY {

        /** 返回结果code */
        public static final String BUNDLE_CODE = "bundleCode";

        /** 返回结果Msg */
        public static final String BUNDLE_MSG = "bundleMsg";

        /** 调用的方法名称 */
        public static final String BUNDLE_METHOD_NAME = "bundleMethodName";

        /** 流文件FileDescription,用于不确定文件大小 */
        public static final String BUNDLE_SOURCE_FILE_DESCRIPTOR = "bundleSourceFileDescriptor";

        /** 流文件FileDescription,用于不确定文件大小 */
        public static final String BUNDLE_MEMORY_FILE_DESCRIPTOR = "bundleMemoryFileDescriptor";

        /** 其他基础数据类型统一传递的key */
        public static final String BUNDLE_BASIC_TYPE = "bundleBasicType";

        /** 复杂数据类型Json文件FileDescription */
        public static final String BUNDLE_JSON_DESCRIPTOR = "bundleJsonDescriptor";

        /** 附件源文件绝对路径，用于备份附件 */
        public static final String BUNDLE_ATTACHMENT_ABS_PATH = "attachmentAbsPath";

        /** 调用模块 */
        public static final String BUNDLE_MODULE_ID = "bundleModuleId";
    }

    /** 支持sdk调用的方法名 */
    public static final class METHOD_NAME {

        // region restore
        public static final String PREPARE_RESTORE = "prepareRestore";
        /**
         * The restore-side method names (with PREPARE_RESTORE above) are camelCase copies of their
         * own constant names, so a new entry should keep that form to stay consistent.
         */
        public static final String GET_SUB_MODULE_CONFIG_WHEN_RESTORE = "getSubModuleConfigWhenRestore";
        public static final String GET_NEED_DOWNLOAD_ATTACHMENT_WHEN_RESTORE = "getNeedDownloadAttachmentWhenRestore";
        public static final String DO_ATTACHMENT_DOWNLOAD_WHEN_RESTORE = "doAttachmentDownloadWhenRestore";
        public static final String RESTORE_STREAM_CONTENT = "restoreStreamContent";
        public static final String GET_RESTORE_RESULT = "getRestoreResult";

        // endregion

        // region backup

        public static final String PREPARE_BACKUP = "prepareBackup";
        /**
         * The backup-side method names follow the same pattern as the restore set, starting from
         * PREPARE_BACKUP.
         */
        public static final String GET_DATA_SUMMARY_WHEN_BACKUP = "getDataSummaryWhenBackup";
        public static final String GET_CONFIG_WHEN_BACKUP = "getConfigWhenBackup";
        public static final String GET_STREAM_CONTENT_WHEN_BACKUP = "getStreamContentWhenBackup";
        public static final String GET_ATTACHMENT_LIST_WHEN_BACKUP = "getAttachmentListWhenBackup";
        // endregion

        /** 获取FD文件的方法 */
        public static final String OPEN_PARCEL_FD = "openParcelFd";

    }

    /** 文件名 */
    public static final class FILE {
        /**
         * A directory name rather than a file name; the file names below have no path part.
         */
        public static final String SDK_TRANS_JSON_DIR = "sdkTransJsonDir";
        /**
         * Every file name here ends in .txt, including the one whose constant name says JSON.
         */
        public static final String QUERY_DATA_SUMMARY_FILE_NAME = "queryDataSummaryResult.txt";
        public static final String QUERY_INFO_RESULT_JSON_FILE_NAME = "queryInfoResult.txt";
        public static final String QUERY_ATTACHMENT_INFO_LIST_FILE_NAME = "queryAttachmentInfoList.txt";
        public static final String QUERY_NEED_DOWNLOAD_ATTACHMENT_FILE_NAME = "queryNeedDownloadAttachmentResult.txt";
        public static final String QUERY_RESTORE_CONFIG_FILE_NAME = "queryRestoreConfigResult.txt";
    }

}
