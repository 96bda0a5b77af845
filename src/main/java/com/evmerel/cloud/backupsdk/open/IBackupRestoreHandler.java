package com.evmerel.cloud.backupsdk.open;

import androidx.annotation.NonNull;

import com.evmerel.cloud.backupsdk.commondatabean.data.AttachmentInfo;
import com.evmerel.cloud.backupsdk.commondatabean.data.DataSummaryInfo;

import java.io.IOException;
import java.util.List;

/**
 * 业务侧需实现的数据处理方法
 */
public interface IBackupRestoreHandler {

    /**
     * 获取备份配置参数
     *
     * @param callBack 返回结果
     */
    void onGetConfigForBackup(@NonNull BackupConfigCallback callBack);

    /**
     * 获取备份传输的附件信息
     *
     * @param dataTypeCode 模块编码
     * @param callback     返回结果
     */
    void onGetUploadAttachmentInBackup(int dataTypeCode, @NonNull BackupAttachmentInfoCallback callback);

    /**
     * 备份初始化方法
     *
     * @param dataTypeCode 模块类型
     * @param callBack     备份返回结果
     */
    void onInitBackup(int dataTypeCode, @NonNull ResultCallBack callBack);


    /**
     * 恢复数据写入后回调
     *
     * @param dataTypeCode 模块编码
     * @param callBack     返回结果
     */
    void onDataWriteAfterRestore(int dataTypeCode, @NonNull ResultCallBack callBack);


    /**
     * 备份数据所需信息，包括数据类型、数据大小等
     *
     * @param dataTypeCode 模块类型
     * @param callback     返回备份数据预计信息
     */
    void onGetSummaryForBackup(int dataTypeCode, @NonNull BackupDataSummaryCallback callback);

    /**
     * 恢复配置参数
     *
     * @param dataTypeCode 模块编码
     * @param localSummary 本地数据支持配置信息
     * @param callback     返回结果
     */
    void onGetConfigForRestore(int dataTypeCode, @NonNull DataSummaryInfo localSummary, @NonNull RestoreConfigCallback callback);

    /**
     * 获取恢复传输的附件信息
     *
     * @param dataTypeCode     模块编码
     * @param backupAttachList 待恢复的附件信息
     * @param callback         返回结果
     */
    void onGetDownloadAttachmentInRestore(int dataTypeCode, List<AttachmentInfo> backupAttachList, @NonNull RestoreAttachmentInfoCallback callback);

    /**
     * 恢复初始化方法
     *
     * @param dataTypeCode 模块编码
     * @param callBack     返回结果
     */
    void onInitRestore(int dataTypeCode, @NonNull ResultCallBack callBack);

    /**
     * 恢复数据传输
     *
     * @param dataTypeCode 模块编码
     * @param buffer       恢复数据
     * @param recordType   记录类型
     * @param rowCount     记录条数
     */
    void onRestore(int dataTypeCode, byte[] buffer, int recordType, int rowCount) throws IOException;

    /**
     * Supplies backup data for the module into data and returns an int result.
     */
    int onBackup(int dataTypeCode, byte[] data) throws IOException;
}
